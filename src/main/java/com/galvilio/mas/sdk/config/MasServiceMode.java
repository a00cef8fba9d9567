package com.galvilio.mas.sdk.config;

/**
 * Defines the mode in which the Engine is running.
 */
public enum MasServiceMode {
    /**
     * The SDK is used on its own, without a VPN.
     */
    Virtual,

    /**
     * The SDK runs with a VPN.
     */
    Vpn,
}
