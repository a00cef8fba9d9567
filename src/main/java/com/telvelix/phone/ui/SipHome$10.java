/*
 * Maps each PurchaseOption ordinal to a small case number from 1 to 3, so that a switch over
 * PurchaseOption can dispatch on an int array lookup; any ordinal without an entry stays 0.
 */
package com.telvelix.phone.ui;

import com.telvelix.acl2.model.PurchaseOption;

public class SipHome$10 {
    public static final int[] $SwitchMap$com$telvelix$acl2$model$PurchaseOption = new int[PurchaseOption.values().length];

    static {
        try {
            // Each assignment is wrapped in its own NoSuchFieldError catch, so a constant that is
            // absent from the enum at run time leaves its slot 0 instead of failing class
            // initialisation.
            SipHome$10.$SwitchMap$com$telvelix$acl2$model$PurchaseOption[PurchaseOption.CANNOT_PURCHASE.ordinal()] = 1;
        } catch (NoSuchFieldError ex) {
            // do nothing
        }
        try {
            SipHome$10.$SwitchMap$com$telvelix$acl2$model$PurchaseOption[PurchaseOption.CAN_PURCHASE.ordinal()] = 2;
        } catch (NoSuchFieldError ex) {
            // do nothing
        }
        try {
            SipHome$10.$SwitchMap$com$telvelix$acl2$model$PurchaseOption[PurchaseOption.CAN_CONVERT_AND_PURCHASE.ordinal()] = 3;
        } catch (NoSuchFieldError ex) {
            // do nothing
        }
    }
}
