/*
 * Maps service status values to integer wire codes 0 to 7 and back. deserializeEnum reads an
 * integer from the field described by the header and looks it up with createFromRaw. serializeEnum
 * writes the constant's code under the field ID the caller passes.
 */
package com.galvilio.protocol.auto.network.mobile;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;

import java.io.IOException;
import java.io.OutputStream;

public enum ServiceStatus
{
    Unknown(0),

    ServiceAvailable(1),

    NoService(2),

    LimitedService(3),

    LimitedRegionalService(4),

    EmergencyService(5),

    PowerSaveOrDeepSleep(6),

    PowerOff(7);


    public static ServiceStatus getDefault()
    {
        return Unknown;
    }

    public static ServiceStatus deserializeEnum(final Codec.FieldHeader hdr, final ReadBuffer readBuffer)
        throws CodecException
    {
        Integer tmpVal = Codec.readInteger(hdr, readBuffer);

        // Any code outside 0 to 7, such as 8, gives null here, and that null is passed straight
        // back to the caller.
        ServiceStatus retVal = ServiceStatus.createFromRaw(tmpVal);

        return retVal;
    }

    // Returns null for raw values that do not match any entry
    public static ServiceStatus createFromRaw(final Integer rawValue)
    {
        // A null rawValue throws NullPointerException when it is unboxed for the switch.
        switch(rawValue)
        {
            case 0:
                return Unknown;

            case 1:
                return ServiceAvailable;

            case 2:
                return NoService;

            case 3:
                return LimitedService;

            case 4:
                return LimitedRegionalService;

            case 5:
                return EmergencyService;

            case 6:
                return PowerSaveOrDeepSleep;

            case 7:
                return PowerOff;

            default:
                break;
        }

        return null;
    }


    public void serializeEnum(final OutputStream writeTo, int fieldId)
        throws IOException, CodecException
    {
        // The written number is value, not the ordinal; the two agree here, but reordering the
        // constants would not change the wire codes.
        Codec.appendField(writeTo, value, fieldId);
    }


    @Override
    public String toString()
    {
        switch(this)
        {
        case Unknown:
            return "Unknown";

        case ServiceAvailable:
            return "ServiceAvailable";

        case NoService:
            return "NoService";

        case LimitedService:
            return "LimitedService";

        case LimitedRegionalService:
            return "LimitedRegionalService";

        case EmergencyService:
            return "EmergencyService";

        case PowerSaveOrDeepSleep:
            return "PowerSaveOrDeepSleep";

        case PowerOff:
            return "PowerOff";

            default:
                break;
        }

        // Every constant has a case above, so this fallback is reached only if a new constant is
        // added without one.
        return "Unknown";
    }


    private final Integer value;

    ServiceStatus(int value)
    {
        this.value = value;
    }
}
