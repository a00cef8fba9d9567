/*
 * Remembers one callback per name, so through this wrangler a name is enrolled with the data
 * center at most once; a later request for an enrolled name gets the first callback back.
 */
package com.telvelix.phone.apilib.scs.des;

import java.util.HashMap;

/**
 * Сборщик коллбеков
 * 
 */

public class DataCallbackWrangler {
		
	public DataExchangeCenter myAccess;
	
	public static DataCallbackWrangler of(DataExchangeCenter pCentral, int pSize) {
		DataCallbackWrangler wrangler = new DataCallbackWrangler();
		wrangler.myAccess = pCentral;
		// Only of builds a usable instance; the implicit constructor leaves both fields null.
		wrangler.myExchanger = new HashMap<String, DataExchangerCallback>(pSize);
		return wrangler;
	}
	
	public HashMap<String, DataExchangerCallback> myExchanger;
			
	public DataExchangerCallback enrollIfNotFound(String pCallbackName, DataExchangerCallback pCallback){
		DataExchangerCallback callback = getCallback(pCallbackName);
		if( callback == null) {
			// The callback is passed as both arguments to the center entry's enrollIfNotFound, and
			// the local map is updated only after that call returns.
			getAccess().getOrCreate(pCallbackName).enrollIfNotFound(pCallback, pCallback);
			putCallback(pCallbackName, pCallback);
		} else {
			pCallback = callback;
		}
		return pCallback;
	}
	
	public void putCallback(String pKey, DataExchangerCallback pCallback) {
			myExchanger.put(pKey, pCallback);
	}
	
	public  DataExchangerCallback getCallback(String pKey) {
		return myExchanger.get(pKey);
	}
	
	public DataExchangeCenter getAccess() {
		return myAccess;
	}

	
}
