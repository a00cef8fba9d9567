package com.telvelix.acl2.model;

/**
 * Available purchase options for an {@link AccountInfo} object
 */
public enum PurchaseOption {
    /**
     * CANNOT_PURCHASE is the fallback used by AccountInfo when no option is set.
     */
    CANNOT_PURCHASE,
    CAN_PURCHASE,
    CAN_CONVERT_AND_PURCHASE
}
