/*
 * Empty implementation of the command callbacks, so a subclass overrides only the status or data
 * events it needs and ignores the others.
 */
package com.telvelix.phone.apilib.scs.ccs;

public class SimpleCommandCallbacks implements CommandCallbacks {

	@Override
	public void onSetData(CommandCallbackSetData pData) {
		
	}

	@Override
	public void onStatusChanged(ProcedureStatus pOld, ProcedureStatus pCurrent, CentralizedCommand pComponent) {
		
	}

	@Override
	public void onStatusChangeWithCode(ProcedureStatus pOld, ProcedureStatus pCurrent, CentralizedCommand pComponent, String _ResCode_, String pNotificationMessage) {
		
	}
	
}
