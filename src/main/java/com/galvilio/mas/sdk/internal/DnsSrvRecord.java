package com.galvilio.mas.sdk.internal;

/**
 * A DNS SRV record (filled by VTunSocketApi.nDnsResolveSrvQuery).
 */
public class DnsSrvRecord {
    public final int priority;
    public final int weight;
    public final int port;
    /** The target host name; "." means the service is not available. */
    public final String target;

    /**
     * Stores the values as given, with no range check on priority, weight or port.
     */
    public DnsSrvRecord(int priority, int weight, int port, String target) {
        this.priority = priority;
        this.weight = weight;
        this.port = port;
        this.target = target;
    }
}
