/*
 * Declares no members; only its result type parameter is given.
 */
package com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem;

public interface NetReceiver<_RESULT_> {

}
