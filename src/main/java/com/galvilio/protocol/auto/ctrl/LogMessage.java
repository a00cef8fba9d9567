/*
 * Wraps a single log.LogMessage record as an update of type 70 under field ID 10. This class's
 * simple name matches the nested record's class, so the nested type is spelled out with its
 * package everywhere. validate requires the record to be present and then validates it.
 * setupDefines stamps type 70 and forwards to the record when one is set. On the wire the record
 * is written with serializeData into a buffered field and read back with deserializeBase.
 */
package com.galvilio.protocol.auto.ctrl;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Update message carrying a single log message.
 */
public class LogMessage extends Update {
    public static final Integer DEF_TYPE = 70;

    public static final int FIELD_ID_LOG_MESSAGE = 10;

    /**
     * Single-valued: null means absent, and a later field 10 on input replaces the record read
     * earlier.
     */
    private com.galvilio.protocol.auto.log.LogMessage _valLogMessage = null;

    public boolean hasLogMessage() {
        return _valLogMessage != null;
    }

    public com.galvilio.protocol.auto.log.LogMessage getLogMessage() {
        return _valLogMessage;
    }

    public void setLogMessage(com.galvilio.protocol.auto.log.LogMessage newValue) {
        _valLogMessage = newValue;
    }

    public void unsetLogMessage() {
        _valLogMessage = null;
    }

    @Override
    public void clear() {
        super.clear();
        _valLogMessage = null;
    }

    @Override
    public void validate() throws CodecException {
        super.validate();
        if (!hasType() || !DEF_TYPE.equals(getType())) {
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        }
        // A missing record fails with RequiredFieldNotSet before any nested check runs.
        if (!hasLogMessage()) {
            throw new CodecException(ErrorCode.RequiredFieldNotSet);
        }
        if (hasLogMessage()) {
            _valLogMessage.validate();
        }
    }

    @Override
    public void setupDefines() {
        super.setupDefines();
        // The type must be stamped here before validate, which rejects any type other than 70.
        setType(DEF_TYPE);
        if (_valLogMessage != null) {
            _valLogMessage.setupDefines();
        }
    }

    @Override
    protected boolean deserializeField(
            Codec.FieldHeader hdr,
            ReadBuffer readBuffer
    ) throws CodecException {
        assert readBuffer != null;
        assert readBuffer.getOffset() >= 0;

        // The reader must end exactly at this field's end, for example offset 4 plus size 12
        // equals size 16, or InvalidParameter is thrown.
        if ((readBuffer == null) || (hdr.fieldSize < 0) || (readBuffer.getOffset() < 0)
            || (readBuffer.getOffset() + hdr.fieldSize != readBuffer.getSize())) {
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        switch (hdr.fieldId) {
        case FIELD_ID_LOG_MESSAGE:
            // A nested record header flagged as variable length is rejected with ProtocolError.
            if (hdr.isVarLen()) {
                throw new CodecException(ErrorCode.ProtocolError);
            }

            com.galvilio.protocol.auto.log.LogMessage v = new com.galvilio.protocol.auto.log.LogMessage();
            // Decoding goes through deserializeBase, and its return value is not used, so only a
            // thrown exception signals failure here.
            v.deserializeBase(readBuffer);

            _valLogMessage = v;
            return true;
        default:
            return super.deserializeField(hdr, readBuffer);
        }
    }

    @Override
    protected void serializeAllFields(OutputStream writeTo) throws IOException, CodecException {
        super.serializeAllFields(writeTo);
        if (hasLogMessage()) {
            // The record is serialized into a temporary buffer, which Codec.appendField then emits
            // as the body of field 10.
            ByteArrayOutputStream tmpBufStrm = new ByteArrayOutputStream();
            _valLogMessage.serializeData(tmpBufStrm);

            Codec.appendField(writeTo, tmpBufStrm, FIELD_ID_LOG_MESSAGE);
        }
    }

    @Override
    public boolean deserializeFromBase(Message baseMsg) throws CodecException {
        if (baseMsg == null) {
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        if (!baseMsg.hasType() || !DEF_TYPE.equals(baseMsg.getType())) {
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        }
        return super.deserializeFromBase(baseMsg);
    }

    /**
     * Generates this message from the given base message.
     */
    @Override
    public LogMessage generate(Message baseMsg) throws CodecException {
        // Fills a new instance from baseMsg; a base type other than 70 throws
        // DefinedValueMismatch.
        LogMessage msg = new LogMessage();
        msg.deserializeFromBase(baseMsg);
        return msg;
    }
}
