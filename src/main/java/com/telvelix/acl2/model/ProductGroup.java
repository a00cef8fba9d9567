/*
 * Product groups, each tied to a lowercase key string stored in name.
 */
package com.telvelix.acl2.model;

public enum ProductGroup {
    VOICEMAIL("voicemail"),
    PREMIUM_VOICE("premium_voice"),
    INTERNATIONAL_PHONE_PLAN("intl_phone_plan"),
    MULTIMEDIA_MESSAGING("mms");

    public String name;

    ProductGroup(String name) {
        this.name = name;
    }

    /**
     * Matches against the key in name, not the constant name: byName("mms") returns
     * MULTIMEDIA_MESSAGING, while null or "MMS" returns null.
     */
    public static ProductGroup byName(String name) {
        if (name == null) {
            return null;
        }
        for (ProductGroup productGroup : ProductGroup.values()) {
            if (name.equals(productGroup.name)) {
                return productGroup;
            }
        }
        return null;
    }

    public String getName() {
        return name;
    }
}
