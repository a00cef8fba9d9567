package com.telvelix.phone.LibraryDomain.scs.UiInteractor;

import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.CentralizedCommand;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.Data;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.DataExchangeCenterKey;

/**
 * Contract for objects that show Data on a UI element and bind its commands.
 */
public interface UiInteractor {
	final static String ERROR 		= "error";
	final static String INVALID		= "invalid";
	
	/** Ui Object meta data names - these are what need to go into the Jason object in order to 
	 *  interact with the remote Ui Object
	 */
	final static String CHECKED		= "checked";
	/**
	 * Key names read from the Data JSON, and writers have to use the same strings.
	 */
	final static String POS_X 		= "posX";
	final static String POS_Y		= "posY";
	final static String MAIN		= "main";
	final static String MAX			= "max";
	final static String MIN			= "min";
	final static String INTERVAL	= "interval";
	final static String VALUES		= "values";
	final static String TITLES		= "titles";
	final static String RATING		= "rating";
	final static String TOOL_TIP	= "toolTip";
	final static String SECONDARY	= "secondary";
	final static String SECONDARIES	= "secondaries";

	/**
	 * Binds the UI element's actions to the given command list.
	 */
	public void bindInvoke(CentralizedCommand commandList);
	
	public void setDataKey(DataExchangeCenterKey call);
	
	public void update(Data data);
}
