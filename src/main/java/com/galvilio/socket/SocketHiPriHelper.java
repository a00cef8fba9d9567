package com.galvilio.socket;

import android.os.Build;

import com.galvilio.service.AndroidNetworkManager;
import com.galvilio.service.hipri.HiPriLock;
import com.galvilio.service.types.InterfaceType;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NoRouteToHostException;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;

/*
    This is a helper class that manages binding sockets to network interfaces, setting appropriate routes, etc.
    It keeps the interface type and the socket reference.
    It is responsible for maintaining the correct hipri status
    and trying to bind sockets to network interfaces / setting routes as long as a socket is open.
*/
public class SocketHiPriHelper {

    // Maximum time we'll hold hipri requests after all sockets for a certain interface get closed, in milliseconds
    private long hiPriLingerTime = 5000;

    private final Socket socket;
    private final AndroidNetworkManager networkMgr;
    private final BoundSocketMode bindMode;

    private final InterfaceType interfaceType;
    private final HiPriLock hiPriLock;

    private static final int BIND_SOCKET_RETRY_INTERVAL = 500;

    public SocketHiPriHelper(Socket socket, AndroidNetworkManager networkMgr, InterfaceType interfaceType, BoundSocketMode bindMode) {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH && interfaceType == InterfaceType.WiFi) {
            throw new UnsupportedOperationException("On Android <4.0: binding to Wi-Fi or setting routes over Wi-Fi is not supported");
        }

        this.socket = socket;
        this.networkMgr = networkMgr;
        // Each helper owns its own lock from the shared HiPri maintainer.
        this.hiPriLock = networkMgr.getHiPriMaintainer().createHiPriLock();

        this.interfaceType = interfaceType;
        this.bindMode = bindMode;
    }

    public InterfaceType getInterfaceType() {
        return interfaceType;
    }

    public long getHiPriLingerTime() {
        // We don't actually use linger time for anything other than Mobile:
        return (interfaceType == InterfaceType.Mobile) ? hiPriLingerTime : 0;
    }

    public void setHiPriLingerTime(long lingerTimeMsec) {
        // We don't actually use linger time for anything other than Mobile.
        // We just don't keep acquire/release-ing the hipri locks for other connections anyway
        // (See acquire() and release() below)
        if(interfaceType == InterfaceType.Mobile) {
            // Written as a negated check so that any negative value is rejected; zero is allowed.
            if(!(lingerTimeMsec >= 0)) {
                throw new IllegalArgumentException("HiPri linger time cannot be negative");
            }

            hiPriLingerTime = lingerTimeMsec;
        }
    }

    public synchronized void acquire() {
        // Only Mobile networks use HiPri locks
        if(interfaceType == InterfaceType.Mobile) {
            hiPriLock.acquire();
        }
    }

    public synchronized void release() {
        // Only Mobile networks use HiPri locks
        if(interfaceType == InterfaceType.Mobile) {
            // Release is delayed by the linger time so a quickly reopened mobile socket can reuse
            // the HiPri request.
            hiPriLock.releaseAfter(hiPriLingerTime);
        }
    }

    public void ensureBound(SocketAddress dstAddr, int timeout)
             throws IOException, UnsupportedOperationException, NoRouteToHostException, SocketTimeoutException {

        // A timeout of zero or less means wait forever.
        boolean isBlocking = (timeout > 0);

        if(socket.isClosed()) {
            throw new IOException("Socket is closed");
        }

        InetAddress dstIp = null;

        // Below API 21 a route to the destination IP is set, so dstAddr must be an
        // InetSocketAddress; on API 21+ dstIp stays null and the socket is bound to the network.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH && interfaceType == InterfaceType.WiFi) {
            throw new UnsupportedOperationException("On Android <4.0: binding to Wi-Fi or setting routes over Wi-Fi is not supported");
        } else if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            dstIp = ((InetSocketAddress)dstAddr).getAddress();

            if(bindMode != BoundSocketMode.AllowUnsafeSetRoute) {
                throw new NoRouteToHostException("On Android <5.0: " + bindMode + " bind mode does not allow setting routes; cannot route " + dstIp + " to " + interfaceType + " interface");
            }
        }

        // The lock is taken before binding so the mobile network can come up while retries run;
        // every failing exit releases it.
        acquire();


        // Retries every 500 ms until binding or routing works, the socket closes, the thread is
        // interrupted or the timeout runs out.
        while(!networkMgr.bindSocketOrSetRoute(socket, interfaceType, dstIp)) {
            if (socket.isClosed()) {
                release();
                throw new IOException("Socket is closed");
            }

            try {
                Thread.sleep(BIND_SOCKET_RETRY_INTERVAL);
            } catch(InterruptedException e) {
                release();
                throw new IOException(e.getMessage());
            }

            if(isBlocking) {
                // Only sleep time is counted, so the real wait can exceed the timeout; a 1200 ms
                // timeout fails after the third retry.
                timeout -= BIND_SOCKET_RETRY_INTERVAL;

                if(timeout <= 0) {
                    release();
                    throw new SocketTimeoutException("Failed to bind socket to " + interfaceType + " interface before timeout");
                }
            }
        }

    }
}
