/*
 * Holds single-stream settings: an ordered interface priority list, a target throughput, a flag
 * for reusing timed-out interfaces and an optional secondary scheduler type. These travel across
 * Android Parcels or Java serialization. writeToParcel writes the scalars first and the list last,
 * as a count followed by one int per entry, and CREATOR reads them back in that same order.
 * validate checks only the priority list, while equals and hashCode compare all four fields.
 */
package com.galvilio.mas.sdk.config;

import android.os.Parcel;
import android.os.Parcelable;

import com.galvilio.service.types.InterfaceType;

import java.io.Serializable;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class SingleStreamConfig implements Parcelable, Serializable
{
    /**
     * A list of interfaces in priority order.
     */
    public List<InterfaceType> interfacePriorities = Arrays.asList(InterfaceType.WiFi, InterfaceType.Mobile);

    /**
     * The target throughput. Set to -1 if unknown.
     */
    public int targetThroughput = -1;

    /**
     * Whether interfaces that previously timed out may be used.
     */
    public boolean useTimedOutInterfaces = false;

    /**
     * If not null, specifies a secondary scheduler to be used alongside single stream.
     */
    public MasSchedulerType secondaryScheduler = null;

    /**
     * Validates these settings.
     * @throws InvalidParameterException if any of these settings are missing or are invalid
     */
    public void validate() throws InvalidParameterException
    {
        // A null or empty list fails; the entries themselves, including null entries, are not
        // checked.
        if (interfacePriorities == null)
        {
            throw new InvalidParameterException("Config is missing interfacePriorities");
        }
        if (interfacePriorities.size() <= 0)
        {
            throw new InvalidParameterException("interfacePriorities is empty");
        }
    }

    //region Parcelable

    @Override
    public void writeToParcel(final Parcel dest, final int flags)
    {
        dest.writeInt(targetThroughput);
        dest.writeByte((byte) (useTimedOutInterfaces ? 1 : 0));
        // An unset scheduler is written as -1, which the reader turns back into null. Set values
        // travel as their ordinal, so reordering the MasSchedulerType constants changes what a
        // stored value means.
        dest.writeInt(secondaryScheduler != null ? secondaryScheduler.ordinal() : -1);

        // The count comes first so the reader knows how many entries follow; e.g. [WiFi, Mobile]
        // writes 2 and then two ordinals.
        dest.writeInt(interfacePriorities.size());
        for (int i = 0; i < interfacePriorities.size(); i++)
        {
            dest.writeInt(interfacePriorities.get(i).ordinal());
        }
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public static final Parcelable.Creator<SingleStreamConfig> CREATOR
        = new Parcelable.Creator<SingleStreamConfig>()
    {
        @Override
        public SingleStreamConfig createFromParcel(final Parcel in)
        {
            final SingleStreamConfig res = new SingleStreamConfig();

            res.targetThroughput = in.readInt();
            res.useTimedOutInterfaces = (in.readByte() != 0);

            final int schedVal = in.readInt();
            // Any negative value maps to null; other values index MasSchedulerType.values() by
            // ordinal.
            res.secondaryScheduler = schedVal >= 0 ? MasSchedulerType.values()[schedVal] : null;

            // Replaces the default fixed-size list with a growable ArrayList before entries are
            // added to it.
            res.interfacePriorities = new ArrayList<>();

            final int len = in.readInt();
            for (int i = 0; i < len; i++)
            {
                // Each int is narrowed to a byte and passed to InterfaceType.getEnumFromIndex.
                res.interfacePriorities.add(InterfaceType.getEnumFromIndex((byte) in.readInt()));
            }

            return res;
        }

        @Override
        public SingleStreamConfig[] newArray(final int size)
        {
            return new SingleStreamConfig[size];
        }
    };

    //endregion

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (!(o instanceof SingleStreamConfig)) return false;
        SingleStreamConfig that = (SingleStreamConfig) o;
        // Lists are compared element by element in order, so [WiFi, Mobile] differs from [Mobile,
        // WiFi]. A fixed-size default list and a rebuilt ArrayList holding the same entries are
        // equal.
        return targetThroughput == that.targetThroughput && useTimedOutInterfaces == that.useTimedOutInterfaces
                       && secondaryScheduler == that.secondaryScheduler
                       && Objects.equals(interfacePriorities, that.interfacePriorities);
    }

    @Override
    public int hashCode()
    {
        // Hashes the same four fields that equals compares, which keeps the two methods
        // consistent.
        return Objects.hash(interfacePriorities, targetThroughput, useTimedOutInterfaces, secondaryScheduler);
    }
}
