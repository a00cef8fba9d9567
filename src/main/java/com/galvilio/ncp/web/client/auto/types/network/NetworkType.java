/*
 * Enumerates network kinds, each bound to the lowercase string used in JSON, and fromString maps
 * that string back.
 */
package com.galvilio.ncp.web.client.auto.types.network;

public enum NetworkType {
  Wifi("wifi"),
  Mobile("mobile"),
  Ethernet("ethernet"),
  Satellite("satellite"),
  Dsrc("dsrc"),
  Other("other"),
  None("none");

  private final String value;

  /**
   * The match is exact and case sensitive, so "WiFi" or null gives null rather than an exception.
   */
  public static NetworkType fromString(String text) {
    for (NetworkType val : NetworkType.values()) {
      if (val.value.equals(text)) {
        return val;
      }
    }
    return null;
  }

  private NetworkType(String value) {
    this.value = value;
  }

  public final String toJSON() {
    return this.value;
  }

  public final String toString() {
    return this.value;
  }
}
