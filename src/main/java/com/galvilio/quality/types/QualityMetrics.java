package com.galvilio.quality.types;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Measured quality of a network: latency and jitter in ms, packet loss in percent (-1 where not
 * known), Wi-Fi RSSI, mobile signal strength and mobile error rate (99 where not known).
 */
public class QualityMetrics implements Parcelable {
    /**
     * All six are plain ints. Unknown values use the sentinels from the class comment instead of
     * null, so a parcel always holds exactly six ints.
     */
    public final int latency;
    public final int jitter;
    public final int packetLoss;
    public final int wifiRssi;
    public final int mobileSignalStrength;
    public final int mobileErrorRate;

    public QualityMetrics(int latency, int jitter, int packetLoss, int wifiRssi,
                          int mobileSignalStrength, int mobileErrorRate) {
        this.latency = latency;
        this.jitter = jitter;
        this.packetLoss = packetLoss;
        this.wifiRssi = wifiRssi;
        this.mobileSignalStrength = mobileSignalStrength;
        this.mobileErrorRate = mobileErrorRate;
    }

    public static final Parcelable.Creator<QualityMetrics> CREATOR = new Parcelable.Creator<QualityMetrics>() {
        @Override
        public QualityMetrics createFromParcel(Parcel in) {
            // Read in the order writeToParcel writes.
            return new QualityMetrics(in.readInt(), in.readInt(), in.readInt(),
                    in.readInt(), in.readInt(), in.readInt());
        }

        @Override
        public QualityMetrics[] newArray(int size) {
            return new QualityMetrics[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The write order is the wire order. createFromParcel reads the same six ints back in this
        // sequence, so adding, removing or moving a field means changing both places.
        out.writeInt(latency);
        out.writeInt(jitter);
        out.writeInt(packetLoss);
        out.writeInt(wifiRssi);
        out.writeInt(mobileSignalStrength);
        out.writeInt(mobileErrorRate);
    }
}
