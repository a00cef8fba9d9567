package com.telvelix.acl2.requests.auth;

import com.telvelix.acl2.model.TokenInfo;

/**
 * Request that logs out the user by clearing the stored tokens.
 */
public class LogOutRequest extends TokenBasedRequest<Void>
{

    public LogOutRequest()
    {
        super(Void.class);
    }

    public Void loadDataFromNetwork() throws Exception
    {
        if (getAuthTokenStorage() == null)
        {
            throw new RuntimeException("Auth token storage not provided");
        }

        // Logs out locally by storing a TokenInfo with null fields and zero. No server call is
        // made.
        getAuthTokenStorage().updateTokens(new TokenInfo(null, null, 0, null));
        return null;
    }

}
