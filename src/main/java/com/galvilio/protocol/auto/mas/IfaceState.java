package com.galvilio.protocol.auto.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.Serializable;
import com.galvilio.protocol.auto.ErrorCode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Message describing one interface. The index and status are required by validate(); the
 * connection method and config are optional embedded messages. A null field counts as unset and is
 * never written by serializeAllFields.
 */
public class IfaceState extends Serializable {
    public static final int FIELD_ID_IFACE_INDEX = 1;
    public static final int FIELD_ID_IFACE_STATUS = 2;
    public static final int FIELD_ID_CURRENT_CON_METHOD = 3;
    public static final int FIELD_ID_IFACE_CONFIG = 4;

    private Byte _valIfaceIndex = null;
    private IfaceStatus _valIfaceStatus = null;
    private ConnectionMethod _valCurrentConMethod = null;
    private IfaceConfig _valIfaceConfig = null;

    /**
     * @return True if the value of 'ifaceIndex' field is set.
     */
    public boolean hasIfaceIndex() {
        return (_valIfaceIndex != null);
    }

    /**
     * @return The value of 'ifaceIndex' field.
     */
    public Byte getIfaceIndex() {
        return _valIfaceIndex;
    }

    /**
     * Sets the value of 'ifaceIndex' field.
     * @param newValue The new value of this field
     */
    public void setIfaceIndex(Byte newValue) {
        _valIfaceIndex = newValue;
    }

    /**
     * Unsets the value of 'ifaceIndex' field.
     */
    public void unsetIfaceIndex() {
        _valIfaceIndex = null;
    }

    /**
     * @return True if the value of 'ifaceStatus' field is set.
     */
    public boolean hasIfaceStatus() {
        return (_valIfaceStatus != null);
    }

    /**
     * @return The value of 'ifaceStatus' field.
     */
    public IfaceStatus getIfaceStatus() {
        return _valIfaceStatus;
    }

    /**
     * Sets the value of 'ifaceStatus' field.
     * @param newValue The new value of this field
     */
    public void setIfaceStatus(IfaceStatus newValue) {
        _valIfaceStatus = newValue;
    }

    /**
     * Unsets the value of 'ifaceStatus' field.
     */
    public void unsetIfaceStatus() {
        _valIfaceStatus = null;
    }

    /**
     * @return True if the value of 'currentConMethod' field is set.
     */
    public boolean hasCurrentConMethod() {
        return (_valCurrentConMethod != null);
    }

    /**
     * @return The value of 'currentConMethod' field.
     */
    public ConnectionMethod getCurrentConMethod() {
        return _valCurrentConMethod;
    }

    /**
     * Sets the value of 'currentConMethod' field.
     * @param newValue The new value of this field
     */
    public void setCurrentConMethod(ConnectionMethod newValue) {
        _valCurrentConMethod = newValue;
    }

    /**
     * Unsets the value of 'currentConMethod' field.
     */
    public void unsetCurrentConMethod() {
        _valCurrentConMethod = null;
    }

    /**
     * @return True if the value of 'ifaceConfig' field is set.
     */
    public boolean hasIfaceConfig() {
        return (_valIfaceConfig != null);
    }

    /**
     * @return The value of 'ifaceConfig' field.
     */
    public IfaceConfig getIfaceConfig() {
        return _valIfaceConfig;
    }

    /**
     * Sets the value of 'ifaceConfig' field.
     * @param newValue The new value of this field
     */
    public void setIfaceConfig(IfaceConfig newValue) {
        _valIfaceConfig = newValue;
    }

    /**
     * Unsets the value of 'ifaceConfig' field.
     */
    public void unsetIfaceConfig() {
        _valIfaceConfig = null;
    }

    @Override
    public void clear() {
        _valIfaceIndex = null;
        _valIfaceStatus = null;
        _valCurrentConMethod = null;
        _valIfaceConfig = null;
    }

    @Override
    public void validate() throws CodecException {
        // Only presence is checked for index and status; their values are not range-checked here.
        if (!hasIfaceIndex()) { throw new CodecException(ErrorCode.RequiredFieldNotSet); }
        if (!hasIfaceStatus()) { throw new CodecException(ErrorCode.RequiredFieldNotSet); }
        // Optional embedded messages are validated only when present, so an unset one never fails
        // validation.
        if (hasCurrentConMethod()) { _valCurrentConMethod.validate(); }
        if (hasIfaceConfig()) { _valIfaceConfig.validate(); }
    }

    @Override
    public void setupDefines() {
        // Defines are set up recursively in embedded messages only; the simple fields have none.
        if (_valCurrentConMethod != null) { _valCurrentConMethod.setupDefines(); }
        if (_valIfaceConfig != null) { _valIfaceConfig.setupDefines(); }
    }

