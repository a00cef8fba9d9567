package com.galvilio.quality.types;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Quality score of a network: the QNS (0-100) and the mean opinion scores (1-5) for web, VoIP and
 * video use; negative values mean "not known".
 */
public class QualityScore implements Parcelable {
    public final int qns;
    public final double mosWeb;
    public final double mosVoip;
    public final double mosVideo;

    public QualityScore(int qns, double mosWeb, double mosVoip, double mosVideo) {
        this.qns = qns;
        this.mosWeb = mosWeb;
        this.mosVoip = mosVoip;
        this.mosVideo = mosVideo;
    }

    public static final Parcelable.Creator<QualityScore> CREATOR = new Parcelable.Creator<QualityScore>() {
        @Override
        public QualityScore createFromParcel(Parcel in) {
            // Read in the order writeToParcel writes.
            return new QualityScore(in.readInt(), in.readDouble(), in.readDouble(), in.readDouble());
        }

        @Override
        public QualityScore[] newArray(int size) {
            return new QualityScore[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // qns goes first as an int, then the three MOS values as doubles. createFromParcel reads
        // one int and then three doubles, so types and order must match here.
        out.writeInt(qns);
        out.writeDouble(mosWeb);
        out.writeDouble(mosVoip);
        out.writeDouble(mosVideo);
    }
}
