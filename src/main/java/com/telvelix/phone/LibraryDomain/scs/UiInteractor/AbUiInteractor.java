/*
 * Base class that ties one UI object to exchanged Data. A change event passes its new Data to
 * update, which hands the stored UI object and that Data to the subclass's uiObjectFilter.
 * bindInvoke likewise forwards the stored UI object with the command list. check and main read the
 * checked and main fields from the Data's JSON, printing any exception and returning false or
 * null.
 */
package com.telvelix.phone.LibraryDomain.scs.UiInteractor;

import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.CentralizedCommand;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.Data;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.DataExchangeCenterKey;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.DataExchangeModified;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.DataExchangerCallback;

public abstract class AbUiInteractor<_DERIVED_> implements UiInteractor, DataExchangerCallback {
	private Object 	myUiObj;
	private Data	myData;
	private Data	exchanger;
	
	public AbUiInteractor(){}
	
	public AbUiInteractor(Object uiObj){
		myUiObj = uiObj;
	}
	
	private Data getData(){return myData;}
	
	@Override
	public void Modified(DataExchangeModified event) {
		update(event.getNew());
	}

	@Override
	public void bindInvoke(CentralizedCommand commandList) {
		bindInvoke(getUiObj(), commandList);
	}
	
	protected abstract void bindInvoke(Object uiObj, CentralizedCommand commandList);
	/**
	 * Any exception, including a missing field, yields false after the stack trace is printed.
	 */
	public boolean check(Data data){
		try {
			return data.getJson().getBoolean(CHECKED);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return false;
	}
	
	protected Object getUiObj(){
		return myUiObj;
	}
	public String main(Data data){
		try {
			return data.getJson().getString(MAIN);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	@Override
	public void setDataKey(DataExchangeCenterKey key) {
	}

	protected abstract void uiObjectFilter(Object uiObject, Data data);
	@Override
	public void update(Data data) {
		uiObjectFilter(myUiObj, data);
	}
}
