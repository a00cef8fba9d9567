package com.telvelix.phone.apilib.scs.ccs;

/**
 * 
 * @param <_RESULT_> Handler native objects
 */
public  interface NetReceiver<_RESULT_> {
}
