/*
 * Keeps the access and refresh tokens in a private SharedPreferences file named after the app's
 * package, so each installed app has its own store. Both getters yield null until updateTokens has
 * written the tokens, and clearTokens returns them to that null state.
 */
package com.telvelix.acl.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.telvelix.acl.model.TokenInfo;

/**
 * AuthTokenStorage implementation that keeps the tokens in private SharedPreferences.
 */
public class SharedPreferencesAuthTokenStorage implements AuthTokenStorage {

    private static final String PREFS_PREFIX = "acl-tokenStorage-";
    private static final String ACCESS_TOKEN_KEY = "accessToken";
    private static final String REFRESH_TOKEN_KEY = "refreshToken";

    private final SharedPreferences sharedPreferences;


    public SharedPreferencesAuthTokenStorage(final Context context) {
        // Example: package com.example.app gives the file acl-tokenStorage-com.example.app.
        sharedPreferences = context.getSharedPreferences(PREFS_PREFIX + context.getPackageName(), Context.MODE_PRIVATE);
    }

    @Override
    public String getAccessToken() {
        return sharedPreferences.getString(ACCESS_TOKEN_KEY, null);
    }

    @Override
    public String getRefreshToken() {
        return sharedPreferences.getString(REFRESH_TOKEN_KEY, null);
    }

    @Override
    public void updateTokens(TokenInfo tokenInfo) {
        if (tokenInfo != null) {
            // Both tokens go through one editor, so they are committed together; a TokenInfo with
            // a null refresh token stores null for that key.
            final SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(ACCESS_TOKEN_KEY, tokenInfo.getAccessToken());
            editor.putString(REFRESH_TOKEN_KEY, tokenInfo.getRefreshToken());
            // apply writes to disk asynchronously, but the in-memory values change at once, so a
            // getter called right after sees the new tokens.
            editor.apply();
        }
    }

    @Override
    public void clearTokens() {
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        // In SharedPreferences, putting null removes the key, so the getters fall back to their
        // null default.
        editor.putString(ACCESS_TOKEN_KEY, null);
        editor.putString(REFRESH_TOKEN_KEY, null);
        editor.apply();
    }
}