    /**
     * Deserializes the serialized field using provided ReadBuffer
     * @param hdr The header of this field.
     * It could be header of a serialized simple field or a header that starts a serialized embedded message.
     * @param readBuffer The read buffer from which data should be read.
     * It is expected that the read offset is at the first byte of serialized data of this field (not the header).
     *
     * This method assumes that the whole field is serialized and stored in the buffer.
     * This field's serialized data should be at the very end of the serialized message.
     * Therefore, the end of field's data is end of messages' data.
     *
     * The readBuffer must never be null.
     * The value of readBuffer.getOffset() must be at least zero.
     * @return True if the field was recognized and deserialized. False if field is unknown.
     */
    @Override
    protected boolean deserializeField(Codec.FieldHeader hdr, ReadBuffer readBuffer) throws CodecException {
        assert (readBuffer != null);
        assert (readBuffer.getOffset() >= 0);

        // These checks run even with assertions disabled. The field must end exactly at the
        // buffer's end: an offset of 10 with fieldSize 4 passes only when getSize() is 14.
        if ((readBuffer == null) || (hdr.fieldSize < 0) || (readBuffer.getOffset() < 0)
                // We should be reading until the end of the message minus the size of this field's data
                || ((readBuffer.getOffset() + hdr.fieldSize) != readBuffer.getSize()))
        {
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        switch (hdr.fieldId) {
        case FIELD_ID_IFACE_INDEX:
            // A repeated field ID overwrites the earlier value, so the last occurrence wins.
            _valIfaceIndex = Codec.readByte(hdr, readBuffer);
            return true;
        case FIELD_ID_IFACE_STATUS:
            _valIfaceStatus = IfaceStatus.deserializeEnum(hdr, readBuffer);
            // A raw status outside -1..3 maps to null in createFromRaw and is rejected here, so a
            // set status is always a known constant.
            if (_valIfaceStatus == null) { throw new CodecException(ErrorCode.InvalidData); }

            return true;
        case FIELD_ID_CURRENT_CON_METHOD:
            // An embedded message is expected under a header that is not variable-length; any
            // other encoding is rejected as a protocol error.
            if (hdr.isVarLen()) { throw new CodecException(ErrorCode.ProtocolError); }

            ConnectionMethod tmpVal1 = new ConnectionMethod();
            // The embedded message reads to the end of the buffer, which the size check above has
            // already bounded to this field's data.
            boolean ret1 = tmpVal1.deserializeData(readBuffer);
            // The field is stored even when deserializeData returns false, and that result is
            // passed back to the caller.
            _valCurrentConMethod = tmpVal1;
            // Returning false marks the field as unrecognized. That covers the embedded data,
            // though the value itself stays stored.
            return ret1;
        case FIELD_ID_IFACE_CONFIG:
            if (hdr.isVarLen()) { throw new CodecException(ErrorCode.ProtocolError); }

            IfaceConfig tmpVal2 = new IfaceConfig();
            boolean ret2 = tmpVal2.deserializeData(readBuffer);
            _valIfaceConfig = tmpVal2;
            return ret2;
        default:
            return false;
        }
    }

    /**
     * Serializes the complete data of this complex type to the provided output stream.
     * This includes the values of all non-empty fields and their headers, but not the type's header.
     * @param writeTo The stream to write to
     */
    @Override
    protected void serializeAllFields(OutputStream writeTo) throws IOException, CodecException {
        // Fields are written in ascending field ID order, and unset fields are skipped entirely.
        if (hasIfaceIndex()) {
            Codec.appendField(writeTo, _valIfaceIndex, FIELD_ID_IFACE_INDEX);
        }
        if (hasIfaceStatus()) {
            _valIfaceStatus.serializeEnum(writeTo, FIELD_ID_IFACE_STATUS);
        }
        if (hasCurrentConMethod()) {
            // The embedded message is serialized into a separate buffer first, so its length is
            // known before appendField writes the field header.
            ByteArrayOutputStream tmpBuf = new ByteArrayOutputStream();
            _valCurrentConMethod.serializeData(tmpBuf);
            Codec.appendField(writeTo, tmpBuf, FIELD_ID_CURRENT_CON_METHOD);
        }
        if (hasIfaceConfig()) {
            ByteArrayOutputStream tmpBuf = new ByteArrayOutputStream();
            _valIfaceConfig.serializeData(tmpBuf);
            Codec.appendField(writeTo, tmpBuf, FIELD_ID_IFACE_CONFIG);
        }
    }
}
