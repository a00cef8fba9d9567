/*
 * Phone radio types, used as the radio type of a LocationDto.
 */
package com.telvelix.acl2.model;

public enum PhoneRadioType {
    PHONE_TYPE_CDMA,
    PHONE_TYPE_GSM,
    PHONE_TYPE_NONE,
    PHONE_TYPE_SIP,
}
