package com.telvelix.acl2.model;

/**
 * Mobile network generation a location report was taken on.
 */
public enum NetworkType {
    /**
     * Declaration order sets ordinal(), so inserting a constant shifts the ordinals of the later
     * ones.
     */
    UNKNOWN, WIFI, TWO_G, THREE_G, FOUR_G, LTE
}
