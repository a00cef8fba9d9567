package com.galvilio.mas.sdk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Connectivity of MasService's tunnel.
 */
public enum MasServiceConnectivityState implements Parcelable
{
    /**
     * No connection to a MAS server over any interface.
     */
    NotConnected,

    /**
     * Connected to a MAS server, and the tunnel is enabled.
     */
    Connected,

    /**
     * The tunnel is disabled (e.g. no MAS connectivity for longer than the grace period).
     */
    Disabled;

    /**
     * Decoding relies on ordinals written by writeToParcel, so reordering constants breaks parcels
     * exchanged between builds.
     */
    public static final Parcelable.Creator<MasServiceConnectivityState> CREATOR = new Parcelable.Creator<MasServiceConnectivityState>() {
        @Override
        public final MasServiceConnectivityState createFromParcel(Parcel in)
        {
            // An ordinal outside values() throws ArrayIndexOutOfBoundsException, for example when
            // a newer peer sends a constant appended later.
            return MasServiceConnectivityState.values()[in.readInt()];
        }

        @Override
        public final MasServiceConnectivityState[] newArray(int size)
        {
            return new MasServiceConnectivityState[size];
        }
    };

    @Override
    public final int describeContents() { return 0; }

    @Override
    public final void writeToParcel(final Parcel out, int flags) { out.writeInt(ordinal()); }
}
