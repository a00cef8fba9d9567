/*
 * Encodes and decodes a transport choice as an integer field through Codec. deserializeEnum reads
 * an integer and maps it with createFromRaw, and serializeEnum writes the stored number under a
 * field id. Only -1, 0 and 1 decode to constants.
 */
package com.galvilio.protocol.auto;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;

import java.io.IOException;
import java.io.OutputStream;

public enum TransportProtocol {

    /**
     * Invalid uses -1 and is the default, so 0 is not an unset value here; it decodes to UDP.
     */
    Invalid(-1),
    UDP(0),
    TCP(1);

    private final Integer value;

    public static TransportProtocol getDefault() {
        return TransportProtocol.Invalid;
    }

    public static TransportProtocol deserializeEnum(final Codec.FieldHeader hdr, final ReadBuffer readBuffer) throws CodecException {
        final Integer tmpVal = Codec.readInteger(hdr, readBuffer);
        
        return TransportProtocol.createFromRaw(tmpVal);
    }

    public static TransportProtocol createFromRaw(final Integer rawValue) {
        // Unboxing a null rawValue throws NullPointerException before any case is tested.
        switch( rawValue ) {

            case -1:
                return TransportProtocol.Invalid;

            case 0:
                return TransportProtocol.UDP;

            case 1:
                return TransportProtocol.TCP;

            default:
                // Any other integer, for example 2, yields null rather than Invalid.
                return null;
        }
    }

    public void serializeEnum(final OutputStream writeTo, final int fieldId) throws IOException, CodecException {
        Codec.appendField(writeTo, this.value, fieldId);
    }

    public String toString() {
        switch( this ) {

            case Invalid:
                return "Invalid";

            case UDP:
                return "UDP";

            case TCP:
                return "TCP";

        }

        // Reached only by a constant lacking a case; it returns "Unknown" even though this enum
        // has no constant by that name.
        return "Unknown";
    }

    private TransportProtocol(final int value) {
        this.value = value;
    }
}
