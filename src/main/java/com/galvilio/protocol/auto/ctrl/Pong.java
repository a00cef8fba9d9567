package com.galvilio.protocol.auto.ctrl;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The update sent in reply to a Ping message.
 */
public class Pong extends Update {
    /**
     * Id 10 is scoped to this class chain and does not clash with Ping's id 10.
     */
    public static final int FIELD_ID_PAYLOAD = 10;

    //Defined values:
    public static final Integer DEF_TYPE = 6; //Pong

    /**
     * Null means no payload; the field is optional and validate() does not require it.
     */
    private String _valPayload = null;

    /**
     * An optional payload.
     * Note: Not serialized if it is null.
     */
    public boolean hasPayload() {
        return (_valPayload != null);
    }

    /**
     * An optional payload.
     * Note: Not serialized if it is null.
     * Do not use if hasPayload() is false.
     */
    public String getPayload() {
        return _valPayload;
    }

    /**
     * An optional payload.
     * Note: Not serialized if it is null.
     */
    public void setPayload(String newValue) {
        this._valPayload = newValue;
    }

    /**
     * An optional payload.
     * Note: Not serialized if it is null.
     */
    public void unsetPayload() {
        this._valPayload = null;
    }

    /**
     * Removes the values of all fields in this class.
     * The object should be empty after this method returns.
     */
    @Override
    public void clear() {
        super.clear();

        _valPayload = null;
    }

    /**
     * Ensures, this instance can be serialized.
     * NOTE: Since there are some interdependencies between different values,
     *       validate() DOES NOT validate everything.
     *       It is only required that pass the validation have to be serialized properly,
     *       but it does not mean that those values are correct.
     *       Some of the "local" sanity checks (which do not have to consider other values)
     *       are performed when appropriate fields are serialized/deserialized.
     *
     * @throws CodecException Reason why it can't be serialized.
     */
    @Override
    public void validate() throws CodecException {
        super.validate();

        // The type must be 6; Update's own checks run first in super.validate().
        if (!hasType() || !DEF_TYPE.equals(getType())) {
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        }
    }

    /**
     * Initializes all the defined values for the object.
     */
    @Override
    public void setupDefines() {
        super.setupDefines();

        // Update's defines are applied before the type is set.
        setType(DEF_TYPE);
    }

    /**
     * Deserializes the field based on Codec FieldHeader.
     * Since this classes inherits values from other Messages,
     * this may return false when the field can not be deserialized
     * in this particular Message (but still be deserialized in one of the base Messages).
     *
     * @param hdr The FieldHeader of the field to be deserialized.
     *            Field sizes cannot be negative (will throw if they are).
     * @param readBuffer A reference to a buffer with data to deserialized
     *                   (will be fast-forwarded by hdr.fieldSize bytes if deserialized properly).
     *                   This must have readBuffer.getOffset() + hdr.fieldSize == readBuffer.getSize()
     *                   (the buffer must contain the field data only).
     * @return True if the field has been deserialized properly, false otherwise.
     * @throws CodecException if the inputs are wrong or the deserialization was not successful.
     */
    @Override
    protected boolean deserializeField(final Codec.FieldHeader hdr, final ReadBuffer readBuffer)
            throws CodecException {
        assert(readBuffer != null);
        assert(readBuffer.getOffset() >= 0);

        // Assertions may be disabled, so these conditions are checked again and raise a
        // CodecException instead.
        if ((readBuffer == null)
                || (hdr.fieldSize < 0)
                || (readBuffer.getOffset() < 0)
                || ((readBuffer.getOffset() + hdr.fieldSize) != readBuffer.getSize())) {
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        switch (hdr.fieldId) {
            case FIELD_ID_PAYLOAD:
                // Only the payload is read at this level; other ids are passed to Update.
                _valPayload = Codec.readString(hdr, readBuffer);
                return true;

            default:
                return super.deserializeField(hdr, readBuffer);
        }
    }

    /**
     * Serializes the entire message and appends it to the output stream
     *   (no base messages are included here).
     * NOTE: The object must be validated to ensure serialized message contains required data only
     *   (if some of the required fields are not set, the method may throw, and if unrequired fields are set,
     *   they may be serialized too).
     *
     * @param writeTo The OutputStream we want the data to be written to.
     * @throws IOException If writing to OutputStream fails.
     * @throws CodecException If there is an error during serialization.
     */
    @Override
    protected void serializeAllFields(final OutputStream writeTo)
        throws IOException, CodecException {

        // The base fields are written before the payload.
        super.serializeAllFields(writeTo);

        if (hasPayload()) {
            Codec.appendField(writeTo, _valPayload, FIELD_ID_PAYLOAD);
        }
    }

    /**
     * Deserializes all fields contained in a base Message.
     * It may result in this instance containing a subset of fields (or even all fields),
     * but it is not guaranteed to be validated.
     *
     * @param baseMsg The base message fields should be taken from.
     *                All field values from the base message must be either set properly,
     *                or not set at all. If a field with an invalid value is encountered,
     *                it will be ignored by this instance (and the value may be treated as 'unset').
     *                The base message must not be empty.
     *                Note: Even if the method throws, it is valid to still use the object
     *                      (it will have some of the field values set, but those field values will not be
     *                      necessarily the same that baseMsg contains).
     * @return True if all fields from the base message have been deserialized into this instance,
     *         false if some fields were deserialized from base message,
     *         but other fields were ignored (either due to invalid values,
     *         or because the base message contained fields only supported by derived classes).
     * @throws CodecException If the base message was empty, or if one of the field values was not valid.
     * @throws CodecException If other issues occur, not related to the field values.
     */
    @Override
    public boolean deserializeFromBase(Message baseMsg) throws CodecException {
        // A null base is rejected here before its type is read.
        if (baseMsg == null) {
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        // A Ping type (5) is refused here; a Pong needs type 6 in the base message.
        if (!baseMsg.hasType() || !DEF_TYPE.equals(baseMsg.getType())) {
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        }

        return super.deserializeFromBase(baseMsg);
    }

    /**
     * Creates an instance of this class and fills all the fields with data from the base Message.
     * The base Message must have a type matching the type defined for the instantiated class.
     *
     * @param baseMsg The base message fields should be taken from.
     *                All field values from the base message must be either set properly,
     *                or not set at all. If a field with an invalid value is encountered,
     *                it will be ignored by this instance (and the value may be treated as 'unset').
     *                The base message must not be empty.
     * @return An instance of this class, with deserialized fields (that were set validly in baseMsg).
     * @throws CodecException If the base message had a different type, was empty,
                              or if one of the field values was not valid.
     */
    @Override
    public Pong generate(Message baseMsg) throws CodecException {
        Pong msg = new Pong();
        // The boolean result is dropped; callers cannot tell whether some fields were skipped.
        msg.deserializeFromBase(baseMsg);
        return msg;
    }
}
