/*
 * Single-method source of the current TokenInfo, so callers can get tokens without depending on
 * where they come from.
 */
package com.telvelix.acl2.model;

public interface TokenInfoProvider {
	public TokenInfo getTokenInfo();
}
