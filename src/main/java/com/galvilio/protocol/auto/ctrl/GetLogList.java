/*
 * Request for the log list with type 71 and one optional string field, the name pattern, under
 * field ID 10. The pattern is written only when set. When it is read back, the last occurrence of
 * field 10 wins, and an absent pattern stays null. setupDefines must run before validate, because
 * validate rejects any type other than 71.
 */
package com.galvilio.protocol.auto.ctrl;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Request for the list of logs, optionally filtered by a name pattern
 */
public class GetLogList extends Request {
    public static final Integer DEF_TYPE = 71;

    public static final int FIELD_ID_NAME_PATTERN = 10;

    /**
     * Presence is tracked by null alone, so an empty string still counts as set and is serialized.
     */
    private String _valNamePattern = null;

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

    @Override
    public void clear() {
        super.clear();
        _valNamePattern = null;
    }

    @Override
    public void validate() throws CodecException {
        super.validate();
        if (!hasType() || !DEF_TYPE.equals(getType())) {
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        }
    }

    @Override
    public void setupDefines() {
        super.setupDefines();
        setType(DEF_TYPE);
    }

    @Override
    protected boolean deserializeField(
            Codec.FieldHeader hdr,
            ReadBuffer readBuffer
    ) throws CodecException {
        assert readBuffer != null;
        assert readBuffer.getOffset() >= 0;

        // The reader must end exactly where this field ends: offset plus field size must equal the
        // buffer size, or InvalidParameter is thrown.
        if ((readBuffer == null) || (hdr.fieldSize < 0) || (readBuffer.getOffset() < 0)
            || (readBuffer.getOffset() + hdr.fieldSize != readBuffer.getSize())) {
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        switch (hdr.fieldId) {
        case FIELD_ID_NAME_PATTERN:
            // A later field 10 overwrites any value read earlier.
            _valNamePattern = Codec.readString(hdr, readBuffer);
            return true;
        default:
            // Field IDs other than 10 are handed to Request, which decodes the inherited fields.
            return super.deserializeField(hdr, readBuffer);
        }
    }

    @Override
    protected void serializeAllFields(OutputStream writeTo) throws IOException, CodecException {
        super.serializeAllFields(writeTo);
        if (hasNamePattern()) {
            Codec.appendField(writeTo, _valNamePattern, FIELD_ID_NAME_PATTERN);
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
    public GetLogList generate(Message baseMsg) throws CodecException {
        // Returns a new GetLogList built from baseMsg and leaves this instance untouched; a base
        // type other than 71 throws DefinedValueMismatch.
        GetLogList msg = new GetLogList();
        msg.deserializeFromBase(baseMsg);
        return msg;
    }
}
