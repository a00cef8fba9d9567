/*
 * Exposes native socket operations, from creating a socket through connect, send, receive and
 * close, as static methods over integer socket handles. loadLibraries must run first so the native
 * methods can resolve. Most calls take an Errno for error details and pass values out through
 * mutable holders such as IntValue, LingerValue, SockAddrData or a list. initTunSock wraps the
 * native setup call and turns a negative return into an exception.
 */
package com.galvilio.vtunsocket;

import android.content.Context;

import com.getkeepsafe.relinker.ReLinker;
import com.getkeepsafe.relinker.ReLinkerInstance;
import com.galvilio.dns.DnsApi;
import com.galvilio.utilities.jni.Errno;
import com.galvilio.utilities.jni.SockAddrData;
import com.galvilio.utilities.logger.Logger;

import java.util.List;

public class VTunSocketApi
{
    private static final String TAG = VTunSocketApi.class.getCanonicalName();

    /**
     * These follow Linux numbering, where AF_INET6 is 10.
     */
    public static final int AF_UNSPEC  = 0; // IP addresses
    public static final int AF_INET    = 2; // IPv4 addresses
    public static final int AF_INET6   = 10; // IPv6 addresses

    public static final int SOCK_UNSPEC = 0; // Any socket
    public static final int SOCK_STREAM = 1; // TCP
    public static final int SOCK_DGRAM  = 2; // UDP

    public static final int IPPROTO_TCP = 6;

    public static final int VSOCK_IPPROTO_AGGREGATION = 231;

    /**
     * Linux errno numbers, for comparing against Errno.errno after a failed call.
     */
    public static final int ETIMEDOUT = 110;
    public static final int EHOSTUNREACH = 113;
    public static final int EAGAIN = 11;

    /**
     * Sends ReLinker's loading messages to the app logger under this class's tag.
     */
    private static ReLinkerInstance reLinker = ReLinker.log(new ReLinker.Logger() {
        @Override
        public void log(String message)
        {
            Logger.d(TAG, message);
        }
    });

    /**
     * DnsApi's libraries load first, then the three below in the listed order.
     */
    public static synchronized void loadLibraries(Context context)
    {
        DnsApi.loadLibraries(context);
        reLinker.loadLibrary(context, "SimpleLog");
        reLinker.loadLibrary(context, "VTunSocket");
        reLinker.loadLibrary(context, "VTunSocketApi");
    }

    static native public int createTcpSocket(int aggregation, Errno err);
    static native public int createUdpSocket(Errno err);

    static native public int getSocketOption(int sock, int option, IntValue val, Errno err);
    static native public int setSocketOption(int sock, int option, int val, Errno err);

    static native public int connect(int sock, byte[] addr, int port, Errno err);
    static native public int connectTimed(int sock, byte[] addr, int port, int timeoutMs, Errno err);
    static native public int disconnect(int sock, Errno err);

    static native public int bind(int sock, byte[] addr, int port, Errno err);

    static native public int getAddrInfo(String host, int family, int type, List<byte[]> addrs, Errno err);

    static native public int getLocalSockAddr(int sock, SockAddrData addr, Errno err);
    static native public int getRemoteSockAddr(int sock, SockAddrData addr, Errno err);

    /**
     * recv and send return long counts and work on an offset and size within the array, while
     * recvFrom takes the whole array.
     */
    static native public long recv(int sock, byte[] buf, int bufOffset, int bufSize, Errno err);
    static native public long recvFrom(int sock, byte[] buf, SockAddrData addr, Errno err);

    /**
     * Being static synchronized, it locks VTunSocketApi.class, the same lock as loadLibraries, so
     * setup and library loading never overlap.
     */
    static private native synchronized int initTunSockInternal(String configData, int flags);

    static native public void setDnsSocketTag(int socket);

    static native public int setSocketTag(int socket, int tag, Errno err);
    static native public int getSocketTag(int socket, IntValue tag, Errno err);

    static native public int setMultiCastTTL(int socket, int ttl, Errno err);
    static native public int getMultiCastTTL(int socket, IntValue ttl, Errno err);

    static native public int vDnsGetAddrs(List<SockAddrData> addrs, int maxCount, Errno err);

    static native public long send(int sock, byte[] data, int offset, int len, Errno err);

    static native public long sendTo(int sock, byte[] data, byte[] ip, int port, Errno err);

    static native public int close(int sock, Errno err);
    static native public int shutdownRead(int sock, Errno err);
    static native public int shutdownWrite(int sock, Errno err);

    static native public long peekData(int sock, byte[] data, SockAddrData addr, Errno err);
    static native public int bytesAvailable(int sock, Errno err);

    static native public int getSoLinger(int sock, LingerValue val, Errno err);
    static native public int setSoLinger(int sock, int on, int seconds, Errno err);

    /**
     * For example, flags 16 appear in the message as 0x10.
     */
    public static void initTunSock(String configData, int flags) throws IllegalArgumentException
    {
        int ret = initTunSockInternal(configData, flags);

        if (ret < 0) {
            throw new IllegalArgumentException("vinit failed with path='" + configData + "' and flags=0x" + Integer.toHexString(flags));
        }
    }

    /**
     * Lets a native getter hand back an int through an argument.
     */
    public static class IntValue
    {
        public int value = 0;
    }

    /**
     * Filled by getSoLinger, with fields paralleling setSoLinger's on and seconds arguments.
     */
    public static class LingerValue
    {
        public int on = 0;
        public int timeout = 0;
    }
}
