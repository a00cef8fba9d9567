/*
 * Carries the data before and after a set, together with the command it belongs to, for
 * CommandCallbacks.onSetData; the fields are public and also readable through getters.
 */
package com.telvelix.phone.apilib.scs.ccs;

import com.telvelix.phone.apilib.scs.des.Data;

public class CommandCallbackSetData {
    public Data prev;
    public Data now;
    public CentralizedCommand command;

    public CommandCallbackSetData(Data previousData, Data nextData, CentralizedCommand command){
        this.prev = previousData;
        this.now = nextData;
        this.command = command;
    }

    public CentralizedCommand getCommand() {
        return command;
    }

    public Data getNow() {
        return now;
    }

    public Data getPrev() {
        return prev;
    }
}
