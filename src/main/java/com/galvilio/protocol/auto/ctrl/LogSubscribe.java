/*
 * Subscription request of type 73 with a required name pattern under field 10 and an optional
 * LogLevel under field 11. validate throws DefinedValueMismatch for a wrong type and
 * RequiredFieldNotSet for a missing pattern, while the level may stay null. Serialization writes
 * the inherited fields and then each field only when set, pattern before level. Reading maps field
 * 10 to the pattern and field 11 to the level, and passes other IDs to Request.
 */
package com.galvilio.protocol.auto.ctrl;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;
import com.galvilio.protocol.auto.log.LogLevel;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Request to subscribe for logs matching a name pattern and, optionally, a level
 */
public class LogSubscribe extends Request {
    public static final Integer DEF_TYPE = 73;

    public static final int FIELD_ID_NAME_PATTERN = 10;
    public static final int FIELD_ID_LEVEL = 11;

    /**
     * Null marks each field as absent, and a later occurrence on input overwrites an earlier one.
     */
    private String _valNamePattern = null;
    private LogLevel _valLevel = null;

    public boolean hasNamePattern() {
        return _valNamePattern != null;
    }

    public String getNamePattern() {
        return _valNamePattern;
    }

    public void setNamePattern(String newValue) {
        _valNamePattern = newValue;
    }

    public void unsetNamePattern() {
        _valNamePattern = null;
    }

    public boolean hasLevel() {
        return _valLevel != null;
    }

    public LogLevel getLevel() {
        return _valLevel;
    }

    public void setLevel(LogLevel newValue) {
        _valLevel = newValue;
    }

    public void unsetLevel() {
        _valLevel = null;
    }

    @Override
    public void clear() {
        super.clear();
        _valNamePattern = null;
        _valLevel = null;
    }

    @Override
    public void validate() throws CodecException {
        super.validate();
        if (!hasType() || !DEF_TYPE.equals(getType())) {
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        }
        // Only the pattern is required; a missing level passes validation.
        if (!hasNamePattern()) {
            throw new CodecException(ErrorCode.RequiredFieldNotSet);
        }
    }

    @Override
    public void setupDefines() {
        super.setupDefines();
        // Stamps type 73, which validate checks, so this must run before validating a freshly
        // built request.
        setType(DEF_TYPE);
    }

    @Override
    protected boolean deserializeField(
            Codec.FieldHeader hdr,
            ReadBuffer readBuffer
    ) throws CodecException {
        assert readBuffer != null;
        assert readBuffer.getOffset() >= 0;

        // Offset plus field size must equal the buffer size, for example 4 plus 12 against 16, or
        // InvalidParameter is thrown.
        if ((readBuffer == null) || (hdr.fieldSize < 0) || (readBuffer.getOffset() < 0)
            || (readBuffer.getOffset() + hdr.fieldSize != readBuffer.getSize())) {
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        switch (hdr.fieldId) {
        case FIELD_ID_NAME_PATTERN:
            _valNamePattern = Codec.readString(hdr, readBuffer);
            return true;
        case FIELD_ID_LEVEL:
            // A level value that LogLevel cannot map comes back as null and is rejected with
            // InvalidData instead of being left unset.
            _valLevel = LogLevel.deserializeEnum(hdr, readBuffer);
            if (_valLevel == null) {
                throw new CodecException(ErrorCode.InvalidData);
            }
            return true;
        default:
            return super.deserializeField(hdr, readBuffer);
        }
    }

    @Override
    protected void serializeAllFields(OutputStream writeTo) throws IOException, CodecException {
        super.serializeAllFields(writeTo);
        if (hasNamePattern()) {
            Codec.appendField(writeTo, _valNamePattern, FIELD_ID_NAME_PATTERN);
        }
        if (hasLevel()) {
            // The level is written through its own enum encoding rather than Codec.appendField.
            _valLevel.serializeEnum(writeTo, FIELD_ID_LEVEL);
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
    public LogSubscribe generate(Message baseMsg) throws CodecException {
        // Fills a new instance from baseMsg; a base type other than 73 throws
        // DefinedValueMismatch.
        LogSubscribe msg = new LogSubscribe();
        msg.deserializeFromBase(baseMsg);
        return msg;
    }
}
