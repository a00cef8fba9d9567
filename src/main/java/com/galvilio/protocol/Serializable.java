package com.galvilio.protocol;

import com.galvilio.protocol.auto.ErrorCode;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Base of every protocol structure: a set of optional fields written one after the other with
 * Codec (see Codec for the field format). The generated classes supply the fields.
 */
public abstract class Serializable {

    /** Removes the values of all fields. */
    public abstract void clear();

    /** Throws if this instance can't be serialized. */
    public abstract void validate() throws CodecException;

    /** Sets all the defined (fixed) values. */
    public abstract void setupDefines();

    /**
     * Deserializes one field; returns false if the field is unknown to this structure.
     * The buffer holds exactly the field's value.
     */
    protected abstract boolean deserializeField(Codec.FieldHeader hdr, ReadBuffer readBuffer) throws CodecException;

    /** Writes all set fields. */
    protected abstract void serializeAllFields(OutputStream writeTo) throws IOException, CodecException;

    /**
     * Sets the defined values, validates, and writes all fields to the stream.
     */
    public void serializeData(final OutputStream writeTo) throws IOException, CodecException {
        if (writeTo == null) {
            throw new CodecException(ErrorCode.InvalidParameter);
        }
        // Defines go first so validate sees the fixed values; nothing is written unless validation
        // passes.
        setupDefines();
        validate();
        serializeAllFields(writeTo);
    }

    /**
     * Reads fields from the buffer up to its end (getSize()).
     * Fields this structure does not know are skipped.
     *
     * @return True if every field was known to this structure, false if some were skipped.
     * @throws CodecException if the data is truncated or a field value is invalid.
     */
    public boolean deserializeData(final ReadBuffer readBuffer) throws CodecException {
        // An offset beyond the size would make getRemaining negative and end the loop at once with
        // true.
        if (readBuffer == null || readBuffer.getOffset() < 0 || readBuffer.getOffset() > readBuffer.getSize()) {
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        boolean allKnown = true;

        // An empty buffer reads no fields and returns true.
        while (readBuffer.getRemaining() > 0) {
            final Codec.FieldHeader hdr = Codec.readFieldHeader(readBuffer);

            // Each handler sees exactly its field's value, so it cannot read into the next field;
            // the return value only sets the flag.
            if (!deserializeField(hdr, readBuffer.view(hdr.fieldSize))) {
                allKnown = false;
            }

            // The outer buffer advances by the declared size whatever the handler read, so unknown
            // or partly read fields never shift the parsing of the next one.
            readBuffer.skip(hdr.fieldSize);
        }

        return allKnown;
    }
}
