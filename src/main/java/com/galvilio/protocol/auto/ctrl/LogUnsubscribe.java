package com.galvilio.protocol.auto.ctrl;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Used to unsubscribe from accepting log messages.
 */
public class LogUnsubscribe extends Request {
    /**
     * Field ids are scoped per class chain; id 10 is free here because Request and Message use
     * only 1, 2 and 5.
     */
    public static final int FIELD_ID_NAME_PATTERN = 10;

    //Defined values:
    public static final Integer DEF_TYPE = 74; //LogUnsubscribe

    /**
     * Null means unset; validate() rejects the message while this stays null.
     */
    private String _valNamePattern = null;

    /**
     * The name pattern to unsubscribe from (required).
     * Note: Not serialized if it is null.
     */
    public boolean hasNamePattern() {
        return (_valNamePattern != null);
    }

    /**
     * The name pattern to unsubscribe from (required).
     * Note: Not serialized if it is null.
     * Do not use if hasNamePattern() is false.
     */
    public String getNamePattern() {
        return _valNamePattern;
    }

    /**
     * The name pattern to unsubscribe from (required).
     * Note: Not serialized if it is null.
     */
    public void setNamePattern(String newValue) {
        this._valNamePattern = newValue;
    }

    /**
     * The name pattern to unsubscribe from (required).
     * Note: Not serialized if it is null.
     */
    public void unsetNamePattern() {
        this._valNamePattern = null;
    }

    /**
     * Removes the values of all fields in this class.
     * The object should be empty after this method returns.
     */
    @Override
    public void clear() {
        super.clear();

        _valNamePattern = null;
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

        // The type is checked after super.validate(), so a missing type reports
        // RequiredFieldNotSet from Message before this mismatch check runs.
        if (!hasType() || !DEF_TYPE.equals(getType())) {
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        }

        // Field 10 is required for this message even though serialization silently skips it when
        // null.
        if (!hasNamePattern()) {
            throw new CodecException(ErrorCode.RequiredFieldNotSet);
        }
    }

    /**
     * Initializes all the defined values for the object.
     */
    @Override
    public void setupDefines() {
        // Base defines run first so the request flag is set in bit storage before the type is set
        // here.
        super.setupDefines();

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

        // Assertions may be disabled at runtime, so the same conditions are checked again and
        // turned into a CodecException; the buffer must end exactly at this field's data.
        if ((readBuffer == null)
                || (hdr.fieldSize < 0)
                || (readBuffer.getOffset() < 0)
                || ((readBuffer.getOffset() + hdr.fieldSize) != readBuffer.getSize())) {
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        switch (hdr.fieldId) {
            case FIELD_ID_NAME_PATTERN:
                // Only field 10 is handled here; every other id falls through the chain to Request
                // and then Message.
                _valNamePattern = Codec.readString(hdr, readBuffer);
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

        // Base fields go first, so type and bit storage precede the name pattern in the output.
        super.serializeAllFields(writeTo);

        if (hasNamePattern()) {
            Codec.appendField(writeTo, _valNamePattern, FIELD_ID_NAME_PATTERN);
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
        // A null base is rejected here before baseMsg.hasType() would be called on it.
        if (baseMsg == null) {
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        // The type is checked before the request flag check in Request, so a wrong type reports
        // DefinedValueMismatch from this level.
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
    public LogUnsubscribe generate(Message baseMsg) throws CodecException {
        // The return value of deserializeFromBase is dropped, so a partial copy is returned
        // without any sign that fields were ignored.
        LogUnsubscribe msg = new LogUnsubscribe();
        msg.deserializeFromBase(baseMsg);
        return msg;
    }
}
