/*
 * Converts between five operating-system kinds and their lower-case JSON strings; toJSON and
 * toString both give that string.
 */
package com.galvilio.ncp.web.client.auto.types.device;

public enum OsType {
    Android ("android"),
    
    Ios ("ios"),
    
    Bb ("bb"),
    
    Linux ("linux"),
    
    Windows ("windows");

    private final String value;
    
    /**
     * Matching is exact, so "Android" or null returns null; callers storing the result must allow
     * for it.
     */
    public static OsType fromString(String v) {
        for (OsType mv : OsType.values()) {
            if (mv.value.equals(v)) {
                return mv;
            }
        }

        return null;
    }
    
    OsType(String v) {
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
