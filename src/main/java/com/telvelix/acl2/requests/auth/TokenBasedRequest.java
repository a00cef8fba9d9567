/*
 * Holds the login, secret, token storage and API service for a request, and builds an HTTP Basic
 * authorization header from the login and secret. applyProperties copies the credentials and
 * storage onto another request and points it at the shared
 * BaseTelveLixApiService.telveLixApiService instance, so one configured request can seed others.
 */
package com.telvelix.acl2.requests.auth;

import android.util.Base64;

import com.telvelix.acl2.BaseTelveLixApiService;
import com.telvelix.acl2.TelveLix;
import com.telvelix.acl2.common.AuthTokenStorage;

public class TokenBasedRequest<RESPONSE>
{

    public String login;

    public String secret;

    public TelveLix service;

    public String type;

    public AuthTokenStorage authTokenStorage;

    /**
     * The constructor ignores responseClass and sets nothing, so every property is null until it
     * is set directly or through applyProperties.
     */
    public TokenBasedRequest(Class<RESPONSE> responseClass)
    {
    }

    private String encodeCredentialsForBasicAuthorization(String user, String password)
    {
        // For login "a" and secret "b" this gives "a:b"; a null login or secret turns into the
        // text "null" rather than failing.
        final String credentials = user + ":" + password;
        // NO_WRAP keeps the Base64 text on one line, so no line break ends up inside the header
        // value.
        return "Basic " + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
    }

    /**
     * The prefix type is not copied, and the service comes from the shared static instance rather
     * than this request's own service field; the argument itself is returned for chaining.
     */
    public <R extends TokenBasedRequest> R applyProperties(R request)
    {
        request.setAuthTokenStorage(authTokenStorage);
        request.setLogin(login);
        request.setSecret(secret);
        request.setService(BaseTelveLixApiService.telveLixApiService);
        return request;
    }

    /** header that is used when invoking OAuth api calls */
    public String getAuthHeaderValue()
    {
        // Computed on every call, so it reflects the latest setLogin and setSecret values.
        return encodeCredentialsForBasicAuthorization(login, secret);
    }

    /** storage */
    public AuthTokenStorage getAuthTokenStorage()
    {
        return authTokenStorage;
    }

    public String getPrefixType()
    {
        return type;
    }

    /** TelveLix API implementation */
    public TelveLix getService()
    {
        return service;
    }

    public void setAuthTokenStorage(AuthTokenStorage authTokenStorage)
    {
        this.authTokenStorage = authTokenStorage;
    }

    public void setLogin(String login)
    {
        this.login = login;
    }

    public void setPrefixType(String prefixType)
    {
        type = prefixType;
    }

    public void setSecret(String secret)
    {
        this.secret = secret;
    }

    /**
     * See {@link #getService()}
     */
    public void setService(TelveLix service)
    {
        this.service = service;
    }

}
