package com.galvilio.protocol;

import com.galvilio.protocol.auto.ErrorCode;

/**
 * A read cursor over a byte array: bytes from the current offset up to (not including) the size are
 * still to be read. A field view shares the array and ends where the field ends.
 */
public class ReadBuffer {
    private final byte[] data;
    private int offset;
    private final int size;

    public ReadBuffer(final byte[] data) {
        // A null array throws NullPointerException here, before any read.
        this(data, 0, data.length);
    }

    /**
     * Neither bound is checked; size is an end index into data, not a length.
     */
    public ReadBuffer(final byte[] data, final int offset, final int size) {
        this.data = data;
        this.offset = offset;
        this.size = size;
    }

    public int getOffset() {
        return offset;
    }

    public int getSize() {
        return size;
    }

    /** Bytes left between the offset and the end. */
    public int getRemaining() {
        return size - offset;
    }

    /** Reads one byte and advances the offset. */
    byte readByte() throws CodecException {
        if (offset >= size) {
            throw new CodecException(ErrorCode.IncompleteData);
        }
        return data[offset++];
    }

    /** Reads len bytes and advances the offset. */
    byte[] readBytes(final int len) throws CodecException {
        // Comparing len with size - offset avoids the overflow that offset + len could hit.
        if (len < 0 || len > size - offset) {
            throw new CodecException(ErrorCode.IncompleteData);
        }
        final byte[] ret = new byte[len];
        System.arraycopy(data, offset, ret, 0, len);
        offset += len;
        return ret;
    }

    /** Moves the offset forward by len bytes. */
    void skip(final int len) throws CodecException {
        if (len < 0 || len > size - offset) {
            throw new CodecException(ErrorCode.IncompleteData);
        }
        offset += len;
    }

    /** A view of the next len bytes; this buffer's offset is not moved. */
    ReadBuffer view(final int len) throws CodecException {
        if (len < 0 || len > size - offset) {
            throw new CodecException(ErrorCode.IncompleteData);
        }
        // The view starts at this buffer's offset, so the offsets of the two are comparable; its
        // end, offset + len, is an index, not a length.
        return new ReadBuffer(data, offset, offset + len);
    }

    /** A copy of the bytes left to read. */
    byte[] copyRemaining() {
        // The copy is a new array, so later changes to data don't reach it.
        final byte[] ret = new byte[size - offset];
        System.arraycopy(data, offset, ret, 0, ret.length);
        return ret;
    }
}
