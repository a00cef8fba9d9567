/*
 * Pairs a center key with its exchanger, as returned by the put and getOrCreateEntry methods. The
 * constructor leaves myCenter null, so getCenter returns null unless the public field is assigned.
 */
package com.telvelix.phone.apilib.scs.des;

public class DataExchangeCenterEntry {
    public DataExchanger myData;
    public DataExchangeCenterKey myKey;
    public DataExchangeCenter myCenter;
    public DataExchangeCenterEntry(DataExchangeCenterKey key,DataExchanger val) {
        myKey = key;
        myData = val;
    }
    public DataExchanger getExchanger() {
        return myData;
    }
    public DataExchangeCenterKey getKey() {
        return myKey;
    }
    public DataExchangeCenter getCenter() {
        return myCenter;
    }
}
