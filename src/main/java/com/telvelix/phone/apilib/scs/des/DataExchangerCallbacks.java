/*
 * Empty interface with no methods; implementing it imposes no obligations.
 */
package com.telvelix.phone.apilib.scs.des;

public interface DataExchangerCallbacks {
}
