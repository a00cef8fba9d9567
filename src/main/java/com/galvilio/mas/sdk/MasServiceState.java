package com.galvilio.mas.sdk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * State of MasService's MAS client.
 */
public enum MasServiceState implements Parcelable
{
    /**
     * The MAS client is not running or not reachable (control socket down).
     */
    NotReady,

    /**
     * The MAS client runs, but its tunnel has no addresses yet.
     */
    Limited,

    /**
     * The MAS client runs and its tunnel has addresses.
     */
    Ready;

    /**
     * Decoding relies on ordinals written by writeToParcel, so reordering constants breaks parcels
     * exchanged between builds.
     */
    public static final Parcelable.Creator<MasServiceState> CREATOR = new Parcelable.Creator<MasServiceState>() {
        @Override
        public final MasServiceState createFromParcel(Parcel in)
        {
            // A value beyond the three constants, such as 3, throws ArrayIndexOutOfBoundsException
            // instead of returning null.
            return MasServiceState.values()[in.readInt()];
        }

        @Override
        public final MasServiceState[] newArray(int size)
        {
            return new MasServiceState[size];
        }
    };

    @Override
    public final int describeContents() { return 0; }

    @Override
    public final void writeToParcel(final Parcel out, int flags) { out.writeInt(ordinal()); }
}
