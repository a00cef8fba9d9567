/*
 * Satisfies the AuthTokenStorage contract while holding no tokens. It gets the AccountManager for
 * the given context when constructed, yet both getters answer null and neither updateTokens nor
 * clearTokens changes any state, so callers always see no stored token.
 */
package com.telvelix.acl.common;

import android.accounts.AccountManager;
import android.content.Context;

import com.telvelix.acl.model.TokenInfo;

/**
 * AuthTokenStorage implementation holding an AccountManager; the token operations are not implemented.
 *
 */
public class AccountAuthTokenStorage implements AuthTokenStorage {

    // ========================================================
    // Fields
    // ========================================================

    private AccountManager myAccountManager = null;
    // ========================================================
    // Constructors & Cleanup
    // ========================================================

    public AccountAuthTokenStorage(Context context) {
        // AccountManager.get looks up the manager for this context once, at construction.
        myAccountManager = AccountManager.get(context);
    }

    // ========================================================
    // AuthTokenStorage Impl
    // ========================================================

    @Override
    public String getAccessToken() {
        // Always null, so a caller checking for a stored access token finds none.
        return null;
    }

    @Override
    public String getRefreshToken() {
        return null;
    }

    @Override
    public void updateTokens(TokenInfo tokenInfo)
    {
        // A null tokenInfo and a non-null one end the same way: nothing is written.
        if (tokenInfo != null)
        {
        }
    }

    @Override
    public void clearTokens()
    {
    }


}
