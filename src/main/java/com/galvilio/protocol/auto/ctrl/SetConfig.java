package com.galvilio.protocol.auto.ctrl;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Generic request to configure some of server parameters.
 */
public class SetConfig extends Request {
    //Defined values:
    public static final Integer DEF_TYPE = 50; //SetConfig

    /**
     * Stop-on-close flag.
     * Bit 8 of the bit storage marks it as set, bit 9 holds its value.
     */
    public boolean hasStopOnClose() {
        // Unlike the base flags, presence has its own bit: bit 8 must be 1 for the flag to count
        // as set.
        return (hasBitStorage() && ((((getBitStorage() >>  8) & 0x1) == 0x1) ? true : false));
    }

    /**
     * Stop-on-close flag.
     * Bit 8 of the bit storage marks it as set, bit 9 holds its value.
     */
    public Boolean getStopOnClose() {
        // This field is optional, so we are allowed to return a default value:
        if (hasStopOnClose()) {
            // Bit 9 is read only when bit 8 is set, e.g. storage 0x300 gives true, while 0x200
            // alone gives false because the flag is unset.
            return ((((getBitStorage() >>  9) & 0x1) == 0x1) ? true : false);
        } else {
            return false;
        }
    }

    /**
     * Stop-on-close flag.
     * Bit 8 of the bit storage marks it as set, bit 9 holds its value.
     */
    public void setStopOnClose(Boolean newValue) {
        int tmpVal;

        if (!hasBitStorage()) {
            tmpVal = 0;
        } else {
            tmpVal = getBitStorage();
        }

        if (!newValue) {
            // Bit 8 is set even for false, so an explicit false stays distinct from unset.
            setBitStorage((tmpVal & ~(0x1 << 9)) | (0x1 << 8));
        } else {
            // Example: from 0x1, setting true gives 0x1 | 0x200 | 0x100 = 0x301.
            setBitStorage(tmpVal | (0x1 << 9) | (0x1 << 8));
        }
    }

    public void unsetStopOnClose() {
        if (hasBitStorage()) {
            // Both bits are cleared together so no stale value remains; the other bits stay as
            // they were, and nothing is created when storage is absent.
            setBitStorage(getBitStorage() & ~((0x1 << 9) | (0x1 << 8)));
        }
    }

    /**
     * Reset-on-close flag.
     * Bit 10 of the bit storage marks it as set, bit 11 holds its value.
     */
    public boolean hasResetOnClose() {
        // Bit 10 marks presence of the flag independently of bit storage existing.
        return (hasBitStorage() && ((((getBitStorage() >> 10) & 0x1) == 0x1) ? true : false));
    }

    /**
     * Reset-on-close flag.
     * Bit 10 of the bit storage marks it as set, bit 11 holds its value.
     */
    public Boolean getResetOnClose() {
        // This field is optional, so we are allowed to return a default value:
        if (hasResetOnClose()) {
            // Example: storage 0xC00 gives (0xC00 >> 11) & 1 = 1, so true.
            return ((((getBitStorage() >> 11) & 0x1) == 0x1) ? true : false);
        } else {
            return false;
        }
    }

    /**
     * Reset-on-close flag.
     * Bit 10 of the bit storage marks it as set, bit 11 holds its value.
     */
    public void setResetOnClose(Boolean newValue) {
        int tmpVal;

        if (!hasBitStorage()) {
            tmpVal = 0;
        } else {
            tmpVal = getBitStorage();
        }

        if (!newValue) {
            // Bit 10 is set even for false, keeping an explicit false distinct from unset.
            setBitStorage((tmpVal & ~(0x1 << 11)) | (0x1 << 10));
        } else {
            setBitStorage(tmpVal | (0x1 << 11) | (0x1 << 10));
        }
    }

    public void unsetResetOnClose() {
        if (hasBitStorage()) {
            // Bits 10 and 11 are cleared together; nothing is created when storage is absent.
            setBitStorage(getBitStorage() & ~((0x1 << 11) | (0x1 << 10)));
        }
    }

    /**
     * Removes the values of all fields in this class.
     * The object should be empty after this method returns.
     */
    @Override
    public void clear() {
        // There is nothing to clear at this level; the flags live in the base bit storage.
        super.clear();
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

        // The type must be 50; the request flag was already checked by Request.validate().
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

        // There are no own fields here; the on-close flags travel inside the base bit storage
        // field.
        return super.deserializeField(hdr, readBuffer);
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

        // Both on-close flags are sent through the bit storage written by Message.
        super.serializeAllFields(writeTo);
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

        // The type must be 50 before the request flag is checked in Request.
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
    public SetConfig generate(Message baseMsg) throws CodecException {
        SetConfig msg = new SetConfig();
        // The boolean result is dropped; callers cannot tell whether some fields were skipped.
        msg.deserializeFromBase(baseMsg);
        return msg;
    }
}
