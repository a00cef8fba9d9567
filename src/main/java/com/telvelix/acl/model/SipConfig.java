/*
 * Read-only holder for SIP registration data: status, account name, server and credentials, along
 * with the phone number, country, which client features it handles and a map of app settings.
 * getSetting looks up one setting by enum key. toString writes a log dump that masks the password
 * and leaves out status, externalId, message and settings.
 */
package com.telvelix.acl.model;

import java.util.List;
import java.util.Map;

public class SipConfig {

    private String status;
    private String externalId;
    private String accountName;
    private String server;
    private String username;
    private String password;
    private String message;
    private String phoneNumber;
    private Country country;
    private List<SipConfig.CLIENT_HANDLES> clientHandles;
    private Map<SipConfig.APP_SETTING, Object> settings;

    /**
     * Stays false unless something outside this class's methods sets it, since no setter exists.
     */
    private boolean shouldEnableGalvilio = false;

    public String getStatus() { return status; }

    public String getExternalId() {
        return externalId;
    }

    public String getAccountName() {
        return accountName;
    }

    public String getServer() {
        return server;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getMessage() {
        return message;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public Country getCountry() {
        return country;
    }

    /**
     * Returns a plain Object, so callers must cast it to the type they expect; a key absent from
     * the map yields null.
     */
    public Object getSetting(SipConfig.APP_SETTING setting) {
        return settings.get(setting);
    }

    public List<SipConfig.CLIENT_HANDLES> getClientHandles() { return clientHandles; }

    public boolean getShouldEnableGalvilio() { return shouldEnableGalvilio; }

    @Override
    public String toString() {
        StringBuilder sipConfigData = new StringBuilder("ConfigData:\n");
        sipConfigData.append(String.format("phoneNumber => %s\n", phoneNumber));
        sipConfigData.append(String.format("username => %s\n", username));
        // The password is masked so that it never ends up in logs
        sipConfigData.append(String.format("password => %s\n", "..."));
        sipConfigData.append(String.format("server => %s\n", server));
        sipConfigData.append(String.format("accountName => %s\n", accountName));
        // country and clientHandles must be non-null here, because both are dereferenced directly
        // and a null throws a NullPointerException.
        sipConfigData.append(String.format("country  => %s\n", country.name()));
        sipConfigData.append(String.format("clientHandles  => %s\n", clientHandles.toString()));
        sipConfigData.append(String.format("shouldEnableGalvilio  => %s", shouldEnableGalvilio));


        return sipConfigData.toString();
    }

    /**
     * What a client using this configuration should handle: phone calls, messages, or both.
     */
    public enum CLIENT_HANDLES {
        PHONE_CALLS,
        MESSAGES
    }

    /**
     * Keys for the settings map; their values are untyped.
     */
    public enum APP_SETTING {
        PREMIUM_VOICE_UPSELL_THRESHOLD,
        PREMIUM_VOICE_CALL_THRESHOLD
    }
}
