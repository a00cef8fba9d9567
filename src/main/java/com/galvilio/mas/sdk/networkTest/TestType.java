package com.galvilio.mas.sdk.networkTest;

/**
 * The scenario a network test measures.
 */
public enum TestType {
    /** Voice over IP traffic. */
    VoIP
}
