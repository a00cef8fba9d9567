package com.galvilio.protocol;

import com.galvilio.protocol.auto.ErrorCode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;

/**
 * The field codec of the protocol messages.
 *
 * A message is a sequence of fields, each one a header followed by its value:
 *   header = varint( fieldId << 1 | varLenFlag ), then, without the flag, varint( size ).
 *   - varLenFlag set: the value is one zig-zag varint (integers: byte/short/int/long), its size is
 *     the number of bytes the varint takes.
 *   - varLenFlag clear: the value is 'size' raw bytes: float (4, IEEE big-endian), double (8),
 *     string (UTF-8), address (4 or 16) or an embedded structure (its own sequence of fields).
 * The same field id may repeat (list elements, one field each).
 */
public class Codec {
    /** The largest field id a header may carry. */
    private static final int MAX_FIELD_ID = 0x3FFFFFFF;

    /**
     * The header of one field: its id, the size of its value in bytes, and whether the value is a
     * variable-length integer.
     */
    public static class FieldHeader {
        public final int fieldId;
        public final int fieldSize;
        /**
         * Set for zig-zag varint integers; clear for raw byte values whose size came from the
         * header.
         */
        private final boolean varLen;

        public FieldHeader(final int fieldId, final int fieldSize, final boolean varLen) {
            this.fieldId = fieldId;
            this.fieldSize = fieldSize;
            this.varLen = varLen;
        }

        public boolean isVarLen() {
            return varLen;
        }
    }

    // ============================== Writing ==============================

    private static void writeVarint(final OutputStream out, long value) throws IOException {
        // Emits 7 bits per byte, low bits first, with 0x80 on every byte but the last. The
        // unsigned shift makes negative values end too, after 10 bytes. Example: 300 is written as
        // 0xAC 0x02.
        while ((value & ~0x7FL) != 0) {
            out.write((int) ((value & 0x7F) | 0x80));
            value >>>= 7;
        }
        out.write((int) value);
    }

    private static void checkFieldId(final int fieldId) throws CodecException {
        // The limit keeps the header key, fieldId << 1 | 1, within a non-negative int: 0x3FFFFFFF
        // gives 0x7FFFFFFF.
        if (fieldId < 0 || fieldId > MAX_FIELD_ID) {
            throw new CodecException(ErrorCode.InvalidParameter);
        }
    }

    private static void appendVarLen(final OutputStream writeTo, final Number value, final int fieldId)
            throws IOException, CodecException {
        if (writeTo == null || value == null) {
            throw new CodecException(ErrorCode.InvalidParameter);
        }
        checkFieldId(fieldId);
        // Byte, Short and Integer widen to long with their sign kept, so all integer types share
        // one encoding.
        final long v = value.longValue();
        // Flag bit set marks a varint value; no size follows, and the reader finds the end from
        // the continuation bits.
        writeVarint(writeTo, ((long) fieldId << 1) | 1);
        // Zig-zag maps small magnitudes of either sign to small varints: 0→0, -1→1, 1→2, -2→3, so
        // -1 takes one byte instead of ten.
        writeVarint(writeTo, (v << 1) ^ (v >> 63));
    }

    private static void appendBytes(final OutputStream writeTo, final byte[] value, final int fieldId)
            throws IOException, CodecException {
        if (writeTo == null || value == null) {
            throw new CodecException(ErrorCode.InvalidParameter);
        }
        checkFieldId(fieldId);
        // Flag bit clear: the key is followed by the byte length, then by the bytes themselves.
        writeVarint(writeTo, (long) fieldId << 1);
        writeVarint(writeTo, value.length);
        writeTo.write(value);
    }

    public static void appendField(final OutputStream writeTo, final Byte value, final int fieldId)
            throws IOException, CodecException {
        appendVarLen(writeTo, value, fieldId);
    }

    public static void appendField(final OutputStream writeTo, final Short value, final int fieldId)
            throws IOException, CodecException {
        appendVarLen(writeTo, value, fieldId);
    }

    public static void appendField(final OutputStream writeTo, final Integer value, final int fieldId)
            throws IOException, CodecException {
        appendVarLen(writeTo, value, fieldId);
    }

    public static void appendField(final OutputStream writeTo, final Long value, final int fieldId)
            throws IOException, CodecException {
        appendVarLen(writeTo, value, fieldId);
    }

