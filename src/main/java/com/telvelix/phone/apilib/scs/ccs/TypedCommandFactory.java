/*
 * Same reflective command building as DefaultCommandFactory, but the helper and requester keep
 * their declared generic types, so getHelper and getRequester return them without unchecked casts.
 */
package com.telvelix.phone.apilib.scs.ccs;

/**
 * Command factory with typed helper and requester.
 *
 * @param <_Helper_>
 * @param <_Requester_>
 */

public  class TypedCommandFactory<
	_Helper_ extends CentralizedCommandHelper
	, _Requester_ extends NetRequester 
> implements CommandFactory {
	public _Helper_ myHelper;
	public _Requester_ myNetRequester;
	
	public TypedCommandFactory(_Helper_ pHelper, _Requester_ pNetRequester) {
		myHelper = pHelper;
		myNetRequester = pNetRequester;
	}
	
	@Override
	public <T extends TypedBaseCentralizedCommand> T  create(Class<T> pClass) {
		try {
			TypedBaseCentralizedCommand procedure = pClass.newInstance();
			procedure.setNetRequester(myNetRequester);
			procedure.setHelper(myHelper);
			// The cast is unchecked, but pClass.newInstance produced the object, so it is already
			// a T.
			return (T) procedure;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public _Helper_ getHelper() {
		return myHelper;
	}

	@Override
	public _Requester_ getRequester() {
		return myNetRequester;
	}
	
}
