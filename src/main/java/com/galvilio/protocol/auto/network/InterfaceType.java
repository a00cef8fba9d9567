package com.galvilio.protocol.auto.network;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Type of the interface
 */
public enum InterfaceType {
    /**
     * The interface type is unknown
     */
    Unknown(0),

    /**
     * Ethernet interface
     */
    Ethernet(1),

    /**
     * WiFi interface
     */
    WiFi(2),

    /**
     * Mobile interface (cellular network connection)
     */
    Mobile(3),

    /**
     * LTE (4G) Mobile interface
     */
    MobileLTE(4),

    /**
     * DSRC interface
     */
    DSRC(5);

    private final Integer value;

    /**
     * Returns the default Enum value (which is equal to the first one defined).
     * @return The default Enum value for this type.
     */
    public static InterfaceType getDefault() {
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
    public static InterfaceType deserializeEnum(Codec.FieldHeader hdr, ReadBuffer readBuffer) throws CodecException {
        // Codes outside 0 to 5 come back as null, so a type unknown to this side needs a null
        // check in the caller.
        Integer tmpVal = Codec.readInteger(hdr, readBuffer);
        return createFromRaw(tmpVal);
    }

    /**
     * Retrieves the enum with given value, or null if no such enum exists.
     * @param rawValue The raw value
     * @return Enum element with provided value, or null if enum with given value does not exist.
     */
    public static InterfaceType createFromRaw(Integer rawValue) {
        // A null rawValue throws NullPointerException when unboxed for the switch.
        switch (rawValue) {
            case 0:
                return Unknown;

            case 1:
                return Ethernet;

            case 2:
                return WiFi;

            case 3:
                return Mobile;

            case 4:
                return MobileLTE;

            case 5:
                return DSRC;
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
        // The explicit code is serialized, so adding constants in the middle keeps existing codes
        // stable only if each keeps its own number.
        Codec.appendField(writeTo, value, fieldId);
    }

    @Override
    public String toString() {
        switch (this) {
            case Unknown:
                return "Unknown";

            case Ethernet:
                return "Ethernet";

            case WiFi:
                return "WiFi";

            case Mobile:
                return "Mobile";

            case MobileLTE:
                return "MobileLTE";

            case DSRC:
                return "DSRC";
        }

        // Only reached if a constant is missing from the switch above.
        return "Unknown";
    }

    private InterfaceType(int value) {
        this.value = value;
    }
}
