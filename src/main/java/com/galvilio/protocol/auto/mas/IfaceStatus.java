/*
 * Maps an interface connection status between its enum constants and the integer carried in a
 * protocol field. deserializeEnum reads an integer through Codec and hands it to createFromRaw,
 * while serializeEnum writes the constant's stored number back under a caller-given field id, so
 * both directions use the explicit numbers, not ordinals.
 */
package com.galvilio.protocol.auto.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;

import java.io.IOException;
import java.io.OutputStream;

public enum IfaceStatus {
    Invalid(-1),  /* Value is invalid */
    Disconnected(0),  /* Not connected */
    Waiting(1),  /* Waiting for connecting */
    Connecting(2),  /* Connecting */
    Connected(3);  /* Connected */

    private final Integer value;

    public static IfaceStatus getDefault() {
        return Invalid;
    }

    public static IfaceStatus deserializeEnum(Codec.FieldHeader hdr, ReadBuffer readBuffer) throws CodecException {
        Integer tmpVal = Codec.readInteger(hdr, readBuffer);
        return createFromRaw(tmpVal);
    }

    /**
     * Any number outside -1..3 yields null rather than Invalid; IfaceState turns that null into an
     * InvalidData error. A null argument fails when the switch unboxes it.
     */
    public static IfaceStatus createFromRaw(Integer rawValue) {
        switch (rawValue) {
        case -1:
            return Invalid;
        case 0:
            return Disconnected;
        case 1:
            return Waiting;
        case 2:
            return Connecting;
        case 3:
            return Connected;
        default:
            return null;
        }
    }

    /**
     * Writes value, so Connected goes out as 3 and Invalid as -1.
     */
    public void serializeEnum(OutputStream writeTo, int fieldId) throws IOException, CodecException {
        Codec.appendField(writeTo, value, fieldId);
    }

    @Override
    public String toString() {
        switch (this) {
        case Invalid:
            return "Invalid";
        case Disconnected:
            return "Disconnected";
        case Waiting:
            return "Waiting";
        case Connecting:
            return "Connecting";
        case Connected:
            return "Connected";
        default:
            return "Unknown";
        }
    }

    IfaceStatus(int value) {
        this.value = value;
    }
}
