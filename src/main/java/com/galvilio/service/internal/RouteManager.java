package com.galvilio.service.internal;

import android.net.ConnectivityManager;
import android.os.Build;

import com.galvilio.service.NetworkManager;
import com.galvilio.service.types.InterfaceType;
import com.galvilio.utilities.FileUtils;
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
import java.net.UnknownHostException;
import java.text.ParseException;
import java.util.List;
import java.util.Locale;

/**
 * The RouteManager class
 *
 * This class allows the caller to manipulate the routing table of the device
 */
@Deprecated
public class RouteManager {
    private static final long REQUEST_ROUTE_RETRY_DELAY = 500;
    private static final String TAG = RouteManager.class.getName();

    private final NetworkManager netManager;

    /**
     * RouteManager constructor
     * @param netManager The NetworkManager used to determine the connectivity manager to access for network state
     */
    public RouteManager(NetworkManager netManager) {
        this.netManager = netManager;
    }

    /**
     * Sets the route to IP address ip.
     *
     * @param ip            The IPv4 address to route through the requested interface type. The
     *                      address should be specified as an integer in little-endian format
     *                      (i.e. least significant byte first), as would be obtained from
     *                      ((Inet4Address) address).getAddress()[0] | (((Inet4Address) address).getAddress()[1] << 8) |
     *                      (((Inet4Address) address).getAddress()[2] << 16) | (((Inet4Address) addr).getAddress()[3] << 24).
     *                      You must convert a String in the dotted-decimal format (i.e. "a.b.c.d")
     *                      to an integer before passing it to this method.
     * @param interfaceType The interface type to route the IP address of ip through.
     * @return Whether the route was successfully enacted.
     * @throws IllegalArgumentException If the InterfaceType specified is not WiFi or Mobile
     */
    public boolean setRouteToHost(int ip, InterfaceType interfaceType) throws IllegalArgumentException {
        if (interfaceType == null) {
            throw new IllegalArgumentException("InterfaceType cannot be null");
        }

        switch (interfaceType) {
            case WiFi:
                try {
                    // WiMAX is tried only when the WiFi request returns false, since ||
                    // short-circuits.
                    return requestRouteToHost(ConnectivityManager.TYPE_WIFI, ip) ||
                        requestRouteToHost(ConnectivityManager.TYPE_WIMAX, ip);
                } catch (java.lang.NullPointerException e) {
                    return false;
                }

            case Mobile:
                try {
                    // The high-priority mobile type is used only while the maintainer reports
                    // active; otherwise the plain mobile type is requested.
                    if (netManager != null && netManager.getHiPriMaintainer() != null
                        && netManager.getHiPriMaintainer().isActive())
                    {
                        return requestRouteToHost(ConnectivityManager.TYPE_MOBILE_HIPRI, ip);
                    }
                    else {
                        return requestRouteToHost(ConnectivityManager.TYPE_MOBILE, ip);
                    }
                }
                catch (NullPointerException e) {
                    return false;
                }
            default:
                throw new IllegalArgumentException("Unsupported InterfaceType: " + interfaceType.toString());
        }
    }


