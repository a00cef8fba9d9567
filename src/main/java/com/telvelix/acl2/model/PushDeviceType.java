package com.telvelix.acl2.model;

/**
 * Enum value to use when pushing events
 *
 */
public enum PushDeviceType {
    /**
     * Device kinds used when pushing events.
     */
    FPOP_PHONE, FPOP_BYOD, OTT_ANDROID, OTT_IOS
}
