package com.galvilio.ncp.web.client;

import android.support.annotation.NonNull;

/**
 * Plain mutable holder handed to the native configuration step in startWithConfig.
 */
public class NcpWebClientConfig {

    @NonNull
    private String storageDirectory;

    @NonNull
    private String policyServerUrl;

    /**
     * Sets the storage directory.
     *
     * @param storageDirectory
     */
    public void setStorageDirectory(@NonNull String storageDirectory) {
        // Changes take effect only on the next startWithConfig, since configuration happens there.
        this.storageDirectory = storageDirectory;
    }

    /**
     * Sets the policy server URL.
     *
     * @param policyServerUrl
     */
    public void setPolicyServerUrl(@NonNull String policyServerUrl) {
        this.policyServerUrl = policyServerUrl;
    }

    @NonNull
    public String getStorageDirectory() {
        return storageDirectory;
    }

    @NonNull
    public String getPolicyServerUrl() {
        return policyServerUrl;
    }

    /**
     * Creates a configuration object that manages info about the storage directory
     * and policy server URL.
     *
     * @param storageDirectory Location of directory to store files for the client to use.
     * @param policyServerUrl The URL for the policy server.
     */
    public NcpWebClientConfig(@NonNull String storageDirectory,
                              @NonNull String policyServerUrl) {
        // No null check is made; the NonNull annotations only document the contract.
        this.storageDirectory = storageDirectory;
        this.policyServerUrl = policyServerUrl;
    }
}
