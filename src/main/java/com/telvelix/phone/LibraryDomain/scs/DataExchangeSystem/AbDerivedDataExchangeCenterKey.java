package com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem;

/**
 * an abstract base class for DataExchangeCenterKey that helps in the creation of derived types
 *
 * @param <_DERIVED_TYPE_> the derived key type
 * @see DataExchangeCenterKey
 */
public abstract class AbDerivedDataExchangeCenterKey<_DERIVED_TYPE_ extends AbDerivedDataExchangeCenterKey, _KEY_TYPE_> extends AbDataExchangeCenterKey<_KEY_TYPE_> implements DataExchangeCenterKey
{
    /**
     * Basic constructor
     * @param key
     */
    public AbDerivedDataExchangeCenterKey(_KEY_TYPE_ key)
    {
        super(key);
    }
}
