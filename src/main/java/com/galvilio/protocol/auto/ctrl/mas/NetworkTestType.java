package com.galvilio.protocol.auto.ctrl.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;

import java.io.IOException;
import java.io.OutputStream;

/**
* Specifies the type of network test.
*
*/
public enum NetworkTestType
{
    /**
     * Invalid is the default, so a value that was never chosen maps to -1 on the wire rather than
     * to VoIP's 0.
     */
    Invalid(-1),
    VoIP(0);

    private final Integer value;

    /**
    * Returns the default value for enums of this type
    *
    * @return Default value for enums of this type
    */
    public static NetworkTestType getDefault()
    {
        return Invalid;
    }

    /**
    * Deserializes value for this type of enum from a read buffer
    *
    * @param hdr Header with size of the value to deserialize
    * @param readBuffer Buffer that the value should be read from
    * @return The new enum value, or NULL if there
    *         was an error deserializing the enum value
    * @throws CodecException If the enum value was incorrectly encoded.
    */
    public static NetworkTestType deserializeEnum(Codec.FieldHeader hdr, ReadBuffer readBuffer) throws CodecException
    {
        // The value is read as an integer sized by the header; a number that matches no constant
        // comes back as null, not as an exception.
        Integer tmpVal = Codec.readInteger(hdr, readBuffer);
        return createFromRaw(tmpVal);
    }

    /**
    * Gets NetworkTestType value matching given number, or NULL if no such value is found.
    *
    * @param rawValue Integer value to create the enum value from
    * @return The resulting enum value, or NULL if no matching value was found
    */
    public static NetworkTestType createFromRaw(Integer rawValue)
    {
        // A null rawValue fails to unbox here and throws NullPointerException instead of returning
        // null.
        switch (rawValue) {
        case -1:
            return Invalid;
        case 0:
            return VoIP;
        default:
            // Unmatched numbers give null, so callers must check the result themselves;
            // getDefault() is never substituted.
            return null;
        }
    }

    /**
    * Serializes value for this type of enum to an output stream
    *
    * @param writeTo Output stream that the value should be written to
    * @param fieldId ID of the field to use when writing the header
    * @throws IOException If writing the value fails
    */
    public void serializeEnum(OutputStream writeTo, int fieldId) throws IOException, CodecException
    {
        // Writes the numeric wire value under the caller's field ID, so -1 or 0 is sent, never the
        // constant's name.
        Codec.appendField(writeTo, value, fieldId);
    }

    @Override
    public String toString()
    {
        switch (this) {
        case Invalid: return "Invalid";
        case VoIP: return "VoIP";
        default: return "Unknown";
        }
    }

    private NetworkTestType(int value) {
        this.value = value;
    }

}
