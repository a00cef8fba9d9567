/*
 * Converts between the two encryption modes and their capitalised JSON strings; both
 * ConnectionMethod and MasConfig use this enum.
 */
package com.galvilio.ncp.web.client.auto.types.la;

public enum EncryptionMode {
    Unencrypted ("Unencrypted"),
    
    Encrypted ("Encrypted");

    private final String value;
    
    /**
     * Matching is case-sensitive: "encrypted" or null returns null instead of throwing.
     */
    public static EncryptionMode fromString(String v) {
        for (EncryptionMode mv : EncryptionMode.values()) {
            if (mv.value.equals(v)) {
                return mv;
            }
        }

        return null;
    }
    
    EncryptionMode(String v) {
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
