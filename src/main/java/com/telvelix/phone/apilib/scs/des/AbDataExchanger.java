/*
 * Holds one Data value and the value it replaced, optional persistence of that value's JSON
 * through a preference adapter, and error slots. set stores through set_Procedure and then calls
 * changed; get calls refresh only when nothing is assigned, and here refresh does nothing unless
 * refreshAction is overridden. save and load need an adapter attached by setPreferenceFile and
 * otherwise return false. Setters and refresh return this cast to the derived type for chaining.
 */
package com.telvelix.phone.apilib.scs.des;

import androidx.annotation.NonNull;

import com.telvelix.phone.apilib.utilites.PreferenceAdapterInterface;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbDataExchanger<_DERIVED_TYPE_ extends AbDataExchanger> implements DataExchanger {

	public Data myData = null;
	/**
	 * Receives the old myData on each set_Procedure call; getPrev exposes it.
	 */
	public Data myPrev = null;
	
	/**
	 * -1 means never; apart from clearData resetting them, only the set time is written in this
	 * class, and only when DataExchangerHelper.isMilliTime is true.
	 */
	public long myLastSetTimeMilli = -1
	, myLastRefreshTimeMilli = -1
	, myLastSaveTimeMilli = -1;
	
	public PreferenceAdapterInterface myPreferenceAdapter;
	
	public String myErrorDescription;
	public JSONObject myErrorJson;
	public Exception myException;
	
	//|||||||||||||||||||||||||||||||||||||||||
	
	public AbDataExchanger(Data pData) throws Exception {
		// Construction goes through set_Procedure rather than set, so changed is not fired for the
		// initial value.
		try {
			set_Procedure(pData);
		} catch (Exception ex) {
			throw ex;
		}
	}
	
	public boolean refreshAction() {
		return false;
	}
	
	@Override
	public boolean assigned() {
		return myData != null;
	}

	@Override
	public void clearData() {
		myData = null;
		myPrev = null;
		
		myLastSetTimeMilli = -1;
		myLastRefreshTimeMilli = -1;
		myLastSaveTimeMilli = -1;
	}

	@Override
	public boolean erase() {
		// Opens with the same flags as save, then calls erase on the adapter; the result is
		// whatever close reports.
		myPreferenceAdapter.open(false, true);
		myPreferenceAdapter.erase();
		return myPreferenceAdapter.close();
	}
	
	@Override
	public boolean maySave() {
		return myPreferenceAdapter != null;
	}
	
	@Override
	public boolean save() {
		if (maySave()) {
			myPreferenceAdapter.open(false, true);
			// Only the JSON part of Data is persisted, under the key JSON_STRING; the myObjects
			// table is not saved.
			String json = myData.getJson().toString();
			myPreferenceAdapter.put("JSON_STRING", json);
			return myPreferenceAdapter.close();
		}
		return false;
	}
	
	@Override
	public boolean load() {
		if (maySave()) {
			myPreferenceAdapter.open(true, false);
			String json = myPreferenceAdapter.get("JSON_STRING", "");
			if (json != "") {
				try {
					// The loaded Data replaces myData directly without moving the old value into
					// myPrev, then changed fires; text that is not valid JSON is printed and load
					// returns false.
					myData = new Data(new JSONObject(json));
					myPreferenceAdapter.close();
					changed();
					return true;
				} catch (JSONException e) {
					e.printStackTrace();
					myPreferenceAdapter.close();
				}
			}
			myPreferenceAdapter.close();
		}
		return false;
	}
	
	@Override
	public boolean setPreferenceFile(PreferenceAdapterInterface pPreferenceAdapter, boolean pOverride) {
		// Refuses to replace an adapter already set unless pOverride is true; passing null with
		// override detaches persistence, making maySave false.
		if (myPreferenceAdapter != null && !pOverride) {
			return false;
		}
		myPreferenceAdapter = pPreferenceAdapter;
		return true;
	}
	
	@Override
	public long getLastSet() {
		return myLastSetTimeMilli;
	}
	
	@Override
	public long getLastRefresh() {
		return myLastRefreshTimeMilli;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public _DERIVED_TYPE_ refresh() throws Exception {
		refreshAction();
		return (_DERIVED_TYPE_) this;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public _DERIVED_TYPE_ set(Data pData) throws Exception {
		try {
			set_Procedure(pData);
		} catch (Exception ex) {
			throw ex;
		}
		changed();
		return (_DERIVED_TYPE_) this;
	}
	
	public void set_Procedure(Data pData) {
		try {
			if (DataExchangerHelper.isMilliTime()) {
				myLastSetTimeMilli = DataExchangerHelper.getMilliTime();
			}
			// Order matters: the old value moves to myPrev before the new one is stored.
			myPrev = myData;
			myData = pData;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public Data get() {
		try {
			// Only an unassigned exchanger triggers refresh; exceptions from it are printed, and
			// get then returns whatever myData holds, possibly null.
			if (!assigned()) {
				refresh();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return get_Procedure();
	}
	
	public Data get_Procedure() {
		return myData;
	}
	
	@Override
	public Data getPrev() {
		return myPrev;
	}
	
	@Override
	public boolean hasJson() {
		 Data data = get();
		 if (data == null) {
			 return false;
		 } else {
			 JSONObject j = get().getJson();
			 return j != null && j.length() > 0;
		 }
	}
	
	@Override
	public boolean isValid() {
		return hasJson();
	}
	
	@Override
	public boolean triggerIfValid() {
		if (isValid()) {
			triggerCallbacks();
			return true;
		}
		return false;
	}
	
	// runs the given action when the data is not valid
	@Override
	public boolean triggerOrInvoke(@NonNull Runnable pRunnable) {
		if (!triggerIfValid()) {
			pRunnable.run();
			return false;
		}
		return true;
	}
	
	//.............................................................
	
	@SuppressWarnings("unchecked")
	@Override
	public _DERIVED_TYPE_ setErrorDescription(String pErrorDescription) {
		myErrorDescription = pErrorDescription;
		return (_DERIVED_TYPE_) this;
	}
	
	@Override
	public boolean hasError() {
		// Any one of the three slots being non-null counts as an error.
		return (myErrorJson != null)
				| (myErrorDescription != null)
				| (myException != null)
		;
	}
	
	@Override
	public String getErrorDescription() {
		return myErrorDescription;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public _DERIVED_TYPE_ setErrorJson(JSONObject pErrorJson) {
		myErrorJson = pErrorJson;
		return (_DERIVED_TYPE_) this;
	}
	
	@Override
	public JSONObject getErrorJson() {
		return myErrorJson;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public _DERIVED_TYPE_ setErrorException(Exception pException) {
		myException = pException;
		return (_DERIVED_TYPE_)this;
	}
	
	@Override
	public Exception getErrorException() {
		return myException;
	}
	
}
