package com.galvilio.protocol.auto.log;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.SerializableBase;
import com.galvilio.protocol.auto.ErrorCode;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Base of all log messages; the type field picks the subclass, and generate/deserializeFromBase
 * convert a base message into that subclass.
 */
public class LogMessage extends SerializableBase {
  /** Field id for field "type" */
  public static final int FIELD_ID_TYPE = 1;
  /** Field id for field "name" */
  public static final int FIELD_ID_NAME = 2;
  /** Field id for field "time" */
  public static final int FIELD_ID_TIME = 3;
  /** Field id for field "bitStorage" */
  public static final int FIELD_ID_BIT_STORAGE = 4;

  private LogType _valType = null;
  private String _valName = null;
  private Long _valTime = null;
  private Integer _valBitStorage = null;

  public boolean hasType() {
    return (_valType != null);
  }

  public LogType getType() {
    return _valType;
  }

  /**
   * Type is protected so only subclasses fix it, through setupDefines.
   */
  protected void setType(final LogType newValue) {
    _valType = newValue;
  }

  protected void unsetType() {
    _valType = null;
  }

  public boolean hasName() {
    return (_valName != null);
  }

  public String getName() {
    return _valName;
  }

  public void setName(final String newValue) {
    _valName = newValue;
  }

  public void unsetName() {
    _valName = null;
  }

  public boolean hasTime() {
    return (_valTime != null);
  }

  public Long getTime() {
    return _valTime;
  }

  public void setTime(final Long newValue) {
    _valTime = newValue;
  }

  public void unsetTime() {
    _valTime = null;
  }

  public boolean hasBitStorage() {
    return (_valBitStorage != null);
  }

  public Integer getBitStorage() {
    return _valBitStorage;
  }

  /**
   * bitStorage is optional and is not checked by validate.
   */
  protected void setBitStorage(final Integer newValue) {
    _valBitStorage = newValue;
  }

  protected void unsetBitStorage() {
    _valBitStorage = null;
  }

  // From SerializableBase
  @Override
  public void clear() {
    _valType = null;
    _valName = null;
    _valTime = null;
    _valBitStorage = null;
  }

  // From SerializableBase
  @Override
  public void validate() throws CodecException {
    // Type, name and time are required; subclasses call this first and add their own checks.
    if (!hasType()) {
      throw new CodecException(ErrorCode.RequiredFieldNotSet);
    }

    if (!hasName()) {
      throw new CodecException(ErrorCode.RequiredFieldNotSet);
    }

    if (!hasTime()) {
      throw new CodecException(ErrorCode.RequiredFieldNotSet);
    }

  }

  // From SerializableBase
  @Override
  public void setupDefines() {
  }

  // From Serialiable
  @Override
  protected boolean deserializeField(final Codec.FieldHeader hdr, final ReadBuffer readBuffer) throws CodecException {
    assert (readBuffer != null) && (readBuffer.getOffset() >= 0);

    // The buffer must hold exactly this field's bytes: offset plus fieldSize has to equal the
    // size, or the call fails.
    if ((readBuffer == null) || (hdr.fieldSize < 0) || (readBuffer.getOffset() < 0) ||
        ((readBuffer.getOffset() + hdr.fieldSize) != readBuffer.getSize())) {
      throw new CodecException(ErrorCode.InvalidParameter);
    }

    switch (hdr.fieldId) {
      case FIELD_ID_TYPE:
        _valType = LogType.deserializeEnum(hdr, readBuffer);

        // An unknown type number is rejected as InvalidData instead of leaving the type unset.
        if (_valType == null) {
          throw new CodecException(ErrorCode.InvalidData);
        }
        return true;

      case FIELD_ID_NAME:
        _valName = Codec.readString(hdr, readBuffer);
        return true;

      case FIELD_ID_TIME:
        _valTime = Codec.readLong(hdr, readBuffer);
        return true;

      case FIELD_ID_BIT_STORAGE:
        _valBitStorage = Codec.readInteger(hdr, readBuffer);
        return true;

      // Returning false lets subclasses and callers treat the id as unknown to this class.
      default: {
        return false;
      }
    }
  }

  @Override
  protected void serializeAllFields(OutputStream writeTo) throws IOException, CodecException {
    // Parent fields are written before subclass fields, because subclasses call this first.
    if (hasType()) {
      _valType.serializeEnum(writeTo, FIELD_ID_TYPE);
    }

    if (hasName()) {
      Codec.appendField(writeTo, _valName, FIELD_ID_NAME);
    }

    if (hasTime()) {
      Codec.appendField(writeTo, _valTime, FIELD_ID_TIME);
    }

    if (hasBitStorage()) {
      Codec.appendField(writeTo, _valBitStorage, FIELD_ID_BIT_STORAGE);
    }
  }

  /**
   * Copies information from the specified message into this message.
   * @param baseMsg Base message from which to copy the data.
   * @return The result of copying the data from the base message.
   * @throws CodecException In case of an error.
   */
  public boolean deserializeFromBase(final LogMessage baseMsg) throws CodecException {
    // Performs no type check at this level; subclasses add one before delegating here.
    return super.deserializeFromBaseSerializable(baseMsg);
  }

  /**
   * Creates a new message object with the content of the specified base message.
   * @param baseMsg Base message from which to create a new message.
   * @return New message object, with information from the base message.
   * @throws CodecException In case of an error.
   */
  public LogMessage generate(final LogMessage baseMsg) throws CodecException {
    final LogMessage msg = new LogMessage();
    msg.deserializeFromBase(baseMsg);
    return msg;
  }

}
