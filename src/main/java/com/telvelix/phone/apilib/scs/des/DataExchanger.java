/*
 * Contract for a keyed data holder that stores Data with set and refresh times and remembers the
 * previous value. It notifies enrolled DataExchangerCallback objects on change, can cache itself
 * through a preference adapter, and records error details as JSON, exception or text.
 * DataExchangeCenter stores implementations and relies on triggerIfValid to decide whether
 * triggerOrInvoke runs its fallback.
 */
package com.telvelix.phone.apilib.scs.des;

import androidx.annotation.NonNull;

import com.telvelix.phone.apilib.utilites.PreferenceAdapterInterface;

import org.json.JSONObject;

public interface DataExchanger {
    // Name of the implementing exchanger type.
    String SysNameType();

    Data           get();

    /**
     * DataExchangeCenter treats a false result as invalid and runs the caller's fallback runnable.
     */
    boolean        triggerIfValid();
    boolean        triggerOrInvoke(@NonNull Runnable runnable);
    boolean        triggerOnThisIfValid(DataExchangerCallback dataExchangerCallback);

    DataExchanger set(Data data) throws Exception;
    long getLastSet();

    boolean erase();

    DataExchanger refresh() throws Exception;
    long               getLastRefresh();

    Data                            getPrev();

    // Callback Handler
    void               triggerCallbacks();
    DataExchangerCallback          enrollOnChange(DataExchangerCallback dataExchangerCallback);
    boolean dismissOnChange(DataExchangerCallback cb);
    /**
     * In DefaultDataExchanger, fallbackCb is enrolled and returned when the first callback is null
     * or not already enrolled.
     */
    DataExchangerCallback          enrollIfNotFound(DataExchangerCallback dataExchangerCallback,DataExchangerCallback fallbackCb);
    DataExchangerCallback          enrollIfNotFound(boolean run,DataExchangerCallback dataExchangerCallback,DataExchangerCallback fallbackCb);
    void changed();
    boolean        hasCallback(DataExchangerCallback dataExchangerCallback);
    boolean hasError();
    int                callbackCount();

    // Pass in a Shared Preference Adapter to enable caching.
    boolean            setPreferenceFile(PreferenceAdapterInterface prefAdapter,boolean doLoad);
    boolean            save();
    boolean            load();
    boolean            maySave();

    String         SysNameSrc();


    boolean             assigned();
    boolean isValid();
    void clearData();

    DataExchanger  setErrorJson(JSONObject jObj);
    DataExchanger  setErrorException(Exception ex);
    DataExchanger  setErrorDescription(String str);
    boolean        hasJson();
    JSONObject     getErrorJson();
    String         getErrorDescription();
    Exception      getErrorException();
}
