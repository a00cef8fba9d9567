/*
 * OAuth token that also carries a phone number, read from the JSON field phone_number.
 */
package com.telvelix.acl2.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class OAuthTokenWithPhoneNumber extends OAuthToken {

    @JsonProperty("phone_number")
    public String phoneNumber;


    public String getPhoneNumber() {
        return phoneNumber;
    }

}
