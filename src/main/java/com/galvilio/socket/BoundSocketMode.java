package com.galvilio.socket;

/**
 * How a socket is tied to one network interface.
 */
public enum BoundSocketMode {
    /** Only bind the socket to the interface's network. */
    BindOnly,

    /**
     * Where binding is not possible (Android below 5.0), a host route to the destination over
     * the interface may be set instead; the route applies to all traffic to that address.
     */
    AllowUnsafeSetRoute
}
