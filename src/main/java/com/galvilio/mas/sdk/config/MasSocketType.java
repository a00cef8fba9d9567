package com.galvilio.mas.sdk.config;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

/**
 * Types of sockets receive special handling by the Mobility and Aggregation Services.
 */
public enum MasSocketType implements Parcelable {
    /**
     * A standard socket.
     */
    Default(0),
    /**
     * Indicates a socket that will use one link at a time, moving to another link if the current one goes down.
     */
    Seamless(1),
    /**
     * Like Seamless, but with a higher priority.
     */
    HighPrioritySeamless(2),
    /**
     * Indicates a socket that uses all currently usable links, for redundancy.
     */
    Replication(3),
    /**
     * Like Replication, but with a higher priority.
     */
    HighPriorityReplication(4),
    /**
     * Indicates a socket that uses all currently usable links, for additional bandwidth.
     */
    BandwidthAggregation(5),
    /**
     * Indicates a socket that will use one link at a time, preferring Wi-Fi.
     */
    PreferWiFi(6),
    /**
     * Indicates a socket that will use one link at a time, preferring mobile.
     */
    PreferMobile(7),
    /**
     * Indicates a socket that will use a single link at a time, until a threshold is exceeded.
     */
    ThresholdSeamless(8),

    /**
     * Indicates a socket that will only use Wi-Fi.
     */
    WiFiOnly(9),

    /**
     * Indicates a socket that will only use mobile.
     */
    MobileOnly(10),

    /**
     * Indicates a socket that uses all currently usable links, for additional bandwidth, in a balanced way.
     */
    BandwidthAggregationBalanced(11),

    /**
     * Indicates a socket that uses a single stream to send data over all available links, for additional bandwidth.
     */
    SingleStreamAggregation(-100),;

    private final int value;

    MasSocketType(int value) {
        this.value = value;
    }

    public final int value() {
        return value;
    }

    private static final Map<Integer, MasSocketType> valMap;

    static {
        // Built once at class load; two constants sharing a value would leave only the later one
        // in the map.
        valMap = new HashMap<Integer, MasSocketType>();

        for (MasSocketType m : MasSocketType.values()) {
            valMap.put(m.value(), m);
        }
    }

    /**
     * Looks up by value(), not ordinal, so SingleStreamAggregation is found by -100; any unknown
     * value returns null.
     */
    public static MasSocketType fromInt(int val) {
        return valMap.get(val);
    }

    public static final Creator<MasSocketType> CREATOR = new Creator<MasSocketType>() {
        @Override
        public final MasSocketType createFromParcel(Parcel source) {
            // The parcel carries the ordinal, not value(), so this indexes values() directly; an
            // index outside the declared count throws, and reordering the constants changes what
            // old parcels decode to.
            return MasSocketType.values()[source.readInt()];
        }

        @Override
        public final MasSocketType[] newArray(int size) {
            return new MasSocketType[size];
        }
    };

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // Writes the ordinal, which matches the read in CREATOR; value() is a separate number used
        // only by fromInt.
        dest.writeInt(ordinal());
    }
}
