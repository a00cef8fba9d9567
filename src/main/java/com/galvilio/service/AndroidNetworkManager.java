package com.galvilio.service;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;

import com.galvilio.service.hipri.HiPriMaintainer;
import com.galvilio.service.types.InterfaceType;
import com.galvilio.socket.SocketUtils;
import com.galvilio.utilities.FileUtils;
import com.galvilio.utilities.NetworkInfoHelper;
import com.galvilio.utilities.logger.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.util.List;

/**
 * Wraps ConnectivityManager to add host routes or bind sockets to a chosen interface type,
 * choosing a different mechanism depending on the API level.
 */
public class AndroidNetworkManager {
    private static final String TAG = AndroidNetworkManager.class.getName();
    private static final long REQUEST_ROUTE_RETRY_DELAY = 500; // in ms

    private final ConnectivityManager osConMgr;
    private final HiPriMaintainer hiPriMaintainer;

    public AndroidNetworkManager(Context context) {
        this.osConMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        this.hiPriMaintainer = new HiPriMaintainer(context);
    }

    /**
     * Converts an IPv4 IP address string into the integer value.
     * Does NOT support IPv6.
     *
     * @param ipAddr String containing IP address in the x.y.z.w format
     *
     * @return Integer value that represents an IP address
     *
     * @throws ParseException If the IP address could not be parsed
     */
    private static int ipAddressToInt(String ipAddr) throws ParseException {
        String[] parts = ipAddr.split("\\.");

        if (parts.length != 4) {
            throw new ParseException("IPv4 string does not have 4 components", 0);
        }

        try {
            return ((Integer.parseInt(parts[3]) & 0xFF) << 24) |
                    ((Integer.parseInt(parts[2]) & 0xFF) << 16) |
                    ((Integer.parseInt(parts[1]) & 0xFF) << 8) |
                    (Integer.parseInt(parts[0]) & 0xFF);
        } catch (NumberFormatException e) {
            throw new ParseException("IPv4 string has invalid numeric values", 0);
        }
    }

    /**
     * Converts InetAddress into the integer value.
     *
     * @param inetAddr InetAddress that has to be converted (has to be of Inet4Address)
     *
     * @return The integer value that represents an IP address
     *
     * @throws IllegalArgumentException If the given InetAddress object is not from IPv4 family
     */
    private static int inetAddressToInt(InetAddress inetAddr) throws IllegalArgumentException {
        if (!(inetAddr instanceof Inet4Address)) {
            throw new IllegalArgumentException("InetAddress '" + inetAddr + "' must be instance of Inet4Address");
        }

        byte[] addrBytes = inetAddr.getAddress();

        return ((addrBytes[3] & 0xFF) << 24) |
                ((addrBytes[2] & 0xFF) << 16) |
                ((addrBytes[1] & 0xFF) << 8) |
                ((addrBytes[0] & 0xFF));
    }

    /**
     * Converts the given IPv4 string representation into an integer, then sets a routes to it on given interface.
     *
     * @param addr The IPv4 address string
     * @param type The type of the interface the route has to be set for.
     *
     * @return true on success, false on failure
     *
     * @throws InterruptedException If the operation has been interrupted while waiting for another try
     * @throws ParseException If the IP address could not be parsed
     */
    public boolean setRouteToHostButTryHarder(String addr, InterfaceType type)
            throws InterruptedException, ParseException
    {
        // The default is up to 20 attempts with 500 ms between them, so the call can block for
        // about 9.5 seconds.
        return doSetRouteToHostButTryHarder(ipAddressToInt(addr), addr, type, 20);
    }

    /**
     * Converts the given IPv4 string representation into an integer, then sets a routes to it on given interface.
     *
     * @param addr The IPv4 address string
     * @param type The type of the interface the route has to be set for.
     * @param timesToTry How many times it should try (at most)
     *
     * @return true on success, false on failure
     *
     * @throws InterruptedException If the operation has been interrupted while waiting for a retry
     * @throws ParseException If the IP address could not be parsed
     */
    public boolean setRouteToHostButTryHarder(String addr, InterfaceType type, int timesToTry)
            throws InterruptedException, ParseException
    {
        return doSetRouteToHostButTryHarder(ipAddressToInt(addr), addr, type, timesToTry);
    }

