/*
 * Concrete exchanger whose value storage comes from the AbDataExchanger base, while this class
 * keeps an ordered list of DataExchangerCallback objects. changed() leads to triggerCallbacks,
 * which builds one event from getPrev() and get() and passes it to every enrolled callback in
 * enrolment order. triggerOnThisIfValid sends such an event to a single callback. The
 * enrollIfNotFound overloads let a caller attach a callback once and can also deliver the current
 * value at once.
 */
package com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONObject;

public class DefaultDataExchanger
extends AbDataExchanger<DefaultDataExchanger>
{
    private ArrayList<DataExchangerCallback> myOnChangeList = new ArrayList<>();
    private String myKeyDisplayName;
    private String mySrcName;

    /**
     * Only the source name is set, so the display name in the trigger logs is null.
     */
    public DefaultDataExchanger(String srcName)
            throws Exception
    {
        super(null);
        mySrcName = srcName;
    }
    public DefaultDataExchanger(String s, Data value)
            throws Exception
    {
        super(value);
        myKeyDisplayName = s;
    }
    public DefaultDataExchanger(String s, Data value, String srcName)
            throws Exception
    {
        super(value);
        myKeyDisplayName = s;
        mySrcName = srcName;
    }
    /**
     * Sets the source name; the display name stays unset.
     */
    public DefaultDataExchanger(JSONObject src, String srcName)
            throws Exception
    {
        super(new Data(src));
        mySrcName = srcName;
    }

    public String SysNameSrc()
    {
        return mySrcName;
    }
    public String SysNameType()
    {
        return "DefaultDataExchanger";
    }
    public int callbackCount() { return myOnChangeList.size();}
    public void changed(
    ) {
        triggerCallbacks();
    }
    public boolean dismissOnChange(
            DataExchangerCallback worker) {

        return myOnChangeList.remove(worker);
    }
    /**
     * A null targetSame always leads to enrolling targetNew.
     */
    public DataExchangerCallback enrollIfNotFound(
            DataExchangerCallback targetSame
            , DataExchangerCallback targetNew) {
        DataExchangerCallback ret;
        if ( targetSame == null || !hasCallback(targetSame))
        {
            ret = enrollOnChange(targetNew);
        } else {
            ret = targetSame;
        }
        return ret;
    }
    /**
     * When trigger is true and the exchanger is valid, only the returned callback gets an
     * immediate event and the others are not called.
     */
    public DataExchangerCallback enrollIfNotFound(boolean trigger
            , DataExchangerCallback targetSame
            , DataExchangerCallback targetNew) {
        DataExchangerCallback ret;

        ret = enrollIfNotFound(targetSame, targetNew);
        if ( trigger && isValid() )
        {
            triggerOnThisIfValid(ret);
        }

        return ret;
    }
    /**
     * There is no duplicate check: enrolling the same callback twice makes it run twice per
     * trigger, and dismissOnChange removes only one occurrence.
     */
    public DataExchangerCallback enrollOnChange(
            DataExchangerCallback parentExchanger) {

        myOnChangeList.add(parentExchanger);
        return parentExchanger;
    }

    public boolean hasCallback(DataExchangerCallback c)
    {
        return myOnChangeList.contains(c);
    }

    public void triggerCallbacks(
    ) {
        DataExchangeModified e = new DataExchangeModified(this, this.getPrev(), this.get());
        Log.d("DataExchangers",  myKeyDisplayName + " triggered " + callbackCount());
        // Iterates over a copy, so a callback may enroll or dismiss during this loop
        // without affecting who is notified in this round.
        for( DataExchangerCallback item : new ArrayList<>(myOnChangeList))
        {
            item.Modified(e);
        }
        Log.d("DataExchangers",  myKeyDisplayName + " triggered finished");
    }

    /**
     * Returns false without calling worker when the exchanger is not valid.
     */
    public boolean triggerOnThisIfValid(
            DataExchangerCallback worker) {
        if ( !isValid() )
        {
            return false;
        }

        DataExchangeModified evt = new DataExchangeModified(this, getPrev(), get());
        worker.Modified(evt);
        return true;
    }
}
