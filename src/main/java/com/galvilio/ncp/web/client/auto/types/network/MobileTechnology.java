/*
 * Lists mobile technologies, including NONE, each mapped to a JSON string through fromString,
 * toJSON and toString.
 */
package com.galvilio.ncp.web.client.auto.types.network;

public enum MobileTechnology {
    _1xRTT("1xRTT"),
    CDMA("CDMA"),
    EDGE("EDGE"),
    EHRPD("eHRPD"),
    EVDO("EVDO"),
    EVDO_revA("EVDO_revA"),
    EVDO_revB("EVDO_revB"),
    GPRS("GPRS"),
    GSM("GSM"),
    HSDPA("HSDPA"),
    HSPA("HSPA"),
    HSPA_plus("HSPA_plus"),
    HSUPA("HSUPA"),
    IDEN("IDEN"),
    IWLAN("IWLAN"),
    LTE("LTE"),
    TD_SCDMA("TD_SCDMA"),
    UMTS("UMTS"),
    NONE("NONE");
    private final String value;
    /**
     * Matches exact strings only: "HSPA_plus" gives HSPA_plus, but "HSPA+", which
     * MobileNetworkTypes accepts, gives null here, as does any change of case such as "lte".
     */
    public static MobileTechnology fromString(String value) {
        for (MobileTechnology enumValue : MobileTechnology.values())
            if (enumValue.value.equals(value))
                return enumValue;
        return null;
    }
    MobileTechnology(String value) { this.value = value; }
    public final String toJSON() {return this.value; }
    @Override
    public final String toString() {
        return this.value;
    }
}
