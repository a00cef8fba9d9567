package com.galvilio.mas.sdk.internal;

import com.squareup.okhttp.Dns;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

/**
 * DNS resolver implementation for okhttp.
 * <p>
 * It first tries VTunSocketApi.getAddrInfo(),
 * and then falls back to the default implementation (Dns.SYSTEM) when that fails.
 */
public class MasOkHttpDnsResolver implements Dns {
    /**
     * The resolver keeps no state, so one shared instance serves every client.
     */
    public static final MasOkHttpDnsResolver INSTANCE = new MasOkHttpDnsResolver();

    @Override
    public List<InetAddress> lookup(String host) throws UnknownHostException {
        /// Try resolving the address through VTunSocketApi:
        final List<byte[]> addrs = new ArrayList<>();
        final VTunSocketApi.Errno errno = new VTunSocketApi.Errno();

        // A negative status falls back to system DNS. A non-negative status returns the list as it
        // is, even when it is empty or every address has an unexpected length, and in that case
        // there is no fallback.
        int status = VTunSocketApi.getAddrInfo(host, 0, 1, addrs, errno);

        if (status >= 0) {
            final List<InetAddress> ret = new ArrayList<>();
            for (byte[] addr : addrs) {
                // 4 and 16 bytes are the IPv4 and IPv6 address lengths that
                // InetAddress.getByAddress accepts.
                if (addr.length == 4 || addr.length == 16) {
                    /// Only IPv4 or IPv6 sized addresses are turned into an InetAddress:
                    ret.add(InetAddress.getByAddress(host, addr));
                }
            }

            return ret;
        }

        /// Resolving failed, so we resolve it the normal way (through the system's DNS resolution).
        return Dns.SYSTEM.lookup(host);
    }
}
