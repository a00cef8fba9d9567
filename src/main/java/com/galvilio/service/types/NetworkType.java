package com.galvilio.service.types;

import android.net.ConnectivityManager;
import android.os.Parcel;
import android.os.Parcelable;

/** The general type of a network interface (Physical Wi-Fi / Physical Mobile / Virtual). */
public enum NetworkType implements Parcelable {
    /** Unknown (neither physical, nor virtual) network. */
    Unknown,

    /** Physical Wi-Fi network. */
    WiFi,

    /** Physical Mobile (cellular) network. */
    Mobile,

    /** Virtual (tunnel) network. */
    Virtual;

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<NetworkType> CREATOR = new Parcelable.Creator<NetworkType>() {
        @Override
        public NetworkType createFromParcel(Parcel parcel) {
            // The ordinal is used directly as an index, so constant order is part of the parcel
            // format; bad values throw ArrayIndexOutOfBoundsException.
            return NetworkType.values()[parcel.readInt()];
        }

        @Override
        public NetworkType[] newArray(int length) {
            return new NetworkType[length];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.ordinal());
    }

    /**
     * Converts the Android network type to one of {@link NetworkType} values. Note that it assumes that the network is physical
     * (and not virtual).
     * @param androidNetworkType The Android network type (Android's ConnectivityManager value).
     * @return {@link NetworkType#Mobile} for Mobile interfaces, {@link NetworkType#WiFi} for Wi-Fi, and {@link NetworkType#Unknown} for any other interface type.
     */
    public static NetworkType getEnumFromAndroidType(int androidNetworkType) {
       // Virtual is never returned, since Android types here describe physical networks.
       switch (androidNetworkType) {
            case ConnectivityManager.TYPE_MOBILE:
                return NetworkType.Mobile;
            case ConnectivityManager.TYPE_WIFI:
                return NetworkType.WiFi;
            default:
                return NetworkType.Unknown;
        }
    }

    /**
     * Converts the network type to the interface type. Note that it will lose information about being virtual/physical.
     * This method will also lose information if called on {@link NetworkType#Unknown}.
     * @return {@link InterfaceType#WiFi} for Wi-Fi, {@link InterfaceType#Mobile} for Mobile and null for everything else.
     */
    public InterfaceType toInterfaceType() {
        switch (this) {
            case WiFi:
                return InterfaceType.WiFi;
            case Mobile:
                return InterfaceType.Mobile;
            default:
                // Unknown and Virtual both map to null, so callers must check the result.
                return null;
        }
    }
}
