package com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem;

/**
 * Base class for DataExchangeCenterKey. Its use is for quick hash and equality
 *
 * @param <_KEY_TYPE_> is the type of the internal key field
 * @see DataExchangeCenterKey
 */
public class AbDataExchangeCenterKey<_KEY_TYPE_> implements DataExchangeCenterKey {

    private _KEY_TYPE_ myKey;

    /**
     * Basic constructor. Accepts a key of the enclosing <_KEY_TYPE_> value
     *
     * @param key key of <_KEY_TYPE_> type
     */
    public AbDataExchangeCenterKey(_KEY_TYPE_ key) {
        myKey = key;
    }

    /**
     * simple implementation of equals: will be used as base for basic comparisons
     *
     * @param obj the object to be compared
     * @return the resulting boolean
     */
    @Override
    public boolean equals(Object obj) {
        // Any AbDataExchangeCenterKey subclass can be equal to another if the inner keys are
        // equal. For example, two different key classes both wrapping "A" compare equal.
        if (!(obj instanceof AbDataExchangeCenterKey
        )) {
            return false;
        }

        AbDataExchangeCenterKey other = (AbDataExchangeCenterKey) obj;

        // A null inner key throws NullPointerException here and in hashCode, so keys used in maps
        // must be non-null.
        return myKey.equals(other.myKey);
    }

    /**
     * get the internal <_KEY_TYPE_> key of the object
     *
     * @return the internal key
     */
    public _KEY_TYPE_ getKey() {
        return myKey;
    }

    /**
     * get the hashcode of the object (delegated to the internal key)
     *
     * @return returns the hashcode
     */
    @Override
    public int hashCode() {
        // Kept consistent with equals by delegating to the same inner key.
        return myKey.hashCode();
    }
}
