package com.galvilio.protocol.auto.network;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Interface status
 */
public enum InterfaceStatus {
    /**
     * Status is unknown
     */
    Unknown(0),

    /**
     * Interface is enabled/available. This status indicates
     * that given interface can be used, but there's no indication
     * whether it's actually usable or not.
     */
    Enabled(1),

    /**
     * Interface is disabled
     */
    Disabled(2),

    /**
     * Interface is connected. This all information we have.
     * It may be usable, but we don't have any indication of that.
     */
    Connected(3),

    /**
     * Interface is usable/healthy. The network has verified connection via interface.
     */
    Usable(4);

    private final Integer value;

    /**
     * Returns the default Enum value (which is equal to the first one defined).
     * @return The default Enum value for this type.
     */
    public static InterfaceStatus getDefault() {
        return Unknown;
    }

    /**
     * Reads the value of the field (from readBuffer) and converts it to the enum.
     * @param hdr The header of the field being read.
     * @param readBuffer The buffer from which the data will be read.
     * @return One of the enum values (if the value read was known).
     * @throws com.galvilio.protocol.CodecException If there was an error (for example, the field that is being
     * deserialized has an invalid type)
     */
    public static InterfaceStatus deserializeEnum(Codec.FieldHeader hdr, ReadBuffer readBuffer) throws CodecException {
        // A raw value outside 0 to 4 gives null rather than an exception, so callers must handle
        // null for statuses they do not know.
        Integer tmpVal = Codec.readInteger(hdr, readBuffer);
        return createFromRaw(tmpVal);
    }

    /**
     * Retrieves the enum with given value, or null if no such enum exists.
     * @param rawValue The raw value
     * @return Enum element with provided value, or null if enum with given value does not exist.
     */
    public static InterfaceStatus createFromRaw(Integer rawValue) {
        // Unboxing a null rawValue in this switch throws a NullPointerException.
        switch (rawValue) {
            case 0:
                return Unknown;

            case 1:
                return Enabled;

            case 2:
                return Disabled;

            case 3:
                return Connected;

            case 4:
                return Usable;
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
        // The stored Integer code is written, not the ordinal, so reordering the constants does
        // not change the wire format.
        Codec.appendField(writeTo, value, fieldId);
    }

    @Override
    public String toString() {
        switch (this) {
            case Unknown:
                return "Unknown";

            case Enabled:
                return "Enabled";

            case Disabled:
                return "Disabled";

            case Connected:
                return "Connected";

            case Usable:
                return "Usable";
        }

        // Only reached if a constant is missing from the switch above.
        return "Unknown";
    }

    private InterfaceStatus(int value) {
        this.value = value;
    }
}
