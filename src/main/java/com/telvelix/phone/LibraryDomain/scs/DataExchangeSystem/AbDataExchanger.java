package com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem;

import android.support.annotation.NonNull;

import com.telvelix.phone.LibraryDomain.Utilites.PreferenceAdapterInterface;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An extender for {@link DataExchanger} with preference file saving
 *
 * @param <_DERIVED_TYPE_> a derived class of this one
 * @see DataExchanger
 */
public abstract class AbDataExchanger<_DERIVED_TYPE_ extends AbDataExchanger> implements DataExchanger {

    /**
     * error member referred to in {@link DataExchangeCenter} when an error was encountered while
     * computing in the exchanger.
     * <p/>
     */
    private JSONObject myErrorJson;

    /**
     * error member referred to in {@link DataExchangeCenter} when an error was encountered while
     * computing in the exchanger. The string represents the reason.
     * <p/>
     */
    private String myErrorDescription;

    /**
     * error member referred to in {@link DataExchangeCenter} when an error was encountered while
     * computing in the exchanger. The exception encountered is referenced here.
     * <p/>
     */
    private Exception myException;
    /**
     * The preference adapter used as backing store for saving and loading the data
     */

    private PreferenceAdapterInterface myPreferenceAdapter;
    /**
     * Internal reference to the {@link Data} object of the exchanger
     * {@link Data}
     */
    private Data myData = null;
    /**
     * Internal reference to the previous {@link Data} object of the exchanger
     * {@link Data}
     */
    private Data myPrev = null;
    /**
     * The last time the data was set is recorded in this variable; a basic time unit is 1 millisecond
     */
    private long myLastSetTimeMilli = -1;
    /**
     * The time the last refresh was made. A basic unit is 1 millisecond.
     */
    private long myLastRefreshTimeMilli = -1;
    private long myLastSaveTimeMilli = -1;
    /**
     * Sets the initial data through set_Procedure, which stamps the set time and moves any earlier
     * data to myPrev. changed() is not called here, unlike set.
     */
    public AbDataExchanger(Data data) throws Exception
    {
        try {
            set_Procedure(data);
        } catch (Exception e) {
            throw e;
        }
    }

    @Override
    public boolean assigned() {
        return myData != null;
    }

    @Override
    public void clearData() {
        // Resets the in-memory state only. Error fields and the preference store are left as they
        // are; use erase to clear the stored copy.
        myData = null;
        myPrev = null;
        myLastSetTimeMilli = -1;
        myLastRefreshTimeMilli = -1;
        myLastSaveTimeMilli = -1;
    }

    @Override
    public boolean erase() {
        // Requires a preference adapter; there is no maySave check, so a null adapter throws.
        myPreferenceAdapter.open(false, true);
        myPreferenceAdapter.erase();
        return myPreferenceAdapter.close();
    }

    /**
     * The get method of the exchanger. If no data is assigned, then a refresh occurs first. See {@link
     * com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.DataExchangeCenter}
     *
     * @return reference to the whole exchanger internal data object
     */
    @Override
    public Data get() {
        try
        {
            // Lazy load: a refresh is attempted only while no data is assigned. Refresh errors are
            // printed, and whatever data is present, possibly null, is returned.
            if (!assigned())
            {
                refresh();
            }
        }catch (Exception e)
        {e.printStackTrace();}

        return get_Procedure();
    }

    /**
     * get the error description of the exchanger.
     *
     * @return the description of the error
     */
    @Override
    public String getErrorDescription() {
        return myErrorDescription;
    }

    /**
     * get the error exception of the refresh iteration for the exchanger. The error exception may
     * contain an exception that prompted a stop/pause of the refresh procedure.
     *
     * @return
     */
    @Override
    public Exception getErrorException() {
        return myException;
    }

    /**
     * get the JSON error object of the exchanger. The error object is a subjectively tagged data
     * defined and interpreted by the exchanger itself.
     *
     * @return reference to the JSON object
     */
    @Override
    public JSONObject getErrorJson() {
        return myErrorJson;
    }

    /**
     * The time of the last refresh is noted by the exchanger. This method returns the time of the
     * last refresh. The time is in milliseconds.
     *
     * @return -1 if no refresh has occurred, otherwise return an instance of a milli time
     */
    @Override
    public long getLastRefresh() {
        return myLastRefreshTimeMilli;
    }

    /**
     * get the time of the last set.
     * The time is in milliseconds.
     *
     * @return -1 if no set has occurred, otherwise return an instance of a milli time
     */
    @Override
    public long getLastSet() {
        return myLastSetTimeMilli;
    }

    /**
     * get the previous data of the current data object of the internal data of the exchanger
     *
     * @return
     */
    @Override
    public Data getPrev() {
        return myPrev;
    }

    /**
     * the get method of the procedure derived data.
     * Please see {@link #get() get} and {@link #refresh() refresh}
     * <p/>
     *
     * @return Reference to the internal data
     */
    public Data get_Procedure() {
        return myData;
    }

    /**
     * If the exchanger contains any error, then this routine will return true; if the exchanger is in a clear state
     * then the routine returns false.
     *
     * @return the status of the exchanger
     */
    @Override
    public boolean hasError() {
        // Non-short-circuit OR; all three checks are side-effect free, so the result is the same
        // as with ||. Any one error field being non-null counts as an error.
        return myErrorJson != null | myErrorDescription != null | myException != null;
    }

