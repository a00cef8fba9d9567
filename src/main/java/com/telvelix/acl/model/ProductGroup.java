/*
 * Product groups, each paired with the lowercase key it is known by outside the code.
 */
package com.telvelix.acl.model;

public enum ProductGroup {
    VOICEMAIL("voicemail"),
    PREMIUM_VOICE("premium_voice"),
    INTERNATIONAL_PHONE_PLAN("intl_phone_plan"),
    MULTIMEDIA_MESSAGING("mms");

    private String name;

    private ProductGroup(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Linear scan comparing against the key, not the constant name: "mms" gives
     * MULTIMEDIA_MESSAGING, while "MULTIMEDIA_MESSAGING", an unknown key or null gives null.
     */
    public static ProductGroup byName(String name) {
        if (name != null) {
            for (ProductGroup g : ProductGroup.values()) {
                if (name.equals(g.name)) {
                    return g;
                }
            }
        }

        return null;
    }
}
