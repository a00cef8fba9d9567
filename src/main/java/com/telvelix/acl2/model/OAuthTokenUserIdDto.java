package com.telvelix.acl2.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * OAuth token carrying the user's external id.
 *
 */
public class OAuthTokenUserIdDto extends OAuthToken {

    @JsonProperty("user_external_id")
    public String userExternalId;

    /**
     * Only the external id is copied; the fields of the passed token are ignored.
     */
    public OAuthTokenUserIdDto(OAuthToken oAuthToken, String userExternalId) {
        this.userExternalId = userExternalId;
    }

    public OAuthTokenUserIdDto() {
    }
}
