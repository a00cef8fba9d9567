package com.galvilio.protocol.auto.log;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Type of the log message
 */
public enum LogType {
  /**
   * Value 2 is not assigned; createFromRaw returns null for it.
   */
  InvalidType(0), /**< LogType InvalidType */
  TextMessage(1), /**< LogType TextMessage */
  DiagnosticMessage(3); /**< LogType DiagnosticMessage */

  private final Integer value;

  LogType(final int value) {
    this.value = value;
  }

  /**
   * Gets the default entry (this is always the first entry).
   * @return The default value (entry with the lowest ID)
   */
  public static LogType getDefault() {
    // Relies on declaration order: InvalidType must stay first for this to return it.
    return LogType.values()[0];
  }


  /**
   * Deserializes LogType enum.
   * @param hdr Field header with data type information.
   * @param readBuffer Buffer from which the data will be read.
   * @return An entry from this enum, or null if no entry matches the value read.
   * @throws CodecException In case of a serialization error.
   */
  public static LogType deserializeEnum(final Codec.FieldHeader hdr, final ReadBuffer readBuffer) throws CodecException {
    final Integer tmpVal = Codec.readInteger(hdr, readBuffer);
    return createFromRaw(tmpVal);
  }

  /**
   * Creates LogType enum entry from a raw number.
   * @param rawValue Raw, numerical value represented by the enum.
   * @return An entry from this enum, or null if no entry matches specified raw value.
   */
  public static LogType createFromRaw(final Integer rawValue) {
    // A null rawValue makes this switch throw NullPointerException while unboxing.
    switch (rawValue) {
      case 0: return InvalidType;

      case 1: return TextMessage;

      case 3: return DiagnosticMessage;

      default: return null;
    }
  }

  /**
   * Serializes LogType enum.
   * @param writeTo Output stream where serialized data will be appended.
   * @param fieldId ID of the field that should be used to serialize this enum.
   * @throws IOException In case of an I/O error.
   * @throws CodecException In case of a serialization error.
   */
  public void serializeEnum(final OutputStream writeTo, final int fieldId) throws IOException, CodecException {
    // Writes the numeric value, so these numbers must match those used by other readers of the
    // protocol.
    Codec.appendField(writeTo, value, fieldId);
  }

  // From Enum<LogType>
  @Override
  public String toString() {
    switch (this) {
      case InvalidType: return "InvalidType";

      case TextMessage: return "TextMessage";

      case DiagnosticMessage: return "DiagnosticMessage";

      default: return "Unknown";
    }
  }
}
