package com.galvilio.network;

import android.annotation.TargetApi;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.util.SparseArray;

import com.galvilio.service.types.InterfaceType;
import com.galvilio.service.types.NetworkData;
import com.galvilio.socket.SocketUtils;
import com.galvilio.utilities.logger.Logger;

import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;

/**
 *  General class that provides information about the connectivity state of the device.
 *
 *  It mostly acts as a wrapper to various getters provided by the Android network subsystem,
 *  and extends them in some cases to provide additional functionality.
 */
public class ConnectivityHelper {
    /**
     * This is the tag for logging purposes.
     */
    @NonNull
    private static final String TAG = ConnectivityHelper.class.getName();

    /**
     * This object provides access to the device connectivity (ConnectivityService) system service.
     */
    protected final ConnectivityManager osConMgr;

    /**
     * Constructs the ConnectivityHelper
     *
     * @param osConMgr The ConnectivityManager that ConnectivityHelper can use to access other
     *                 services.
     */
    public ConnectivityHelper(final ConnectivityManager osConMgr) {
        this.osConMgr = osConMgr;
    }

    /**
     * @return The ConnectivityManager returned from the ConnectivityManager that ConnectivityHelper
     * uses.
     */
    public ConnectivityManager getConnectivityManager() {
        return osConMgr;
    }

    /**
     * Returns an array of available networks.
     *
     * @return An array of all available networks. Note that this array may change
     * at any time, and this method will not notify the caller.
     */
    @TargetApi(21)
    @NonNull
    public Network[] getAllNetworks() {
        Network[] ret = null;

        // Network objects exist only from API 21; below that, or without a manager, an empty array
        // is returned instead of null.
        if ((osConMgr != null) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)) {
            ret = osConMgr.getAllNetworks();
        }

        if (ret == null) {
            ret = new Network[0];
        }

