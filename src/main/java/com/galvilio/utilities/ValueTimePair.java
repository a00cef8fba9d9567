package com.galvilio.utilities;

/**
 * A value with the time (ms since the epoch) it was taken.
 */
public class ValueTimePair {
    private final Number value;
    private final long timestamp;

    public ValueTimePair(final double value, final long timestamp) {
        // The double is boxed as a Double, so getValue always returns a Double.
        this.value = value;
        this.timestamp = timestamp;
    }

    public Number getValue() {
        return value;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
