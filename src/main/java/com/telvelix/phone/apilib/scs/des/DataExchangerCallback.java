/*
 * Callback receiving a DataExchangeModified snapshot when an exchanger notifies its listeners.
 */
package com.telvelix.phone.apilib.scs.des;

public interface DataExchangerCallback {
    void Modified(DataExchangeModified dataExchangeModified);
}
