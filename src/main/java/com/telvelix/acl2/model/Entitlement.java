package com.telvelix.acl2.model;

/**
 * Entitlements an account can hold, each paired with a display label stored in entitlementName.
 * AccountInfo holds a collection of these, and its toString prints the constant names rather than
 * the labels.
 */
public enum Entitlement {
    DATA_PLAN               ("Data Plan"),
    DATA_OVERAGE            ("Data Overage"),
    DATA_SERVICE_ACTIVE     ("Data Service Active"),
    VAS_OVERAGE_ALERT       ("Vas Overage Alert"),
    SPEED_PLUS              ("Speed Plus"),
    ROLL_OVER_DATA          ("Roll Over Data"),
    KASPERSKY_SECURITY      ("Kaspersky Security"),
    TEXT_PLUS               ("Text Plus"),
    PYB_ID_THEFT            ("PYB ID Theft"),
    PYB_WARRANTY            ("PYB Warranty"),
    /**
     * Here the label differs from the constant name: PROTECTION displays as Device Repair and
     * Replacement.
     */
    PROTECTION              ("Device Repair and Replacement"),
    BUNDLE                  ("Bundle"),
    PHONE_PLAN              ("Phone Plan"),
    VOICEMAIL               ("Voicemail"),
    PRIVATE_WIFI            ("Private WiFi"),
    UNLIMITED_THROTTLING    ("Unlimited With Throttling"),
    UNTHROTTLED             ("Unthrottled"),
    TETHERING               ("Tethering"),
    DIDWW_GLOBAL            ("DIDWW Global"),
    WIFI                    ("WiFi"),
    PREMIUM_VOICE           ("Premium Voice"),
    MMS                     ("MMS"),
    CHILD_SERVICES          ("Child Services"),
    ADBLOCK                 ("Ad Block");

    /**
     * Public and not final, so assigning to it changes the label for every user of that constant.
     */
    public String entitlementName;

    Entitlement(String entitlementName) {
        this.entitlementName = entitlementName;
    }

    public String getEntitlementName() {
        return entitlementName;
    }
};
