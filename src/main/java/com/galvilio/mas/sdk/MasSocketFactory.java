package com.galvilio.mas.sdk;

import com.galvilio.socket.factory.CustomSocketFactory;
import com.galvilio.utilities.logger.Logger;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * Creates TCP MasSockets, optionally assigning a socket tag to them.
 */
public class MasSocketFactory extends CustomSocketFactory {
    private final String TAG;

    /**
     * Mutable and not synchronized; it applies to every later createSocket() call until it is
     * changed.
     */
    private MasSocketTag masSocketTag = null;

    /**
     * Constructs a MasSocketFactory that will assign the provided tag to sockets.
     *
     * @param TAG The tag to be used in logging
     * @param masSocketTag The tag to be assigned to the socket.
     */
    public MasSocketFactory(String TAG, MasSocketTag masSocketTag) {
        this.TAG = TAG;
        this.masSocketTag = masSocketTag;
    }

    /**
     * Constructs a MasSocketFactory without a socket tag, using the class name for logging.
     */
    public MasSocketFactory() {
        this(MasSocketFactory.class.getName(), null);
    }

    /**
     * Constructs a MasSocketFactory without a socket tag.
     *
     * @param TAG The tag to be used in logging
     */
    public MasSocketFactory(String TAG) {
        this(TAG, null);
    }

    /**
     * Sets the socket tag to be assigned to the next created socket.
     */
    public void setSocketTag(MasSocketTag masSocketTagLocal) {
        masSocketTag = masSocketTagLocal;
    }

    /**
     * Creates a new unconnected TCP MasSocket object.
     * The saved socket tag, if any, will be assigned to it.
     */
    @Override
    public Socket createSocket() throws IOException {
        Logger.d(TAG, "Creating new unconnected TCP MasSocket");

        MasSocket tmpMasSocket = new MasSocket();

        // With no tag set, the socket keeps whatever tag the implementation gives it by default.
        if (masSocketTag != null) {
            tmpMasSocket.setSocketTag(masSocketTag);
        }

        return tmpMasSocket;
    }

    /**
     * Creates a MasSocket object, connects to selected IP:Port.
     */
    @Override
    public Socket createSocket(InetAddress address, int port) throws IOException {
        // The connecting overloads are handed to the superclass and do not apply masSocketTag
        // here; only createSocket() sets the tag directly. A null address throws while the log
        // message is built.
        Logger.d(TAG, "Creating new TCP MasSocket connected to: " + address.toString() + ":" + port);
        return super.createSocket(address, port);
    }

    /**
     * Creates a MasSocket object that connects to selected IP:Port and binds to selected LocalIP:LocalPort.
     */
    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress,
                               int localPort) throws IOException {
        // A null localAddress throws NullPointerException while building the log message, before
        // any socket is created.
        Logger.d(TAG, "Creating new TCP MasSocket connected to: " + address.toString() + ":" + port + "; bound to: " +
                                          localAddress.toString() + ":" + localPort);
        return super.createSocket(address, port, localAddress, localPort);
    }

    /**
     * Creates a MasSocket object that connects to selected Host:Port.
     */
    @Override
    public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
        Logger.d(TAG, "Creating new TCP MasSocket connected to: " + host + ":" + port);
        return super.createSocket(host, port);
    }

    /**
     * Creates a MasSocket object that connects to selected Host:Port and binds to selected LocalIP:LocalPort.
     */
    @Override
    public Socket createSocket(String host, int port, InetAddress localAddress,
                               int localPort) throws IOException, UnknownHostException {
        // Same as above: a null localAddress fails in the log line.
        Logger.d(TAG, "Creating new TCP MasSocket connected to: " + host + ":" + port + "; bound to: " +
                                          localAddress.toString() + ":" + localPort);
        return super.createSocket(host, port, localAddress, localPort);
    }
}
