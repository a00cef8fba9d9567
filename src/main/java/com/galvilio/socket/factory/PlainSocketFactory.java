package com.galvilio.socket.factory;

import java.io.IOException;
import java.net.Socket;

import javax.net.SocketFactory;

/**
 * Creates sockets with the platform's plain socket implementation, whatever SocketImplFactory the
 * process has installed. INSTANCE is null if the plain implementation can't be reached.
 */
public class PlainSocketFactory extends CustomSocketFactory {
    /**
     * This is decided once at class load. Callers must check for null before use.
     */
    public static final SocketFactory INSTANCE =
            (PlainSocketImplFactory.INSTANCE != null) ? new PlainSocketFactory() : null;

    private PlainSocketFactory() {
    }

    @Override
    public Socket createSocket() throws IOException {
        // Socket(SocketImpl) is protected, hence the empty anonymous subclass. Passing the impl
        // directly skips any installed SocketImplFactory.
        return new Socket(PlainSocketImplFactory.INSTANCE.createSocketImpl()) {
        };
    }
}
