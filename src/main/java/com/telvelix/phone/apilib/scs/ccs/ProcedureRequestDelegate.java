/*
 * Abstract base that ties a handler object to the command it serves and keeps a cancel flag;
 * subclasses decide how progress is published and how cancel and pause act.
 */
package com.telvelix.phone.apilib.scs.ccs;

public  abstract class ProcedureRequestDelegate<_TYPE_> {

	/**
	 * Defaults to false; this base class never sets it on its own.
	 */
	public boolean myCanceledState;
	public _TYPE_ myHandler;
	public CentralizedCommand myCommand;
	
	
	public ProcedureRequestDelegate(_TYPE_ pHandler, CentralizedCommand pCommand) {
		this.myHandler = pHandler;
		this.myCommand = pCommand;
	}
	
	/**
	 * Enqueue a operation in agreeable thread
	 * 
	 * @param pObjects generic object
	 */
	public abstract void PublishProgress(Object pObjects);
	
	public abstract void Cancel();
	
	public abstract void Pause();
	
	public CentralizedCommand getCommand() {
		return myCommand;
	}
	
	public boolean isCanceledState() {
		return myCanceledState;
	}

	public void setCanceledState(boolean pCanceledState) {
		myCanceledState = pCanceledState;
	}

	public _TYPE_ getHandler() {
		return myHandler;
	}
	
}
