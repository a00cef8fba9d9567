/*
 * Enumerates Wi-Fi security modes with their lowercase, hyphenated JSON strings, where underscores
 * in constant names stand for the hyphens.
 */
package com.galvilio.ncp.web.client.auto.types.network;

public enum WifiSecurityType {
  Open("open"),
  Wep("wep"),
  wpa_psk("wpa-psk"),
  wpa2_psk("wpa2-psk"),
  wpa_eap("wpa-eap"),
  wpa2_eap("wpa2-eap");

  private final String value;

  /**
   * "WPA2-PSK" or "wpa2_psk" gives null, and only "wpa2-psk" matches.
   */
  public static WifiSecurityType fromString(String text) {
    for (WifiSecurityType val : WifiSecurityType.values()) {
      if (val.value.equals(text)) {
        return val;
      }
    }
    return null;
  }

  private WifiSecurityType(String value) {
    this.value = value;
  }

  public final String toJSON() {
    return this.value;
  }

  public final String toString() {
    return this.value;
  }
}
