package com.telvelix.acl2.common;

import android.accounts.AccountManager;
import android.content.Context;

import com.telvelix.acl2.model.TokenInfo;

/**
 * AuthTokenStorage backed by AccountManager; every getter returns null and the update and clear
 * methods do nothing.
 */
public class AccountAuthTokenStorage implements AuthTokenStorage {
    public AccountManager myAccountManager;

	/**
	 * AccountManager.get(context) returns the manager for this context; the null assignment before
	 * it has no effect.
	 */
	public AccountAuthTokenStorage(Context context) {
        myAccountManager = null;
		myAccountManager = AccountManager.get(context);
	}

	@Override
	public String getAccessToken() {
        //TODO: Pull token from the android account manager
		return null;
	}

	@Override
	public Long getTokenExpiresIn() {
        //TODO: Pull Token expiration period from the android account manager
		return null;
	}

    @Override
    public Long getTimeCreated() {
        //TODO: Pull the time the token was created from the android account manager
        return null;
    }

    @Override
	public void clearTokens() {
        //TODO: Clear Tokens from the android account manager
	}

	@Override
	public void updateTokens(TokenInfo tokenInfo) {
        //TODO: Update tokens in the android account manager
	}

	@Override
	public String getRefreshToken() {
        //TODO: Pull refresh token from the android account manager
		return null;
	}
}
