/*
 * A single constant is declared, with no fields or methods.
 */
package com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem;

public enum QueueStyle {
    NO_QUEUE
}
