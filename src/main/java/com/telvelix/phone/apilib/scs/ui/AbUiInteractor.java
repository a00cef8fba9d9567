/*
 * Abstract base that ties one UI object to exchanged Data. The Modified callback passes the new
 * Data to update, which hands that Data and myUiObj to the subclass's uiObjectFilter. The
 * one-argument bindInvoke hands getUiObj() and the command to the subclass's two-argument form.
 * check and main read the CHECKED and MAIN keys from a Data's JSON.
 */
package com.telvelix.phone.apilib.scs.ui;

import com.telvelix.phone.apilib.scs.ccs.CentralizedCommand;
import com.telvelix.phone.apilib.scs.des.Data;
import com.telvelix.phone.apilib.scs.des.DataExchangeCenterKey;
import com.telvelix.phone.apilib.scs.des.DataExchangeModified;
import com.telvelix.phone.apilib.scs.des.DataExchangerCallback;

public abstract class AbUiInteractor<_DERIVED_>
							implements
								UiInteractor,
								DataExchangerCallback
{
	//--------------------------------------------------------------------------
	public AbUiInteractor(){}
	/**
	 * Stores the UI object that update and bindInvoke pass on; the no-argument constructor leaves
	 * it null until myUiObj is assigned.
	 */
	public AbUiInteractor(Object uiObj)
	{
		myUiObj = uiObj;}
	//--------------- DataExchanger ----------------------------------
	public Data exchanger;
	@Override
	public void setDataKey(DataExchangeCenterKey newData)
	{}
	@Override
	public void Modified(DataExchangeModified obj)
	{
		update( obj.getNew() );
	}
	//----------------------------------------------------------------------
	public abstract void bindInvoke(Object uiObj, CentralizedCommand agent);
	@Override
	public void bindInvoke(CentralizedCommand setAgent)
	{
		bindInvoke( getUiObj(), setAgent );
	}
	//----------------------------------------------------------------------
	public Object myUiObj;
	public  Object getUiObj()
	{
		return myUiObj;
	}
	//---- filter ---------------------------------------------------------
	public Data myData;
	private Data getData()
	{
		return myData;
	}


	public abstract void uiObjectFilter(Object uiObj, Data data);
	@Override
	public void update(Data data)
	{
		uiObjectFilter( myUiObj, data );
	}
	/**
	 * Any failure, such as a missing key, a non-boolean value or null data, is caught and gives
	 * false. org.json's getBoolean also accepts the string "true" that UiInteractorHelper.Checkbox
	 * writes.
	 */
	public boolean check(Data data)
	{
		try
		{
			if( data.getJson().getBoolean(CHECKED) )
				return true;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return false;
	}
	/**
	 * Returns null when the MAIN key is missing or reading fails.
	 */
	public String main(Data data)
	{
		try
		{
			return data.getJson().getString(MAIN);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return null;
	}
//-------------------------------------------------------------------------
}
