package com.telvelix.phone.apilib.scs.ccs;

/**
 * <p>
 * Enum. defines a thread specification
 */
public  enum ThreadType {
	/**
	 * NO is the first constant; it means no thread specification was given.
	 */
	NO
	, 
	UI_THREAD
	, 
	BACKGROUND_THREAD
	,
	OWN_THREAD;
}
