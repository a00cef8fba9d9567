/*
 * Holds optional Seamless link settings and carries them across Android Parcels or Java
 * serialization. Each setting is a nullable wrapper, and null means it was left unset.
 * writeToParcel and CREATOR rely on one fixed field order, using paired helpers that write a
 * presence byte and then a value slot, so any new field must go into both at the same position.
 * validate range-checks three of the fields and skips unset ones. equals and hashCode cover all
 * fourteen fields and treat two nulls as equal.
 */
package com.galvilio.mas.sdk.config;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.security.InvalidParameterException;

/**
 * Configures the global Seamless settings used by MAS.
 *
 * This class can be serialized/deserialized with a Parcelable interface using Android Bundle.
 */
public class SeamlessConfig implements Parcelable, Serializable
{
    /**
     * Writes a short field as a presence byte (1 when set, 0 when unset) followed by the value
     * widened to an int. The int slot is written even when the field is null, as 0, so the layout
     * has the same size whatever the value.
     */
    private static void writeOptionalShort(final Parcel out, final Short value)
    {
        out.writeByte((byte)(value != null ? 1 : 0));
        out.writeInt(value != null ? value : 0);
    }

    /**
     * Uses the same two-slot layout for a byte field: a presence byte, then the value byte, or 0
     * when unset.
     */
    private static void writeOptionalByte(final Parcel out, final Byte value)
    {
        out.writeByte((byte)(value != null ? 1 : 0));
        out.writeByte(value != null ? value : 0);
    }

    /**
     * Encodes a Boolean in two bytes so that null, false and true stay distinct: null is 0,0,
     * false is 1,0 and true is 1,1.
     */
    private static void writeOptionalBoolean(final Parcel out, final Boolean value)
    {
        out.writeByte((byte)(value != null ? 1 : 0));
        out.writeByte((byte)(value != null && value ? 1 : 0));
    }

    /**
     * Reads the two slots written by writeOptionalShort. Both are always consumed, even when the
     * presence byte is 0, so the next field starts at the right position.
     */
    private static Short readOptionalShort(final Parcel in)
    {
        final boolean hasValue = (in.readByte() != 0);
        final int valueRead = in.readInt();

        if (hasValue)
        {
            // Narrows the int back to short; because it was written from a short, the cast returns
            // the original value, e.g. -80 round-trips as -80.
            return (short)valueRead;
        }
        else
        {
            return null;
        }
    }

    /**
     * Mirrors writeOptionalByte: reads the presence byte, then the value byte, and always reads
     * both.
     */
    private static Byte readOptionalByte(final Parcel in)
    {
        final boolean hasValue = (in.readByte() != 0);
        final byte valueRead = in.readByte();

        if (hasValue)
        {
            return valueRead;
        }
        else
        {
            return null;
        }
    }

    /**
     * Mirrors writeOptionalBoolean; a 1,0 pair gives false rather than null, which keeps an
     * explicit false apart from unset.
     */
    private static Boolean readOptionalBoolean(final Parcel in)
    {
        final boolean hasValue = (in.readByte() != 0);
        final boolean valueRead = (in.readByte() != 0);

        if (hasValue)
        {
            return valueRead;
        }
        else
        {
            return null;
        }
    }

    //region Parcelable

    @Override
    public int describeContents()
    {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags)
    {
        // The order of these writes matters and must match the order of reads in CREATOR.
        writeOptionalShort(dest, packetReplicationLength);
        writeOptionalShort(dest, retryHigherPriorityLinkInterval);
        writeOptionalShort(dest, poorRssiThreshold);
        writeOptionalShort(dest, poorRttThreshold);
        writeOptionalByte(dest, highPacketLossThreshold);
        writeOptionalBoolean(dest, useLinkSlowTrigger);
        writeOptionalBoolean(dest, useGsmBitErrorRateTrigger);
        writeOptionalBoolean(dest, useGsmSignalStrengthTrigger);
        writeOptionalBoolean(dest, usePoorRssiTrigger);
        writeOptionalBoolean(dest, usePoorRttTrigger);
        writeOptionalBoolean(dest, useHighPacketLossTrigger);
        writeOptionalBoolean(dest, useImprovedGsmBitErrorRateTrigger);
        writeOptionalBoolean(dest, useImprovedGsmSignalStrengthTrigger);
        writeOptionalBoolean(dest, useImprovedRssiTrigger);
    }

