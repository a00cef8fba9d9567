package com.galvilio.socket.factory;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.net.SocketFactory;

/**
 * A SocketFactory whose connecting createSocket() variants all go through the unconnected
 * createSocket() of the subclass, then bind (if asked) and connect that socket.
 */
public abstract class CustomSocketFactory extends SocketFactory {
    /**
     * Subclasses supply only the unconnected socket. Every other variant builds on it, so
     * behaviour placed in that socket's connect covers all of them.
     */
    @Override
    public abstract Socket createSocket() throws IOException;

    @Override
    public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
        // The host is resolved before any socket exists, so an unknown host throws without
        // creating one.
        return createSocket(InetAddress.getByName(host), port);
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localAddress, int localPort)
            throws IOException, UnknownHostException {
        return createSocket(InetAddress.getByName(host), port, localAddress, localPort);
    }

    @Override
    public Socket createSocket(InetAddress address, int port) throws IOException {
        final Socket socket = createSocket();
        connectOrClose(socket, new InetSocketAddress(address, port));
        return socket;
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort)
            throws IOException {
        final Socket socket = createSocket();
        try {
            // Binding to the local address must come before connect. On failure the socket is
            // closed before rethrowing.
            socket.bind(new InetSocketAddress(localAddress, localPort));
        } catch (IOException e) {
            socket.close();
            throw e;
        }
        connectOrClose(socket, new InetSocketAddress(address, port));
        return socket;
    }

    /**
     * Callers get either a connected socket or the original exception, with the socket closed.
     */
    private static void connectOrClose(final Socket socket, final InetSocketAddress address) throws IOException {
        try {
            // connect(address) ends in connect(address, 0), so a subclass override of the
            // two-argument form still runs, with no timeout.
            socket.connect(address);
        } catch (IOException e) {
            socket.close();
            throw e;
        }
    }
}
