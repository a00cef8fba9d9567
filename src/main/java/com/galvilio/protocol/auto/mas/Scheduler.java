package com.galvilio.protocol.auto.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;

import java.io.IOException;
import java.io.OutputStream;

public enum Scheduler
{
    /**
     * The numeric values are the wire encoding. Values 9 to 14 are unassigned, so reading them
     * yields null from createFromRaw.
     */
    InvalidScheduler(0),
    Drop(1),
    SimpleHash(2),
    Seamless(3),
    Hash(4),
    Replication(5),
    RoundRobin(6),
    ThresholdSeamless(7),
    MultiPath(8),
    Priority0(15),
    Priority1(16),
    Priority2(17),
    Priority3(18),
    Priority4(19),
    Priority5(20),
    ;

    private final Integer value;

    /**
     * @return a default enum value (InvalidScheduler).
     */
    public static Scheduler getDefault()
    {
        // This is InvalidScheduler, which differs from the Seamless default that
        // MasClientStandAloneConfig.getDefaultScheduler() returns.
        return InvalidScheduler;
    }

    /**
     * Tries to deserialize enum value from a buffer.
     *
     * This method must be able to handle offset being non-zero (but will read only from the
     * start of the buffer to the end, it may not read any data after the end of the buffer,
     * even if it is available in the backing array).
     *
     * @param hdr The header of the field.
     * @param readBuffer The buffer to read the data from.
     * The size of the buffer should match the "field size" argument,
     * and the offset is the position (in the buffer) pointing after the end of the header.
     *
     * @return the enum value on success, or null on failure (unknown value).
     *
     * @throw CodeException If some protocol error happens.
    */
    public static Scheduler deserializeEnum(Codec.FieldHeader hdr, ReadBuffer readBuffer)
        throws CodecException
    {
        // The enum is carried on the wire as an integer field.
        final Integer tmpVal = Codec.readInteger(hdr, readBuffer);
        return createFromRaw(tmpVal);
    }

    /**
     * Creates an enum value from a raw value.
     *
     * @param rawValue The raw value to be converted to an enum value.
     *
     * @return The matching enum value, or null, if the raw value does not match
     * any known enum value.
     */
    public static Scheduler createFromRaw(Integer rawValue)
    {
        // Switching on the boxed Integer unboxes it, so a null rawValue throws
        // NullPointerException instead of returning null.
        switch (rawValue) {
            case 0: return InvalidScheduler;
            case 1: return Drop;
            case 2: return SimpleHash;
            case 3: return Seamless;
            case 4: return Hash;
            case 5: return Replication;
            case 6: return RoundRobin;
            case 7: return ThresholdSeamless;
            case 8: return MultiPath;
            case 15: return Priority0;
            case 16: return Priority1;
            case 17: return Priority2;
            case 18: return Priority3;
            case 19: return Priority4;
            case 20: return Priority5;
        }

        // Invalid value
        return null;
    }

    /**
     * This method serializes the enum value to a buffer.
     *
     * @param writeTo The output stream to which to write.
     * @param fieldId The ID of the field (with the enum value).
     *
     * @throws IOException Error writing to the stream.
     */
    public void serializeEnum(OutputStream writeTo, int fieldId)
        throws IOException, CodecException
    {
        // The integer value, not the ordinal, is written, which keeps the encoding stable if
        // constants are reordered.
        Codec.appendField(writeTo, value, fieldId);
    }

    /**
     * This method returns a human-readable label of the enum type.
     *
     * @return A String representation of the enum value.
     */
    public String toString()
    {
        switch (this) {
            case InvalidScheduler: return "InvalidScheduler";
            case Drop: return "Drop";
            case SimpleHash: return "SimpleHash";
            case Seamless: return "Seamless";
            case Hash: return "Hash";
            case Replication: return "Replication";
            case RoundRobin: return "RoundRobin";
            case ThresholdSeamless: return "ThresholdSeamless";
            case MultiPath: return "MultiPath";
            case Priority0: return "Priority0";
            case Priority1: return "Priority1";
            case Priority2: return "Priority2";
            case Priority3: return "Priority3";
            case Priority4: return "Priority4";
            case Priority5: return "Priority5";
            // This branch cannot be reached for existing constants, because every constant has a
            // case above.
            default: return "Unknown";
        }
    }

    Scheduler(int value)
    {
        this.value = value;
    }
}
