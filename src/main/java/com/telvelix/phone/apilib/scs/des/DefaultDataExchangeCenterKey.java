/*
 * Concrete center key that passes any wrapped object unchanged to the generic base key.
 */
package com.telvelix.phone.apilib.scs.des;

public class DefaultDataExchangeCenterKey<_KEY_TYPE_> extends AbDerivedDataExchangeCenterKey<DefaultDataExchangeCenterKey,_KEY_TYPE_> {
    public DefaultDataExchangeCenterKey(_KEY_TYPE_ objKey) {
        super(objKey);
    }
}
