/*
 * Converts between three device form factors and their lower-case JSON strings "phone", "tablet"
 * and "router".
 */
package com.galvilio.ncp.web.client.auto.types.device;

public enum FormFactor {
    Phone ("phone"),
    
    Tablet ("tablet"),
    
    Router ("router");

    private final String value;
    
    /**
     * Returns null, not an exception, for unmatched text such as "Phone", or for null.
     */
    public static FormFactor fromString(String v) {
        for (FormFactor mv : FormFactor.values()) {
            if (mv.value.equals(v)) {
                return mv;
            }
        }

        return null;
    }
    
    FormFactor(String v) {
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
