/*
 * Holds one diagnostic entry made of a key, an optional value and a timestamp, each kept as a
 * nullable wrapper where null means unset. Reading goes field by field through deserializeField,
 * which matches on the header's field id. Writing goes through serializeAllFields, which emits
 * only the fields that are set, in id order 1, 2, 3. validate requires key and timestamp but not
 * value. DiagnosticMessage carries one instance as a nested field.
 */
package com.galvilio.protocol.auto.log;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.Serializable;
import com.galvilio.protocol.auto.ErrorCode;

import java.io.IOException;
import java.io.OutputStream;

public class Diagnostic extends Serializable {
  /** Field id for field "key" */
  public static final int FIELD_ID_KEY = 1;
  /** Field id for field "value" */
  public static final int FIELD_ID_VALUE = 2;
  /** Field id for field "timestamp" */
  public static final int FIELD_ID_TIMESTAMP = 3;

  /**
   * Null in any of these fields means absent: the has methods test exactly that, and unset and
   * clear restore null.
   */
  private String _valKey = null;
  private String _valValue = null;
  private Long _valTimestamp = null;

  public boolean hasKey() {
    return (_valKey != null);
  }

  public String getKey() {
    return _valKey;
  }

  public void setKey(final String newValue) {
    _valKey = newValue;
  }

  public void unsetKey() {
    _valKey = null;
  }

  public boolean hasValue() {
    return (_valValue != null);
  }

  public String getValue() {
    return _valValue;
  }

  public void setValue(final String newValue) {
    _valValue = newValue;
  }

  public void unsetValue() {
    _valValue = null;
  }

  public boolean hasTimestamp() {
    return (_valTimestamp != null);
  }

  public Long getTimestamp() {
    return _valTimestamp;
  }

  public void setTimestamp(final Long newValue) {
    _valTimestamp = newValue;
  }

  public void unsetTimestamp() {
    _valTimestamp = null;
  }

  // From SerializableBase
  @Override
  public void clear() {
    _valKey = null;
    _valValue = null;
    _valTimestamp = null;
  }

  // From SerializableBase
  @Override
  public void validate() throws CodecException {
    if (!hasKey()) {
      throw new CodecException(ErrorCode.RequiredFieldNotSet);
    }

    if (!hasTimestamp()) {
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

    // The buffer must end exactly where this field ends. With offset 4 and fieldSize 6, getSize
    // must be 10, and any other size throws InvalidParameter.
    if ((readBuffer == null) || (hdr.fieldSize < 0) || (readBuffer.getOffset() < 0) ||
        ((readBuffer.getOffset() + hdr.fieldSize) != readBuffer.getSize())) {
      throw new CodecException(ErrorCode.InvalidParameter);
    }

    switch (hdr.fieldId) {
      case FIELD_ID_KEY:
        _valKey = Codec.readString(hdr, readBuffer);
        return true;

      case FIELD_ID_VALUE:
        _valValue = Codec.readString(hdr, readBuffer);
        return true;

      case FIELD_ID_TIMESTAMP:
        _valTimestamp = Codec.readLong(hdr, readBuffer);
        return true;

      // An unknown id returns false without reading anything and leaves all three fields as they
      // were.
      default: {
        return false;
      }
    }
  }

  @Override
  protected void serializeAllFields(OutputStream writeTo) throws IOException, CodecException {
    // Unset fields are skipped rather than written as empty, so a fresh instance reading this
    // output keeps them null.
    if (hasKey()) {
      Codec.appendField(writeTo, _valKey, FIELD_ID_KEY);
    }

    if (hasValue()) {
      Codec.appendField(writeTo, _valValue, FIELD_ID_VALUE);
    }

    if (hasTimestamp()) {
      Codec.appendField(writeTo, _valTimestamp, FIELD_ID_TIMESTAMP);
    }
  }

}