    public static void appendField(final OutputStream writeTo, final Float value, final int fieldId)
            throws IOException, CodecException {
        if (value == null) {
            throw new CodecException(ErrorCode.InvalidParameter);
        }
        // floatToIntBits turns every NaN into one canonical pattern, so NaN payloads are not kept.
        final int bits = Float.floatToIntBits(value);
        // Most significant byte first, e.g. 1.0f (bits 0x3F800000) is written as 3F 80 00 00.
        appendBytes(writeTo, new byte[] {
                (byte) (bits >>> 24), (byte) (bits >>> 16), (byte) (bits >>> 8), (byte) bits }, fieldId);
    }

    public static void appendField(final OutputStream writeTo, final Double value, final int fieldId)
            throws IOException, CodecException {
        if (value == null) {
            throw new CodecException(ErrorCode.InvalidParameter);
        }
        final long bits = Double.doubleToLongBits(value);
        final byte[] b = new byte[8];
        for (int i = 0; i < 8; i++) {
            // Byte i takes bits 63-8i down to 56-8i, so the first byte is the most significant.
            b[i] = (byte) (bits >>> (56 - 8 * i));
        }
        appendBytes(writeTo, b, fieldId);
    }

    public static void appendField(final OutputStream writeTo, final String value, final int fieldId)
            throws IOException, CodecException {
        if (value == null) {
            throw new CodecException(ErrorCode.InvalidParameter);
        }
        // The size is the UTF-8 byte count, not String.length(); a non-ASCII character takes two
        // to four bytes.
        appendBytes(writeTo, value.getBytes(StandardCharsets.UTF_8), fieldId);
    }

    public static void appendField(final OutputStream writeTo, final InetAddress value, final int fieldId)
            throws IOException, CodecException {
        if (value == null) {
            throw new CodecException(ErrorCode.InvalidParameter);
        }
        // getAddress gives 4 bytes for IPv4 and 16 for IPv6, the two sizes readInetAddress
        // accepts.
        appendBytes(writeTo, value.getAddress(), fieldId);
    }

    /** Appends an embedded structure, already serialized into 'value'. */
    public static void appendField(final OutputStream writeTo, final ByteArrayOutputStream value, final int fieldId)
            throws IOException, CodecException {
        if (value == null) {
            throw new CodecException(ErrorCode.InvalidParameter);
        }
        // The nested structure is framed like a byte string, so a reader that doesn't know the
        // field can skip it by its size.
        appendBytes(writeTo, value.toByteArray(), fieldId);
    }

    // ============================== Reading ==============================

    private static long readVarint(final ReadBuffer readBuffer) throws CodecException {
        long result = 0;
        // At most ten bytes (shifts 0 to 63); a tenth byte still carrying the continuation bit is
        // malformed. Bits of the tenth byte above bit 63 are dropped by the shift.
        for (int shift = 0; shift < 64; shift += 7) {
            final byte b = readBuffer.readByte();
            result |= (long) (b & 0x7F) << shift;
            if ((b & 0x80) == 0) {
                return result;
            }
        }
        throw new CodecException(ErrorCode.InvalidData);
    }

    /**
     * Reads the header of the next field. The buffer is left at the start of the field's value, and
     * the whole value must lie inside the buffer.
     */
    public static FieldHeader readFieldHeader(final ReadBuffer readBuffer) throws CodecException {
        // A header cut short by the end of the buffer surfaces as IncompleteData from readByte.
        final long key = readVarint(readBuffer);
        // Rejects keys of more than 31 significant bits before the narrowing cast below.
        if ((key >>> 1) > MAX_FIELD_ID) {
            throw new CodecException(ErrorCode.InvalidData);
        }
        final int fieldId = (int) (key >>> 1);

        if ((key & 1) == 1) {
            // The size of a varint value is the number of bytes up to and including the one without
            // the continuation bit.
            final ReadBuffer probe = readBuffer.view(readBuffer.getRemaining());
            // The probe has its own offset, so readBuffer stays at the start of the value; e.g.
            // value bytes 0xAC 0x02 give a size of 2.
            readVarint(probe);
            return new FieldHeader(fieldId, probe.getOffset() - readBuffer.getOffset(), true);
        }

        final long size = readVarint(readBuffer);
        // A negative size can only come from a ten-byte varint setting the top bit. Checking
        // against the remaining bytes lets callers take a view of the value without another bounds
        // check.
        if (size < 0 || size > readBuffer.getRemaining()) {
            throw new CodecException(ErrorCode.IncompleteData);
        }
        // The cast cannot lose bits, since size is at most getRemaining().
        return new FieldHeader(fieldId, (int) size, false);
    }