    /**
     * Rebuilds an instance by starting from a fresh object, whose fields are all null, and filling
     * each field with the read helper that matches the type used when writing.
     */
    public static final Parcelable.Creator<SeamlessConfig> CREATOR
        = new Parcelable.Creator<SeamlessConfig>()
    {
        @Override
        public SeamlessConfig createFromParcel(final Parcel in)
        {
            final SeamlessConfig res = new SeamlessConfig();

            // See the note in writing. Order of calls here matters.
            res.packetReplicationLength = readOptionalShort(in);
            res.retryHigherPriorityLinkInterval = readOptionalShort(in);
            res.poorRssiThreshold = readOptionalShort(in);
            res.poorRttThreshold = readOptionalShort(in);
            res.highPacketLossThreshold = readOptionalByte(in);
            res.useLinkSlowTrigger = readOptionalBoolean(in);
            res.useGsmBitErrorRateTrigger = readOptionalBoolean(in);
            res.useGsmSignalStrengthTrigger = readOptionalBoolean(in);
            res.usePoorRssiTrigger = readOptionalBoolean(in);
            res.usePoorRttTrigger = readOptionalBoolean(in);
            res.useHighPacketLossTrigger = readOptionalBoolean(in);
            res.useImprovedGsmBitErrorRateTrigger = readOptionalBoolean(in);
            res.useImprovedGsmSignalStrengthTrigger = readOptionalBoolean(in);
            res.useImprovedRssiTrigger = readOptionalBoolean(in);

            return res;
        }

        @Override
        public SeamlessConfig[] newArray(final int size)
        {
            return new SeamlessConfig[size];
        }
    };

    //endregion

    /**
     * Packet replication length.
     */
    public Short packetReplicationLength = null;

    /**
     * Interval for Retry on Higher Priority.
     */
    public Short retryHigherPriorityLinkInterval = null;

    /**
     * Poor Rssi Threshold
     */
    public Short poorRssiThreshold = null;

    /**
     * Poor RTT threshold.
     */
    public Short poorRttThreshold = null;

    /**
     * High Packet Loss Threshold in percent
     */
    public Byte highPacketLossThreshold = null;

    /**
     * Enable Link Speed Slow trigger
     */
    public Boolean useLinkSlowTrigger = null;

    /**
     * Enable GSM BER trigger
     */
    public Boolean useGsmBitErrorRateTrigger = null;

    /**
     * Enable GSM RSSI Trigger
     */
    public Boolean useGsmSignalStrengthTrigger = null;

    /**
     * Enable RSSI Trigger
     */
    public Boolean usePoorRssiTrigger = null;

    /**
     * Enable RTT Trigger
     */
    public Boolean usePoorRttTrigger = null;

    /**
     * Enable High Packet Loss Trigger
     */
    public Boolean useHighPacketLossTrigger = null;

    /**
     * Enable Improved Gsm BER Trigger
     */
    public Boolean useImprovedGsmBitErrorRateTrigger = null;

    /**
     * Enable Improved GSM RSSI Trigger
     */
    public Boolean useImprovedGsmSignalStrengthTrigger = null;

    /**
     * Enable Improved RSSI Trigger
     */
    public Boolean useImprovedRssiTrigger = null;

    /**
     * Checks ranges only on fields that are set; null fields pass, and
     * retryHigherPriorityLinkInterval and poorRttThreshold are never checked. It throws on the
     * first failure in the order packetReplicationLength, poorRssiThreshold,
     * highPacketLossThreshold, so a config with several bad values reports only the earliest.
     */
    public void validate() throws InvalidParameterException
    {
        // Rejects values below 3, including any negative short; 3 itself passes.
        if (packetReplicationLength != null
            && (packetReplicationLength < 3 || packetReplicationLength > 0xFFFF))
        {
            throw new InvalidParameterException("packetReplicationLength must be between 3 and 65535 (inclusive)");
        }

        // The threshold must be negative: -1 and -250 pass, while 0 and -251 fail.
        if (poorRssiThreshold != null && (poorRssiThreshold < -250 || poorRssiThreshold >= 0))
        {
            throw new InvalidParameterException("poorRssiThreshold must be between -250 and -1 (inclusive)");
        }

        // Treats the value as a percentage: 0 and negatives are rejected, and 1 and 100 pass.
        // Because Byte stops at 127, 101 to 127 are the only positive values that fail.
        if (highPacketLossThreshold != null && (highPacketLossThreshold <= 0 || highPacketLossThreshold > 100))
        {
            throw new InvalidParameterException("highPacketLossThreshold must be between 1 and 100 (inclusive)");
        }
    }

