/*
 * Contract for a UI binding: update receives Data, bindInvoke attaches a CentralizedCommand and
 * setDataKey takes a key. The constants are the JSON key names that AbUiInteractor and
 * UiInteractorHelper read and write, such as CHECKED and MAIN.
 */
package com.telvelix.phone.apilib.scs.ui;

import com.telvelix.phone.apilib.scs.ccs.CentralizedCommand;
import com.telvelix.phone.apilib.scs.des.Data;
import com.telvelix.phone.apilib.scs.des.DataExchangeCenterKey;

public interface UiInteractor
{
	//--- keys -------
	public static final String CHECKED 	= "checked";
	/**
	 * "main" is lowercase, so it is a different key from Syms.Plans.PHONE_PLANe.MAIN ("MAIN").
	 */
	public static final String MAIN		= "main";
	public static final String INTERVAL	= "interval";
	public static final String MIN 		= "min";
	public static final String MAX 		= "max";
	public static final String RATING 	= "rating";
	public static final String TOOL_TIP	= "toolTip";
	public static final String ERROR    = "error";

	public static final String POS_X    = "posX";
	public static final String POS_Y    = "posY";

	public static final String VALUES    = "values";
	public static final String TITLES    = "titles";
	public static final String SECONDARY = "secondary";
	public static final String SECONDARIES = "secondaries";

	public static final String INVALID    = "invalid";


	//----------------------------------------------------------------------
	public void setDataKey(DataExchangeCenterKey newData);
	public void bindInvoke( CentralizedCommand agent);
	//----------------------------------------------------------------------
	public void update(Data data);
}
