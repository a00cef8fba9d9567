/*
 * Single-method listener that receives a DataExchangeModified event after a change.
 */
package com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem;

public interface DataExchangerCallback
{
    void Modified( DataExchangeModified e );
}
