/*
 * Services a command relies on: invoke preparation, platform details, and tagged runnables.
 */
package com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem;

public interface CentralizedCommandHelper {
	 void InvokeNeedsProcedure(CentralizedCommand kcc);
	 String OsSymbol();
	 String OsVersion();
	 boolean Run(String taggedLambdaName, Runnable run);
}
