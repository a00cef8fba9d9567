package com.galvilio.protocol.auto.ctrl;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.SerializableBase;
import com.galvilio.protocol.auto.ErrorCode;

import java.io.IOException;
import java.io.OutputStream;

/**
 * This is a generic base control message class.
 * All control messages (both requests and responses) inherit from it.
 */
public class Message extends SerializableBase {
    /**
     * Ids 1 and 2 are shared by every subclass; subclasses must not reuse them for their own
     * fields.
     */
    public static final int FIELD_ID_TYPE = 1;
    public static final int FIELD_ID_BIT_STORAGE = 2;

    private Integer _valType = null;
    /**
     * One integer holds all flag bits: bit 0 is request, bit 1 update, bit 2 request-response, bit
     * 3 sub-request, bits 4-7 reserved, and bits 8-11 hold SetConfig flags.
     */
    private Integer _valBitStorage = null;

    /**
     * Specifies the message type.
     */
    public boolean hasType() {
        return (_valType != null);
    }

    /**
     * Specifies the message type.
     * Do not use if hasType() is false.
     */
    public Integer getType() {
        return _valType;
    }

    /**
     * Specifies the message type.
     */
    protected void setType(Integer newValue) {
        this._valType = newValue;
    }

    /**
     * Specifies the message type.
     */
    protected void unsetType() {
        this._valType = null;
    }

    /**
     * The bit storage, used for internal flags/fields.
     */
    public boolean hasBitStorage() {
        return (_valBitStorage != null);
    }

    /**
     * The bit storage, used for internal flags/fields.
     * Do not use if hasBitStorage() is false.
     */
    public Integer getBitStorage() {
        return _valBitStorage;
    }

    /**
     * The bit storage, used for internal flags/fields.
     */
    protected void setBitStorage(Integer newValue) {
        this._valBitStorage = newValue;
    }

    /**
     * The bit storage, used for internal flags/fields.
     */
    protected void unsetBitStorage() {
        this._valBitStorage = null;
    }

    /**
     * Request flag (bit 0 of the bit storage).
     * If set, this message is a request; if not set, this is a response.
     */
    public boolean hasIsRequest() {
        // Every flag counts as present whenever bit storage exists at all, so a flag whose bit is
        // clear reads as explicitly false, not unset.
        return hasBitStorage();
    }

    /**
     * Request flag (bit 0 of the bit storage).
     * If set, this message is a request; if not set, this is a response.
     */
    public Boolean getIsRequest() {
        // This field is optional, so we are allowed to return a default value:
        if (hasIsRequest()) {
            // Example: storage 0x5 gives (0x5 >> 0) & 1 = 1, so true.
            return ((((getBitStorage() >>  0) & 0x1) == 0x1) ? true : false);
        } else {
            return false;
        }
    }

    /**
     * Request flag (bit 0 of the bit storage).
     * If set, this message is a request; if not set, this is a response.
     */
    protected void setIsRequest(Boolean newValue) {
        int tmpVal;

        // With no storage yet, setting any one flag creates storage with every other bit clear,
        // which makes all the other flags read as present and false.
        if (!hasBitStorage()) {
            tmpVal = 0;
        } else {
            tmpVal = getBitStorage();
        }

        // Unboxing a null newValue throws NullPointerException.
        if (!newValue) {
            setBitStorage(tmpVal & ~(0x1 << 0));
        } else {
            setBitStorage(tmpVal | (0x1 << 0));
        }
    }

    /**
     * Update flag (bit 1 of the bit storage).
     * If set, this is an update, or an unsolicited message.
     */
    public boolean hasIsUpdate() {
        return hasBitStorage();
    }

    /**
     * Update flag (bit 1 of the bit storage).
     * If set, this is an update, or an unsolicited message.
     */
    public Boolean getIsUpdate() {
        // This field is optional, so we are allowed to return a default value:
        if (hasIsUpdate()) {
            // Example: storage 0x2 gives (0x2 >> 1) & 1 = 1, so true.
            return ((((getBitStorage() >>  1) & 0x1) == 0x1) ? true : false);
        } else {
            return false;
        }
    }

    /**
     * Update flag (bit 1 of the bit storage).
     * If set, this is an update, or an unsolicited message.
     */
    protected void setIsUpdate(Boolean newValue) {
        int tmpVal;

        if (!hasBitStorage()) {
            tmpVal = 0;
        } else {
            tmpVal = getBitStorage();
        }

        if (!newValue) {
            setBitStorage(tmpVal & ~(0x1 << 1));
        } else {
            setBitStorage(tmpVal | (0x1 << 1));
        }
    }

