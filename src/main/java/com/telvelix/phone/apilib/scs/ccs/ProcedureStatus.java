package com.telvelix.phone.apilib.scs.ccs;

/**
 * Status values of a procedure; nothing here fixes the order of transitions between them.
 */
public enum ProcedureStatus {
	// e.g. no components (handlers)
	 NOT
	 , 
	// pending e.g. file loading, network stack filling etc.
	 UNPREPARED
	 ,
	 //means that document, all properties, etc was loaded normally
	 READY
	 ,
	// when no enough free nodes
	 PENDING
	 , 
	 PROGRESSING
	 ,
	// operation is suspended
	 PAUSE
	 ,
	 CANCELLED
	 ,
	 FINISHED
	 , 
	// server side validation error, etc
	// suitable for using in details dialog
	// for constitution { CODE, JSON, DESCRIPTION }
	 FAILED
	 ,
	 INVALID
	 ,
	 ERROR;
}
