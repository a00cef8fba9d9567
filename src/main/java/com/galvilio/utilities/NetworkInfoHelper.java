package com.galvilio.utilities;

import android.annotation.TargetApi;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.SparseArray;

import com.galvilio.service.types.NetworkData;
import com.galvilio.utilities.logger.Logger;

/**
 * Wraps ConnectivityManager queries that may throw NullPointerException and returns null or empty
 * results instead.
 */
public abstract class NetworkInfoHelper
{
    private static final String TAG = NetworkInfoHelper.class.getName();

    /**
     * Retrieves NetworkInfo for a specific Network. Handles NullPointerException.
     *
     * @param osConMgr  The System's ConnectivityManager.
     * @param network   The Network to get NetworkInfo on.
     * @return NetworkInfo or {@code null} if there's no information on this Network.
     */
    @TargetApi(21)
    public static NetworkInfo getNetworkInfo(ConnectivityManager osConMgr, Network network)
    {
        if(osConMgr == null || network == null)
        {
            return null;
        }

        NetworkInfo networkInfo = null;

        try
        {
            // A NullPointerException from the system service is logged and turned into a null
            // result.
            networkInfo = osConMgr.getNetworkInfo(network);
        }
        catch(NullPointerException npe)
        {
            Logger.e(TAG, "Error getting network info for network "+network.toString());

            npe.printStackTrace();
        }

        return networkInfo;
    }

    /**
     * Retrieves NetworkInfo for a specific network type. Handles NullPointerException.
     *
     * @param osConMgr  The System's ConnectivityManager.
     * @param networkType The type of network. One of the ConnectivityManager.TYPE_* constants.
     * @return NetworkInfo or {@code null} if there's no information on this network.
     */
    public static NetworkInfo getNetworkInfo(ConnectivityManager osConMgr, int networkType)
    {
        if(osConMgr == null)
        {
            return null;
        }

        NetworkInfo networkInfo = null;

        try
        {

            networkInfo = osConMgr.getNetworkInfo(networkType);
        }
        catch(NullPointerException npe)
        {
            Logger.e(TAG, "Error getting network info for network type "+networkType);

            npe.printStackTrace();
        }

        return networkInfo;
    }

    /**
     * Gets an array of connected networks according to the Android API, organized by type.
     *
     * @param osConMgr The Android Connectivity manager.
     * @return SparseArray with a list of connected networks.
     */
    public static SparseArray<NetworkData> getConnectedNetworks(ConnectivityManager osConMgr)
    {
        SparseArray<NetworkData> connectedNetworks = new SparseArray<NetworkData>();

        if(osConMgr == null)
        {
            return connectedNetworks;
        }

        // Pre-Lollipop version
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
        {
            // On older APIs only NetworkInfo exists, so NetworkData carries a null Network.
            NetworkInfo[] networkInfos = osConMgr.getAllNetworkInfo();

            if(networkInfos == null)
            {
                return connectedNetworks;
            }

            for(NetworkInfo networkInfo: networkInfos)
            {
                // Only add connected networks to the map
                if(networkInfo != null && networkInfo.isConnected())
                {
                    // Keyed by type, so a later network of the same type replaces an earlier one.
                    connectedNetworks.put(networkInfo.getType(), new NetworkData(networkInfo, null));
                }
            }

            return connectedNetworks;
        }

        Network[] networks = osConMgr.getAllNetworks();

        if(networks == null)
        {
            return connectedNetworks;
        }

        for(Network network: networks)
        {
            NetworkInfo networkInfo = getNetworkInfo(osConMgr, network);

            if(networkInfo != null && networkInfo.isConnected())
            {
                // One entry per type as well; with several connected networks of one type, only
                // the last is kept.
                connectedNetworks.put(networkInfo.getType(), new NetworkData(networkInfo, network));
            }
        }

        return connectedNetworks;
    }

    /**
     * Checks if a network of a certain type is currently connected, according to the API.
     *
     * @param osConMgr The Android Connectivity manager.
     * @param networkType The type of network. One of the ConnectivityManager.TYPE_* constants.
     * @return {@code true} if networks of a specific type are reported to be connected.
     */
    public static boolean isConnected(ConnectivityManager osConMgr, int networkType)
    {
        // Builds the full connected-network map on each call.
        return getConnectedNetworks(osConMgr).get(networkType) != null;
    }

    /**
     * Checks if any of the networks from a list is currently connected, according to the API.
     *
     * @param osConMgr        The Android Connectivity manager.
     * @param networkTypes    A list of ConnectivityManager.TYPE_* constants.
     * @return {@code true} if any of the networks from the list is connected.
     */
    public static boolean isAnyConnected(ConnectivityManager osConMgr, int[] networkTypes)
    {
        SparseArray<NetworkData> connectedNetworks = getConnectedNetworks(osConMgr);

        // Uses a single snapshot of connected networks for all the types checked. An empty array
        // gives false.
        for(int networkType: networkTypes)
        {
            if(connectedNetworks.get(networkType) != null)
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Checks whether a network has capabilities and is not behind a captive portal.
     *
     * @param osConMgr       The Android Connectivity manager.
     * @param androidNetwork The Network to check.
     * @return {@code true} if the network is usable.
     */
    @TargetApi(23)
    public static boolean isUsable(ConnectivityManager osConMgr, Network androidNetwork)
    {
        if(androidNetwork != null)
        {
            // osConMgr is not null-checked here, unlike the other helpers.
            NetworkCapabilities capabilities = osConMgr.getNetworkCapabilities(androidNetwork);
            return (capabilities != null)
                    && (!capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_CAPTIVE_PORTAL));
        }
        else
        {
            return false;
        }
    }
}