    /**
     * Sets a routes to an IPv4 address (given as InetAddress object) on given interface.
     *
     * @param addr InetAddress object representing the IP address (has to be IPv4 address)
     * @param type The type of the interface the route has to be set for.
     *
     * @return true on success, false on failure
     *
     * @throws InterruptedException If the operation has been interrupted while waiting for a retry
     * @throws IllegalArgumentException If the given IP address is not from IPv4 family, or type is NULL
     */
    public boolean setRouteToHostButTryHarder(InetAddress addr, InterfaceType type) throws InterruptedException, IllegalArgumentException {
        return doSetRouteToHostButTryHarder(inetAddressToInt(addr), addr.getHostAddress(), type, 20);
    }

    /**
     * Sets a routes to an IPv4 address (given as InetAddress object) on given interface.
     *
     * @param addr InetAddress object representing the IP address (has to be IPv4 address)
     * @param type The type of the interface the route has to be set for.
     * @param timesToTry How many times it should try (at most)
     *
     * @return true on success, false on failure
     *
     * @throws InterruptedException If the operation has been interrupted while waiting for a retry
     * @throws IllegalArgumentException If the given IP address is not from IPv4 family, or type is NULL
     */
    public boolean setRouteToHostButTryHarder(InetAddress addr, InterfaceType type, int timesToTry)
            throws InterruptedException, IllegalArgumentException {

        return doSetRouteToHostButTryHarder(inetAddressToInt(addr), addr.getHostAddress(), type, timesToTry);
    }

    /**
     * Sets a routes to an IPv4 address (given as integer) on given interface.
     *
     * @param intAddr IPv4 address represented as integer
     * @param strAddr The same IPv4 address represented as string (for logging purposes)
     * @param type The type of the interface the route has to be set for.
     * @param timesToTry How many times it should try (at most)
     *
     * @return true on success, false on failure
     *
     * @throws InterruptedException If the operation has been interrupted while waiting for a retry
     * @throws IllegalArgumentException If interface type is NULL
     */
    private boolean doSetRouteToHostButTryHarder(int intAddr, String strAddr, InterfaceType type, int timesToTry)
            throws InterruptedException, IllegalArgumentException
    {
        if (type == null) {
            throw new IllegalArgumentException("InterfaceType cannot be null");
        }

        boolean result;
        // The hex form is matched against the /proc/net/route destination column. That column is
        // zero-padded to 8 digits and uses the same little-endian byte order as inetAddressToInt
        // produces.
        String hexAddr = String.format("%08X", intAddr);

        // If a route already exists, no request is made, so repeated calls do not add duplicate
        // routes.
        if (hasRouteTo(hexAddr, strAddr)) {
            result = true;
        } else {
            // With timesToTry of zero or less, nothing is attempted and the method returns false.
            // The request's own return value is ignored, and success is judged only by whether the
            // route now appears.
            for (int i = 0; i < timesToTry; i++) {
                // The sleep happens only before retries, so a single attempt never waits. An
                // interrupt during the sleep propagates as InterruptedException.
                if (i > 0) {
                    Thread.sleep(REQUEST_ROUTE_RETRY_DELAY);
                }
                Logger.d(TAG, "Trying to set an interface-specific route; Type: " + type.toString() + "; Address:" + strAddr + "; Try: " + i);

                setRouteToHost(intAddr, type);

                if (hasRouteTo(hexAddr, strAddr)) {
                    return true;
                }
            }
            result = false;
        }

        return result;
    }

