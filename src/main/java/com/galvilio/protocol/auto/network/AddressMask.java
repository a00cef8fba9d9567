package com.galvilio.protocol.auto.network;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.Serializable;
import com.galvilio.protocol.auto.ErrorCode;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;

/** Structure containing a network address, and a subnet mask. */
public class AddressMask extends Serializable {
    /**
     * ID of the "Address" field
     */
    public static final int FIELD_ID_ADDR = 1;

    /**
     * ID of the "Mask" field
     */
    public static final int FIELD_ID_MASK = 2;

    /**
     * The "Address" field
     * This field is required.
     */
    private InetAddress _valAddr = null;
    /**
     * Checks if the "Address" field is set
     * @return true if the field is set, false otherwise
     */
    public boolean hasAddr() {
        return (null != _valAddr);
    }

    /**
     * Retrieves the value of the "Address" field.
     * @return The value of the field.  If the field is not set, a default value (null) will be returned.
     */
    public InetAddress getAddr() {
        return _valAddr;
    }

    /**
     * Sets the value of the "Addr" field.
     * @param newValue The new value to set
     */
    public void setAddr(InetAddress newValue) {
        _valAddr = newValue;
    }

    /**
     * Unsets the "Addr" field.
     */
    public void unsetAddr() {
        _valAddr = null;
    }

    /**
     * The "Mask" field
     * This field is required.
     */
    private Byte _valMask = null;
    /**
     * Checks if the "Mask" field is set
     * @return true if the field is set, false otherwise
     */
    public boolean hasMask() {
        return (null != _valMask);
    }

    /**
     * Retrieves the value of the "Mask" field.
     * @return The value of the field.  If the field is not set, a default value (null) will be returned.
     */
    public Byte getMask() {
        // Returns null when unset, unlike the optional counters elsewhere that default to 0.
        return _valMask;
    }

    /**
     * Sets the value of the "Mask" field.
     * @param newValue The new value to set
     */
    public void setMask(Byte newValue) {
        _valMask = newValue;
    }

    /**
     * Unsets the "Mask" field.
     */
    public void unsetMask() {
        _valMask = null;
    }

    @Override
    public void clear() {
        // This class has no parent fields to clear, so no super.clear() call is needed.
        _valAddr = null;
        _valMask = null;
    }

    @Override
    public void validate() throws CodecException {
        // Both address and mask are required; serialization still writes whichever is set, so an
        // object with one missing serializes but fails here.
        if (!hasAddr()) {
            throw new CodecException(ErrorCode.RequiredFieldNotSet);
        }

        if (!hasMask()) {
            throw new CodecException(ErrorCode.RequiredFieldNotSet);
        }
    }

    @Override
    public void setupDefines() {

    }

    @Override
    protected boolean deserializeField(Codec.FieldHeader hdr, ReadBuffer readBuffer) throws CodecException {
        assert (null != readBuffer);
        assert (readBuffer.getOffset() >= 0);

        // A field must occupy exactly the rest of the buffer; a negative size or any mismatch is
        // rejected as an invalid parameter.
        if ((null == readBuffer) || (hdr.fieldSize < 0)
                || (readBuffer.getOffset() < 0)
                || ((readBuffer.getOffset() + hdr.fieldSize) != readBuffer.getSize())) {
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        switch (hdr.fieldId) {
            case FIELD_ID_ADDR:
                _valAddr = Codec.readInetAddress(hdr, readBuffer);
                return true;

            case FIELD_ID_MASK:
                _valMask = Codec.readByte(hdr, readBuffer);
                return true;
        }

        // Returning false marks the field ID as not handled here, leaving the caller to treat it
        // as unknown.
        return false;
    }

    @Override
    protected void serializeAllFields(OutputStream writeTo) throws IOException, CodecException {
        if (hasAddr()) {
            Codec.appendField(writeTo, _valAddr, FIELD_ID_ADDR);
        }

        if (hasMask()) {
            Codec.appendField(writeTo, _valMask, FIELD_ID_MASK);
        }

    }
}
