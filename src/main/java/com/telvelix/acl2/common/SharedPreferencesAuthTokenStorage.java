/*
 * Keeps auth tokens in a private SharedPreferences file named per app package. updateTokens writes
 * all four values in one editor batch, stamping the creation time from the device clock, and
 * clearTokens removes them. Getters fall back to null for tokens and 0 for the numbers when
 * nothing has been saved.
 */
package com.telvelix.acl2.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.telvelix.acl2.model.TokenInfo;

public class SharedPreferencesAuthTokenStorage implements AuthTokenStorage {
    public static final String PREFS_PREFIX = "acl-tokenStorage-";
    public static final String ACCESS_TOKEN_KEY = "accessToken";
    public static final String TOKEN_EXPIRES_KEY = "tokenExpires";
    public static final String TOKEN_CREATED_TIME = "createdOn";
    public static final String REFRESH_TOKEN_KEY = "refreshToken";
    public final SharedPreferences sharedPreferences;

    public SharedPreferencesAuthTokenStorage(Context context) {
        // Prefix plus getPackageName() gives one preferences file per application.
        String name = PREFS_PREFIX + context.getApplicationContext().getPackageName();
        sharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    @Override
    public String getAccessToken() {
        return sharedPreferences.getString(ACCESS_TOKEN_KEY, null);
    }

    @Override
    public Long getTokenExpiresIn() {
        // Stored in seconds, unlike the creation time, which is in milliseconds.
        return sharedPreferences.getLong(TOKEN_EXPIRES_KEY, 0);
    }

    @Override
    public Long getTimeCreated() {
        // Milliseconds since the epoch at save time; a token lasting 3600 s expires at createdOn +
        // 3,600,000 ms.
        return sharedPreferences.getLong(TOKEN_CREATED_TIME, 0);
    }

    @Override
    public void updateTokens(final TokenInfo tokenInfo) {
        // A null TokenInfo leaves the stored tokens unchanged.
        if (tokenInfo == null) return;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(ACCESS_TOKEN_KEY, tokenInfo.getAccessToken());
        editor.putString(REFRESH_TOKEN_KEY, tokenInfo.getRefreshToken());
        editor.putLong(TOKEN_EXPIRES_KEY, tokenInfo.getExpirationSeconds());
        // Creation time comes from the local clock when the tokens are saved, not from the server
        // response.
        editor.putLong(TOKEN_CREATED_TIME, System.currentTimeMillis());
        // apply() updates the in-memory values at once and writes to disk in the background.
        editor.apply();
    }


    @Override
    public String getRefreshToken() {
        return sharedPreferences.getString(REFRESH_TOKEN_KEY, null);
    }

    @Override
    public void clearTokens() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(ACCESS_TOKEN_KEY, null);
        editor.putString(REFRESH_TOKEN_KEY, null);
        editor.putLong(TOKEN_EXPIRES_KEY, 0);
        // putString with null removes the key, so getTimeCreated then returns its default 0 rather
        // than failing on the type.
        editor.putString(TOKEN_CREATED_TIME, null);
        editor.apply();
    }
}
