/*
 * Encodes and decodes a three-value location source as an integer field through Codec.
 * deserializeEnum reads the integer and maps it with createFromRaw. Values other than 0, 1 or 2
 * decode to null. serializeEnum writes the constant's stored number under a caller-given field id.
 */
package com.galvilio.protocol.auto;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;

import java.io.IOException;
import java.io.OutputStream;

public enum LocationProvider {

    /**
     * Unknown uses 0 and is also what getDefault returns, so an absent choice and an explicit zero
     * encode alike.
     */
    Unknown(0),
    GPS(1),
    Network(2);

    private final Integer value;

    public static LocationProvider getDefault() {
        return LocationProvider.Unknown;
    }

    public static LocationProvider deserializeEnum(final Codec.FieldHeader hdr, final ReadBuffer readBuffer) throws CodecException {
        final Integer tmpVal = Codec.readInteger(hdr, readBuffer);
        
        return LocationProvider.createFromRaw(tmpVal);
    }

    public static LocationProvider createFromRaw(final Integer rawValue) {
        // A null rawValue throws NullPointerException when the switch unboxes it.
        switch( rawValue ) {

            case 0:
                return LocationProvider.Unknown;

            case 1:
                return LocationProvider.GPS;

            case 2:
                return LocationProvider.Network;

            // For example, 3 or -1 returns null rather than Unknown, so callers must check.
            default:
                return null;
        }
    }

    public void serializeEnum(final OutputStream writeTo, final int fieldId) throws IOException, CodecException {
        Codec.appendField(writeTo, this.value, fieldId);
    }

    public String toString() {
        switch( this ) {

            case Unknown:
                return "Unknown";

            case GPS:
                return "GPS";

            case Network:
                return "Network";

        }

        // Reached only for a constant without a case above. It prints the same text as the Unknown
        // constant.
        return "Unknown";
    }

    private LocationProvider(final int value) {
        this.value = value;
    }
}
