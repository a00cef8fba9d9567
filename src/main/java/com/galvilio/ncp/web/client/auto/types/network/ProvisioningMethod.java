/*
 * Lists how a network was provisioned, each constant carrying its own name as its JSON string.
 */
package com.galvilio.ncp.web.client.auto.types.network;

public enum ProvisioningMethod {
  Unknown("Unknown"),
  System("System"),
  UserCreated("UserCreated"),
  PolicyManaged("PolicyManaged");

  private final String value;

  /**
   * Returns null for any string that is not an exact, case-sensitive match, including null.
   */
  public static ProvisioningMethod fromString(String text) {
    for (ProvisioningMethod val : ProvisioningMethod.values()) {
      if (val.value.equals(text)) {
        return val;
      }
    }
    return null;
  }

  private ProvisioningMethod(String value) {
    this.value = value;
  }

  public final String toJSON() {
    return this.value;
  }

  public final String toString() {
    return this.value;
  }
}