    /**
     * Tries to run the command with arguments as passed in pb.
     * Returns TRUE if the process was run successfully, and the one of its output lines starts with lineStartsWith.
     */
    private static boolean runProcAndCheckOutput(ProcessBuilder pb, String lineStartsWith) {
        boolean result = false;
        BufferedReader br = null;

        try {
            // Only the first matching line is needed. The process is not waited for or destroyed,
            // and closing the reader ends the read early.
            Process p = pb.start();

            InputStream is = p.getInputStream();
            InputStreamReader isr = new InputStreamReader(is, "UTF-8");
            br = new BufferedReader(isr);
            String line;

            while ((line = br.readLine()) != null) {
                if (line.startsWith(lineStartsWith)) {
                    result = true;
                    break;
                }
            }
        } catch (IOException ex) {
            StringBuilder sb = new StringBuilder();
            sb.append("IOException running command. Error: ").append(ex.getMessage()).append("; Command:");

            for (String cmd : pb.command()) {
                sb.append(" ").append(cmd);
            }

            Logger.e(TAG, sb.toString());
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    /**
     * Tests if we have a route to the specified host.
     *
     * @param hexAddr Host address as hexadecimal
     * @param strAddr The same host address as string (for logging purposes)
     *
     * @return true if we have a route to that host
     */
    private boolean hasRouteTo(String hexAddr, String strAddr) {
        if (Build.VERSION.SDK_INT < 21) {
            String procFile = FileUtils.readFile("/proc/net/route");

            // The first line of /proc/net/route is the column header, so the scan starts at index
            // 1.
            String lines[] = procFile.split("\n");

            for (int j = 1; j < lines.length; j++) {
                List<String> cols = FileUtils.splitColumns(lines[j]);
                if (cols.size() > 2 && cols.get(1).compareTo(hexAddr) == 0) {
                    Logger.d(TAG, "Found a route to " + strAddr + " (over iface " + cols.get(0) + "); Assuming we successfully added it!");
                    return true;
                }
            }

            return false;
        }

        // On API 21+ the routing tables are checked with the ip route utility
        String ipAddrPart = strAddr + " ";

        // Now try both routing tables that we use
        ProcessBuilder pb = new ProcessBuilder("ip", "route", "show", "table", "98");
        // Error output is merged into stdout so that the child process cannot block on a full
        // stderr pipe. Error text will not start with an address, so it will not cause a false
        // match.
        pb.redirectErrorStream(true);

        if (!runProcAndCheckOutput(pb, ipAddrPart)) {
            pb = new ProcessBuilder("ip", "route", "show", "table", "99");
            pb.redirectErrorStream(true);

            return runProcAndCheckOutput(pb, ipAddrPart);
        }

        return true;
    }

    /**
     * Sets a routes to an IPv4 address (given as InetAddress object) on given interface.
     *
     * @param addr InetAddress object representing the IP address (has to be IPv4 address)
     * @param type The type of the interface the route has to be set for.
     *
     * @return true on success, false on failure
     *
     * @throws IllegalArgumentException If the given IP address is not from IPv4 family, or type is NULL
     */
    public boolean setRouteToHost(InetAddress addr, InterfaceType type) throws IllegalArgumentException {
        return setRouteToHost(inetAddressToInt(addr), type);
    }

    /**
     * Sets a route to an IPv4 address (given as integer) on given interface.
     *
     * @param intAddr IPv4 address represented as integer
     * @param type The type of the interface the route has to be set for.
     *
     * @return true on success, false on failure
     *
     * @throws IllegalArgumentException If the InterfaceType is NULL
     */
    private boolean setRouteToHost(int intAddr, InterfaceType type) throws IllegalArgumentException {
        if (type == null) {
            throw new IllegalArgumentException("InterfaceType cannot be null");
        }

        switch (type) {
            case WiFi:
                try {
                    // Try to set the route using WiFi interface
                    return requestRouteToHost(ConnectivityManager.TYPE_WIFI, intAddr)
                            ||
                            // If that failed, use WiMax
                            requestRouteToHost(ConnectivityManager.TYPE_WIMAX, intAddr);
                } catch (NullPointerException e) {
                    // Treated as having no WiFi on this device
                }
                break;
            case Mobile:
                try {
                    int connType; // the connection type we should use (TYPE_MOBILE or TYPE_MOBILE_HIPRI)

                    // Hi-pri is checked on every request, so routes follow whichever mobile type
                    // is active at that moment.
                    if (hiPriMaintainer != null && hiPriMaintainer.isActive()) {
                        // Hi-pri is active, so use the hi-pri interface
                        connType = ConnectivityManager.TYPE_MOBILE_HIPRI;
                    } else {
                        // Otherwise use the normal mobile interface
                        connType = ConnectivityManager.TYPE_MOBILE;
                    }

                    return requestRouteToHost(connType, intAddr);
                } catch (NullPointerException e) {
                    // Treated as having no mobile network on this device
                }
                break;
            default:
                // Any InterfaceType other than WiFi or Mobile is rejected rather than silently
                // ignored.
                throw new IllegalArgumentException("Unsupported InterfaceType: " + type.toString());
        }

        // There's no network of that type
        return false;
    }

    /**
     * Adds a host route, by using requestRouteToHost() or requestRouteToHostAddress() based on target OS version
     *
     * @param networkType The network type of the interface we want use:
     *      - use {@link ConnectivityManager#TYPE_MOBILE} to add a 3G route
     *      - use {@link ConnectivityManager#TYPE_MOBILE_HIPRI} to add a 3G Hi-Pri route
     *      - use {@link ConnectivityManager#TYPE_WIFI} to add a WiFi route
     *      - use {@link ConnectivityManager#TYPE_WIMAX} to add a WiMax route
     * @param hostAddress The IP address of the host in integer representation
     *
     * @return true on success, false on failure
     */
    private boolean requestRouteToHost(int networkType, int hostAddress) {
        // From API 23, the public requestRouteToHost is not used. The hidden service method is
        // reached through reflection and takes the address as bytes.
        if (Build.VERSION.SDK_INT >= 23) {
            try {
                Field mService = ConnectivityManager.class.getDeclaredField("mService");
                mService.setAccessible(true);

                // If the field or method is missing, the error is printed and the method returns
                // false. A null service or a null Boolean result would instead throw a
                // NullPointerException, which setRouteToHost catches.
                Object connMgrService = mService.get(osConMgr);
                Class<?> connMgrServiceClass = connMgrService.getClass();
                Method mReqRoute = connMgrServiceClass.getDeclaredMethod("requestRouteToHostAddress",
                        int.class, byte[].class);

                InetAddress addr = intToInetAddress(hostAddress);
                return (Boolean)mReqRoute.invoke(connMgrService, networkType, addr.getAddress());
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }

            return false;
        }

        // Below API 23.
        return osConMgr.requestRouteToHost(networkType, hostAddress);
    }

    /**
     * Converts an IPv4 address from integer to InetAddress object,
     * based on integer representation conventions used in Android (little-endian).
     *
     * @param hostAddress The IP address of the host in integer representation
     *
     * @return The InetAddress object that represents the IP address
     */
    private static InetAddress intToInetAddress(int hostAddress) {
        // This unpacks the little-endian integer: the low byte becomes the first octet. For
        // example, 0x0100000A becomes 10.0.0.1.
        byte[] addressBytes = { (byte)(0xff & hostAddress),
                (byte)(0xff & (hostAddress >> 8)),
                (byte)(0xff & (hostAddress >> 16)),
                (byte)(0xff & (hostAddress >> 24)) };

        try {
            return InetAddress.getByAddress(addressBytes);
        } catch (UnknownHostException e) {
            // getByAddress rejects only arrays of illegal length, and this array always has 4
            // bytes, so this line cannot be reached.
            throw new AssertionError();
        }
    }

    /** Returns the internal hi-pri network interface maintainer object. */
    public HiPriMaintainer getHiPriMaintainer() {
        return hiPriMaintainer;
    }

    /**
     * Binds a socket to the given interface type.
     *
     * @param socket Any socket to bind to the given interface
     * @param interfaceType Interface type to which the socket is to be bound
     *
     * @return Whether the request was successful
     */
    @TargetApi(21)
    public boolean bindSocket(Socket socket, InterfaceType interfaceType) {
        if (socket == null) {
            Logger.d(TAG, "Cannot bind null socket to " + interfaceType);
            return false;
        } else if (Build.VERSION.SDK_INT < 21) {
            Logger.d(TAG, "Cannot bind socket on Android API " + Build.VERSION.SDK_INT);
            return false;
        }

        Network[] networks = osConMgr.getAllNetworks();

        if (networks == null) {
            Logger.d(TAG, "Cannot bind socket; getAllNetworks() returned null");
            return false;
        }

        for (Network network : networks) {
            NetworkInfo info = NetworkInfoHelper.getNetworkInfo(this.osConMgr, network);

            if (info == null) {
                continue;
            }

            // Only TYPE_WIFI and TYPE_MOBILE match, so hi-pri and WiMax networks are never chosen
            // here. The first matching network wins.
            if ((interfaceType == InterfaceType.WiFi && info.getType() == ConnectivityManager.TYPE_WIFI) ||
                    (interfaceType == InterfaceType.Mobile && info.getType() == ConnectivityManager.TYPE_MOBILE)) {
                try {
                    network.bindSocket(socket);
                    return true;
                } catch (IOException e) {
                    Logger.d(TAG, "Network.bindSocket failed for " + interfaceType + ":");
                    e.printStackTrace();
                    return false;
                }
            }
        }

        Logger.d(TAG, "Cannot bind socket to " + interfaceType + "; no matching network found");

        return false;
    }

    /**
     * Binds a socket FD to the given interface type.
     * Use it when you have a socket FD instead of a Socket object.
     *
     * @param socketFd Any socket FD to bind to the given interface
     * @param interfaceType Interface type to which the socket is to be bound
     *
     * @return Whether the request was successful
     */
    @TargetApi(21)
    public boolean bindSocketFd(int socketFd, InterfaceType interfaceType) {
        if (socketFd < 0) {
            Logger.d(TAG, "Cannot bind negative socket FD to " + interfaceType);
            return false;
        } else if (Build.VERSION.SDK_INT < 21) {
            Logger.d(TAG, "Cannot bind socket FD on Android API " + Build.VERSION.SDK_INT);
            return false;
        }

        Network[] networks = osConMgr.getAllNetworks();

        if (networks == null) {
            Logger.d(TAG, "Cannot bind socket FD; getAllNetworks() returned null");
            return false;
        }

        for (Network network : networks) {
            NetworkInfo info = NetworkInfoHelper.getNetworkInfo(this.osConMgr, network);

            if (info == null) {
                continue;
            }

            if ((interfaceType == InterfaceType.WiFi && info.getType() == ConnectivityManager.TYPE_WIFI) ||
                    (interfaceType == InterfaceType.Mobile && info.getType() == ConnectivityManager.TYPE_MOBILE)) {
                try {
                    // Read the network's netId through reflection and bind the raw FD to it.
                    Field nId = network.getClass().getDeclaredField("netId");
                    nId.setAccessible(true);
                    int netId = (Integer)nId.get(network);

                    // A return value of zero means success, and any other value is an errno from
                    // the native call.
                    int errno = SocketUtils.setNetworkForSocket(netId, socketFd);

                    if (errno == 0) {
                        return true;
                    }

                    Logger.d(TAG, "setNetworkForSocket failed for " + interfaceType + "; errno=" + errno);

                    return false;
                } catch (Exception e) {
                    Logger.d(TAG, "Bind socket FD failed for " + interfaceType + ":");
                    e.printStackTrace();
                    return false;
                }
            }
        }

        Logger.d(TAG, "Cannot bind socket FD to " + interfaceType + "; no matching network found");

        return false;
    }

    /**
     * Binds a socket to the given interface type.
     * If binding is not possible, it tries to set an interface-specific route to that interface for that socket.
     *
     * @param socket Any socket to bind to the given interface
     * @param interfaceType Interface type to which the socket is to be bound
     * @param remoteHost Target host to access
     *
     * @return Whether the request was successful
     */
    public boolean bindSocketOrSetRoute(Socket socket, InterfaceType interfaceType, InetAddress remoteHost) {
        // On API 21 and above, only binding is attempted, and remoteHost is ignored. Below 21,
        // routing is the only option, and it needs a host.
        if (Build.VERSION.SDK_INT >= 21) {
            return bindSocket(socket, interfaceType);
        }

        if (remoteHost != null) {
            try {
                // Only one attempt is made, so this call never sleeps. A non-IPv4 host or a null
                // type throws IllegalArgumentException out of this method.
                return setRouteToHostButTryHarder(remoteHost, interfaceType, 1);
            } catch (InterruptedException e) {
                // ignore
            }
        }

        return false;
    }
}
