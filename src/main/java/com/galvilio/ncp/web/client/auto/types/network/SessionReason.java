/*
 * Enumerates reasons a session ended or changed, each constant serialized as exactly its own name,
 * so JSON strings and Java constant names match one to one.
 */
package com.galvilio.ncp.web.client.auto.types.network;

public enum SessionReason {
  Disconnected("Disconnected"),
  Timer("Timer"),
  Inactivity("Inactivity"),
  Activity("Activity"),
  AuthenticationFailure("AuthenticationFailure"),
  DnsFailure("DnsFailure"),
  IpFailure("IpFailure"),
  ConnectionTimeout("ConnectionTimeout"),
  AssociationFailure("AssociationFailure"),
  BackhaulFailure("BackhaulFailure"),
  CaptivePortal("CaptivePortal"),
  CaptivePortalInactive("CaptivePortalInactive"),
  Deauthenticate("Deauthenticate"),
  Deprovision("Deprovision"),
  Deselect("Deselect"),
  UserBan("UserBan"),
  Unknown("Unknown");

  private final String value;

  /**
   * Scans all seventeen constants in order. An unmatched or null string yields null, so lowercase
   * "unknown" gives null, not Unknown, and callers must check the result for null.
   */
  public static SessionReason fromString(String text) {
    for (SessionReason val : SessionReason.values()) {
      if (val.value.equals(text)) {
        return val;
      }
    }
    return null;
  }

  private SessionReason(String value) {
    this.value = value;
  }

  public final String toJSON() {
    return this.value;
  }

  public final String toString() {
    return this.value;
  }
}
