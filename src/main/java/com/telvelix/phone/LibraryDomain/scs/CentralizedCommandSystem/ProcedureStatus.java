/*
 * Values passed as old and new states to the CommandCallbacks status methods.
 */
package com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem;

public enum ProcedureStatus {
    NOT, UNPREPARED, READY, PENDING, PROGRESSING, PAUSE, CANCELLED, FINISHED, FAILED, INVALID, ERROR
}
