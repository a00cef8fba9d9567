package com.galvilio.mas.sdk.config;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Sets the behaviour of Socket instances that are not created by MAS services.
 */
public enum NativeBypassBehaviour implements Parcelable {
    /**
     * No limitations on socket bypass.
     */
    Disabled,

    /**
     * Bypass is used only as a fallback.
     */
    FallbackOnly,

    /**
     * Bypass is always applied.
     */
    Always,;

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // Only the ordinal is stored, so the declaration order of the constants is the wire
        // format.
        dest.writeInt(ordinal());
    }

    public static final Parcelable.Creator<NativeBypassBehaviour> CREATOR =
            new Parcelable.Creator<NativeBypassBehaviour>() {
        @Override
        public final NativeBypassBehaviour createFromParcel(Parcel source) {
            // Decodes the ordinal written by writeToParcel; reordering or inserting constants
            // changes what existing parcels map to, and an unknown index throws.
            return NativeBypassBehaviour.values()[source.readInt()];
        }

        @Override
        public final NativeBypassBehaviour[] newArray(int size) {
            return new NativeBypassBehaviour[size];
        }
    };
}
