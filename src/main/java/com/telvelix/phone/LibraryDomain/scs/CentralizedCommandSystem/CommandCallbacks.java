/*
 * Listener for a command's data and status changes; the coded variant also receives a status code
 * and message.
 */
package com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem;

public interface CommandCallbacks {
	void onSetData(CommandCallbackSetData data);
	void onStatusChanged(ProcedureStatus prev, ProcedureStatus now, CentralizedCommand cNow);
	void onStatusChangeWithCode(ProcedureStatus prev, ProcedureStatus now, CentralizedCommand cNow, String errorCode,
								String errorError);

}
