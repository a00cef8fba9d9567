/*
 * Marker type with no methods; map lookups depend on implementers' equality.
 */
package com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem;

public interface DataExchangeCenterKey
{
}
