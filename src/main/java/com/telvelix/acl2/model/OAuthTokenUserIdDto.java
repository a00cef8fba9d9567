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
     * Copies the fields of the passed token and adds the external id.
     */
    public OAuthTokenUserIdDto(OAuthToken oAuthToken, String userExternalId) {
        this.accessToken = oAuthToken.accessToken;
        this.refreshToken = oAuthToken.refreshToken;
        this.expiresIn = oAuthToken.expiresIn;
        this.tokenType = oAuthToken.tokenType;
        this.scope = oAuthToken.scope;
        this.userExternalId = userExternalId;
    }

    public OAuthTokenUserIdDto() {
    }
}
