/*
 * Listener for a command's status changes, both plain and with an error code, and for data sets;
 * BaseCentralizedCommand calls both status methods on coded changes.
 */
package com.telvelix.phone.apilib.scs.ccs;

/**
 * This interface binds to CentralizedCommands
 *
 */
public interface CommandCallbacks {
    void onStatusChanged(ProcedureStatus prev, ProcedureStatus next, CentralizedCommand sender);
    void onStatusChangeWithCode(ProcedureStatus prev, ProcedureStatus next, CentralizedCommand sender, String codeNumber, String errorTag);
    void onSetData(CommandCallbackSetData sender);
}
