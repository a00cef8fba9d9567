/*
 * Implements CommandCallbacks with empty bodies, so each status change and data delivery is
 * ignored unless a subclass overrides that method.
 */
package com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem;

public class SimpleCommandCallbacks implements CommandCallbacks {
    @Override
    public void onStatusChanged(ProcedureStatus oldStatus, ProcedureStatus newStatus, CentralizedCommand command) {

    }

    @Override
    public void onStatusChangeWithCode(ProcedureStatus oldStatus, ProcedureStatus newStatus, CentralizedCommand command, String code, String message) {

    }

    @Override
    public void onSetData(CommandCallbackSetData data) {

    }
}
