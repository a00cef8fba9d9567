/*
 * Change notice handed to callbacks, holding the exchanger with its previous and current data.
 * noChange compares them with Data.equals and needs the current data to be non-null.
 */
package com.telvelix.phone.apilib.scs.des;

public class DataExchangeModified {
    public DataExchanger exchanger;
    public Data curr;
    public Data prev;
    public DataExchangeModified(DataExchanger exchanger,Data prev,Data curr) {
        this.prev = prev;
        this.curr = curr;
        this.exchanger = exchanger;
    }
    public Data getNew() { return curr; }
    public Data getPrev() { return prev; }
    public DataExchanger getExchanger() {return exchanger;}
    public boolean noChange() {
        return getNew().equals(getPrev());
    }
}
