package com.galvilio.protocol.auto.network;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;

import java.io.IOException;
import java.io.OutputStream;

/** Status of the portal */
public enum PortalStatus {
    /** Portal status is invalid */
    Invalid(-1),


    /** Portal status not checked yet */
    NotChecked(0),

    /** Portal is blocked */
    Blocked(1),

    /** Portal validation failed */
    Failed(2),

    /** Currently checking */
    Checking(3),

    /** Portal is cleared */
    Cleared(4),

    /** Portal status not used */
    None(5);

    private final Integer value;

    /**
     * Returns the default Enum value (which is equal to the first one defined).
     * @return The default Enum value for this type.
     */
    public static PortalStatus getDefault() {
        // The default is Invalid (-1), not the zero-valued NotChecked, because it is the first
        // constant defined.
        return Invalid;
    }

    /**
     * Reads the value of the field (from readBuffer) and converts it to the enum.
     * @param hdr The header of the field being read.
     * @param readBuffer The buffer from which the data will be read.
     * @return One of the enum values (if the value read was known).
     * @throws com.galvilio.protocol.CodecException If there was an error (for example, the field that is being
     * deserialized has an invalid type)
     */
    public static PortalStatus deserializeEnum(Codec.FieldHeader hdr, ReadBuffer readBuffer) throws CodecException {
        Integer tmpVal = Codec.readInteger(hdr, readBuffer);
        return createFromRaw(tmpVal);
    }

    /**
     * Retrieves the enum with given value, or null if no such enum exists.
     * @param rawValue The raw value
     * @return Enum element with provided value, or null if enum with given value does not exist.
     */
    public static PortalStatus createFromRaw(Integer rawValue) {
        // -1 maps to Invalid; codes outside -1 to 5 give null, and a null rawValue throws
        // NullPointerException on unboxing.
        switch (rawValue) {
            case -1:
                return Invalid;

            case 0:
                return NotChecked;

            case 1:
                return Blocked;

            case 2:
                return Failed;

            case 3:
                return Checking;

            case 4:
                return Cleared;

            case 5:
                return None;
        }

        return null;
    }

    /**
     * Appends the field in serialized version to the writeTo stream.
     * @param writeTo The stream to write to
     * @param fieldId The ID of the field to write
     * @throws java.io.IOException
     * @throws com.galvilio.protocol.CodecException
     */
    public void serializeEnum(OutputStream writeTo, int fieldId) throws IOException, CodecException {
        // Invalid is written as -1, so the reader must accept a negative integer for this field.
        Codec.appendField(writeTo, value, fieldId);
    }

    @Override
    public String toString() {
        switch (this) {
            case Invalid:
                return "Invalid";

            case NotChecked:
                return "NotChecked";

            case Blocked:
                return "Blocked";

            case Failed:
                return "Failed";

            case Checking:
                return "Checking";

            case Cleared:
                return "Cleared";

            case None:
                return "None";
        }

        // Only reached if a constant is missing from the switch; the text "Unknown" does not match
        // any constant of this enum.
        return "Unknown";
    }

    private PortalStatus(int value) {
        this.value = value;
    }
}
