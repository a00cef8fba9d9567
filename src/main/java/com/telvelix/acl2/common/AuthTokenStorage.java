/*
 * Stores access and refresh tokens with expiry and creation time; updateTokens writes them
 * together, clearTokens erases them.
 */
package com.telvelix.acl2.common;

import com.telvelix.acl2.model.TokenInfo;

public interface AuthTokenStorage {
    String getAccessToken();

    Long getTokenExpiresIn();

    Long getTimeCreated();

    void updateTokens(TokenInfo tokenInfo);

    String getRefreshToken();

    void clearTokens();
}
