/*
 * Lists network security types whose JSON strings use hyphens where the constant names use
 * underscores.
 */
package com.galvilio.ncp.web.client.auto.types.network;

public enum NetworkSecurityTypes {
    Open("open"),
    Wep("wep"),
    wpa_psk("wpa-psk"),
    wpa2_psk("wpa2-psk"),
    wpa_eap("wpa-eap"),
    wpa2_eap("wpa2-eap");
    private final String value;
    /**
     * Exact match: "wpa2-psk" gives wpa2_psk, while "wpa2_psk" or "WPA2-PSK" gives null.
     */
    public static NetworkSecurityTypes fromString(String value) {
        for (NetworkSecurityTypes enumValue : NetworkSecurityTypes.values())
            if (enumValue.value.equals(value))
                return enumValue;
        return null;
    }
    NetworkSecurityTypes(String value) { this.value = value; }
    public final String toJSON() {return this.value; }
    @Override
    public final String toString() {
        return this.value;
    }
}
