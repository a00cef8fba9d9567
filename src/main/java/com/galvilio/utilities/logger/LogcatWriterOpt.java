package com.galvilio.utilities.logger;

import android.os.Parcel;
import android.os.Parcelable;

public enum LogcatWriterOpt implements Parcelable
{
    /**
     * The log output file will be truncated if it exists.
     */
    TruncateExistingFile,

    /**
     * The log output file will be appended to if it exists.
     */
    AppendToExistingFile;

    /**
     * Decoding relies on ordinals written by writeToParcel, so reordering constants breaks parcels
     * exchanged between builds; an out-of-range int throws ArrayIndexOutOfBoundsException.
     */
    public static final Parcelable.Creator<LogcatWriterOpt> CREATOR = new Parcelable.Creator<LogcatWriterOpt>() {
        @Override
        public final LogcatWriterOpt createFromParcel(Parcel in)
        {
            return LogcatWriterOpt.values()[in.readInt()];
        }

        @Override
        public final LogcatWriterOpt[] newArray(int size)
        {
            return new LogcatWriterOpt[size];
        }
    };

    @Override
    public final int describeContents() { return 0; }

    @Override
    public final void writeToParcel(final Parcel out, int flags) { out.writeInt(ordinal()); }
}
