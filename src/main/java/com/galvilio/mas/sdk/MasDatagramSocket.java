package com.galvilio.mas.sdk;

import com.galvilio.mas.sdk.internal.MasDatagramSocketImpl;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

/**
 * Implements a MasSocket as a DatagramSocket
 *
 */

@SuppressWarnings("unused")
public class MasDatagramSocket extends DatagramSocket {
    /**
     * The same object that was handed to DatagramSocket, kept so the MAS-specific calls (tag,
     * local address) can reach it.
     */
    private final MasDatagramSocketImpl sockImpl;

    private MasDatagramSocket(MasDatagramSocketImpl impl) throws SocketException {
        super(impl);

        sockImpl = impl;
        // Creating the impl here means it exists before any public constructor calls bind.
        sockImpl.create();
    }

    /**
     * Constructs a MasDatagramSocket bound to a wildcard (0-port) address
     *
     * @throws SocketException
     */
    public MasDatagramSocket() throws SocketException {
        // Port 0 lets the system pick any free local port.
        this(0);
    }

    /**
     * Constructs a MasDatagramSocket, bound to a wildcard (0-0-0-0) IP address and a specified port
     *
     * @param port Local bind port (0 means any)
     * @throws SocketException
     */
    public MasDatagramSocket(int port) throws SocketException {
        this(new MasDatagramSocketImpl());

        InetAddress addr;
        try {
            // A four-byte array always forms a valid IPv4 address, so this catch is not expected
            // to run in practice.
            addr = InetAddress.getByAddress(new byte[]{ 0, 0, 0, 0 });
        } catch (UnknownHostException e) {
            e.printStackTrace();
            throw new SocketException("Failed to create 0.0.0.0 address: "
                    + e.toString());
        }

        bind(new InetSocketAddress(addr, port));
    }

    /**
     * Constructs a MasDatagramSocket, bound to the specified local address and port
     *
     * @param port Local bind port (0 means any)
     * @param addr Local bind IP address
     * @throws SocketException
     */
    public MasDatagramSocket(int port, InetAddress addr) throws SocketException {
        this(new MasDatagramSocketImpl());

        // With a null addr, InetSocketAddress uses the wildcard address.
        bind(new InetSocketAddress(addr, port));
    }

    /**
     * Constructs a MasDatagramSocket, bound to the specified local address and port
     *
     * @param localAddr Local bind address and port
     * @throws SocketException
     */
    public MasDatagramSocket(SocketAddress localAddr) throws SocketException {
        this(new MasDatagramSocketImpl());

        bind(localAddr);
    }

    /**
     * Returns the address the socket is bound to
     */
    @Override
    public InetAddress getLocalAddress() {
        // After close this returns null instead of querying the impl.
        if (!isClosed()) {
            return sockImpl.getLocalAddress();
        } else {
            return null;
        }
    }

    /**
    * Finalizes this socket
    */
    @Override
    protected void finalize() throws Throwable {
        try {
            // Closes a socket that was never closed explicitly when it is garbage-collected. The
            // superclass finalizer still runs if close throws.
            close();
        } finally {
            super.finalize();
        }
    }

    /**
     * Retrieves the SocketTag of the socket.
     * @return The MAS SocketTag of the socket.
     * @throws SocketException
     */
    @SuppressWarnings({ "WeakerAccess", "unused" })
    public MasSocketTag getSocketTag() throws SocketException {
        // The impl stores the tag as an int, which is converted back to a MasSocketTag here.
        return MasSocketTag.fromInt(sockImpl.getSocketTag());
    }

    /**
     * Sets the SocketTag of the socket to the specified value
     * @param tag The new value of the SocketTag for the socket.
     * @throws SocketException
     */
    @SuppressWarnings({ "WeakerAccess", "unused" })
    public void setSocketTag(MasSocketTag tag) throws SocketException {
        // A null tag throws NullPointerException before the impl is touched.
        sockImpl.setSocketTag(tag.value());
    }
}
