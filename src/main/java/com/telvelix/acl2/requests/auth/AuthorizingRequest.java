package com.telvelix.acl2.requests.auth;

import com.telvelix.acl2.exceptions.ErrorUtils;
import com.telvelix.acl2.model.OAuthToken;
import com.telvelix.acl2.model.TokenInfoProvider;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Request that performs authorization and stores the received tokens.
 *
 * @param <RESPONSE>
 *            response type that carries token info
 */
abstract public class AuthorizingRequest<RESPONSE extends TokenInfoProvider> extends TokenBasedRequest<RESPONSE>
{
    /** Authorized flag */
    public static boolean authorized = false;

    public AuthorizingRequest(Class<RESPONSE> responseClass)
    {
        super(responseClass);
    }

    /**
     * Implementations define the authorization call here
     *
     * @return call to execute
     */
    public abstract Call<RESPONSE> loadData();

    /**
     * Executes the authorization call and stores the received tokens
     *
     * @return the executed call
     * @throws Exception,
     *             that can be handled in generic error service
     */
    public Call<RESPONSE> loadDataFromNetwork() throws Exception
    {
        // Stays null only if loadData itself throws.
        Call<RESPONSE> call = null;
        try
        {
            call = loadData();
            Response<RESPONSE> response = call.execute();
            if (response.isSuccessful())
            {
                // Tokens are stored only for a successful response. The body is cast to
                // OAuthToken, so RESPONSE must be that type at runtime.
                getAuthTokenStorage().updateTokens(((OAuthToken)response.body()).getTokenInfo());
            }
            else
            {
                // Non-success responses are turned into an exception by ErrorUtils and thrown to
                // the caller.
                throw ErrorUtils.parseError(response);
            }
        }
        catch (IOException e)
        {
            // I/O failures reach the caller unchanged.
            throw e;
        }
        return call;
    }

}
