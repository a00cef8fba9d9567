/*
 * Runs a login-style call and writes the token info from its response into the shared token
 * storage before returning, so the storage must be set first and callers that read it afterwards
 * see the new tokens.
 */
package com.telvelix.acl.requests.auth;

import com.telvelix.acl.model.TokenInfoProvider;

public abstract class AuthorizingRequest<RESPONSE extends TokenInfoProvider> extends TokenBasedRequest<RESPONSE> {

    public AuthorizingRequest(Class<RESPONSE> clazz) {
        super(clazz);
    }

    @Override
    public RESPONSE loadDataFromNetwork() throws Exception {
        final RESPONSE data = loadData();
        getAuthTokenStorage().updateTokens(data.getTokenInfo());
        return data;
    }

    public abstract RESPONSE loadData();
}
