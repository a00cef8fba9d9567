/*
 * Runs a network call with the stored access token and recovers when authorization is needed. It
 * first tries the refresh token, then an optional login request supplied by the Authorizer, and
 * after whichever succeeds it retries the call once. The token storage, credentials and service
 * come from TokenBasedRequest, so they must be set before the request runs.
 */
package com.telvelix.acl.requests.auth;

import com.telvelix.acl.TelveLix;
import com.telvelix.acl.common.Authorizer;
import com.telvelix.acl.exceptions.InvalidGrantException;
import com.telvelix.acl.model.GrantType;
import com.telvelix.acl.model.OAuthToken;
import com.telvelix.acl.model.TokenInfo;
import com.google.common.base.Strings;

public abstract class AuthorizedRequest<RESPONSE> extends TokenBasedRequest<RESPONSE> {

    private Authorizer authorizer;

    public AuthorizedRequest(Class<RESPONSE> clazz) {
        super(clazz);
    }

    @Override
    public RESPONSE loadDataFromNetwork() {
        if (getAuthTokenStorage() == null) {
            throw new RuntimeException("Auth token storage not provided");
        }
        try {
            // getToken runs inside the try, so an empty stored token takes the same recovery path
            // as a token the server rejects. An AuthorizationRequiredException thrown by a retry
            // is not caught again and reaches the caller.
            return loadData(getToken());
        } catch (AuthorizationRequiredException e) {
            if (refreshToken()) {
                return loadData(getToken());
            }
            if (authorize()) {
                return loadData(getToken());
            }
            throw new AuthorizationRequiredException();
        }
    }

    /**
     * Subclasses make the call with the given token and throw AuthorizationRequiredException when
     * it is rejected, which starts the recovery.
     */
    public abstract RESPONSE loadData(String accessToken);

    private String getToken() {
        String token = getAuthTokenStorage().getAccessToken();
        if (Strings.isNullOrEmpty(token)) {
            throw new AuthorizationRequiredException();
        }
        return token;
    }

    private boolean refreshToken() {
        try {
            if (Strings.isNullOrEmpty(getAuthTokenStorage().getRefreshToken())) {
                return false;
            }
            // Returns false without a network call when no refresh token is stored, and also on
            // InvalidGrantException; other failures propagate. The request carries the Basic
            // credentials header.
            OAuthToken auth = getService().authWithRefreshToken(getAuthHeaderValue(),
                    getAuthTokenStorage().getRefreshToken(), GrantType.refresh_token);
            TokenInfo tokenInfo = auth.getTokenInfo();
            // The new tokens are stamped with this request's prefix type before they are stored.
            tokenInfo.setPrefixType(getPrefixType());
            getAuthTokenStorage().updateTokens(tokenInfo);
            return true;
        } catch (InvalidGrantException e) {
            return false;
        }
    }

    private boolean authorize() {
        try {
            AuthorizingRequest authorizingRequest;
            if (authorizer == null) {
                authorizingRequest = null;
            } else {
                authorizingRequest = authorizer.authorize();
            }
            if (authorizingRequest == null) {
                return false;
            }
            // applyProperties gives the login request this request's storage, credentials and
            // service. That request stores the new tokens itself, so the retry reads them through
            // getToken. Any failure counts as not authorized.
            applyProperties(authorizingRequest).loadDataFromNetwork();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public void setAuthorizer(Authorizer authorizer) {
        this.authorizer = authorizer;
    }
}
