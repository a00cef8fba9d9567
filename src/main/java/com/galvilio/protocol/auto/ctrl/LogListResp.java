/*
 * Update message of type 72 that returns two repeated lists: log names as plain strings under
 * field 10 and binary log descriptors (LogDesc) under field 11. Serialization writes the inherited
 * fields, then every text log, then every binary log, so field 10 entries always come before field
 * 11 entries in the output. Reading appends to one list or the other for each field occurrence,
 * which keeps wire order within each list. Only the LogDesc entries have their own validate and
 * setupDefines steps; the strings need neither.
 */
package com.galvilio.protocol.auto.ctrl;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.Serializable;
import com.galvilio.protocol.auto.ErrorCode;
import com.galvilio.protocol.auto.log.LogType;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Update message with the lists of text and binary logs
 */
public class LogListResp extends Update {
    public static final Integer DEF_TYPE = 72;

    public static final int FIELD_ID_TEXT_LOGS = 10;
    public static final int FIELD_ID_BIN_LOGS = 11;

    /**
     * Both lists start null and are created on the first get or the first decoded entry; the count
     * methods report 0 while a list is null.
     */
    private List<String> _valTextLogs = null;
    private List<LogDesc> _valBinLogs = null;

    public boolean hasTextLogs() {
        return countTextLogs() > 0;
    }

    public List<String> getTextLogs() {
        if (_valTextLogs == null) {
            _valTextLogs = new ArrayList<>();
        }
        return _valTextLogs;
    }

    public int countTextLogs() {
        if (_valTextLogs != null) {
            return _valTextLogs.size();
        }
        return 0;
    }

    public void setTextLogs(List<String> newValue) {
        _valTextLogs = newValue;
    }

    /**
     * Clears the list in place, leaving it empty but non-null, so hasTextLogs then returns false.
     */
    public void unsetTextLogs() {
        if (_valTextLogs != null) {
            _valTextLogs.clear();
        }
    }

    public boolean hasBinLogs() {
        return countBinLogs() > 0;
    }

    public List<LogDesc> getBinLogs() {
        if (_valBinLogs == null) {
            _valBinLogs = new ArrayList<>();
        }
        return _valBinLogs;
    }

    public int countBinLogs() {
        if (_valBinLogs != null) {
            return _valBinLogs.size();
        }
        return 0;
    }

    public void setBinLogs(List<LogDesc> newValue) {
        _valBinLogs = newValue;
    }

    public void unsetBinLogs() {
        if (_valBinLogs != null) {
            _valBinLogs.clear();
        }
    }

    @Override
    public void clear() {
        super.clear();
        if (_valTextLogs != null) {
            _valTextLogs.clear();
        }
        if (_valBinLogs != null) {
            _valBinLogs.clear();
        }
    }

    @Override
    public void validate() throws CodecException {
        super.validate();
        if (!hasType() || !DEF_TYPE.equals(getType())) {
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        }
        // Text logs are not checked; each LogDesc must have both a name and a type, or
        // RequiredFieldNotSet is thrown.
        for (int i = 0, count = countBinLogs(); i < count; i++) {
            LogDesc t = _valBinLogs.get(i);
            t.validate();
        }
    }

    @Override
    public void setupDefines() {
        super.setupDefines();
        setType(DEF_TYPE);
        // Null entries are skipped here, but validate and serializeAllFields call methods on every
        // element, so those require non-null entries.
        for (int i = 0, count = countBinLogs(); i < count; i++) {
            if (_valBinLogs.get(i) != null) {
                _valBinLogs.get(i).setupDefines();
            }
        }
    }