    /** Reads an integer value and checks that it lies within [min, max]. */
    private static long readIntegral(final FieldHeader hdr, final ReadBuffer readBuffer, final long min, final long max)
            throws CodecException {
        if (hdr == null || readBuffer == null || hdr.fieldSize > readBuffer.getRemaining()) {
            throw new CodecException(ErrorCode.InvalidParameter);
        }
        if (!hdr.isVarLen()) {
            throw new CodecException(ErrorCode.InvalidDataSize);
        }
        // The view bounds the varint by the declared size, so it can't run on into the next field.
        final ReadBuffer field = readBuffer.view(hdr.fieldSize);
        final long raw = readVarint(field);
        // Bytes left after the varint inside the declared size are rejected, so the size must
        // match the varint exactly.
        if (field.getOffset() != field.getSize()) {
            throw new CodecException(ErrorCode.InvalidDataSize);
        }
        // The buffer only advances once the value has parsed; when an exception is thrown, its
        // offset is unchanged.
        readBuffer.skip(hdr.fieldSize);

        // Undoes zig-zag: 3 → -2, 4 → 2.
        final long value = (raw >>> 1) ^ -(raw & 1);
        // A value that fits the wire but not the target type, e.g. 300 for a Byte, is rejected
        // rather than wrapped by the cast.
        if (value < min || value > max) {
            throw new CodecException(ErrorCode.FieldValueOutOfRange);
        }
        return value;
    }

    private static byte[] readRaw(final FieldHeader hdr, final ReadBuffer readBuffer) throws CodecException {
        if (hdr == null || readBuffer == null) {
            throw new CodecException(ErrorCode.InvalidParameter);
        }
        // A varint field where raw bytes are expected means the field types disagree, so this is
        // reported as ProtocolError rather than as a size error.
        if (hdr.isVarLen()) {
            throw new CodecException(ErrorCode.ProtocolError);
        }
        // Advances past the value; a size beyond the remaining bytes throws IncompleteData.
        return readBuffer.readBytes(hdr.fieldSize);
    }

    public static Byte readByte(final FieldHeader hdr, final ReadBuffer readBuffer) throws CodecException {
        return (byte) readIntegral(hdr, readBuffer, Byte.MIN_VALUE, Byte.MAX_VALUE);
    }

    public static Short readShort(final FieldHeader hdr, final ReadBuffer readBuffer) throws CodecException {
        return (short) readIntegral(hdr, readBuffer, Short.MIN_VALUE, Short.MAX_VALUE);
    }

    public static Integer readInteger(final FieldHeader hdr, final ReadBuffer readBuffer) throws CodecException {
        return (int) readIntegral(hdr, readBuffer, Integer.MIN_VALUE, Integer.MAX_VALUE);
    }

    public static Long readLong(final FieldHeader hdr, final ReadBuffer readBuffer) throws CodecException {
        return readIntegral(hdr, readBuffer, Long.MIN_VALUE, Long.MAX_VALUE);
    }

    public static Float readFloat(final FieldHeader hdr, final ReadBuffer readBuffer) throws CodecException {
        final byte[] b = readRaw(hdr, readBuffer);
        if (b.length != 4) {
            throw new CodecException(ErrorCode.InvalidDataSize);
        }
        // Reassembles the big-endian bytes; & 0xFF stops negative bytes from sign-extending over
        // the higher ones.
        return Float.intBitsToFloat(((b[0] & 0xFF) << 24) | ((b[1] & 0xFF) << 16) | ((b[2] & 0xFF) << 8) | (b[3] & 0xFF));
    }

    public static Double readDouble(final FieldHeader hdr, final ReadBuffer readBuffer) throws CodecException {
        final byte[] b = readRaw(hdr, readBuffer);
        if (b.length != 8) {
            throw new CodecException(ErrorCode.InvalidDataSize);
        }
        long bits = 0;
        for (int i = 0; i < 8; i++) {
            bits = (bits << 8) | (b[i] & 0xFF);
        }
        return Double.longBitsToDouble(bits);
    }

    public static String readString(final FieldHeader hdr, final ReadBuffer readBuffer) throws CodecException {
        // Malformed UTF-8 is not rejected: new String replaces it with U+FFFD.
        return new String(readRaw(hdr, readBuffer), StandardCharsets.UTF_8);
    }

    public static InetAddress readInetAddress(final FieldHeader hdr, final ReadBuffer readBuffer) throws CodecException {
        final byte[] b = readRaw(hdr, readBuffer);
        if (b.length != 4 && b.length != 16) {
            throw new CodecException(ErrorCode.InvalidAddress);
        }
        try {
            // With 4 or 16 bytes getByAddress does no lookup and does not throw; the catch only
            // satisfies the checked exception.
            return InetAddress.getByAddress(b);
        } catch (UnknownHostException e) {
            throw new CodecException(ErrorCode.InvalidAddress);
        }
    }
}
