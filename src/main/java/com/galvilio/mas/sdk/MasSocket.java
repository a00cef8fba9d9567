package com.galvilio.mas.sdk;

import com.galvilio.mas.sdk.internal.MasSocketImpl;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;

/**
 * This is a basic extension of {@link Socket}.
 * It does not change the basic behavior with one exception - it can be marked with a socket tag.
 *
 * {@link MasSocketTag} should be used for MAS specific information.
 *
 * @see com.galvilio.mas.sdk.MasSocketFactory
 */
public class MasSocket extends Socket {
    private final MasSocketImpl sockImpl;

    /**
     * Keeps the implementation so that tag and local-address calls can reach it directly.
     */
    private MasSocket(MasSocketImpl si) throws IOException {
        super(si);
        sockImpl = si;
    }

    public MasSocket() throws IOException {
        this(new MasSocketImpl());
    }

    public MasSocket(final InetAddress address, final int port) throws IOException {
        this(new MasSocketImpl());
        connect(new InetSocketAddress(address, port));
    }

    /**
     * Binds before connecting so the connection leaves from the chosen local address and port.
     */
    public MasSocket(final InetAddress address, final int port, InetAddress localAddr,
                     int localPort) throws IOException {
        this(new MasSocketImpl());
        bind(new InetSocketAddress(localAddr, localPort));
        connect(new InetSocketAddress(address, port));
    }

    public MasSocket(String host, int port) throws UnknownHostException, IOException {
        this(InetAddress.getByName(host), port);
    }

    public MasSocket(String host, int port, InetAddress localAddr,
                     int localPort) throws UnknownHostException, IOException {
        this(InetAddress.getByName(host), port, localAddr, localPort);
    }

    @Override
    public InetAddress getLocalAddress() {
        if (isBound())
            return sockImpl.getLocalAddress();

        InetAddress in = null;
        try {
            in = InetAddress.getByAddress(new byte[] {0, 0, 0, 0});
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        return in;
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            // Closes the socket if it was never closed, so its descriptor is released when the
            // object is collected.
            close();
        } finally {
            super.finalize();
        }
    }

    /**
     * Returns the socket tag assigned to the socket.
     */
    public MasSocketTag getSocketTag() throws SocketException {
        // Unknown values from the implementation come back as Default.
        return MasSocketTag.fromInt(sockImpl.getSocketTag());
    }

    /**
     * Assigns the specified socket tag to the object.
     *
     * @param socketTag The value of the MAS specific socket tag. See {@link MasSocketTag} for more info.
     */
    public void setSocketTag(MasSocketTag socketTag) throws SocketException {
        // A null tag throws NullPointerException here.
        sockImpl.setSocketTag(socketTag.value());
    }
}
