package com.telvelix.acl2.model;

/**
 * GrantType parameters for the OAuth token flow.
 *
 */
public enum GrantType {
    /**
     * Lower-case constants so that name() gives the exact grant type value.
     */
    password,
    device_meid,
    device_meid_only,
    refresh_token,
    device_phone_number
}
