package com.galvilio.protocol.auto.ctrl;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A base class for all requests.
 */
public class Request extends Message {
    /**
     * Id 5 lies between the Message ids (1, 2) and the subclass ids (10), so it must stay unique
     * in every request chain.
     */
    public static final int FIELD_ID_REQUEST_ID = 5;

    //Defined values:
    public static final Boolean DEF_IS_REQUEST = true; //requests

    /**
     * Null means no request id; it is optional and never checked by validate().
     */
    private Integer _valRequestId = null;

    /**
     * Request-response flag (bit 2 of the bit storage).
     */
    public boolean hasRequestResponse() {
        // Like the other flags, this counts as present whenever bit storage exists.
        return hasBitStorage();
    }

    /**
     * Request-response flag (bit 2 of the bit storage).
     */
    public Boolean getRequestResponse() {
        // This field is optional, so we are allowed to return a default value:
        if (hasRequestResponse()) {
            // Example: storage 0x5 gives (0x5 >> 2) & 1 = 1, so true.
            return ((((getBitStorage() >>  2) & 0x1) == 0x1) ? true : false);
        } else {
            return false;
        }
    }

    /**
     * Request-response flag (bit 2 of the bit storage).
     */
    public void setRequestResponse(Boolean newValue) {
        int tmpVal;

        if (!hasBitStorage()) {
            tmpVal = 0;
        } else {
            tmpVal = getBitStorage();
        }

        // Unboxing a null newValue throws NullPointerException.
        if (!newValue) {
            setBitStorage(tmpVal & ~(0x1 << 2));
        } else {
            setBitStorage(tmpVal | (0x1 << 2));
        }
    }

    /**
     * The ID of the request.
     * Note: Not serialized if it is null.
     */
    public boolean hasRequestId() {
        return (_valRequestId != null);
    }

    /**
     * The ID of the request.
     * Note: Not serialized if it is null.
     * Do not use if hasRequestId() is false.
     */
    public Integer getRequestId() {
        return _valRequestId;
    }

    /**
     * The ID of the request.
     * Note: Not serialized if it is null.
     */
    public void setRequestId(Integer newValue) {
        this._valRequestId = newValue;
    }

    /**
     * The ID of the request.
     * Note: Not serialized if it is null.
     */
    public void unsetRequestId() {
        this._valRequestId = null;
    }

    /**
     * Removes the values of all fields in this class.
     * The object should be empty after this method returns.
     */
    @Override
    public void clear() {
        super.clear();

        _valRequestId = null;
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

        // The request flag (bit 0) must be set; a missing bit storage fails here because
        // hasIsRequest() is then false.
        if (!hasIsRequest() || !DEF_IS_REQUEST.equals(getIsRequest())) {
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        }
    }

    /**
     * Initializes all the defined values for the object.
     */
    @Override
    public void setupDefines() {
        super.setupDefines();

        // This also creates the bit storage, so flags such as isUpdate read as present and false
        // afterwards.
        setIsRequest(DEF_IS_REQUEST);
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
            case FIELD_ID_REQUEST_ID:
                _valRequestId = Codec.readInteger(hdr, readBuffer);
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

        super.serializeAllFields(writeTo);

        if (hasRequestId()) {
            Codec.appendField(writeTo, _valRequestId, FIELD_ID_REQUEST_ID);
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
        if (baseMsg == null) {
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        // Bit 0 must be set in the base; a base with no bit storage at all is refused too.
        if (!baseMsg.hasIsRequest() || !DEF_IS_REQUEST.equals(baseMsg.getIsRequest())) {
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        }

        return super.deserializeFromBase(baseMsg);
    }

    /**
     * Creates an instance of this class and fills all the fields with data from the base Message.
     * The base Message must have the request flag set.
     *
     * @param baseMsg The base message fields should be taken from.
     *                All field values from the base message must be either set properly,
     *                or not set at all. If a field with an invalid value is encountered,
     *                it will be ignored by this instance (and the value may be treated as 'unset').
     *                The base message must not be empty.
     * @return An instance of this class, with deserialized fields (that were set validly in baseMsg).
     * @throws CodecException If the base message was not a request, was empty,
                              or if one of the field values was not valid.
     */
    @Override
    public Request generate(Message baseMsg) throws CodecException {
        Request msg = new Request();
        // The boolean result is dropped; callers cannot tell whether some fields were skipped.
        msg.deserializeFromBase(baseMsg);
        return msg;
    }
}
