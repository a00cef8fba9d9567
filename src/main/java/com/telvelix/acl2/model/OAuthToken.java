package com.telvelix.acl2.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * OAuth token answer of /auth/token: the access and refresh tokens and the access token's
 * lifetime in seconds.
 */
public class OAuthToken implements TokenInfoProvider {

    @JsonProperty("access_token")
    public String accessToken;

    @JsonProperty("refresh_token")
    public String refreshToken;

    /**
     * This is a lifetime in seconds counted from issue, not an absolute time. It is passed to
     * TokenInfo unchanged.
     */
    @JsonProperty("expires_in")
    public int expiresIn;

    @JsonProperty("token_type")
    public String tokenType;

    public String scope;

    public OAuthToken() {
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public int getExpiresIn() {
        return expiresIn;
    }

    /**
     * tokenType and scope are not carried into TokenInfo.
     */
    @Override
    public TokenInfo getTokenInfo() {
        return new TokenInfo(accessToken, refreshToken, expiresIn);
    }
}