    /**
     * Many times an exchanger, it is useful to have a certain tag or value of valid data;
     * This routine attempts to reply that the Basic <i>Data</i> object of the exchanger contains a
     * non-empty JSONObject and hence is valid.
     *
     * @return the boolean result stating the validity status of the exchanger data
     */
    @Override
    public boolean hasJson() {
        // get may trigger a refresh on first use. A null or empty JSON counts as no JSON, so {} is
        // reported as invalid.
        if (get() != null) {
            JSONObject json = get().getJson();
            return json != null && json.length() > 0;
        }
        return false;
    }

    /**
     * returns if the exchanger data holds a non-empty JSON object
     *
     * @return
     */
    @Override
    public boolean isValid() {
        return hasJson();
    }

    /**
     * load the data from the backing store, the preference file
     *
     * @return the status
     */
    @Override
    public boolean load() {
        if (maySave()) {
            myPreferenceAdapter.open(true, false);
            // An empty string doubles as "nothing saved", so a saved empty string is treated as
            // absent.
            String savedJson = myPreferenceAdapter.get("JSON_STRING", "");

            if (!"".equals(savedJson))
            {
                try {
                    // Loaded data replaces myData directly, so myPrev and the set time are not
                    // updated. Listeners are still notified through changed().
                    myData = new Data(new JSONObject(savedJson));
                    myPreferenceAdapter.close();
                    changed();
                    return true;
                } catch (JSONException e) {
                    e.printStackTrace();
                    myPreferenceAdapter.close();
                }
            }
        }
        // The success path has already returned, so this close only runs after a missing value or
        // a parse failure.
        if (maySave()) {
            myPreferenceAdapter.close();
        }
        return false;
    }

    /**
     * check the state of the preference driver and see if a save or load attempt is possible
     *
     * @return the resulting boolean
     */
    @Override
    public boolean maySave() {
        return myPreferenceAdapter != null;
    }

    /**
     * executes the refresh procedure of the exchanger object
     *
     * @return this exchanger
     * @throws Exception
     */
    @Override
    public _DERIVED_TYPE_ refresh() throws Exception {
        // Both branches return this. The boolean from refreshAction is ignored, and callers must
        // check the data or the error fields instead.
        return refreshAction() ? (_DERIVED_TYPE_) AbDataExchanger.this : (_DERIVED_TYPE_) AbDataExchanger.this;
    }

    /**
     * the refresh action to occur. See {@link DataExchangeCenter}
     * <p/>
     *
     * @return the result of the refresh
     */
    public boolean refreshAction() {
        // The default does no work; subclasses override this to fetch data.
        return false;
    }

    /**
     * saves the current exchanger data of to the backing store/preference
     *
     * @return the success status
     */
    @Override
    public boolean save() {
        if (!maySave()) {
            return false;
        }

        myPreferenceAdapter.open(false, true);
        // Needs data assigned with a non-null JSON, otherwise this throws. Only the JSON is
        // stored; objects set through setObject are not.
        String dataString = myData.getJson().toString();
        myPreferenceAdapter.put("JSON_STRING", dataString);

        // The save result comes from close, so a failed write is reported as false.
        return myPreferenceAdapter.close();
    }

    /**
     * allows for setting the exchanger inward data
     *
     * @param data, the new data
     * @return this exchanger
     */
    @Override
    public _DERIVED_TYPE_ set(Data data) throws Exception {
        try {
            set_Procedure(data);
        } catch (Exception e) {
            throw e;
        }
        changed();

        return (_DERIVED_TYPE_) this;
    }

    @Override
    public _DERIVED_TYPE_ setErrorDescription(String description) {
        myErrorDescription = description;
        return (_DERIVED_TYPE_) this;
    }

    @Override
    public _DERIVED_TYPE_ setErrorException(Exception ex) {
        myException = ex;
        return (_DERIVED_TYPE_) this;
    }

    @Override
    public _DERIVED_TYPE_ setErrorJson(JSONObject error) {
        myErrorJson = error;
        return (_DERIVED_TYPE_) this;
    }

    /**
     * the <i>setPreferenceFile</i> is called to set us up with a backing file
     *
     * @param preferenceFile the file of type preference, for convenience purposes.
     * @param force          if the value set should override an existing value
     * @return the final result of the set operation
     */
    @Override
    public boolean setPreferenceFile(PreferenceAdapterInterface preferenceFile, boolean force) {
        // The first adapter wins unless force is true. Returns false when the existing adapter is
        // kept.
        if (myPreferenceAdapter == null || force) {
            myPreferenceAdapter = preferenceFile;
            return true;
        }
        return false;
    }

    /**
     * the procedure for data; mostly overloadable for the base refresh routine
     *
     * @param data
     */
    public void set_Procedure(Data data) {
        try {
            // The set time is only stamped when millisecond time is available, otherwise it keeps
            // its previous value, or -1.
            if (DataExchangerHelper.isMilliTime()) {
                myLastSetTimeMilli = DataExchangerHelper.getMilliTime();
            }

            // Keeps exactly one step of history: the old data moves to myPrev and anything older
            // is dropped.
            myPrev = myData;
            myData = data;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * check if the exchanger is valid and if so trigger the callbacks
     *
     * @return true if the callbacks were triggered
     */
    @Override
    public boolean triggerIfValid() {
        if (!isValid()) {
            return false;
        }

        triggerCallbacks();
        return true;
    }

    /**
     * it checks if the trigger is valid; If the trigger is not valid then it will process the
     * specified runnable
     * @param runnable
     * @return whether the trigger was the action taken or not. Extension of {@link #triggerIfValid()}
     */
    @Override
    public boolean triggerOrInvoke(@NonNull Runnable runnable) {
        // The runnable runs only when the data is invalid, that is, when no callbacks fired.
        if (triggerIfValid())
            return true;
        runnable.run();
        return false;
    }
}