    @Override
    protected boolean deserializeField(
            Codec.FieldHeader hdr,
            ReadBuffer readBuffer
    ) throws CodecException {
        assert readBuffer != null;
        assert readBuffer.getOffset() >= 0;

        // The reader must end exactly at this field's end: for offset 4 and field size 12 the
        // buffer size must be 16, otherwise InvalidParameter.
        if ((readBuffer == null) || (hdr.fieldSize < 0) || (readBuffer.getOffset() < 0)
            || (readBuffer.getOffset() + hdr.fieldSize != readBuffer.getSize())) {
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        switch (hdr.fieldId) {
        case FIELD_ID_TEXT_LOGS:
            // Text entries are read as strings whatever their length form, and each one is
            // appended at the end of the list.
            String v1 = Codec.readString(hdr, readBuffer);

            if (_valTextLogs == null) {
                _valTextLogs = new ArrayList<>();
            }
            _valTextLogs.add(_valTextLogs.size(), v1);
            return true;
        case FIELD_ID_BIN_LOGS:
            // A descriptor header flagged as variable length is rejected with ProtocolError.
            if (hdr.isVarLen()) {
                throw new CodecException(ErrorCode.ProtocolError);
            }

            LogDesc v2 = new LogDesc();
            // The result flag of deserializeData is returned only after the entry is stored, so a
            // false result still leaves the descriptor in the list.
            boolean ret = v2.deserializeData(readBuffer);

            if (_valBinLogs == null) {
                _valBinLogs = new ArrayList<>();
            }
            _valBinLogs.add(_valBinLogs.size(), v2);
            return ret;
        default:
            return super.deserializeField(hdr, readBuffer);
        }
    }

    @Override
    protected void serializeAllFields(OutputStream writeTo) throws IOException, CodecException {
        super.serializeAllFields(writeTo);
        for (int i = 0, count = countTextLogs(); i < count; i++) {
            String v = _valTextLogs.get(i);

            Codec.appendField(writeTo, v, FIELD_ID_TEXT_LOGS);
        }
        for (int i = 0, count = countBinLogs(); i < count; i++) {
            LogDesc v = _valBinLogs.get(i);

            // Each descriptor is buffered on its own and then emitted by Codec.appendField as the
            // body of one field 11.
            ByteArrayOutputStream tmpBufStrm = new ByteArrayOutputStream();
            v.serializeData(tmpBufStrm);

            Codec.appendField(writeTo, tmpBufStrm, FIELD_ID_BIN_LOGS);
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
    public LogListResp generate(Message baseMsg) throws CodecException {
        // Fills a new instance from baseMsg; any base type other than 72 throws
        // DefinedValueMismatch.
        LogListResp msg = new LogListResp();
        msg.deserializeFromBase(baseMsg);
        return msg;
    }

    /**
     * Describes one binary log by its name and LogType, and validate requires both. It extends
     * Serializable directly, so it has no message type, setupDefines has nothing to set, and
     * unknown fields have no parent to fall back to.
     */
    public static class LogDesc extends Serializable {

        public static final int FIELD_ID_NAME = 1;
        public static final int FIELD_ID_TYPE = 2;

        private String _valName = null;
        private LogType _valType = null;

        public boolean hasName() {
            return _valName != null;
        }

        public String getName() {
            return _valName;
        }

        public void setName(String newValue) {
            _valName = newValue;
        }

        public void unsetName() {
            _valName = null;
        }

        public boolean hasType() {
            return _valType != null;
        }

        public LogType getType() {
            return _valType;
        }

        public void setType(LogType newValue) {
            _valType = newValue;
        }

        public void unsetType() {
            _valType = null;
        }

        @Override
        public void clear() {
            _valName = null;
            _valType = null;
        }

        @Override
        public void validate() throws CodecException {
            if (!hasName()) {
                throw new CodecException(ErrorCode.RequiredFieldNotSet);
            }
            if (!hasType()) {
                throw new CodecException(ErrorCode.RequiredFieldNotSet);
            }
        }

        @Override
        public void setupDefines() {
        }

        @Override
        protected boolean deserializeField(
                Codec.FieldHeader hdr,
                ReadBuffer readBuffer
        ) throws CodecException {
            assert readBuffer != null;
            assert readBuffer.getOffset() >= 0;

            // Applies the same size rule as the outer message: offset plus field size must equal
            // the buffer size.
            if ((readBuffer == null) || (hdr.fieldSize < 0) || (readBuffer.getOffset() < 0)
                || (readBuffer.getOffset() + hdr.fieldSize != readBuffer.getSize())) {
                throw new CodecException(ErrorCode.InvalidParameter);
            }

            switch (hdr.fieldId) {
            case FIELD_ID_NAME:
                _valName = Codec.readString(hdr, readBuffer);
                return true;
            case FIELD_ID_TYPE:
                // An enum value that LogType cannot map comes back as null and is turned into
                // InvalidData rather than stored as unset.
                _valType = LogType.deserializeEnum(hdr, readBuffer);
                if (_valType == null) {
                    throw new CodecException(ErrorCode.InvalidData);
                }
                return true;
            default:
                // Unknown field IDs are reported as not handled by returning false.
                return false;
            }
        }

        @Override
        protected void serializeAllFields(OutputStream writeTo) throws IOException, CodecException {
            // Fields are written only when set, so a descriptor missing its name still serializes;
            // only validate enforces presence.
            if (hasName()) {
                Codec.appendField(writeTo, _valName, FIELD_ID_NAME);
            }
            if (hasType()) {
                _valType.serializeEnum(writeTo, FIELD_ID_TYPE);
            }
        }
    }// class LogDesc
}
