/*
 * Lists mobile network types whose JSON strings, like "HSPA+" and "eHRPD", are not always the
 * constant names.
 */
package com.galvilio.ncp.web.client.auto.types.network;

public enum MobileNetworkTypes {
    _1xRTT("1xRTT"),
    CDMA("CDMA"),
    EDGE("EDGE"),
    EHRPD("eHRPD"),
    EVDO("EVDO"),
    GPRS("GPRS"),
    HSPA("HSPA"),
    HSDPA("HSDPA"),
    HSPA_("HSPA+"),
    HSUPA("HSUPA"),
    LTE("LTE"),
    UMTS("UMTS");
    private final String value;
    /**
     * Case-sensitive: "eHRPD" gives EHRPD but "EHRPD" gives null, "HSPA+" maps to HSPA_, and null
     * input also gives null.
     */
    public static MobileNetworkTypes fromString(String value) {
        for (MobileNetworkTypes enumValue : MobileNetworkTypes.values())
            if (enumValue.value.equals(value))
                return enumValue;
        return null;
    }
    MobileNetworkTypes(String value) { this.value = value; }
    public final String toJSON() {return this.value; }
    @Override
    public final String toString() {
        return this.value;
    }
}
