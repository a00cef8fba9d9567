package com.galvilio.mas.sdk.internal;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * An address record with its TTL; the address is null if the raw data was not a valid address.
 */
public class DnsAddrRecord {
    /**
     * Null when the raw bytes are not a valid IPv4 or IPv6 address length.
     */
    public final InetAddress address;
    public final long ttl;

    public DnsAddrRecord(long ttl, byte[] address) {
        this.ttl = ttl;

        InetAddress tmpIp = null;

        try {
            // getByAddress only checks the length (4 or 16 bytes); it makes no network lookup.
            tmpIp = InetAddress.getByAddress(address);
        } catch (UnknownHostException uhe) {
            tmpIp = null;
        }

        this.address = tmpIp;
    }
}
