package com.galvilio.mas.sdk.internal;

/**
 * Told when a MasSelector has new connection methods.
 */
public interface MasSelectorCallback {
    /**
     * Carries no data, so the new connection methods have to be fetched separately.
     */
    void masSelectorDone();
}