        return ret;
    }

    /**
     * @return A NetworkInfo information for the default Internet-capable network. null if information
     * can not be obtained.
     */
    @Nullable
    public NetworkInfo getActiveNetworkInfo() {
        // Only a NullPointerException is caught, which covers a null osConMgr; other exceptions
        // propagate.
        try {
            return osConMgr.getActiveNetworkInfo();
        }
        catch (NullPointerException npe) {
            Logger.e(TAG, "Error getting network info for active network");
            npe.printStackTrace();
        }

        return null;
    }

    /**
     * Returns an object that stores and describes a network
     *
     * @param netId The Network that will be described
     *
     * @return NetworkInfo for the network referenced by netId; null if call failed (eg. very old
     * Android version), or netId value was invalid.
     */
    @TargetApi(21)
    @Nullable
     public NetworkInfo getNetworkInfo(@Nullable Network netId) {
        // API 21 is required for Network-based lookups; null inputs short-circuit rather than
        // throw.
        if ((osConMgr == null) || (netId == null) || (Build.VERSION.SDK_INT < 21)) {
            return null;
        }

        try {
            return osConMgr.getNetworkInfo(netId);
        }
        catch (NullPointerException npe) {
            Logger.e(TAG, "Error getting network info for network " + netId.toString());
            npe.printStackTrace();
        }

        return null;
    }

    /**
     * Returns an object that stores and describes a network
     *
     * @param networkType One of: ConnectivityManager.TYPE_*
     *
     * @return NetworkInfo for the requested network type; null if call failed (eg. very old Android
     * version), or the network type was invalid.
     */
    @Nullable
    public NetworkInfo getNetworkInfo(int networkType) {
        if (osConMgr == null) {
            return null;
        }

        try {
            return osConMgr.getNetworkInfo(networkType);
        }
        catch (NullPointerException npe) {
            Logger.e(TAG, "Error getting network info for network type " + networkType);
            npe.printStackTrace();
        }

        return null;
    }

    /**
     * Returns capabilities information for the network described by netId.
     *
     * @param netId The network that will be checked
     *
     * @return The NetworkCapabilities for the network referenced by netId; null if call failed (eg.
     * very old Android version), or netId value was invalid.
     */
    @TargetApi(21)
    @Nullable
    public NetworkCapabilities getNetworkCapabilities(@Nullable Network netId) {
        if ((osConMgr == null) || (netId == null) || (Build.VERSION.SDK_INT < 21)) {
            return null;
        }

        try {
            return osConMgr.getNetworkCapabilities(netId);
        } catch (NullPointerException npe) {
            Logger.e(TAG, "Error getting network capabilities for network " + netId.toString());
            npe.printStackTrace();
        }

        return null;
    }

    /**
     * Returns link properties information for the network described by netId.
     *
     * @param netId The network that will be checked
     *
     * @return Link properties for the network referenced by netId;
     * null if call failed (eg. very old Android version), or netId value was invalid.
     */
    @TargetApi(21)
    @Nullable
    public LinkProperties getLinkProperties(@Nullable Network netId) {
        if ((osConMgr == null) || (netId == null) || (Build.VERSION.SDK_INT < 21)) {
            return null;
        }

        try {
            return osConMgr.getLinkProperties(netId);
        } catch (NullPointerException npe) {
            Logger.e(TAG, "Error getting link properties for network " + netId.toString());
            npe.printStackTrace();
        }

        return null;
    }

    /**
     * Returns the Network of an interface based on requested network type.
     *
     * @param networkType One of: ConnectivityManager.TYPE_*
     *
     * @return The Network object that matches the requested type and meets other requirements.
     * It can be used to create a socket that would be bound to a proper interface.
     * Can return null if no network that meets the requirements can be found.
     */
    @TargetApi(21)
    public Network getConnectedNetwork(int networkType) {
        // Unlike the other getters, this method does not null-check osConMgr, so a null manager
        // throws here.
        if (Build.VERSION.SDK_INT < 21) {
            Logger.d(TAG, "Too low Android API to use getConnectedNetwork(): "+ Build.VERSION.SDK_INT);
            return null;
        }

        final Network allNetworks[] = osConMgr.getAllNetworks();
        if (allNetworks == null) {
            Logger.d(TAG, "Could not get a list of networks");
            return null;
        }

        for (Network curNetwork : allNetworks) {
            NetworkInfo networkInfo = getNetworkInfo(curNetwork);

            // The first connected network of the requested type that has the INTERNET capability
            // wins; networks with unknown capabilities are skipped, not accepted.
            if ((networkInfo != null) && networkInfo.isConnected() && (networkType == networkInfo.getType())){
                // Found a connected network with matching interface type

                NetworkCapabilities networkCapabilities = getNetworkCapabilities(curNetwork);
                if (networkCapabilities == null) {
                    Logger.e(TAG, "Error checking capabilities of a network: " + networkInfo.toString());
                }
                else if (networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                    // Always check for Internet first
                    Logger.d(TAG, "Found connected network with Internet capabilities requested type: " + networkInfo.toString());
                    return curNetwork;
                }
                else {
                    Logger.d(TAG, "Ignoring network w/o Internet capability: " + networkInfo.toString() +
                            "; Capabilities: " + networkCapabilities.toString());
                }
            }
        }

        // Could not match anything after checking all networks
        Logger.d(TAG, "Could not find a connected network with Internet capabilities matching type "+ networkType);

        return null;
    }

    /**
     * This enum defines some possible options when creating a NetworkData object.
     * It can also be used to create a single filter.
     */
    @VisibleForTesting
    enum NetworkDataOpt {
        /**
         * This option indicates that a NetworkData object can be created for any network,
         * as long as it exists, regardless of its state (e.g. if the interface is connected
         * or not).
         *
         * When used to create a filter, it will not be used as a filter, i.e.
         * <code>(filter == CreateAnyState)  returns true</code>
         */
        CreateAnyState,

        /**
         * This option indicates that a NetworkData object can only be created when the network is
         * in a connected state.
         *
         * In terms of the NetworkInfo object described in the NetworkData instance,
         * the following must be true to create a NetworkData object:
         *
         * <code>(netInfo != null) && (netInfo.isConnected() == true)</code>
         */
        CreateConnectedOnly
    }

    /**
     * Creates a NetworkData object with the given parameters.
     * Returns null if the object can not be created
     *
     * @param netId     A Network for which the object should be created.
     *                  For old Android versions (<21) it can always be null (as these devices
     *                  do not have Network objects)
     *
     * @param optFilter This optional filter will be used to validate the network id
     *                  before creating the object
     *
     * @return The object, or null if it could not be created
     */
    @TargetApi(21)
    @VisibleForTesting
    NetworkData createNetworkData(@Nullable Network netId, @NonNull NetworkDataOpt optFilter) {
        // An older device or a null Network always yields null, even with CreateAnyState.
        if ((netId == null) || (Build.VERSION.SDK_INT < 21)) {
            // The code below requires an Network object and Android 21+
            // If this is an older device - we can not create a NetworkData object
            return null;
        }

        final NetworkInfo networkInfo = getNetworkInfo(netId);

        if (networkInfo == null) {
            // No information about the network
            Logger.d(TAG, "getNetworkInfo returned null, can't create network data");
            return null;
        }

        // Capabilities may be null; that only matters for CreateConnectedOnly, which then rejects
        // the network.
        final NetworkCapabilities networkCapabilities = getNetworkCapabilities(netId);

        final List<InetAddress> addrList = new ArrayList<>();

        try {
            LinkProperties linkProps = osConMgr.getLinkProperties(netId);

            if ((linkProps != null) && (linkProps.getInterfaceName() != null)) {
                NetworkInterface networkInterface = NetworkInterface.getByName(linkProps.getInterfaceName());

                if (networkInterface != null) {

                    List<InterfaceAddress> ifaceAddresses = networkInterface.getInterfaceAddresses();

                    if (ifaceAddresses != null) {
                        // Copy all non-link local IPs to our own list:
                        for (InterfaceAddress addr : ifaceAddresses) {
                            // Link-local addresses are dropped, so the list holds only routable
                            // addresses of the interface.
                            if (! addr.getAddress().isLinkLocalAddress()) {
                                addrList.add(addr.getAddress());
                            }
                        }
                    }
                }
            }
        }
        catch(SocketException e){
            // Nothing to do here
            Logger.d(TAG, "Caught SocketException while creating list of interface addresses");
        }

        // Addresses are collected before this filter even when the network is then rejected.
        if ((optFilter == NetworkDataOpt.CreateAnyState) ||
                ((optFilter == NetworkDataOpt.CreateConnectedOnly) &&
                 (networkInfo.isConnected()) && (networkCapabilities != null) &&
                 (networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET))))
        {
            // We only create the object if:
            // • It is ok to use any state
            // • The interface is connected, and it has Internet capabilities.
            NetworkData data = new NetworkData(networkInfo, netId);

            data.interfaceAddresses.addAll(addrList);

            return data;
        }

        // The object can not be created
        return null;
    }

    /**
     * Creates a NetworkData object with the given parameters.
     * Returns null if the object can not be created
     *
     * @param netInfo   NetworkInfo to describe the object
     *
     * @param optFilter This optional filter will be used to validate the network info
     *                  before creating the object
     *
     * @return The object, or null if it could not be created
     */
    private NetworkData createNetworkData(NetworkInfo netInfo, @NonNull NetworkDataOpt optFilter) {
        if (netInfo == null) {
            return null;
        }

        // The pre-21 path has no Network object, so the INTERNET capability cannot be checked
        // here; connected state alone is enough.
        if ((optFilter == NetworkDataOpt.CreateAnyState) ||
                ((optFilter == NetworkDataOpt.CreateConnectedOnly) && (netInfo.isConnected())))
        {
            // We only create the object if:
            // • It is ok to use any state
            // • The interface is connected.
            return new NetworkData(netInfo, null);
        }

        // The object can not be created
        return null;
    }

    /**
     * Returns a list of all connected networks (interfaces)
     *
     * @return A list of NetworkData objects that describe all connected interfaces.
     * Note that this list may be empty, depending on the state the device is in.
     */
    @NonNull
    public SparseArray<NetworkData> getConnectedNetworks() {
        final SparseArray<NetworkData> netList = new SparseArray<>();

        if (osConMgr == null) {
            return netList;
        }

        if (Build.VERSION.SDK_INT >= 21) {
            final Network allNetworks[] = osConMgr.getAllNetworks();
            if (allNetworks == null) {
                return netList;
            }

            for (Network curNetwork : allNetworks) {
                NetworkData data = createNetworkData(curNetwork, NetworkDataOpt.CreateConnectedOnly);

                if (data != null) {
                    // Keyed by network type, so when two networks share a type, the later one in
                    // the array overwrites the earlier.
                    netList.put(data.androidNetworkInfo.getType(), data);
                }
            }
        }
        else {
            final NetworkInfo allNetworks[] = osConMgr.getAllNetworkInfo();
            if (allNetworks == null) {
                return netList;
            }

            for (NetworkInfo curInfo : allNetworks) {
                NetworkData data = createNetworkData(curInfo, NetworkDataOpt.CreateConnectedOnly);

                if (data != null) {
                    netList.put(data.androidNetworkInfo.getType(), data);
                }
            }
        }

        return netList;
    }

    /**
     * Returns a NetworkData object for the default active network
     *
     * @return A NetworkData object that describes the default active network
     */
    @Nullable
    public NetworkData getDefaultNetwork() {
        if (osConMgr == null) {
            return null;
        }

        // getActiveNetwork exists only from API 23; older devices build from NetworkInfo with a
        // null Network and no addresses.
        if (Build.VERSION.SDK_INT >= 23) {
            // On Marshmallow and newer we can use Active Network object to get a NetworkData:
            return createNetworkData(osConMgr.getActiveNetwork(), NetworkDataOpt.CreateAnyState);
        }

        // On older Android we'll get NetworkInfo and use it:
        return createNetworkData(osConMgr.getActiveNetworkInfo(), NetworkDataOpt.CreateAnyState);
    }

    /**
     * Checks if an interface with a given type is currently connected
     *
     * @param networkType One of: ConnectivityManager.TYPE_*
     *
     * @return True if a previously retrieved list of connected networks contains a network
     * with a matching type
     */
    public boolean isConnected(int networkType) {
        // Rebuilds the whole connected-network list on each call; it is not cached.
        return getConnectedNetworks().get(networkType) != null;
    }

    /**
     * Checks if any of the interfaces with the given set of types are currently connected
     *
     * @param networkType An array with possible interface types to look for
     *
     * @return true if any of the listed interfaces are currently connected
     */
    public boolean isAnyConnected(int[] networkType) {
        SparseArray<NetworkData> nets = getConnectedNetworks();

        // Returns on the first matching type; an empty array yields false.
        for (int curItem : networkType){
            NetworkData net = nets.get(curItem);
            if (net != null){
                return true;
            }
        }

        return false;
    }

    /**
     * Checks if NetworkCapabilities for the network confirm that the network is usable.
     * In other words - the <code>NET_CAPABILITY_CAPTIVE_PORTAL</code> capability is not present.
     *
     * @param netId Network ID to check
     *
     * @return True if capabilities are known and the network is not flagged as a captive portal
     */
    @TargetApi(23)
    public boolean isUsable(@Nullable Network netId) {
        if (netId == null) {
            return false;
        }

        // Does not check osConMgr or the API level; callers must ensure API 23+, since the
        // captive-portal constant is defined from then.
        NetworkCapabilities caps = osConMgr.getNetworkCapabilities(netId);

        return ((caps != null) &&
                (!caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_CAPTIVE_PORTAL)));
    }

    /**
     * Binds a socket to the connected network of a given interface type
     *
     * @param socket The socket that should be bound
     * @param ifaceType The interface type of the network
     *              the socket should be attached to
     * @return True if the socket was bound successfully
     */
    @TargetApi(21)
    public boolean bindSocket(Socket socket, InterfaceType ifaceType) {
        if (Build.VERSION.SDK_INT < 21) {
            Logger.d(TAG, "Cannot bind socket on Android API " + Build.VERSION.SDK_INT);
            return false;
        }

        if (socket == null) {
            Logger.d(TAG, "Cannot bind null socket to "+ ifaceType);
            return false;
        }

        if (ifaceType == null) {
            Logger.d(TAG, "Cannot bind a socket to null interface type");
            return false;
        }

        // Binding requires a connected network of this type with the INTERNET capability.
        Network netId = getConnectedNetwork(ifaceType.toAndroidNetworkType());

        if (netId == null) {
            Logger.d(TAG, "Cannot bind socket to " + ifaceType + "; no matching connected network found");
            return false;
        }

        try {
            netId.bindSocket(socket);
        }
        catch (IOException e) {
            Logger.d(TAG, "Network.bindSocket failed for " + ifaceType + ":");
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Binds a socket FD to the connected network of a given interface type
     *
     * @param socketFd The socket file descriptor that should be bound
     *
     * @param ifaceType The interface type
     *                  the socket should be attached to.
     *
     * @return True on success; false on any error.
     */
    @TargetApi(21)
    public boolean bindSocketFd(int socketFd, @Nullable final InterfaceType ifaceType) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Logger.d(TAG, "Cannot bind socket FD on Android API " + Build.VERSION.SDK_INT);
            return false;
        }

        if (socketFd < 0) {
            Logger.d(TAG, "Cannot bind negative socket FD to "+ ifaceType);
            return false;
        }

        if (ifaceType == null) {
            Logger.d(TAG, "Cannot bind a socket FD " + socketFd + " to null interface type");
            return false;
        }

        Network netId = getConnectedNetwork(ifaceType.toAndroidNetworkType());

        if (netId == null) {
            Logger.d(TAG, "Cannot bind socket FD " + socketFd + " to " + ifaceType +
                    "; no matching connected network found");
            return false;
        }

        // Get the NetworkID (needed for binding on older Android, and for logging)
        Integer nwid = null;
        try {
            // Reads the private netId field by reflection; if this fails, nwid stays null, which
            // is fatal only below API 23.
            Field f = netId.getClass().getDeclaredField("netId");
            f.setAccessible(true);
            nwid = (Integer) f.get(netId);
        }
        catch (Exception e) {
            Logger.d(TAG, "Could not get NetworkID for " + ifaceType + " network ");
            e.printStackTrace();
        }

        // Below API 23 the native SocketUtils path needs the numeric network ID; non-zero return
        // codes are errno values.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (nwid == null) {
                Logger.d(TAG, "Could not bindSocketFd to " + ifaceType + " network; Error reading NetworkID");
                return false;
            }

            // Old Android versions do not support Network.bindSocket()
            // so we will use SocketUtils to do this:
            int retCode = SocketUtils.bindSocketFd(socketFd, nwid);

            if (retCode != 0) {
                // Error
                Logger.d(TAG, "bindSocketFd failed for " + ifaceType + " network; errno=" + retCode);
                return false;
            }
        }
        else {
            // Later versions of Android have a "Network.bindSocket()"
            // We can use it. However, it requires that we pass a FileDescriptor object,
            // so we're gonna use a trick (via reflection API) to create a FileDescriptor
            // object using an already existing socket:

            try {
                FileDescriptor fd = new FileDescriptor();

                // Wraps the raw fd in a FileDescriptor by setting its private descriptor field, so
                // Network.bindSocket can accept it.
                Field f = fd.getClass().getDeclaredField("descriptor");
                f.setAccessible(true);
                f.setInt(fd, socketFd);

                netId.bindSocket(fd);

                // Finally, we will set the descriptor back to -1 so that it's not 'closed'
                // when this object is garbage collected:
                f.setInt(fd, -1);
            }
            catch (Exception e) {
                Logger.d(TAG, "Bind socket FD " + socketFd + " failed for " + ifaceType +
                        " network with ID " + nwid);
                e.printStackTrace();

                return false;
            }
        }

        Logger.d(TAG, "Successfully bound socket FD " + socketFd + " to " + ifaceType +
                " network with ID " + nwid);

        return true;
    }

    /**
     * Binds socket with a given FD to an interface with the specified interface type.
     *
     * @param socketFd The socket FD to bind.
     * @param ifaceType The interface type.
     *
     * @return Returns True if the socket was bound successfully,
     * or False if there was an error binding the socket.
     */
    public boolean bindSocketFdToIfaceType(int socketFd, long ifaceType) {
        if (socketFd < 0) {
            Logger.e(TAG, "Could not bind socket with invalid FD: " + socketFd);
            return false;
        }

        // Range 0 to 127 guarantees the cast to byte below keeps the value unchanged; for example,
        // 128 would wrap to -128.
        if ((ifaceType < 0) || (ifaceType > 127)) {
            Logger.e(TAG, "Could not bind socket with FD " + socketFd +
                    " to invalid interface type: " + ifaceType);
            return false;
        }

        // A byte in range may still map to no enum constant; that case is rejected below.
        final InterfaceType it = InterfaceType.getEnumFromIndex((byte) ifaceType);
        if (it == null) {
            Logger.e(TAG, "Could not bind socket with FD " + socketFd +
                    " to unknown interface type: " + ifaceType);
            return false;
        }

        if (!bindSocketFd(socketFd, it)) {
            Logger.e(TAG, "Error binding socket with FD " + socketFd +
                    " to interface with type " + it);
            return false;
        }

        Logger.d(TAG, "Successfully bound socket with FD " + socketFd +
                " to interface with type " + it);
        return true;
    }
}
