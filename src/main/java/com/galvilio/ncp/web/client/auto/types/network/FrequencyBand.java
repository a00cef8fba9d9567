/*
 * Lists frequency bands whose JSON strings, such as "2.4GHz", differ from the constant names.
 */
package com.galvilio.ncp.web.client.auto.types.network;

public enum FrequencyBand {
    Any("Any"),
    _2_4GHz("2.4GHz"),
    _5GHz("5GHz");
    private final String value;
    /**
     * Exact, case-sensitive scan: "5GHz" gives _5GHz, while "5ghz" or null gives null.
     */
    public static FrequencyBand fromString(String value) {
        for (FrequencyBand enumValue : FrequencyBand.values())
            if (enumValue.value.equals(value))
                return enumValue;
        return null;
    }
    FrequencyBand(String value) { this.value = value; }
    public final String toJSON() {return this.value; }
    @Override
    public final String toString() {
        return this.value;
    }
}
