/*
 * Checked exception with no message or cause, built only through its no-argument constructor.
 */
package com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem;

public class ProcedureAlreadyFinalizedException extends Exception{

    public ProcedureAlreadyFinalizedException() {
        super();
    }
}
