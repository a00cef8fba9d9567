/*
 * Lists network cost categories whose JSON strings are the lowercase forms of the constant names.
 */
package com.galvilio.ncp.web.client.auto.types.network;

public enum NetworkCostTypes {
    Fixed("fixed"),
    Variable("variable"),
    Unrestricted("unrestricted"),
    Unknown("unknown");
    private final String value;
    /**
     * Case-sensitive: "fixed" gives Fixed, while "Fixed" or null gives null.
     */
    public static NetworkCostTypes fromString(String value) {
        for (NetworkCostTypes enumValue : NetworkCostTypes.values())
            if (enumValue.value.equals(value))
                return enumValue;
        return null;
    }
    NetworkCostTypes(String value) { this.value = value; }
    public final String toJSON() {return this.value; }
    @Override
    public final String toString() {
        return this.value;
    }
}
