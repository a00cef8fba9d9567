package com.galvilio.mas.sdk;

import java.util.HashMap;
import java.util.Map;

/**
 * MAS information assigned to a socket to specify how the traffic should be routed.
 * Any unknown tag value results in the {@link #Default} tag.
 */
public enum MasSocketTag {
    Default(0),
    Seamless(1),
    HighPrioritySeamless(2),
    Replication(3),
    HighPriorityReplication(4),
    BandwidthAggregation(5),
    PreferWiFi(6),
    PreferMobile(7),
    ThresholdSeamless(8);

    private MasSocketTag(final int newValue) {
        value = newValue;
    }

    public int value() {
        return value; 
    }

    public static MasSocketTag fromInt(int i) {
        // Boxing matches the Integer keys stored by the static block below.
        MasSocketTag type = valMap.get(Integer.valueOf(i));

        if (type != null) {
            return type;
        } else {
            // Unknown tags are treated as the default tag
            return Default;
        }
    }

    private final int value;
    /**
     * It is filled in the static block once all constants exist; a duplicate value would keep only
     * the last constant declared.
     */
    private static final Map<Integer, MasSocketTag> valMap = new HashMap<Integer, MasSocketTag>();
    static {
        for (MasSocketTag v : values()) {
            valMap.put(Integer.valueOf(v.value()), v);
        }
    }
}
