package com.telvelix.acl2.requests.auth;

import com.telvelix.acl2.common.Authorizer;
import com.telvelix.acl2.exceptions.InvalidGrantException;
import com.telvelix.acl2.model.GrantType;
import com.telvelix.acl2.model.OAuthToken;
import com.telvelix.acl2.model.TokenInfo;
import com.google.common.base.Strings;

import java.io.IOException;

import retrofit2.Call;

/**
 * Base for requests that need an access token. The token comes from storage, from a refresh, or
 * from running the authorizer's request, in that order.
 */
abstract public class AuthorizedRequest<RESPONSE> extends TokenBasedRequest<RESPONSE>
{

    public Authorizer authorizer;

    public AuthorizedRequest(Class<RESPONSE> responseClass)
    {
        super(responseClass);
    }

    /**
     * Method must implement loading of data by users request
     *
     * @return call, that can be used later to change token and refresh data
     */
    public abstract Call<RESPONSE> loadData(String token);

    /**
     * Makes sure an access token is available, refreshing the token or
     * authorizing the user when it is missing.
     *
     * @throws AuthorizationRequiredException
     *             thrown in case no token could be obtained
     */
    public void loadDataFromNetwork()
    {
        // Storage must be set before any token lookup, because getToken, refreshToken and
        // authorize all read from it.
        if (getAuthTokenStorage() == null)
        {
            throw new RuntimeException("Auth token storage not provided");
        }

        try
        {
            getToken();
        }
        catch (AuthorizationRequiredException e)
        {
            // Refresh is tried first. Because of short-circuit evaluation, authorize runs only
            // when refreshToken returns false.
            if (!refreshToken() && !authorize())
            {
                throw new AuthorizationRequiredException();
            }
            // Rereads the token after refresh or authorization. If storage is still empty, this
            // throws AuthorizationRequiredException to the caller.
            getToken();
        }
    }

    /**
     * Tries to authorize user by given model
     *
     * @return true in case user was successfully authorized. false otherwise
     */
    private boolean authorize()
    {
        boolean result = true;

        final AuthorizingRequest<?> authorizingRequest;
        try
        {
            // A null authorizer, or a null request from it, counts as failed authorization.
            authorizingRequest = authorizer == null ? null : authorizer.authorize();

            if (authorizingRequest != null)
            {
                Thread thread;

                // The authorizing request runs on its own thread and join blocks the caller until
                // it ends. Exceptions inside the thread are only printed, so they leave result
                // true; the reread at the caller decides.
                thread = new Thread()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            // applyProperties copies storage, login and secret onto the request
                            // before it runs.
                            applyProperties(authorizingRequest).loadDataFromNetwork();

                            System.out.println("Thread Running");
                        }
                        catch (Exception e1)
                        {
                            e1.printStackTrace();
                        }
                    }
                };
                thread.start();
                thread.join();

            }
            else
            {
                result = false;
            }
        }
        catch (Exception e)
        {
            result = false;
        }
        return result;
    }

    /**
     * Retrieves token from storage.
     *
     * @throws AuthorizationRequiredException
     *             thrown in case token was not found
     */
    private String getToken()
    {
        String token = getAuthTokenStorage().getAccessToken();

        // Both a null and an empty token count as missing.
        if (Strings.isNullOrEmpty(token))
        {
            throw new AuthorizationRequiredException();
        }

        return token;
    }

    /**
     * call refresh token.
     *
     * @return true in case token was successfully updated, false otherwise
     */
    private boolean refreshToken()
    {
        boolean result = true;

        try
        {
            // Without a refresh token no call is made and false is returned, so authorization is
            // tried next.
            if (Strings.isNullOrEmpty(getAuthTokenStorage().getRefreshToken()))
            {
                result = false;
            }
            else
            {

                // The refresh call is authenticated with the Basic header built from login and
                // secret.
                Call<OAuthToken> call = getService().authWithRefreshToken(getAuthHeaderValue(),

                        getAuthTokenStorage().getRefreshToken(), GrantType.refresh_token);

                try
                {
                    TokenInfo tokenInfo = call.execute().body().getTokenInfo();

                    // Stores the new tokens with this request's prefix type set on them.
                    tokenInfo.setPrefixType(getPrefixType());
                    getAuthTokenStorage().updateTokens(tokenInfo);
                }
                catch (IOException e)
                {
                    // TODO: You need to handle error & failure cases inorder to
                    // make sure you do not get stuck at
                    // the current state forever and no further refresh token
                    // will pass.

                    // note that this is STUB for now, you will need to handle
                    // this yourself.
                    e.printStackTrace();
                }
            }
        }
        catch (InvalidGrantException e)
        {
            // A rejected grant makes refresh fail, so the caller falls back to authorize.
            result = false;
        }

        return result;
    }

    /**
     * @param authorizer the authorizer to set
     */
    public void setAuthorizer(Authorizer authorizer)
    {
        this.authorizer = authorizer;
    }

}
