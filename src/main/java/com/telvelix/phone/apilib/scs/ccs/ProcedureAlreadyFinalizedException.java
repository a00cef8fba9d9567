package com.telvelix.phone.apilib.scs.ccs;

/**
 * Signals that a procedure has already been finalized.
 */
public class ProcedureAlreadyFinalizedException extends Exception {

}
