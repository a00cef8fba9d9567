package com.galvilio.protocol;

import com.galvilio.protocol.auto.ErrorCode;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A top-level message (a base message). When it is deserialized, it keeps a copy of its encoded
 * fields (its buffer descriptor), so a derived message type can later be generated from it with
 * deserializeFromBaseSerializable(), once the base fields (e.g. the type) tell which one it is.
 *
 * On a stream (the control socket), a message is framed as a 4-byte big-endian length followed by
 * that many bytes of fields.
 */
public abstract class SerializableBase extends Serializable {
    /** The largest message accepted from a stream. */
    public static final int MAX_MESSAGE_SIZE = 4 * 1024 * 1024;

    /** The encoded fields this message was deserialized from, or null. */
    private byte[] bufferDesc = null;

    /**
     * Deserializes a whole message from the buffer (up to its end) and keeps a copy of its data.
     *
     * @return True if every field was known to this message.
     */
    public boolean deserializeBase(final ReadBuffer readBuffer) throws CodecException {
        if (readBuffer == null) {
            throw new CodecException(ErrorCode.InvalidParameter);
        }
        // Clearing first keeps fields absent from the new data from holding values of an earlier
        // message.
        clear();
        // Copied before parsing, so the kept data holds every field, known or not, and stays set
        // even if parsing throws.
        bufferDesc = readBuffer.copyRemaining();
        return deserializeData(readBuffer);
    }

    /**
     * @return A copy of the data this message was deserialized from, or null if it wasn't.
     */
    public ReadBuffer getBufferDescCopy() {
        if (bufferDesc == null) {
            return null;
        }
        // Cloned so the caller can't alter the kept bytes, and each call starts reading at offset
        // 0.
        return new ReadBuffer(bufferDesc.clone());
    }

    /**
     * Fills this message with the fields of a base message (which must have been deserialized).
     *
     * @return True if all the fields of the base message were deserialized into this instance.
     * @throws CodecException If the base message is empty or a field value is invalid.
     */
    protected boolean deserializeFromBaseSerializable(final SerializableBase baseMsg) throws CodecException {
        if (baseMsg == null) {
            throw new CodecException(ErrorCode.InvalidParameter);
        }
        final ReadBuffer buf = baseMsg.getBufferDescCopy();
        // An empty descriptor is rejected although deserializeData would accept it, so a base that
        // carried no data can't yield an empty derived message.
        if (buf == null || buf.getRemaining() == 0) {
            throw new CodecException(ErrorCode.InvalidParameter);
        }
        // This also replaces the instance's own descriptor with the base's data, so the derived
        // message can in turn serve as a base.
        return deserializeBase(buf);
    }

    /**
     * Serializes the message with its length in front of it.
     */
    public void serializeWithLength(final OutputStream writeTo) throws IOException, CodecException {
        if (writeTo == null) {
            throw new CodecException(ErrorCode.InvalidParameter);
        }
        final ByteArrayOutputStream body = new ByteArrayOutputStream();
        // The body is built in memory first because its length has to be written before it.
        serializeData(body);

        final int len = body.size();
        // This is the limit the reader enforces, so any message written here passes the length
        // check of deserializeWithLength.
        if (len > MAX_MESSAGE_SIZE) {
            throw new CodecException(ErrorCode.TooMuchData);
        }
        // Big-endian length, e.g. 300 bytes gives 00 00 01 2C.
        writeTo.write(new byte[] { (byte) (len >>> 24), (byte) (len >>> 16), (byte) (len >>> 8), (byte) len });
        body.writeTo(writeTo);
        writeTo.flush();
    }

    /**
     * Reads one length-framed message from the stream (blocking) and deserializes it.
     *
     * @return True if every field was known to this message.
     * @throws EOFException If the stream ends before or inside the message.
     * @throws CodecException If the length or the data are invalid.
     */
    public boolean deserializeWithLength(final InputStream readFrom) throws IOException, CodecException {
        if (readFrom == null) {
            throw new CodecException(ErrorCode.InvalidParameter);
        }
        // A stream that ends before the 4 length bytes throws EOFException, even when it closes
        // cleanly between messages.
        final byte[] lenBytes = readFully(readFrom, 4);
        final int len = ((lenBytes[0] & 0xFF) << 24) | ((lenBytes[1] & 0xFF) << 16)
                | ((lenBytes[2] & 0xFF) << 8) | (lenBytes[3] & 0xFF);
        // A negative len means bit 7 of the first byte was set; the check comes before the
        // allocation, so a bad length can't request a buffer of up to 2 GB.
        if (len < 0 || len > MAX_MESSAGE_SIZE) {
            throw new CodecException(ErrorCode.InvalidDataSize);
        }
        return deserializeBase(new ReadBuffer(readFully(readFrom, len)));
    }

    private static byte[] readFully(final InputStream in, final int len) throws IOException {
        final byte[] buf = new byte[len];
        int done = 0;
        while (done < len) {
            // read may return fewer bytes than asked for, hence the loop; -1 means the stream
            // ended inside the message.
            final int n = in.read(buf, done, len - done);
            if (n < 0) {
                throw new EOFException();
            }
            done += n;
        }
        return buf;
    }
}
