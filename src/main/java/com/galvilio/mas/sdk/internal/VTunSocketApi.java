/*
 * Gathers the JNI entry points of the native socket and DNS libraries as static methods, together
 * with small holder classes that the native code fills as out-parameters. loadLibraries must run
 * before any native method is called, or the JVM cannot link them. Callers such as MasSocketImpl
 * treat a negative return as failure and read the details from the Errno they passed in.
 */
package com.galvilio.mas.sdk.internal;

import android.content.Context;

import com.getkeepsafe.relinker.ReLinker;
import com.getkeepsafe.relinker.ReLinkerInstance;
import com.galvilio.utilities.logger.Logger;

import java.util.Arrays;
import java.util.List;

/**
 * Contains static methods to call vSocket API native methods.
 */
public class VTunSocketApi
{
    public static final int SOCK_UNSPEC = 0;
    public static final int SOCK_STREAM = 1;
    public static final int SOCK_DGRAM  = 2;

    public static final int AF_UNSPEC = 0;
    public static final int AF_INET6  = 10;
    public static final int AF_INET   = 2;

    /**
     * Errno values that MasSocketImpl compares against Errno.errno to pick a specific exception.
     */
    public static final int EAGAIN = 11;
    public static final int EHOSTUNREACH = 113;
    public static final int ETIMEDOUT = 110;

    private static final String TAG = VTunSocketApi.class.getName();

    /**
     * Sends ReLinker's loading messages to the debug log, tagged with this class's name.
     */
    private static ReLinkerInstance reLinker = ReLinker.log(new ReLinker.Logger()
    {
        @Override
        public void log(String message)
        {
            Logger.d(TAG, message);
        }
    });

    /**
     * Loads all the native vSocket libraries (all the ones in this class)
     */
    public static synchronized void loadLibraries(Context context)
    {
        // Loads one native library per call through ReLinker, in this fixed order; the method is
        // synchronized, so concurrent callers cannot load the libraries at the same time.
        reLinker.loadLibrary(context, "SimpleLog");
        reLinker.loadLibrary(context, "Dns");
        reLinker.loadLibrary(context, "VTunSocket");
        reLinker.loadLibrary(context, "VTunSocketApi");
    }

    public static void initTunSock(String logPrefix, int logLevel)
            throws IllegalArgumentException
    {
        // Prefix is expected to be the path to the directory where vSocket should store its data.
        final String storagePath = logPrefix + "/mas/t";

        // The prefix is extended before use, so a prefix of /data/files becomes /data/files/mas/t.
        // A negative native result is raised as IllegalArgumentException with the level shown in
        // hex, for example 255 as 0xff.
        if (initTunSockInternal(storagePath, logLevel) < 0) {
            throw new IllegalArgumentException("vinit failed with path='" + storagePath + "' and flags=0x"
                    + Integer.toHexString(logLevel));
        }
    }

    /**
     * Initializes vSocket library.
     *
     * @param path A path to a directory where vSocket can store its data.
     *
     * @param level Flags passed to the native library.
     *
     * @return A negative value on failure.
     */
    private static synchronized native int initTunSockInternal(String path, int level);

    public static native void setDnsSocketTag(int tag);

    /**
     * Out-parameter filled by the native calls; it starts at 0 with an empty description, and
     * getFormattedString renders errno 113 as (113) followed by the text.
     */
    public static class Errno
    {
        public int errno = 0;
        public String description = "";

        public String getFormattedString()
        {
            return "(" + errno + ") " + description;
        }
    }

    /**
     * Holds an address as raw bytes plus a port, as written by the native address lookups; until
     * filled, addr is null and port is -1.
     */
    public static class SockAddrData
    {
        public byte[] addr = null;
        public int port = -1;

        /**
         * Compares the address by content with Arrays.equals, so two instances with the same bytes
         * and port are equal and work as map keys or set members; hashCode mixes the same two
         * fields to stay consistent with equals.
         */
        @Override
        public boolean equals(Object o)
        {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            SockAddrData that = (SockAddrData) o;

            if (port != that.port) return false;
            return Arrays.equals(addr, that.addr);

        }

        @Override
        public int hashCode()
        {
            int result = Arrays.hashCode(addr);
            result = 31 * result + port;
            return result;
        }
    }

    /**
     * Single-integer out-parameter for option, tag and TTL reads.
     */
    public static class IntValue
    {
        public int value = 0;
    }

    /**
     * Receives the SO_LINGER pair; MasSocketImpl.getSoLinger treats on equal to 0 as linger
     * disabled and otherwise returns timeout.
     */
    public static class LingerValue
    {
        public int on = 0;
        public int timeout = 0;
    }

    public static native int getAddrInfo(String domain, int port, int family, List<byte[]> result, Errno error);

    public static native int bytesAvailable(int sockFd, Errno error);
    public static native int bind(int sockFd, byte[] addr, int port, Errno error);
    public static native int close(int sockFd, Errno error);
    public static native int connect(int sockFd, byte[] addr, int port, Errno error);
    public static native int connectTimed(int sockFd, byte[] addr, int port, int timeout, Errno error);
    public static native int createTcpSocket(Errno error);
    public static native int createUdpSocket(Errno error);
    public static native int disconnect(int sockFd, Errno error);
    public static native int getLocalSockAddr(int sockFd, SockAddrData sockAddr, Errno error);
    public static native int getMultiCastTTL(int sockFd, IntValue ttl, Errno error);
    public static native int getRemoteSockAddr(int sockFd, SockAddrData sockAddr, Errno error);
    public static native int getSoLinger(int sockFd, LingerValue val, Errno error);
    public static native int getSocketOption(int sockFd, int optionId, IntValue val, Errno error);
    public static native int getSocketTag(int sockFd, IntValue val, Errno error);
    public static native int setMultiCastTTL(int sockFd, int ttl, Errno error);
    public static native int setSoLinger(int sockFd, int on, int value, Errno error);
    public static native int setSocketOption(int sockFd, int optionId, int val, Errno error);
    public static native int setSocketTag(int sockFd, int tag, Errno error);
    public static native int shutdownRead(int sockFd, Errno error);
    public static native int shutdownWrite(int sockFd, Errno error);

    /**
     * Data transfers return a long byte count; MasSocketImpl treats 0 from recv as end of stream
     * and a negative value as failure.
     */
    public static native long peekData(int sockFd, byte[] buffer, SockAddrData sockAddr, Errno error);
    public static native long recv(int sockFd, byte[] buffer, int offset, int maxLength, Errno error);
    public static native long recvFrom(int sockFd, byte[] buffer, SockAddrData sockAddr, Errno error);
    public static native long send(int sockFd, byte[] buffer, int offset, int maxLength, Errno error);
    public static native long sendTo(int sockFd, byte[] buffer, byte[] addr, int port, Errno error);

    public static native int nDnsResolveAddrQuery(int resParams, String address, List<SockAddrData> dnsAddrs, int timeout, List<DnsAddrRecord> result);
    public static native int nDnsResolveSrvQuery(String query, List<SockAddrData> dnsAddrs, int timeout, List<DnsSrvRecord> result);
    public static native int vDnsGetAddrs(List<SockAddrData> result, int timeout, Errno error);
}
