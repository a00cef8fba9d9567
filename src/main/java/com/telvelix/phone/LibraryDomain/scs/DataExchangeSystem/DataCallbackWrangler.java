/*
 * Caches one DataExchangerCallback per key and enrolls it with the matching exchanger of a
 * DataExchangeCenter only the first time that key is seen. Instances are built through of, which
 * sets the center and the map.
 */
package com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem;

import java.util.HashMap;

public class DataCallbackWrangler {
    private DataExchangeCenter myAccess;
    private HashMap<String  , DataExchangerCallback> myExchanger;

    private DataCallbackWrangler() {
    }

    public static DataCallbackWrangler of(DataExchangeCenter access, int mapInitialCap) {
        DataCallbackWrangler result = new DataCallbackWrangler();

        result.myAccess = access;
        result.myExchanger = new HashMap<String, DataExchangerCallback>(mapInitialCap);

        return result;
    }

    /**
     * Returns the callback actually in use: if the key already has one, the argument is discarded
     * and the cached callback is returned.
     */
    public DataExchangerCallback enrollIfNotFound(String key, DataExchangerCallback callback) {
        DataExchangerCallback oldCallback = getCallback(key);
        if ( oldCallback != null) {
            callback = oldCallback;
        }
        else {
            getAccess().getOrCreate(key).enrollIfNotFound( callback, callback);
            putCallback(key, callback) ;
        }

        return callback;
    }

    public DataExchangeCenter getAccess() {
        return myAccess;
    }

    public DataExchangerCallback getCallback(String key) {
        return myExchanger.get(key)   ;
    }

    /**
     * Replaces the cached callback without touching the center's enrollment.
     */
    public void putCallback(String key , DataExchangerCallback callback) {
        myExchanger.put( key ,  callback  ) ;
    }
}
