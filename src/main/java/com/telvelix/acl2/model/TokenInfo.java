/*
 * Immutable access token, refresh token and expiry in seconds, plus a prefixType that can be set
 * after construction.
 */
package com.telvelix.acl2.model;

public class TokenInfo {
	public final String accessToken;
	public final String refreshToken;
	public final int expirationSeconds;
	public String prefixType;

	/**
	 * Leaves prefixType null; use the four-argument constructor or setPrefixType to supply it.
	 */
	public TokenInfo(final String accessToken, final String refreshToken,
			final int expirationSeconds) {
		this.accessToken = accessToken;
		this.refreshToken = refreshToken;
		this.expirationSeconds = expirationSeconds;
	}

	public TokenInfo(final String accessToken, final String refreshToken, final int expirationSeconds, final String prefixType) {
		this.accessToken = accessToken;
		this.refreshToken = refreshToken;
		this.expirationSeconds = expirationSeconds;
		this.prefixType = prefixType;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public int getExpirationSeconds() {
		return expirationSeconds;
	}

	public String getPrefixType() {
		return prefixType;
	}

	public String getRefreshToken() {
		return refreshToken;
	}

	/**
	 * The only setter, because prefixType is the only field that is not final.
	 */
	public void setPrefixType(String prefixType) {
		this.prefixType = prefixType;
	}
}
