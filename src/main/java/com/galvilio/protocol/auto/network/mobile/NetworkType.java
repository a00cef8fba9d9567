/*
 * Maps mobile network types to integer wire codes and back. deserializeEnum reads an integer from
 * the field described by the header and converts it through createFromRaw. serializeEnum writes a
 * constant's code under a field ID chosen by the caller, as NetworkProfile does for its modes
 * list. A code with no matching constant becomes null rather than an exception, so callers have to
 * check for it.
 */
package com.galvilio.protocol.auto.network.mobile;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;

import java.io.IOException;
import java.io.OutputStream;

public enum NetworkType
{
    Unknown(0),

    GPRS(1),

    EDGE(2),

    UMTS(3),

    HSPA(4),

    HSDPA(5),

    HSUPA(6),

    HSPAP(7),

    LTE(8),

    /**
     * Codes jump from 8 to 20, so 9 to 19 match no constant and createFromRaw returns null for
     * them.
     */
    CDMA(20),

    CDMA_1X(21),

    EVDO_0(22),

    EVDO_A(23),

    EVDO_B(24),

    EHRPD(25);


    public static NetworkType getDefault()
    {
        return Unknown;
    }

    public static NetworkType deserializeEnum(final Codec.FieldHeader hdr, final ReadBuffer readBuffer)
        throws CodecException
    {
        Integer tmpVal = Codec.readInteger(hdr, readBuffer);

        NetworkType retVal = NetworkType.createFromRaw(tmpVal);

        return retVal;
    }

    // Returns null for raw values that do not match any entry
    public static NetworkType createFromRaw(final Integer rawValue)
    {
        // Unboxing the Integer for the switch throws NullPointerException when rawValue is null.
        switch(rawValue)
        {
            case 0:
                return Unknown;

            case 1:
                return GPRS;

            case 2:
                return EDGE;

            case 3:
                return UMTS;

            case 4:
                return HSPA;

            case 5:
                return HSDPA;

            case 6:
                return HSUPA;

            case 7:
                return HSPAP;

            case 8:
                return LTE;

            case 20:
                return CDMA;

            case 21:
                return CDMA_1X;

            case 22:
                return EVDO_0;

            case 23:
                return EVDO_A;

            case 24:
                return EVDO_B;

            case 25:
                return EHRPD;

            default:
                break;
        }

        return null;
    }


    public void serializeEnum(final OutputStream writeTo, int fieldId)
        throws IOException, CodecException
    {
        // Writes the code held in value, not the ordinal: CDMA is written as 20 even though it is
        // the tenth constant.
        Codec.appendField(writeTo, value, fieldId);
    }


    @Override
    public String toString()
    {
        switch(this)
        {
        case Unknown:
            return "Unknown";

        case GPRS:
            return "GPRS";

        case EDGE:
            return "EDGE";

        case UMTS:
            return "UMTS";

        case HSPA:
            return "HSPA";

        case HSDPA:
            return "HSDPA";

        case HSUPA:
            return "HSUPA";

        case HSPAP:
            return "HSPAP";

        case LTE:
            return "LTE";

        case CDMA:
            return "CDMA";

        case CDMA_1X:
            return "CDMA_1X";

        case EVDO_0:
            return "EVDO_0";

        case EVDO_A:
            return "EVDO_A";

        case EVDO_B:
            return "EVDO_B";

        case EHRPD:
            return "EHRPD";

            default:
                break;
        }

        return "Unknown";
    }


    /**
     * Code written by serializeEnum; it must agree with the cases in createFromRaw, or a written
     * value will not read back as the same constant.
     */
    private final Integer value;

    NetworkType(int value)
    {
        this.value = value;
    }
}
