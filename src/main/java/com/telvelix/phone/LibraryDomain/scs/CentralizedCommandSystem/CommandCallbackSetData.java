/*
 * Value passed with data changes: the data before and after, and the command it belongs to, all
 * set once in the constructor with no setters.
 */
package com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem;

import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.Data;

public class CommandCallbackSetData {
	private Data ourData;
	private Data ourDataPrev;
	private CentralizedCommand ourCommand;
	
	public CommandCallbackSetData(Data prevData, Data data, CentralizedCommand command) {
		ourData = data;
		ourDataPrev = prevData;
		ourCommand = command;
	}
	
	public CentralizedCommand getCommand() {
		return ourCommand;
	}

	public Data getNow() {
		return ourData;
	}

	public Data getPrev() {
		return ourDataPrev;
	}

}
