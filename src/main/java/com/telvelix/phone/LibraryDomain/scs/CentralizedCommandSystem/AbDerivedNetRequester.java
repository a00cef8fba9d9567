/*
 * Declares an empty class with no fields or methods.
 */
package com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem;

public class AbDerivedNetRequester {
}
