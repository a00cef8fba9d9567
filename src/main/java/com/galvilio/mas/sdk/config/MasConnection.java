package com.galvilio.mas.sdk.config;

import java.io.Serializable;
import java.net.InetAddress;

/**
 * A fixed MAS server (address and UDP port), used when MasConfig names no server to look up.
 */
public class MasConnection implements Serializable {
    public InetAddress ip;
    public int port;
    public boolean preferUnencrypted = false;

    /**
     * The no-argument constructor leaves ip null and port 0 until the fields are set.
     */
    public MasConnection() {
    }

    public MasConnection(InetAddress ip, int port) {
        this.ip = ip;
        this.port = port;
    }
}
