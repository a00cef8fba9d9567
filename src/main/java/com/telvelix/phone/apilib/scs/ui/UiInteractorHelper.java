/*
 * Writes UI values into the exchanger's current Data and then announces them. Label and Checkbox
 * put MAIN and CHECKED into the JSON of myExchanger.get(), and Finished calls changed(), so
 * callers set values first and call Finished afterwards.
 */
package com.telvelix.phone.apilib.scs.ui;

import com.telvelix.phone.apilib.scs.des.Data;
import com.telvelix.phone.apilib.scs.des.DataExchanger;

import org.json.JSONObject;

public class UiInteractorHelper
{
	public UiInteractorHelper(DataExchanger exchanger)
	{
		myExchanger = exchanger;
	}
	//-----------------------------------------------------------------------
	public DataExchanger myExchanger;
	public  void Label(String labels)
	{
		Data obj = myExchanger.get();
		JSONObject json = obj.getJson();
		try {
			json.put(UiInteractor.MAIN, labels);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public  void Checkbox(boolean check)
	{
		Data obj = myExchanger.get();
		JSONObject json = obj.getJson();
		try {
			// Stored as the string "true" or "false".
			json.put(UiInteractor.CHECKED, String.valueOf(check) );
		} catch (Exception e) {
			e.printStackTrace();}
	}
	public void Finished()
	{
		myExchanger.changed();
	}

	}
