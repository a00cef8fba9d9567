/*
 * Carries SIP connection settings: credentials, server, account and country. It also holds a map
 * of app thresholds keyed by APP_SETTING and a list saying which client features the SIP side
 * handles. The fields are filled after construction. getSetting and toString assume that settings,
 * password, country and clientHandles are already non-null.
 */
package com.telvelix.acl2.model;

import java.util.List;
import java.util.Map;

public class SipConfig {

	public enum APP_SETTING {
		PREMIUM_VOICE_UPSELL_THRESHOLD,
		PREMIUM_VOICE_CALL_THRESHOLD;
	}

	public enum CLIENT_HANDLES {
		PHONE_CALLS, MESSAGES;
	}

	public String accountName;
	public Country country;
	public String domainAppUrl;
	public String externalId;
	public String message;
	public String password;
	public String phoneNumber;
	public String server;
	public String status;
	public String username;

	public boolean shouldEnableGalvilio = false;

	public Map<APP_SETTING, Object> settings;

	public List<CLIENT_HANDLES> clientHandles;

	/**
	 * Leaves every field at its default, so settings and clientHandles start null and
	 * shouldEnableGalvilio starts false.
	 */
	public SipConfig() {
	}

	public String getAccountName() {
		return accountName;
	}

	public List<CLIENT_HANDLES> getClientHandles() {
		return clientHandles;
	}

	public Country getCountry() {
		return country;
	}

	public String getDomainAppUrl() {
		return domainAppUrl;
	}

	public String getExternalId() { return externalId; }

	public String getMessage() {
		return message;
	}

	public String getPassword() {
		return password;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public String getServer() {
		return server;
	}

	/**
	 * Throws NullPointerException while settings is unassigned, and returns null for a key that is
	 * absent. The caller must cast the Object to the type it expects.
	 */
	public Object getSetting(APP_SETTING setting) { return settings.get(setting); }

	public boolean getShouldEnableGalvilio() {
		return shouldEnableGalvilio;
	}

	public String getStatus() {
		return status;
	}

	public String getUsername() {
		return username;
	}

	@Override
	public String toString() {
		// Masks the password to its first four characters, so "secret99" prints as "secr...". A
		// password shorter than four characters throws StringIndexOutOfBoundsException, and a null
		// password, country or clientHandles throws NullPointerException. externalId,
		// domainAppUrl, status, message and settings are left out.
		String info = "ConfigData:\n" +
				String.format("phoneNumber => %s\n", phoneNumber) +
				String.format("username => %s\n", username) +
				String.format("password => %s\n", String.format("%s...", password.substring(0, 4))) +
				String.format("server => %s\n", server) +
				String.format("accountName => %s\n", accountName) +
				String.format("country  => %s\n", country.name()) +
				String.format("clientHandles  => %s\n", clientHandles.toString()) +
				String.format("shouldEnableGalvilio  => %s", shouldEnableGalvilio);

		return info;
	}

}
