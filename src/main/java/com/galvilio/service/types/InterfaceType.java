package com.galvilio.service.types;

import android.net.ConnectivityManager;
import android.os.Parcel;
import android.os.Parcelable;

/** The physical type of network interface (Wi-Fi / Mobile). */
public enum InterfaceType implements Parcelable {
    /** Wi-Fi network */
    WiFi,
    /** Mobile (cellular) network */
    Mobile;

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<InterfaceType> CREATOR = new Parcelable.Creator<InterfaceType>() {
        @Override
        public InterfaceType createFromParcel(Parcel parcel) {
            // The ordinal written by writeToParcel is used directly as an index, so reordering or
            // inserting constants breaks parcels exchanged between builds; an out-of-range value
            // throws ArrayIndexOutOfBoundsException.
            return InterfaceType.values()[parcel.readInt()];
        }

        @Override
        public InterfaceType[] newArray(int length) {
            return new InterfaceType[length];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the ordinal is written, so the parcel format depends on declaration order.
        dest.writeInt(this.ordinal());
    }

    /**
     * Converts the Android network type (from {@link ConnectivityManager}) to one of our own enum types.
     * @param androidNetworkType The Android network type to be converted
     * @return {@link #Mobile} or {@link #WiFi} on success, null on error
     */
    public static InterfaceType getEnumFromAndroidType(int androidNetworkType) {
        // Any other Android type, including other ConnectivityManager constants, maps to null, so
        // callers must check the result.
        switch (androidNetworkType) {
            case ConnectivityManager.TYPE_MOBILE:
                return InterfaceType.Mobile;
            case ConnectivityManager.TYPE_WIFI:
                return InterfaceType.WiFi;
            default:
                return null;
        }
    }

    /**
     * Converts one byte index value to one of our own enum types
     * @param index The value to be converted
     * @return enum value on success, null on error
     */
    public static InterfaceType getEnumFromIndex(byte index) {
        InterfaceType[] values = InterfaceType.values();

        // Negative bytes and indexes past the last constant give null instead of throwing; with
        // two constants only 0 and 1 are accepted.
        if (index >= 0 && index < values.length) {
            return values[index];
        }
        return null;
    }

    /**
     * Converts the interface type to one of {@link NetworkType} values;
     * @return {@link NetworkType#WiFi} for Wi-Fi, {@link NetworkType#Mobile} for Mobile, and {@link NetworkType#Unknown} for any other interface type.
     */
    public NetworkType toNetworkType() {
        switch (this) {
            case WiFi:
                return NetworkType.WiFi;
            case Mobile:
                return NetworkType.Mobile;
            default:
                return NetworkType.Unknown;
        }
    }

    /**
     * Gets the Android network type associated with this interface type.
     * @return Android's network type to be used with {@link ConnectivityManager}.
     */
    public int toAndroidNetworkType() {
        switch (this) {
            case WiFi:
                return ConnectivityManager.TYPE_WIFI;
            case Mobile:
                return ConnectivityManager.TYPE_MOBILE;
            default:
                // Unreachable with the current constants; -1 is not a ConnectivityManager type.
                return -1;
        }
    }

    @Override
    public String toString() {
        // Only WiFi gets a display name; Mobile falls back to the constant name "Mobile".
        switch (this) {
            case WiFi:
                return "Wi-Fi";

            default:
                return super.toString();
        }
    }
}
