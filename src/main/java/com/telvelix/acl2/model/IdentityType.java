package com.telvelix.acl2.model;

/**
 * Identity document types.
 *
 */
public enum IdentityType {
    /**
     * Kinds of identity document that can be given.
     */
    DNI,
    NIE,
    PASSPORT,
}
