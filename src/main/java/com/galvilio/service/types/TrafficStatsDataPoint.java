package com.galvilio.service.types;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The TrafficStatsDataPoint class
 *
 * The purpose of this class is to store traffic data on all connected interfaces at a particular time
 */
public class TrafficStatsDataPoint implements Parcelable, Serializable {
    /**
     * A map between InterfaceType and InterfaceData. Stores interface-level data about connected interfaces.
     */
    public final Map<InterfaceType, InterfaceData> interfaceData;

    /**
     * The time that the data in interfaceData was recorded.
     */
    public final long time;

    /**
     * Constructor
     *
     * @param interfaceData The interface map storing interface-level information to include in this datapoint
     * @param time The time that the interface information was collected
     */
    public TrafficStatsDataPoint(Map<InterfaceType, InterfaceData> interfaceData, long time) {
        this.interfaceData = interfaceData;
        this.time = time;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        String dataStr = "At " + time + ": [";

        // Each entry is followed by ", ", so the text ends with ", ]".
        for (Map.Entry<InterfaceType, InterfaceData> currIface : interfaceData.entrySet()) {
            dataStr += " " + currIface.getValue().toString() + ", ";
        }

        dataStr += "]";
        return dataStr;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(time);
        // The count is written as a long and must be read back as a long in createFromParcel;
        // entries follow in map order.
        dest.writeLong(interfaceData.size());

        for (Map.Entry<InterfaceType, InterfaceData> currIface : interfaceData.entrySet()) {
            // Only the values are written; each key is rebuilt from the value's own interfaceType
            // on reading.
            currIface.getValue().writeToParcel(dest, flags);
        }
    }

    /**
     * {@link Parcelable.Creator} interface implementation for TrafficStatsDataPoint.
     */
    public static final Parcelable.Creator<TrafficStatsDataPoint> CREATOR = new Parcelable.Creator<TrafficStatsDataPoint> () {
        /**
         * {@inheritDoc}
         */
        @Override
        public final TrafficStatsDataPoint createFromParcel(Parcel source) {
            long time = source.readLong();
            long numIfaces = source.readLong();
            Map<InterfaceType, InterfaceData> interfaceData = new HashMap<>();

            // Entries sharing an interfaceType overwrite each other, so the rebuilt map keeps the
            // last one.
            for (long i = 0; i < numIfaces; i++) {
                InterfaceData currIface = InterfaceData.CREATOR.createFromParcel(source);
                interfaceData.put(currIface.interfaceType, currIface);
            }

            return new TrafficStatsDataPoint(interfaceData, time);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public final TrafficStatsDataPoint[] newArray(int size) {
            return new TrafficStatsDataPoint[size];
        }
    };

    /**
     * An inner class to store information about a specific interface
     *
     * The purpose of this class is to store data about a particular interface at a particular time
     */
    public static class InterfaceData implements Parcelable, Serializable {
        /**
         * The number of bytes sent
         */
        public final long bytesSent;

        /**
         * The number of bytes received
         */
        public final long bytesReceived;

        /**
         * The InterfaceType represented by this InterfaceData
         */
        public final InterfaceType interfaceType;

        /**
         * Constructor
         *
         * @param bytesSent The number of bytes sent
         * @param bytesReceived The number of bytes received
         * @param interfaceType The InterfaceType of the associated interface
         */
        public InterfaceData(long bytesSent, long bytesReceived, InterfaceType interfaceType) {
            this.bytesSent = bytesSent;
            this.bytesReceived = bytesReceived;
            this.interfaceType =  interfaceType;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String toString() {
            return "Bytes Sent: " + bytesSent + "; Bytes Received: " + bytesReceived + "; Interface: " + interfaceType;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(bytesSent);
            dest.writeLong(bytesReceived);
            // The field order written here must match the read order in InterfaceData.CREATOR.
            interfaceType.writeToParcel(dest, flags);
        }

        /**
         * {@link Parcelable.Creator} interface implementation for InterfaceData.
         */
        public static final Parcelable.Creator<InterfaceData> CREATOR = new Parcelable.Creator<InterfaceData> () {
            /**
             * {@inheritDoc}
             */
            @Override
            public final InterfaceData createFromParcel(Parcel source) {
                long bytesSent = source.readLong();
                long bytesReceived = source.readLong();
                InterfaceType interfaceType = InterfaceType.CREATOR.createFromParcel(source);

                return new InterfaceData(bytesSent, bytesReceived, interfaceType);
            }

            /**
             * {@inheritDoc}
             */
            @Override
            public final InterfaceData[] newArray(int size) {
                return new InterfaceData[size];
            }
        };
    }
}
