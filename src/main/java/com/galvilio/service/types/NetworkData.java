package com.galvilio.service.types;

import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Field;

/** Represents network-specific data that is evaluated based on the network type. */
public class NetworkData implements Parcelable {
    /** General type of the network interface */
    public final NetworkType type;

    /**
     * Associated Android {@link NetworkInfo} object.
     * Set for all physical networks (if {@link NetworkData#type} equals anything else than {@link NetworkType#Virtual}), null otherwise.
     */
    public final NetworkInfo androidNetworkInfo;

    /**
     * Associated Android {@link Network} object. Set for Android API 21+ for all physical networks (nonnull if {@link NetworkData#type} equals anything
     * other than {@link NetworkType#Virtual}). Always null for Android API &lt;21.
     */
    public final Network androidNetwork;
    /** The interface's addresses (not link-local), where known; not parcelled. */
    public final java.util.List<java.net.InetAddress> interfaceAddresses = new java.util.ArrayList<>();

    /**
     * Creates network data that does represent a physical interface.
     * @param networkInfo The networkInfo object from Android. Must NOT be null.
     * @param network The network object from Android API 21+.
     */
    public NetworkData(NetworkInfo networkInfo, Network network) {
        // Physical networks always carry a NetworkInfo; the type is derived from it, so a null
        // here would fail later anyway.
        if (networkInfo == null) {
            throw new IllegalArgumentException("networkInfo cannot be null for physical networks");
        }

        // From API 21 every physical network must also carry a Network object; below 21 it may be
        // null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && network == null) {
            throw new IllegalArgumentException("Android API 21+: network cannot be null for physical networks");
        }

        // An Android type other than Wi-Fi or mobile yields NetworkType.Unknown, never Virtual, so
        // this constructor never builds virtual data.
        this.type = NetworkType.getEnumFromAndroidType(networkInfo.getType());
        this.androidNetworkInfo = networkInfo;
        this.androidNetwork = network;
    }

    public NetworkData(NetworkType type, NetworkInfo networkInfo, Network network) {
        if (type == null) {
            throw new IllegalArgumentException("type cannot be null");
        }

        // Virtual networks must have neither object, which keeps describeContents, writeToParcel
        // and the reader in step about what follows the type.
        if (NetworkType.Virtual.equals(type)) {
            if (networkInfo != null || network != null) {
                throw new IllegalArgumentException("networkInfo and network must be null for virtual networks");
            }
        } else {
            if (networkInfo == null) {
                throw new IllegalArgumentException("networkInfo cannot be null for physical networks");
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && network == null) {
                throw new IllegalArgumentException("Android API 21+: network cannot be null for physical networks");
            }
        }


        this.type = type;
        this.androidNetworkInfo = networkInfo;
        this.androidNetwork = network;
    }

    @Override
    public int describeContents() {
        // Combines content flags of every nested parcelable; it relies on the constructor
        // invariant that non-virtual data holds non-null objects.
        int val = type.describeContents();

        if (!NetworkType.Virtual.equals(type)) {
            val |= androidNetworkInfo.describeContents();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                val |= androidNetwork.describeContents();
            }
        }

        return val;
    }

    public static final Parcelable.Creator<NetworkData> CREATOR = new Parcelable.Creator<NetworkData>() {
        @Override
        public NetworkData createFromParcel(Parcel parcel) {
            // Fields are read in exactly the order writeToParcel writes them: type, then
            // NetworkInfo for non-virtual, then Network on API 21+.
            NetworkType type = (NetworkType) parcel.readParcelable(NetworkType.class.getClassLoader());
            NetworkInfo info = null;
            Network network = null;

            if (!NetworkType.Virtual.equals(type)) {
                info = (NetworkInfo) parcel.readParcelable(NetworkInfo.class.getClassLoader());

                // Writer and reader must run on the same API level side of 21, or the Network
                // entry is missing or unread.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    network = (Network) parcel.readParcelable(Network.class.getClassLoader());
                }
            }

            // Goes through the checking constructor, so a parcel that breaks the virtual/physical
            // rules throws IllegalArgumentException.
            return new NetworkData(type, info, network);
        }

        @Override
        public NetworkData[] newArray(int length) {
            return new NetworkData[length];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(type, 0);

        if (!NetworkType.Virtual.equals(type)) {
            dest.writeParcelable(androidNetworkInfo, 0);

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                dest.writeParcelable(androidNetwork, 0);
            }
        }
    }

    /**
     * Gets the netId of the network. Only available when an Android network object is set.
     * Returns null if the netid is not available.
     *
     * @return The numeric identifier of network, or null if it is unknown
     */
    public Integer getNetId() {
        if(androidNetwork == null) {
            return null;
        }

        try {
            // Reads the private netId field by reflection; any failure, such as the field being
            // absent or inaccessible, yields null.
            Field f = androidNetwork.getClass().getDeclaredField("netId");
            f.setAccessible(true);
            return (Integer)f.get(androidNetwork);
        } catch (Exception e) { /* Ignore */ }

        return null;
    }
}
