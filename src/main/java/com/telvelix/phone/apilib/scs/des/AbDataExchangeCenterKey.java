package com.telvelix.phone.apilib.scs.des;

/**
 * Basic skeleton class for Central repository
 * 
 * 
 * @see {@link AbDerivedDataExchangeCenterKey}, {@link DataExchangeCenterKey}, {@link DataExchangeCenter#singleton()}
 *
 * @param <_KEY_TYPE_>
 */
public class AbDataExchangeCenterKey<_KEY_TYPE_> implements DataExchangeCenterKey {
	
	public _KEY_TYPE_ myKey;
	
	public AbDataExchangeCenterKey(_KEY_TYPE_ pKey) {
		myKey = pKey;
	}
	
	/**
	 * Equal when both keys are AbDataExchangeCenterKey with equal myKey; a null myKey throws
	 * NullPointerException here and in hashCode.
	 */
	@Override
	public boolean equals(Object out) {
		if(out instanceof AbDataExchangeCenterKey) {
			return myKey.equals( ((AbDataExchangeCenterKey)out).myKey );
		}
		return false;
	}

	public _KEY_TYPE_ getKey() {
		return myKey;
	}
	
	@Override
	public int hashCode() {
		return myKey.hashCode();
	}
	
}
