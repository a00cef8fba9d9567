/*
 * Carries a repeated list of Diagnostic records as an update message whose type is fixed to 81.
 * Callers fill the list through getDiagnostics or setDiagnostics. They then call setupDefines to
 * stamp the type and prepare each element, and validate before serializing. serializeAllFields
 * writes the inherited fields first and then one field with ID 10 per diagnostic. On input,
 * deserializeField appends one Diagnostic per matching field in arrival order, and
 * deserializeFromBase rejects any base message whose type is not 81 before handing it to the
 * superclass.
 */
package com.galvilio.protocol.auto.ctrl;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;
import com.galvilio.protocol.auto.log.Diagnostic;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Update message carrying a list of diagnostics
 */
public class DiagnosticsResponse extends Update {
    public static final Integer DEF_TYPE = 81;

    public static final int FIELD_ID_DIAGNOSTICS = 10;

    /**
     * Stays null until first needed; every accessor treats null like an empty list, so
     * countDiagnostics returns 0 in both cases.
     */
    private List<Diagnostic> _valDiagnostics = null;

    public boolean hasDiagnostics() {
        return countDiagnostics() > 0;
    }

    /**
     * Creates the list lazily and returns the live list, so entries added to it are seen by
     * validate, setupDefines and serialization.
     */
    public List<Diagnostic> getDiagnostics() {
        if (_valDiagnostics == null) {
            _valDiagnostics = new ArrayList<>();
        }
        return _valDiagnostics;
    }

    public int countDiagnostics() {
        if (_valDiagnostics != null) {
            return _valDiagnostics.size();
        }
        return 0;
    }

    public void setDiagnostics(List<Diagnostic> newValue) {
        _valDiagnostics = newValue;
    }

    /**
     * Empties the list in place rather than dropping the reference, so a list passed in through
     * setDiagnostics is emptied for every holder of that same object.
     */
    public void unsetDiagnostics() {
        if (_valDiagnostics != null) {
            _valDiagnostics.clear();
        }
    }

    @Override
    public void clear() {
        super.clear();
        if (_valDiagnostics != null) {
            _valDiagnostics.clear();
        }
    }

    @Override
    public void validate() throws CodecException {
        super.validate();
        if (!hasType() || !DEF_TYPE.equals(getType())) {
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        }
        // Elements are validated in list order, and the first exception thrown by an element ends
        // the loop.
        for (int i = 0, count = countDiagnostics(); i < count; i++) {
            Diagnostic t = _valDiagnostics.get(i);
            t.validate();
        }
    }

    @Override
    public void setupDefines() {
        super.setupDefines();
        setType(DEF_TYPE);
        for (int i = 0, count = countDiagnostics(); i < count; i++) {
            if (_valDiagnostics.get(i) != null) {
                _valDiagnostics.get(i).setupDefines();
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

        // The reader must be limited to exactly this field: with an offset of 4 and a field size
        // of 12 the buffer size must be 16, otherwise InvalidParameter is thrown.
        if ((readBuffer == null) || (hdr.fieldSize < 0) || (readBuffer.getOffset() < 0)
            || (readBuffer.getOffset() + hdr.fieldSize != readBuffer.getSize())) {
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        switch (hdr.fieldId) {
        case FIELD_ID_DIAGNOSTICS:
            if (hdr.isVarLen()) {
                throw new CodecException(ErrorCode.ProtocolError);
            }

            // Each occurrence of field 10 adds one more diagnostic at the end, so repeated fields
            // rebuild the list in wire order; the boolean from deserializeData is returned
            // unchanged after the entry is stored.
            Diagnostic v = new Diagnostic();
            boolean ret = v.deserializeData(readBuffer);

            if (_valDiagnostics == null) {
                _valDiagnostics = new ArrayList<>();
            }
            _valDiagnostics.add(_valDiagnostics.size(), v);
            return ret;
        default:
            return super.deserializeField(hdr, readBuffer);
        }
    }

    @Override
    protected void serializeAllFields(OutputStream writeTo) throws IOException, CodecException {
        super.serializeAllFields(writeTo);
        for (int i = 0, count = countDiagnostics(); i < count; i++) {
            Diagnostic v = _valDiagnostics.get(i);

            // Each element is written into its own temporary buffer, which Codec.appendField then
            // emits as the body of one field 10.
            ByteArrayOutputStream tmpBufStrm = new ByteArrayOutputStream();
            v.serializeData(tmpBufStrm);

            Codec.appendField(writeTo, tmpBufStrm, FIELD_ID_DIAGNOSTICS);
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
    public DiagnosticsResponse generate(Message baseMsg) throws CodecException {
        // Fills a new instance rather than this one; deserializeFromBase throws
        // DefinedValueMismatch for any base message not typed 81.
        DiagnosticsResponse msg = new DiagnosticsResponse();
        msg.deserializeFromBase(baseMsg);
        return msg;
    }
}
