/*
 * Maps eight change kinds to their exact JSON strings and back; toJSON and toString both return
 * that string, so it goes into JSON unchanged.
 */
package com.galvilio.ncp.web.client.auto.types.change;

public enum ChangeTypes {
    InterfaceStateChange ("interfaceStateChange"),
    
    QualityChange ("qualityChange"),
    
    CellIdChange ("cellIdChange"),
    
    LocationChange ("locationChange"),
    
    TunnelChange ("tunnelChange"),
    
    BatteryLevelChange ("batteryLevelChange"),
    
    BatteryChargeChange ("batteryChargeChange"),
    
    UiScreen ("uiScreen");

    private final String value;
    
    /**
     * A linear, case-sensitive scan: the constant name "QualityChange", any unknown text, and null
     * all return null rather than throwing, so callers must check the result.
     */
    public static ChangeTypes fromString(String v) {
        for (ChangeTypes mv : ChangeTypes.values()) {
            if (mv.value.equals(v)) {
                return mv;
            }
        }

        return null;
    }
    
    ChangeTypes(String v) {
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
