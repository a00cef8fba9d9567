package com.galvilio.mas.sdk.config;

import com.galvilio.mas.sdk.MasSocketTag;

/**
 * Per-process setup of the MAS virtual sockets (MasService.initProcess).
 */
public class MasProcessConfig {
    /** Flags passed to the native init function. */
    public int processFlags = 0;

    /** The tag of the DNS sockets, or null to leave it as it is. */
    public MasSocketTag dnsSocketTag = null;
}
