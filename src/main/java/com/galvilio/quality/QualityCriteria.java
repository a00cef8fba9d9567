/*
 * Holds an immutable set of quality thresholds, each a latency, jitter, packet-loss, qns or MOS
 * value, plus a match type, and can pass them through an Android Parcel or Java serialization. The
 * constructor rejects a null match type and a set whose values are all negative. writeToParcel and
 * CREATOR must handle the fields in the same order. equals and hashCode cover every field.
 */
package com.galvilio.quality;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class QualityCriteria implements Parcelable, Serializable {
    public enum MatchType {
        Invalid,
        MatchAll,
        MatchAny
    }

    public final MatchType matchType;
    public final int latency;
    public final int jitter;
    public final int packetLoss;
    public final int qns;

    public final float mosWeb;
    public final float mosVoip;
    public final float mosVideo;

    public static final Parcelable.Creator<QualityCriteria> CREATOR = new Parcelable.Creator<QualityCriteria>() {
        @Override
        public QualityCriteria createFromParcel(Parcel in) {
            // The match type travels as its ordinal, so the enum constants must keep the same
            // order for writer and reader. An out-of-range int here throws
            // ArrayIndexOutOfBoundsException.
            MatchType matchType = MatchType.values()[in.readInt()];
            int latency = in.readInt();
            int jitter = in.readInt();
            int packetLoss = in.readInt();
            int qns = in.readInt();

            float mosWeb = in.readFloat();
            float mosVoip = in.readFloat();
            float mosVideo = in.readFloat();

            // Going through the constructor re-applies its checks, so a parcel holding a null-free
            // but all-negative set throws IllegalArgumentException here.
            return new QualityCriteria(matchType, latency, jitter, packetLoss, qns, mosWeb, mosVoip, mosVideo);
        }

        @Override
        public QualityCriteria[] newArray(int size) {
            return new QualityCriteria[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because none of the written fields is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Fields are written in the same order that createFromParcel reads them; changing one side
        // alone shifts every later value.
        out.writeInt(this.matchType.ordinal());

        out.writeInt(this.latency);
        out.writeInt(this.jitter);
        out.writeInt(this.packetLoss);
        out.writeInt(this.qns);

        out.writeFloat(this.mosWeb);
        out.writeFloat(this.mosVoip);
        out.writeFloat(this.mosVideo);
    }

    public QualityCriteria(MatchType matchType, int latency, int jitter, int packetLoss, int qns,
                           float mosWeb, float mosVoip, float mosVideo) throws IllegalArgumentException {
        if (matchType == null) {
            throw new IllegalArgumentException("Match type cannot be null");
        }

        // Rejects only when every value is below zero. For example, latency 100 with all others at
        // -1 passes, and negative values are otherwise accepted.
        if (   latency < 0
                && jitter < 0
                && packetLoss < 0
                && qns < 0
                && mosWeb < 0
                && mosVoip < 0
                && mosVideo < 0) {
            throw new IllegalArgumentException("At least one of the quality criteria must be non-negative");
        }

        this.matchType = matchType;
        this.latency = latency;
        this.jitter = jitter;
        this.packetLoss = packetLoss;
        this.qns = qns;
        this.mosWeb = mosWeb;
        this.mosVoip = mosVoip;
        this.mosVideo = mosVideo;
    }

    @Override
    public boolean equals(Object o) {
        if (this != o) {
            if (o instanceof QualityCriteria) {
                QualityCriteria that = (QualityCriteria) o;
                // Float.compare treats NaN as equal to NaN and 0.0f as different from -0.0f,
                // unlike ==.
                return this.latency == that.latency &&
                        this.jitter == that.jitter &&
                        this.packetLoss == that.packetLoss &&
                        this.qns == that.qns &&
                        Float.compare(that.mosWeb, this.mosWeb) == 0 &&
                        Float.compare(that.mosVoip, this.mosVoip) == 0 &&
                        Float.compare(that.mosVideo, this.mosVideo) == 0 &&
                        this.matchType == that.matchType;
            }
        } else {
            return true;
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Combines each field with the usual 31 multiplier, in the same field set that equals
        // compares.
        int result = this.matchType != null ? this.matchType.hashCode() : 0;
        result = 31 * result + this.latency;
        result = 31 * result + this.jitter;
        result = 31 * result + this.packetLoss;
        result = 31 * result + this.qns;
        // -0.0f != +0.0f is false, so both zeros hash to 0; equals still tells them apart, which
        // the hash contract allows.
        result = 31 * result + (this.mosWeb != +0.0f ? Float.floatToIntBits(this.mosWeb) : 0);
        result = 31 * result + (this.mosVoip != +0.0f ? Float.floatToIntBits(this.mosVoip) : 0);
        result = 31 * result + (this.mosVideo != +0.0f ? Float.floatToIntBits(this.mosVideo) : 0);
        return result;
    }
}
