package com.galvilio.socket.factory;

import com.galvilio.service.AndroidNetworkManager;
import com.galvilio.service.types.InterfaceType;
import com.galvilio.socket.BoundSocketMode;
import com.galvilio.socket.SocketHiPriHelper;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketAddress;

/**
 * Creates sockets that use one network interface: before connecting, the socket is bound to the
 * interface's network (holding HiPri for mobile while the socket is open).
 */
public class BoundSocketFactory extends CustomSocketFactory {
    private final AndroidNetworkManager networkMgr;
    private final InterfaceType interfaceType;

    public BoundSocketFactory(AndroidNetworkManager networkMgr, InterfaceType interfaceType) {
        this.networkMgr = networkMgr;
        this.interfaceType = interfaceType;
    }

    @Override
    public Socket createSocket() throws IOException {
        return new Socket() {
            // There is one helper per socket. BindOnly means no host route is set when binding is
            // not possible.
            private final SocketHiPriHelper hiPriHelper =
                    new SocketHiPriHelper(this, networkMgr, interfaceType, BoundSocketMode.BindOnly);

            @Override
            public void connect(SocketAddress endpoint, int timeout) throws IOException {
                // The helper gets the endpoint and timeout, and runs before super.connect so the
                // connection goes over the chosen interface.
                hiPriHelper.ensureBound(endpoint, timeout);
                super.connect(endpoint, timeout);
            }

            @Override
            public synchronized void close() throws IOException {
                // The socket is closed first, then the helper gives back what ensureBound took.
                super.close();
                hiPriHelper.release();
            }
        };
    }
}
