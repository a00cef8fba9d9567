/*
 * Lists network states whose JSON strings are the lowercase forms of the constant names.
 */
package com.galvilio.ncp.web.client.auto.types.network;

public enum NetworkStates {
    Enabled("enabled"),
    Disabled("disabled"),
    Connected("connected"),
    Usable("usable");
    private final String value;
    /**
     * Case-sensitive: "usable" gives Usable; "Usable", any other string or null gives null.
     */
    public static NetworkStates fromString(String value) {
        for (NetworkStates enumValue : NetworkStates.values())
            if (enumValue.value.equals(value))
                return enumValue;
        return null;
    }
    NetworkStates(String value) { this.value = value; }
    public final String toJSON() {return this.value; }
    @Override
    public final String toString() {
        return this.value;
    }
}
