/*
 * Lists GSM generations as constants whose JSON strings match their names, converted by
 * fromString, toJSON and toString.
 */
package com.galvilio.ncp.web.client.auto.types.network;

public enum GsmGeneration {
    GSM("GSM"),
    GPRS("GPRS"),
    EDGE("EDGE"),
    THREE_G("THREE_G"),
    FOUR_G("FOUR_G");
    private final String value;
    /**
     * Unlike valueOf, an unknown or null string returns null instead of throwing.
     */
    public static GsmGeneration fromString(String value) {
        for (GsmGeneration enumValue : GsmGeneration.values())
            if (enumValue.value.equals(value))
                return enumValue;
        return null;
    }
    GsmGeneration(String value) { this.value = value; }
    public final String toJSON() {return this.value; }
    @Override
    public final String toString() {
        return this.value;
    }
}
