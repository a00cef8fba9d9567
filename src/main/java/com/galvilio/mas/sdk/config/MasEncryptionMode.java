package com.galvilio.mas.sdk.config;

/**
 * Encryption mode.
 */
public enum MasEncryptionMode {
    /**
     * Data is transmitted without encryption.
     */
    Unencrypted,

    /**
     * Data is transmitted encrypted.
     */
    Encrypted,
}
