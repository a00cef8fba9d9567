/*
 * Text log message with a level, a function name, an optional error code and content, layered over
 * the LogMessage fields. Its type is fixed to LogType.TextMessage: setupDefines assigns it, and
 * validate and deserializeFromBase refuse other types with DefinedValueMismatch. deserializeField
 * handles ids 10, 11, 12 and 20 and passes all others to LogMessage. serializeAllFields writes the
 * base fields before these four, each only when set. A locally built message needs setupDefines
 * before validate, because the type has no public setter.
 */
package com.galvilio.protocol.auto.log;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;

import java.io.IOException;
import java.io.OutputStream;

public class TextMessage extends LogMessage {
  /** Field id for field "level" */
  public static final int FIELD_ID_LEVEL = 10;
  /** Field id for field "funcName" */
  public static final int FIELD_ID_FUNC_NAME = 11;
  /** Field id for field "errorCode" */
  public static final int FIELD_ID_ERROR_CODE = 12;
  /** Field id for field "content" */
  public static final int FIELD_ID_CONTENT = 20;
  /** Message type for this class */
  public static final LogType DEF_TYPE = LogType.TextMessage;

  private LogLevel _valLevel = null;
  private String _valFuncName = null;
  private ErrorCode _valErrorCode = null;
  private String _valContent = null;

  public boolean hasLevel() {
    return (_valLevel != null);
  }

  public LogLevel getLevel() {
    return _valLevel;
  }

  public void setLevel(final LogLevel newValue) {
    _valLevel = newValue;
  }

  public void unsetLevel() {
    _valLevel = null;
  }

  public boolean hasFuncName() {
    return (_valFuncName != null);
  }

  public String getFuncName() {
    return _valFuncName;
  }

  public void setFuncName(final String newValue) {
    _valFuncName = newValue;
  }

  public void unsetFuncName() {
    _valFuncName = null;
  }

  public boolean hasErrorCode() {
    return (_valErrorCode != null);
  }

  public ErrorCode getErrorCode() {
    return _valErrorCode;
  }

  public void setErrorCode(final ErrorCode newValue) {
    _valErrorCode = newValue;
  }

  public void unsetErrorCode() {
    _valErrorCode = null;
  }

  public boolean hasContent() {
    return (_valContent != null);
  }

  public String getContent() {
    return _valContent;
  }

  public void setContent(final String newValue) {
    _valContent = newValue;
  }

  public void unsetContent() {
    _valContent = null;
  }

  // From SerializableBase
  @Override
  public void clear() {
    super.clear();
    _valLevel = null;
    _valFuncName = null;
    _valErrorCode = null;
    _valContent = null;
  }

  // From SerializableBase
  @Override
  public void validate() throws CodecException {
    // The order decides which error comes out. A missing type reports RequiredFieldNotSet from the
    // base, and a wrong type reports DefinedValueMismatch. The error code is never required.
    super.validate();

    if (!hasType() || !DEF_TYPE.equals(getType())) {
      throw new CodecException(ErrorCode.DefinedValueMismatch);
    }

    if (!hasLevel()) {
      throw new CodecException(ErrorCode.RequiredFieldNotSet);
    }

    if (!hasFuncName()) {
      throw new CodecException(ErrorCode.RequiredFieldNotSet);
    }

    if (!hasContent()) {
      throw new CodecException(ErrorCode.RequiredFieldNotSet);
    }

  }

  // From SerializableBase
  @Override
  public void setupDefines() {
    super.setupDefines();

    setType(DEF_TYPE);
  }

  // From Serialiable
  @Override
  protected boolean deserializeField(final Codec.FieldHeader hdr, final ReadBuffer readBuffer) throws CodecException {
    assert (readBuffer != null) && (readBuffer.getOffset() >= 0);

    // Offset plus fieldSize must equal the buffer size, so the buffer passed in holds exactly this
    // field.
    if ((readBuffer == null) || (hdr.fieldSize < 0) || (readBuffer.getOffset() < 0) ||
        ((readBuffer.getOffset() + hdr.fieldSize) != readBuffer.getSize())) {
      throw new CodecException(ErrorCode.InvalidParameter);
    }

    switch (hdr.fieldId) {
      case FIELD_ID_LEVEL:
        // createFromRaw maps only the listed raw values. For example, 31 becomes Info, while 20
        // matches no entry and yields null, which is turned into InvalidData here instead of
        // leaving the level unset.
        _valLevel = LogLevel.deserializeEnum(hdr, readBuffer);

        if (_valLevel == null) {
          throw new CodecException(ErrorCode.InvalidData);
        }
        return true;

      case FIELD_ID_FUNC_NAME:
        _valFuncName = Codec.readString(hdr, readBuffer);
        return true;

      case FIELD_ID_ERROR_CODE:
        // As with the level, a null from the enum lookup is rejected with InvalidData.
        _valErrorCode = ErrorCode.deserializeEnum(hdr, readBuffer);

        if (_valErrorCode == null) {
          throw new CodecException(ErrorCode.InvalidData);
        }
        return true;

      case FIELD_ID_CONTENT:
        _valContent = Codec.readString(hdr, readBuffer);
        return true;

      default:
        return super.deserializeField(hdr, readBuffer);
    }
  }

  @Override
  protected void serializeAllFields(OutputStream writeTo) throws IOException, CodecException {
    super.serializeAllFields(writeTo);

    if (hasLevel()) {
      _valLevel.serializeEnum(writeTo, FIELD_ID_LEVEL);
    }

    if (hasFuncName()) {
      Codec.appendField(writeTo, _valFuncName, FIELD_ID_FUNC_NAME);
    }

    if (hasErrorCode()) {
      _valErrorCode.serializeEnum(writeTo, FIELD_ID_ERROR_CODE);
    }

    if (hasContent()) {
      Codec.appendField(writeTo, _valContent, FIELD_ID_CONTENT);
    }
  }

  // From LogMessage
  @Override
  public boolean deserializeFromBase(final LogMessage baseMsg) throws CodecException {
    if (baseMsg == null) {
      throw new CodecException(ErrorCode.InvalidParameter);
    }

    // This check runs before any copying, so a base of another type, or one without a type, leaves
    // this message untouched.
    if (!baseMsg.hasType() || !DEF_TYPE.equals(baseMsg.getType())) {
      throw new CodecException(ErrorCode.DefinedValueMismatch);
    }

    return super.deserializeFromBase(baseMsg);
  }

  // From LogMessage
  @Override
  public TextMessage generate(final LogMessage baseMsg) throws CodecException {
    // generate ignores the instance it is called on and returns a new TextMessage filled from
    // baseMsg; the boolean from deserializeFromBase is not passed on.
    final TextMessage msg = new TextMessage();
    msg.deserializeFromBase(baseMsg);
    return msg;
  }

}
