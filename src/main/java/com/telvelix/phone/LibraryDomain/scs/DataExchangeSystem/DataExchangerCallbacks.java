/*
 * Empty interface with no members; it adds no behaviour to implementers.
 */
package com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem;

public interface DataExchangerCallbacks
{
}
