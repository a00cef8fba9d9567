package com.telvelix.phone.apilib.scs.des;

/**
 * Marker type. Equality of implementations decides which lookups in the registry match.
 */
public interface DataExchangeCenterKey {
    // This interface is a placeholder for an object that could optionally do more
    // than just create a key.
}
