package com.galvilio.protocol.auto.log;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Log level for logs
 */
public enum LogLevel {
  /**
   * Raw values are the numbers written on the wire; gaps between them are not valid entries.
   */
  Invalid(-1), /**< LogLevel Invalid */
  Debug4(11), /**< LogLevel Debug4 */
  Debug3(12), /**< LogLevel Debug3 */
  Debug2(13), /**< LogLevel Debug2 */
  Debug(14), /**< LogLevel Debug */
  Info(31), /**< LogLevel Info */
  Warning(41), /**< LogLevel Warning */
  Error(51), /**< LogLevel Error */
  FatalError(61); /**< LogLevel FatalError */

  private final Integer value;

  LogLevel(final int value) {
    this.value = value;
  }

  /**
   * Gets the default entry (this is always the first entry).
   * @return The default value (entry with the lowest ID)
   */
  public static LogLevel getDefault() {
    // Relies on declaration order: Invalid must stay first for this to return it.
    return LogLevel.values()[0];
  }


  /**
   * Deserializes LogLevel enum.
   * @param hdr Field header with data type information.
   * @param readBuffer Buffer from which the data will be read.
   * @return An entry from this enum, or null if no entry matches the value read.
   * @throws CodecException In case of a serialization error.
   */
  public static LogLevel deserializeEnum(final Codec.FieldHeader hdr, final ReadBuffer readBuffer) throws CodecException {
    final Integer tmpVal = Codec.readInteger(hdr, readBuffer);
    return createFromRaw(tmpVal);
  }

  /**
   * Creates LogLevel enum entry from a raw number.
   * @param rawValue Raw, numerical value represented by the enum.
   * @return An entry from this enum, or null if no entry matches specified raw value.
   */
  public static LogLevel createFromRaw(final Integer rawValue) {
    // A null rawValue makes this switch throw NullPointerException while unboxing.
    switch (rawValue) {
      case -1: return Invalid;

      case 11: return Debug4;

      case 12: return Debug3;

      case 13: return Debug2;

      case 14: return Debug;

      case 31: return Info;

      case 41: return Warning;

      case 51: return Error;

      case 61: return FatalError;

      // Unknown numbers give null; callers such as TextMessage turn that into InvalidData.
      default: return null;
    }
  }

  /**
   * Serializes LogLevel enum.
   * @param writeTo Output stream where serialized data will be appended.
   * @param fieldId ID of the field that should be used to serialize this enum.
   * @throws IOException In case of an I/O error.
   * @throws CodecException In case of a serialization error.
   */
  public void serializeEnum(final OutputStream writeTo, final int fieldId) throws IOException, CodecException {
    // Writes the numeric value, not the ordinal, so reordering entries does not change the wire
    // format.
    Codec.appendField(writeTo, value, fieldId);
  }

  // From Enum<LogLevel>
  @Override
  public String toString() {
    switch (this) {
      case Invalid: return "Invalid";

      case Debug4: return "Debug4";

      case Debug3: return "Debug3";

      case Debug2: return "Debug2";

      case Debug: return "Debug";

      case Info: return "Info";

      case Warning: return "Warning";

      case Error: return "Error";

      case FatalError: return "FatalError";

      default: return "Unknown";
    }
  }
}
