/*
 * Holds the same JSON strings as ChangeTypes except "uiScreen", and converts each of the seven
 * constants to and from its string.
 */
package com.galvilio.ncp.web.client.auto.types.change;

public enum ReportChangeTypes {
    InterfaceStateChange ("interfaceStateChange"),
    
    QualityChange ("qualityChange"),
    
    CellIdChange ("cellIdChange"),
    
    LocationChange ("locationChange"),
    
    TunnelChange ("tunnelChange"),
    
    BatteryLevelChange ("batteryLevelChange"),
    
    BatteryChargeChange ("batteryChargeChange");

    private final String value;
    
    /**
     * Matching is exact and case-sensitive; "uiScreen", which ChangeTypes accepts, yields null
     * here, as do null and any unknown text.
     */
    public static ReportChangeTypes fromString(String v) {
        for (ReportChangeTypes mv : ReportChangeTypes.values()) {
            if (mv.value.equals(v)) {
                return mv;
            }
        }

        return null;
    }
    
    ReportChangeTypes(String v) {
        value = v;
    }
    
    public final String toJSON() {
        return value;
    }
        
    @Override
    public final String toString() {
        return value;
    }
}
