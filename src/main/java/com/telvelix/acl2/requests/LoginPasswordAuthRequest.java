package com.telvelix.acl2.requests;

import android.content.Context;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.telvelix.acl2.model.GrantType;
import com.telvelix.acl2.model.OAuthToken;
import com.telvelix.acl2.requests.auth.AuthorizingRequest;

import retrofit2.Call;

/**
 * Signs in with a user name (phone number or e-mail) and password: the OAuth password grant.
 */
public class LoginPasswordAuthRequest extends AuthorizingRequest<OAuthToken> {

    public final String username;
    public final String password;

    /**
     * The context is not kept.
     */
    public LoginPasswordAuthRequest(Context context, String username, String password) {
        super(OAuthToken.class);
        this.username = username;
        this.password = password;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    @Override
    public Call<OAuthToken> loadData() {
        // Sends the client auth header, not a user token, since none exists before sign-in.
        return getService().authWithUsernameAndPassword(getAuthHeaderValue(), username, password, GrantType.password);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        LoginPasswordAuthRequest that = (LoginPasswordAuthRequest) o;
        return Objects.equal(username, that.username) && Objects.equal(password, that.password);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(username, password);
    }

    @Override
    public String toString() {
        // The password is left out of the text.
        return MoreObjects.toStringHelper(this).add("username", username).toString();
    }
}
