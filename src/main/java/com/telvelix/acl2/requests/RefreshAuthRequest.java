package com.telvelix.acl2.requests;

import com.google.common.base.Objects;
import com.telvelix.acl2.model.GrantType;
import com.telvelix.acl2.model.OAuthToken;
import com.telvelix.acl2.requests.auth.AuthorizingRequest;

import retrofit2.Call;

/**
 * Trades a refresh token for a new token pair: the OAuth refresh_token grant.
 */
public class RefreshAuthRequest extends AuthorizingRequest<OAuthToken> {

    public final String refreshToken;

    public RefreshAuthRequest(String refreshToken) {
        // The answer is a new token pair to replace the stored one.
        super(OAuthToken.class);
        this.refreshToken = refreshToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    @Override
    public Call<OAuthToken> loadData() {
        // Sends the client auth header with the refresh token; the old access token is not used.
        return getService().authWithRefreshToken(getAuthHeaderValue(), refreshToken, GrantType.refresh_token);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        return Objects.equal(refreshToken, ((RefreshAuthRequest) o).refreshToken);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(refreshToken);
    }
}
