package com.galvilio.mas.sdk.config;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * When MasService may use the mobile network (besides Wi-Fi).
 */
public enum MasMobileBehaviour implements Parcelable
{
    /**
     * Mobile is kept up while the tunnel is active.
     */
    Normal,

    /**
     * Mobile is kept up while the tunnel is active, or while Wi-Fi is poor or slow.
     */
    WhenWiFiPoor,

    /**
     * Mobile is kept up while there is recent outgoing traffic.
     */
    OnAnyOutgoingTraffic,

    /**
     * Mobile is kept up all the time.
     */
    AlwaysOn;

    /**
     * Decoding relies on ordinals written by writeToParcel, so reordering constants breaks parcels
     * exchanged between builds.
     */
    public static final Parcelable.Creator<MasMobileBehaviour> CREATOR = new Parcelable.Creator<MasMobileBehaviour>() {
        @Override
        public final MasMobileBehaviour createFromParcel(Parcel in)
        {
            // An ordinal outside the constants, e.g. from a build with more of them, throws
            // ArrayIndexOutOfBoundsException instead of giving null.
            return MasMobileBehaviour.values()[in.readInt()];
        }

        @Override
        public final MasMobileBehaviour[] newArray(int size)
        {
            return new MasMobileBehaviour[size];
        }
    };

    @Override
    public final int describeContents() { return 0; }

    @Override
    public final void writeToParcel(final Parcel out, int flags) { out.writeInt(ordinal()); }
}
