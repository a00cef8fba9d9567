package com.galvilio.protocol.auto.network;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.Serializable;
import com.galvilio.protocol.auto.ErrorCode;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;

/**
 * An address - port pair
 */
public class AddressPort extends Serializable {
    /**
     * ID of the "Address" field
     */
    public static final int FIELD_ID_ADDR = 1;

    /**
     * ID of the "Port" field
     */
    public static final int FIELD_ID_PORT = 2;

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
     * The "Port" field
     * This field is required.
     */
    private Short _valPort = null;
    /**
     * Checks if the "Port" field is set
     * @return true if the field is set, false otherwise
     */
    public boolean hasPort() {
        return (null != _valPort);
    }

    /**
     * Retrieves the value of the "Port" field.
     * @return The value of the field.  If the field is not set, a default value (null) will be returned.
     */
    public Short getPort() {
        // A Short is signed, so ports above 32767 come back as negative numbers; for example port
        // 65535 reads as -1.
        return _valPort;
    }

    /**
     * Sets the value of the "Port" field.
     * @param newValue The new value to set
     */
    public void setPort(Short newValue) {
        _valPort = newValue;
    }

    /**
     * Unsets the "Port" field.
     */
    public void unsetPort() {
        _valPort = null;
    }

    @Override
    public void clear() {
        _valAddr = null;
        _valPort = null;
    }

    @Override
    public void validate() throws CodecException {
        // Address and port are both required; a missing one fails validation even though
        // serializeAllFields writes only the set fields.
        if (!hasAddr()) {
            throw new CodecException(ErrorCode.RequiredFieldNotSet);
        }

        if (!hasPort()) {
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

        // The field's size has to match the rest of the buffer exactly, otherwise decoding stops
        // with InvalidParameter.
        if ((null == readBuffer) || (hdr.fieldSize < 0)
                || (readBuffer.getOffset() < 0)
                || ((readBuffer.getOffset() + hdr.fieldSize) != readBuffer.getSize())) {
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        switch (hdr.fieldId) {
            case FIELD_ID_ADDR:
                _valAddr = Codec.readInetAddress(hdr, readBuffer);
                return true;

            case FIELD_ID_PORT:
                _valPort = Codec.readShort(hdr, readBuffer);
                return true;
        }

        // Unknown field IDs give false instead of an exception, so the caller chooses what to do
        // with them.
        return false;
    }

    @Override
    protected void serializeAllFields(OutputStream writeTo) throws IOException, CodecException {
        if (hasAddr()) {
            Codec.appendField(writeTo, _valAddr, FIELD_ID_ADDR);
        }

        if (hasPort()) {
            Codec.appendField(writeTo, _valPort, FIELD_ID_PORT);
        }
    }
}
