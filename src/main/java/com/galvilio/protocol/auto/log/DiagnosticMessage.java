/*
 * Log message that carries one Diagnostic as a nested field with id 10, on top of the LogMessage
 * fields. Its type is pinned to LogType.DiagnosticMessage: setupDefines writes it, while validate
 * and deserializeFromBase reject anything else with DefinedValueMismatch. Serializing writes the
 * base fields first, then the Diagnostic encoded into its own buffer and appended as one field.
 * Reading hands any id it does not know to the base class.
 */
package com.galvilio.protocol.auto.log;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class DiagnosticMessage extends LogMessage {
  /** Field id for field "diagnostic" */
  public static final int FIELD_ID_DIAGNOSTIC = 10;
  /** Message type for this class */
  public static final LogType DEF_TYPE = LogType.DiagnosticMessage;

  private Diagnostic _valDiagnostic = null;

  public boolean hasDiagnostic() {
    return (_valDiagnostic != null);
  }

  public Diagnostic getDiagnostic() {
    return _valDiagnostic;
  }

  public void setDiagnostic(final Diagnostic newValue) {
    _valDiagnostic = newValue;
  }

  public void unsetDiagnostic() {
    _valDiagnostic = null;
  }

  // From SerializableBase
  @Override
  public void clear() {
    super.clear();
    _valDiagnostic = null;
  }

  // From SerializableBase
  @Override
  public void validate() throws CodecException {
    // Base checks run first, so a message without type, name or time fails with
    // RequiredFieldNotSet before the type comparison is reached.
    super.validate();

    if (!hasType() || !DEF_TYPE.equals(getType())) {
      throw new CodecException(ErrorCode.DefinedValueMismatch);
    }

    if (!hasDiagnostic()) {
      throw new CodecException(ErrorCode.RequiredFieldNotSet);
    }

    if (hasDiagnostic()) {
      _valDiagnostic.validate();
    }

  }

  // From SerializableBase
  @Override
  public void setupDefines() {
    // setType is protected, so this is where a locally built message gets its type; call it after
    // clear and before validate.
    super.setupDefines();

    setType(DEF_TYPE);

    if (_valDiagnostic != null) {
      _valDiagnostic.setupDefines();
    }
  }

  // From Serialiable
  @Override
  protected boolean deserializeField(final Codec.FieldHeader hdr, final ReadBuffer readBuffer) throws CodecException {
    assert (readBuffer != null) && (readBuffer.getOffset() >= 0);

    if ((readBuffer == null) || (hdr.fieldSize < 0) || (readBuffer.getOffset() < 0) ||
        ((readBuffer.getOffset() + hdr.fieldSize) != readBuffer.getSize())) {
      throw new CodecException(ErrorCode.InvalidParameter);
    }

    switch (hdr.fieldId) {
      case FIELD_ID_DIAGNOSTIC: {
        // A header marked variable-length is refused with ProtocolError before anything is read
        // for the nested entry.
        if (hdr.isVarLen()) {
          throw new CodecException(ErrorCode.ProtocolError);
        }

        // The fresh Diagnostic reads the rest of the buffer, which the size check above bounds to
        // this field, and it is stored even when deserializeData reports false.
        final Diagnostic tmpVal = new Diagnostic();
        final boolean ret = tmpVal.deserializeData(readBuffer);
        _valDiagnostic = tmpVal;
        return ret;
      }

      default:
        return super.deserializeField(hdr, readBuffer);
    }
  }

  @Override
  protected void serializeAllFields(OutputStream writeTo) throws IOException, CodecException {
    super.serializeAllFields(writeTo);

    if (hasDiagnostic()) {
      final ByteArrayOutputStream tmpBuf = new ByteArrayOutputStream();
      _valDiagnostic.serializeData(tmpBuf);
      Codec.appendField(writeTo, tmpBuf, FIELD_ID_DIAGNOSTIC);
    }
  }

  // From LogMessage
  @Override
  public boolean deserializeFromBase(final LogMessage baseMsg) throws CodecException {
    if (baseMsg == null) {
      throw new CodecException(ErrorCode.InvalidParameter);
    }

    if (!baseMsg.hasType() || !DEF_TYPE.equals(baseMsg.getType())) {
      throw new CodecException(ErrorCode.DefinedValueMismatch);
    }

    return super.deserializeFromBase(baseMsg);
  }

  // From LogMessage
  @Override
  public DiagnosticMessage generate(final LogMessage baseMsg) throws CodecException {
    final DiagnosticMessage msg = new DiagnosticMessage();
    msg.deserializeFromBase(baseMsg);
    return msg;
  }

}