    /**
     * Sub-request flag (bit 3 of the bit storage).
     */
    public boolean hasIsSubRequest() {
        return hasBitStorage();
    }

    /**
     * Sub-request flag (bit 3 of the bit storage).
     */
    public Boolean getIsSubRequest() {
        // This field is optional, so we are allowed to return a default value:
        if (hasIsSubRequest()) {
            // Example: storage 0x8 gives (0x8 >> 3) & 1 = 1, so true.
            return ((((getBitStorage() >>  3) & 0x1) == 0x1) ? true : false);
        } else {
            return false;
        }
    }

    /**
     * Sub-request flag (bit 3 of the bit storage).
     */
    protected void setIsSubRequest(Boolean newValue) {
        int tmpVal;

        if (!hasBitStorage()) {
            tmpVal = 0;
        } else {
            tmpVal = getBitStorage();
        }

        if (!newValue) {
            setBitStorage(tmpVal & ~(0x1 << 3));
        } else {
            setBitStorage(tmpVal | (0x1 << 3));
        }
    }

    /**
     * Reserved bits (bits 4-7 of the bit storage).
     */
    public boolean hasReserved() {
        return hasBitStorage();
    }

    /**
     * Reserved bits (bits 4-7 of the bit storage).
     * Returns 0 if hasReserved() is false.
     */
    public Byte getReserved() {
        if (hasReserved()) {
            // Example: storage 0xA5 gives (0xA5 >> 4) & 0xf = 0xA.
            return (byte) ((getBitStorage() >> 4) & 0xf);
        } else {
            return (byte) 0;
        }
    }

    /**
     * Reserved bits (bits 4-7 of the bit storage).
     * Returns false (and changes nothing) if the value does not fit in 4 bits.
     */
    protected boolean bsetReserved(Byte newValue) {
        // Rejects anything outside 0 to 15, including negative bytes, since masking changes them;
        // e.g. 0x12 & 0xf = 0x2 differs from 0x12.
        if ((newValue & 0xf) != newValue) {
            return false;
        }

        int tmpVal;

        if (!hasBitStorage()) {
            tmpVal = 0;
        } else {
            tmpVal = getBitStorage();
        }

        // Only bits 4-7 are replaced: e.g. storage 0x3F with value 0x2 gives (0x3F & ~0xF0) | 0x20
        // = 0x2F.
        setBitStorage((tmpVal & ~(0xf << 4)) | ((newValue & 0xf) << 4));

        return true;
    }

    /**
     * Removes the values of all fields in this class.
     * The object should be empty after this method returns.
     */
    @Override
    public void clear() {
        _valType = null;

        _valBitStorage = null;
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
        // The type is the only field required at this level; the bit storage may stay unset.
        if (!hasType()) {
            throw new CodecException(ErrorCode.RequiredFieldNotSet);
        }
    }

    /**
     * Initializes all the defined values for the object.
     */
    @Override
    public void setupDefines() {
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
            case FIELD_ID_TYPE:
                _valType = Codec.readInteger(hdr, readBuffer);
                return true;

            case FIELD_ID_BIT_STORAGE:
                _valBitStorage = Codec.readInteger(hdr, readBuffer);
                return true;

            default:
                // Returning false marks the id as unknown to the whole chain instead of throwing,
                // so the caller decides what to do with it.
                return false;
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

        // Type is written before bit storage; subclasses call this first, so base fields always
        // lead the output.
        if (hasType()) {
            Codec.appendField(writeTo, _valType, FIELD_ID_TYPE);
        }

        if (hasBitStorage()) {
            Codec.appendField(writeTo, _valBitStorage, FIELD_ID_BIT_STORAGE);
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
    public boolean deserializeFromBase(Message baseMsg) throws CodecException {
        // This is the end of the type and flag checks; the field copy itself is done by
        // SerializableBase.
        return super.deserializeFromBaseSerializable(baseMsg);
    }

    /**
     * Creates an instance of this class and fills all the fields with data from the base Message.
     *
     * @param baseMsg The base message fields should be taken from.
     *                All field values from the base message must be either set properly,
     *                or not set at all. If a field with an invalid value is encountered,
     *                it will be ignored by this instance (and the value may be treated as 'unset').
     *                The base message must not be empty.
     * @return An instance of this class, with deserialized fields (that were set validly in baseMsg).
     * @throws CodecException If the base message was empty,
                              or if one of the field values was not valid.
     */
    public Message generate(Message baseMsg) throws CodecException {
        // A plain Message accepts any type, so no type check is applied here.
        Message msg = new Message();
        msg.deserializeFromBase(baseMsg);
        return msg;
    }
}
