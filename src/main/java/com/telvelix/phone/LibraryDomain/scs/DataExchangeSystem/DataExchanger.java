/*
 * Contract for a holder of one Data value that also keeps a previous value, error details and
 * optional preference-file storage, and that notifies enrolled DataExchangerCallback objects.
 * DataExchangeCenter stores implementations by key, and DefaultDataExchanger supplies the callback
 * list.
 */
package com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem;

import android.support.annotation.NonNull;

import com.telvelix.phone.LibraryDomain.Utilites.PreferenceAdapterInterface;

import org.json.JSONObject;

public interface DataExchanger
{
    String SysNameSrc();
    String SysNameType();
    boolean assigned();
    int callbackCount();
    void changed();
    void clearData();
    boolean dismissOnChange(DataExchangerCallback worker);
    /**
     * In DefaultDataExchanger this returns targetSame when it is already enrolled, and otherwise
     * enrolls and returns targetNew.
     */
    DataExchangerCallback enrollIfNotFound(DataExchangerCallback targetSame, DataExchangerCallback targetNew);
    DataExchangerCallback enrollIfNotFound(boolean trigger, DataExchangerCallback targetSame, DataExchangerCallback targetNew);
    DataExchangerCallback enrollOnChange(DataExchangerCallback worker);
    boolean erase();
    Data get();
    String getErrorDescription();
    Exception getErrorException();
    JSONObject getErrorJson();
    long getLastRefresh();
    long getLastSet();
    Data getPrev();
    boolean hasCallback(DataExchangerCallback c);
    boolean hasError();
    boolean hasJson();
    boolean isValid();
    boolean load();
    boolean maySave();
    DataExchanger refresh() throws Exception;
    boolean save();
    /**
     * Declared to throw, so callers must handle a failure to set the value.
     */
    DataExchanger set(Data newVal) throws Exception;
    DataExchanger setErrorDescription(String err);
    DataExchanger setErrorException(Exception err );
    DataExchanger setErrorJson(JSONObject err );
    boolean setPreferenceFile(PreferenceAdapterInterface file, boolean isFileUsed);
    void triggerCallbacks();
    boolean triggerIfValid();
    boolean triggerOnThisIfValid(DataExchangerCallback worker);
    boolean triggerOrInvoke(@NonNull  Runnable run);

}
