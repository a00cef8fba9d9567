/*
 * Only the constants are declared; no fields or methods are attached.
 */
package com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem;

public enum ThreadType {
    NO , UI_THREAD, BACKGROUND_THREAD, OWN_THREAD
}