    /**
     * Sets the route to IP address ip by first checking the routing table to see if we already have a
     * route that we expect would satisfy the request. If one doesn't exist, it sleeps for 500 ms, sets the
     * route to ip, and then repeats this check until a route to ip matching the specified interfaceType exists.
     *
     * @param ip            The IPv4 address to route through the requested interface type. The address should be specified
     *                      as an integer in little-endian format (i.e. least significant byte first),
     *                      as would be obtained from ((Inet4Address) InetAddress.getByName("192.168.1.15")).getAddress()[0] | (((Inet4Address) InetAddress.getByName("192.168.1.15")).getAddress()[1] << 8) |
     *                      (((Inet4Address) InetAddress.getByName("192.168.1.15")).getAddress()[2] << 16) | (((Inet4Address) InetAddress.getByName("192.168.1.15")).getAddress()[3] << 24).
     *                      You must convert a String in the dotted-decimal format (i.e. 192.168.1.15)
     *                      to an integer before passing it to this method.
     * @param destination   The IPv4 address of the destination server in dotted-decimal format (i.e. 127.0.0.1)
     *                      Just used for debugging here.
     * @param interfaceType The interface type to route the IP address of ip through.
     * @param tryLimit      The number of times to check for the existence of the route and to try creating it if it
     *                      does not exist.
     * @return Whether the route was successfully enacted.
     * @throws InterruptedException If the thread is interrupted during the loop (the ConnectivityManager method does not throw any InterruptedException)
     * @throws IllegalArgumentException If the InterfaceType specified is not WiFi or Mobile
     */
    public boolean setRouteToHostButTryHarder(int ip, String destination, InterfaceType interfaceType, int tryLimit) throws InterruptedException, IllegalArgumentException {
        if (interfaceType == null) {
            throw new IllegalArgumentException("InterfaceType cannot be null");
        }

        // Checking if the route exists already
        String ipHexString = String.format(Locale.US, "%08X", ip);

        // The initial check happens before any request so an existing route costs no system call;
        // the hex form is computed once and reused by every check.
        if (hasRouteTo(ipHexString, destination)) {
            return true;
        }

        // A tryLimit of zero or less skips the loop entirely, so the result is only the initial
        // check.
        for (int counter = 0; counter < tryLimit; counter++) {
            // No delay before the first attempt; later attempts wait REQUEST_ROUTE_RETRY_DELAY ms,
            // so tryLimit 4 spends at least 1500 ms sleeping when every check fails.
            if (counter > 0) {
                Thread.sleep(REQUEST_ROUTE_RETRY_DELAY);
            }

            Logger.d(TAG, "Trying to set an interface-specific route; Type: " + interfaceType.toString() + "; Address:" + destination + "; Try: " + counter);
            // The return value is ignored because success is judged only by what the routing table
            // shows afterwards.
            setRouteToHost(ip, interfaceType);

            if (hasRouteTo(ipHexString, destination)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Checks if routing table has a route to destination
     *
     * @param  ipHexString The hex representation of the IP address
     * @param  destination The IP address of the destination server in String format
     * @return True if we found a route to destination, false otherwise
     */
    private boolean hasRouteTo(String ipHexString, String destination) {
        // On API 21 and above the lookup runs the ip tool against tables 98 and 99; older releases
        // parse /proc/net/route instead.
        if (Build.VERSION.SDK_INT >= 21) {
            String search = destination + " ";

            ProcessBuilder builder = new ProcessBuilder("ip", "route", "show", "table", "98");
            builder.redirectErrorStream(true);

            if (runProcAndCheckOutput(builder, search)) {
                return true;
            }

            builder = new ProcessBuilder("ip", "route", "show", "table", "99");
            builder.redirectErrorStream(true);

            if (runProcAndCheckOutput(builder, search)) {
                return true;
            }
        }
        else {
            String routingTable = FileUtils.readFile("/proc/net/route");
            String[] lines = routingTable.split("\n");

            // Index 1 skips the header row of /proc/net/route.
            for (int i = 1; i < lines.length; i++) {
                List<String> cols = FileUtils.splitColumns(lines[i]);

                // IP Address is little-endian in routing table
                if (cols.size() > 2 && cols.get(1).compareTo(ipHexString) == 0) {
                    Logger.d(TAG, "Found a route to " + destination +
                            " (over iface " + cols.get(0) + "); " +
                            "Assuming we successfully added it!");

                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Calls the ConnectivityManager requestRouteToHost() method, using reflection on newer SDKs.
     *
     * @param type Type of connection
     * @param ip   IP address to route
     *
     * @return True if route indicated is being established.  It may not have completed.  Or false if the route already exists
     */
    private boolean requestRouteToHost(int type, int ip) {
        if (netManager != null && netManager.getConnectivityManager() != null) {
            // Below API 23 the public method is called directly; from 23 on the service field is
            // reached by reflection.
            if (Build.VERSION.SDK_INT < 23) {
                return netManager.getConnectivityManager().requestRouteToHost(type, ip);
            }
            /**
             * From API 23 on, the hidden service method is called via reflection instead.
             */
            else {
                try {
                    Field fServiceField = ConnectivityManager.class.getDeclaredField("mService");
                    fServiceField.setAccessible(true);
                    Object fServiceObject = fServiceField.get(netManager.getConnectivityManager());
                    Method fRequestRouteMethod = fServiceObject.getClass().getDeclaredMethod("requestRouteToHostAddress", int.class, byte[].class);

                    InetAddress addr = intToInetAddress(ip);
                    // The service method takes the address as bytes, so the little-endian int is
                    // unpacked back into network order first.
                    return (boolean)fRequestRouteMethod.invoke(fServiceObject, type, addr.getAddress());
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }

        // Reached when no connectivity manager is available or reflection fails; callers see this
        // the same as a refused route.
        return false;
    }

    /**
     * Helper method to convert a dotted-decimal IP to an integer
     *
     * @param ip The IPv4 address in standard dotted-decimal (String) format
     * @return The IPv4 address as an int (first component in the most significant byte)
     * @throws ParseException if the string could not be parsed
     */
    public static int ipAddressToInt(String ip) throws ParseException {
        String[] parts = ip.split("\\.");

        if (parts.length != 4) {
            throw new ParseException("IPv4 string does not have 4 components", 0);
        }

        try {
            return (Integer.parseInt(parts[0]) & 0xFF) << 24 |
                   (Integer.parseInt(parts[1]) & 0xFF) << 16 |
                   (Integer.parseInt(parts[2]) & 0xFF) <<  8 |
                   (Integer.parseInt(parts[3]) & 0xFF);
        } catch (NumberFormatException e) {
            throw new ParseException("IPv4 string has invalid numeric values", 0);
        }
    }

    /**
     * Helper method to convert an InetAddress to an integer
     *
     * @param addr The InetAddress (IPv4) to convert to an integer
     * @return The IPv4 address as an int (little-endian)
     * @throws IllegalArgumentException If the address is not IPv4
     */
    public static int inetAddressToInt(InetAddress addr) throws IllegalArgumentException {
        if (!(addr instanceof Inet4Address)) {
            throw new IllegalArgumentException("InetAddress '" + addr + "' must be instance of Inet4Address");
        }

        byte[] addrB = addr.getAddress();

        return (addrB[3] & 0xFF) << 24 |
               (addrB[2] & 0xFF) << 16 |
               (addrB[1] & 0xFF) <<  8 |
               (addrB[0] & 0xFF);
    }

    /**
     * Helper method to convert an integer IP address to an InetAddress
     *
     * @param ip The IPv4 address as an int (little-endian)
     * @return The IPv4 address as an InetAddress
     */
    private static InetAddress intToInetAddress(int ip) {
       // Reverses inetAddressToInt: the lowest byte of ip becomes the first address byte.
       byte[] ipB = new byte[] {
           (byte)(ip & 0xFF),
           (byte)((ip >> 8) & 0xFF),
           (byte)((ip >> 16) & 0xFF),
           (byte)((ip >> 24) & 0xFF)
       };

       try {
           return InetAddress.getByAddress(ipB);
       } catch (UnknownHostException e) {
           // getByAddress throws only for a wrong-length array, and this array always has four
           // bytes.
           throw new AssertionError();
       }
    }

    /**
     * Run ProcessBuilder and check output for string
     * @param builder ProcessBuilder
     * @param search String to look for in output
     * @return True if the string is found or false
     */
    private static boolean runProcAndCheckOutput(ProcessBuilder builder, String search) {
        BufferedReader reader = null;
        try {
            Process proc = builder.start();
            InputStream output = proc.getInputStream();
            InputStreamReader input = new InputStreamReader(output, "UTF-8");
            reader = new BufferedReader(input);
            String s;

            while ((s = reader.readLine()) != null) {
                // Only a line that starts with the search text counts, so the destination must be
                // the first column of the output.
                if (s.startsWith(search)) {
                    return true;
                }
            }
        }
        catch (IOException x) {
            StringBuilder logBuilder = new StringBuilder();
            logBuilder.append("IOException running command. Error: " + x.getMessage() + "; Command:");
            for(String cmd : builder.command()) {
               logBuilder.append(" ").append(cmd);
            }
            Logger.e(TAG, logBuilder.toString());
        }
        finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return false;
    }
}
