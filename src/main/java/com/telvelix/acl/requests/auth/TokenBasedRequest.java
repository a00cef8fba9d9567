/*
 * Holds what token requests share: the login and secret used for the Basic header, a token prefix
 * type, and the token storage. applyProperties hands these, along with the service, to a second
 * request, so that request talks to the same storage and endpoint.
 */
package com.telvelix.acl.requests.auth;

import android.util.Base64;

import com.telvelix.acl.common.AuthTokenStorage;

public abstract class TokenBasedRequest<RESPONSE> extends TelveLixRequest<RESPONSE> {

    private String login;
    private String secret;
    private String type;
    private AuthTokenStorage authTokenStorage;

    public TokenBasedRequest(Class<RESPONSE> clazz) {
        super(clazz);
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public void setPrefixType(String prefix_type) {
        type = prefix_type;
    }

    public String getPrefixType(){
        return type;
    }

    public AuthTokenStorage getAuthTokenStorage() {
        return authTokenStorage;
    }

    public void setAuthTokenStorage(AuthTokenStorage authTokenStorage) {
        this.authTokenStorage = authTokenStorage;
    }

    public String getAuthHeaderValue() {
        // Example: login "app" and secret "key" give "Basic " followed by the Base64 of "app:key",
        // with no line breaks. A null login or secret becomes the text "null", and the bytes use
        // the platform default charset.
        return encodeCredentialsForBasicAuthorization(login, secret);
    }

    private String encodeCredentialsForBasicAuthorization(String login, String secret) {
        final String userAndPassword = login + ":" + secret;
        return "Basic " + Base64.encodeToString(userAndPassword.getBytes(), Base64.NO_WRAP);
    }

    /**
     * Copies everything except the prefix type and returns the same request, so the call can be
     * chained.
     */
    public <R extends TokenBasedRequest> R applyProperties(R request) {
        request.setAuthTokenStorage(authTokenStorage);
        request.setLogin(login);
        request.setSecret(secret);
        request.setService(getService());
        return request;
    }

}
