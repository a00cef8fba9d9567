package com.telvelix.acl2.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Identifies the type of device the app is running on.
 *
 */
public class PhoneIdentification {
    /**
     * Device categories, read from the JSON key device_info.
     */
    public enum DeviceInfo {
        PHONE_ACCOUNT, PHONE_ACCOUNT_BYOD, PHONE_NO_ACCOUNT, OTT, DATA_ONLY_SIM;
    }

    @JsonProperty("device_info")
    public DeviceInfo deviceInfo;

    public DeviceInfo getDeviceInfo() {
        return this.deviceInfo;
    }
}
