package com.telvelix.phone.LibraryDomain.scs.UiInteractor;

import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.DataExchanger;

import org.json.JSONObject;

/**
 * Writes UI values into the exchanger's current Data JSON. Nothing is pushed until Finished is
 * called.
 */
public class UiInteractorHelper {
	DataExchanger myExchanger;
	public UiInteractorHelper(DataExchanger myExchanger){
		this.myExchanger = myExchanger;
	}

	/**
	 * Affects the Ui checkbox
	 * @param value
	 */
	public void Checkbox(boolean value){
		JSONObject json = myExchanger.get().getJson();
		
		try {
			// The value is stored as the string "true" or "false", not as a JSON boolean. Readers
			// using getBoolean still accept it.
			json.put(UiInteractor.CHECKED, String.valueOf(value));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Notifies this of that the changes to the data is finished and won't be receiving anymore further updates for the time being at this time
	 * Otherwise for each data change that occurs, only one of the many changes is affected on the receiving end - causing effects that are not 
	 * all matching what was changed. 
	 */
	public void Finished(){
		// Call this once after all of the puts so that receivers see one combined change.
		myExchanger.changed();
	}
	
	/**
	 * Affects the label on the Ui
	 * @param value
	 */
	public void Label(String value){
		JSONObject json = myExchanger.get().getJson();
		
		try {
			json.put(UiInteractor.MAIN, value);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
