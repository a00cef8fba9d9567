/*
 * Concrete exchanger that adds a display name, a source name and an ordered list of change
 * callbacks to the data handling inherited from AbDataExchanger. Callbacks are enrolled into and
 * dismissed from that list. triggerCallbacks and changed build one DataExchangeModified from
 * getPrev and get and pass that same object to every callback in enrollment order.
 * triggerOnThisIfValid and the run form of enrollIfNotFound notify a single callback, and only
 * when isValid holds.
 */
package com.telvelix.phone.apilib.scs.des;

import java.util.ArrayList;

import org.json.JSONObject;

public class DefaultDataExchanger extends AbDataExchanger<DefaultDataExchanger>{


    /**
     * Field initialisers run after super(data) returns, so myOnChangeList is still null while the
     * superclass constructor executes, and the names are set only afterwards.
     */
    public DefaultDataExchanger(String KeyDisplayName,Data data,String SysNameSrc) throws Exception {
        super(data);
        myKeyDisplayName = KeyDisplayName;
        mySrcName = SysNameSrc;
    }
    public DefaultDataExchanger(String KeyDisplayName,Data data) throws Exception {
        super(data);
        myKeyDisplayName = KeyDisplayName;
    }
    /**
     * Passes null data to the superclass and leaves the display name null.
     */
    public DefaultDataExchanger(String SysNameSrc) throws Exception {
        super(null);
        mySrcName = SysNameSrc;
    }
    /**
     * This constructor sets the source name returned by SysNameSrc.
     */
    public DefaultDataExchanger(JSONObject jObjSrc,String SysNameSrc) throws Exception {
        // Wraps the JSON in a new Data object; the display name stays null.
        super(new Data(jObjSrc));
        mySrcName = SysNameSrc;
    }

    @Override
    public String SysNameType() {
        return "DefaultDataExchanger";
    }
    public String mySrcName;
    public String myKeyDisplayName;
    public ArrayList<DataExchangerCallback> myOnChangeList = new ArrayList<>();

    @Override
    public String SysNameSrc() {
        return mySrcName;
    }

    @Override
    public int callbackCount() {
        return myOnChangeList.size();
    }

    @Override
    public void changed() {
        triggerCallbacks();
    }

    @Override
    public boolean dismissOnChange(DataExchangerCallback cb) {
        // Removes only the first matching entry, since enrollOnChange lets the same callback be
        // added more than once.
        return myOnChangeList.remove(cb);
    }

    @Override
    public DataExchangerCallback enrollIfNotFound(DataExchangerCallback dataExchangerCallback, DataExchangerCallback fallbackCb) {
        // Example: with callback A enrolled, enrollIfNotFound(A, B) returns A and enrolls nothing;
        // with A absent or null, B is enrolled and returned.
        boolean found = dataExchangerCallback != null && hasCallback(dataExchangerCallback);
        DataExchangerCallback result;
        if (found) {
            result = dataExchangerCallback;
        } else {
            enrollOnChange(fallbackCb);
            result = fallbackCb;
        }
        return result;
    }

    @Override
    public DataExchangerCallback enrollOnChange(DataExchangerCallback dataExchangerCallback) {
        myOnChangeList.add(dataExchangerCallback);
        return dataExchangerCallback;
    }

    @Override
    public boolean hasCallback(DataExchangerCallback dataExchangerCallback) {
        return myOnChangeList.contains(dataExchangerCallback);
    }

    @Override
    public void triggerCallbacks() {
        DataExchangeModified modded = new DataExchangeModified(this,getPrev(),get());
        callbackCount();
        // Iterates a snapshot of the list, so a callback may enroll or dismiss during notification.
        for (DataExchangerCallback cb : new ArrayList<>(myOnChangeList)) {
            cb.Modified(modded);
        }
    }

    @Override
    public boolean triggerOnThisIfValid(DataExchangerCallback dataExchangerCallback) {
        boolean sent = false;
        if ((sent = isValid())) {
            dataExchangerCallback.Modified(new DataExchangeModified(this,getPrev(),get()));
        }
        return sent;
    }

    @Override
    public DataExchangerCallback enrollIfNotFound(boolean run, DataExchangerCallback dataExchangerCallback, DataExchangerCallback fallbackCb) {
        DataExchangerCallback cb = enrollIfNotFound(dataExchangerCallback,fallbackCb);
        // Only the returned callback is notified, not the others already enrolled.
        if (run && isValid()) {
            triggerOnThisIfValid(cb);
        }
        return cb;
    }


}