    @Override
    public boolean equals(Object o)
    {
        // A same-reference match returns true without comparing any fields.
        if (this == o)
        {
            return true;
        }
        // The instanceof test also rejects null and accepts subclasses.
        if (!(o instanceof SeamlessConfig))
        {
            return false;
        }

        SeamlessConfig seamlessConfig = (SeamlessConfig) o;

        // Each field check treats two nulls as equal and a null against a set value as different;
        // the first mismatch returns false.
        if (packetReplicationLength != null
                ? !packetReplicationLength.equals(seamlessConfig.packetReplicationLength)
                : seamlessConfig.packetReplicationLength != null)
        {
            return false;
        }
        if (retryHigherPriorityLinkInterval != null
                ? !retryHigherPriorityLinkInterval.equals(seamlessConfig.retryHigherPriorityLinkInterval)
                : seamlessConfig.retryHigherPriorityLinkInterval != null)
        {
            return false;
        }
        if (poorRssiThreshold != null
                ? !poorRssiThreshold.equals(seamlessConfig.poorRssiThreshold)
                : seamlessConfig.poorRssiThreshold != null)
        {
            return false;
        }
        if (poorRttThreshold != null
                ? !poorRttThreshold.equals(seamlessConfig.poorRttThreshold)
                : seamlessConfig.poorRttThreshold != null)
        {
            return false;
        }
        if (highPacketLossThreshold != null
                ? !highPacketLossThreshold.equals(seamlessConfig.highPacketLossThreshold)
                : seamlessConfig.highPacketLossThreshold != null)
        {
            return false;
        }
        if (useLinkSlowTrigger != null
                ? !useLinkSlowTrigger.equals(seamlessConfig.useLinkSlowTrigger)
                : seamlessConfig.useLinkSlowTrigger != null)
        {
            return false;
        }
        if (useGsmBitErrorRateTrigger != null
                ? !useGsmBitErrorRateTrigger.equals(seamlessConfig.useGsmBitErrorRateTrigger)
                : seamlessConfig.useGsmBitErrorRateTrigger != null)
        {
            return false;
        }
        if (useGsmSignalStrengthTrigger != null
                ? !useGsmSignalStrengthTrigger.equals(seamlessConfig.useGsmSignalStrengthTrigger)
                : seamlessConfig.useGsmSignalStrengthTrigger != null)
        {
            return false;
        }
        if (usePoorRssiTrigger != null
                ? !usePoorRssiTrigger.equals(seamlessConfig.usePoorRssiTrigger)
                : seamlessConfig.usePoorRssiTrigger != null)
        {
            return false;
        }
        if (usePoorRttTrigger != null
                ? !usePoorRttTrigger.equals(seamlessConfig.usePoorRttTrigger)
                : seamlessConfig.usePoorRttTrigger != null)
        {
            return false;
        }
        if (useHighPacketLossTrigger != null
                ? !useHighPacketLossTrigger.equals(seamlessConfig.useHighPacketLossTrigger)
                : seamlessConfig.useHighPacketLossTrigger != null)
        {
            return false;
        }
        if (useImprovedGsmBitErrorRateTrigger != null
                ? !useImprovedGsmBitErrorRateTrigger.equals(seamlessConfig.useImprovedGsmBitErrorRateTrigger)
                : seamlessConfig.useImprovedGsmBitErrorRateTrigger != null)
        {
            return false;
        }
        if (useImprovedGsmSignalStrengthTrigger != null
            ? !useImprovedGsmSignalStrengthTrigger.equals(seamlessConfig.useImprovedGsmSignalStrengthTrigger)
            : seamlessConfig.useImprovedGsmSignalStrengthTrigger != null)
        {
            return false;
        }
        // The comparison of the last field is returned directly, so the result is true only when
        // this field matches as well.
        return useImprovedRssiTrigger != null
                ? useImprovedRssiTrigger.equals(seamlessConfig.useImprovedRssiTrigger)
                : seamlessConfig.useImprovedRssiTrigger == null;
    }

    @Override
    public int hashCode()
    {
        // Combines the fields in the same order as equals with a multiply-by-31 scheme, using 0
        // for a null field, so equal objects hash alike; int overflow simply wraps. Example: if
        // all fields are null the result is 0, and if only useImprovedRssiTrigger is true the
        // result is Boolean's hash of true, 1231.
        int result = packetReplicationLength != null ? packetReplicationLength.hashCode() : 0;
        result = 31 * result + (retryHigherPriorityLinkInterval != null ? retryHigherPriorityLinkInterval.hashCode() : 0);
        result = 31 * result + (poorRssiThreshold != null ? poorRssiThreshold.hashCode() : 0);
        result = 31 * result + (poorRttThreshold != null ? poorRttThreshold.hashCode() : 0);
        result = 31 * result + (highPacketLossThreshold != null ? highPacketLossThreshold.hashCode() : 0);
        result = 31 * result + (useLinkSlowTrigger != null ? useLinkSlowTrigger.hashCode() : 0);
        result = 31 * result + (useGsmBitErrorRateTrigger != null ? useGsmBitErrorRateTrigger.hashCode() : 0);
        result = 31 * result + (useGsmSignalStrengthTrigger != null ? useGsmSignalStrengthTrigger.hashCode() : 0);
        result = 31 * result + (usePoorRssiTrigger != null ? usePoorRssiTrigger.hashCode() : 0);
        result = 31 * result + (usePoorRttTrigger != null ? usePoorRttTrigger.hashCode() : 0);
        result = 31 * result + (useHighPacketLossTrigger != null ? useHighPacketLossTrigger.hashCode() : 0);
        result = 31 * result + (useImprovedGsmBitErrorRateTrigger != null ? useImprovedGsmBitErrorRateTrigger.hashCode() : 0);
        result = 31 * result + (useImprovedGsmSignalStrengthTrigger != null ? useImprovedGsmSignalStrengthTrigger.hashCode() : 0);
        result = 31 * result + (useImprovedRssiTrigger != null ? useImprovedRssiTrigger.hashCode() : 0);
        return result;
    }
}
