package com.galvilio.protocol.auto.network;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Lists possible transport protocol types (sockets, in this case).
 */
public enum TransportProtocol {
  /**
   * If nothing else matches
   */
  Invalid(-1),
  /**
   * UDP sockets
   */
  UDP(0),
  /**
   * TCP sockets
   */
  TCP(1);

  private final Integer value;

  public static TransportProtocol getDefault() {
    return TransportProtocol.Invalid;
  }

  /**
   * Returns an instance of this enum type including the provided raw value.
   *
   * @param value The raw value to use in the enum
   *
   * @return An enum including given value; null if value is invalid
   */
  public static TransportProtocol createFromRaw(final Integer value) {
    // Unboxing a null value throws NullPointerException here rather than returning null.
    switch (value) {
      case -1:
        return TransportProtocol.Invalid;
      case 0:
        return TransportProtocol.UDP;
      case 1:
        return TransportProtocol.TCP;
      // Unknown raw values map to null, not to Invalid, so callers must check for null.
      default:
        return null;
    }
  }

  /**
   * Reads field's contents from received buffer and creates a proper enum entry with this value.
   * Validates the read value against currently known possible cases.
   *
   * @param field The field to interpret
   * @param in The ReadBuffer to read the value from
   *
   * @return An enum entry with value stored in received buffer; null if value is invalid
   *
   * @throws com.galvilio.protocol.CodecException
   */
  public static TransportProtocol deserializeEnum(final Codec.FieldHeader field, final ReadBuffer in) throws CodecException {
    // Any read or format error comes out as a CodecException before the value is mapped.
    final Integer rawEnum = Codec.readInteger(field, in);

    // A value outside -1..1 gives null, so callers must tell unknown wire values apart from
    // Invalid (-1).
    return TransportProtocol.createFromRaw(rawEnum);
  }

  /**
   * Checks if this enum entry is valid and serializes it to the output stream.
   *
   * @param out Stream to write data to.
   * @param fieldId The field ID to use for serialized enum
   *
   * @throws java.io.IOException
   * @throws com.galvilio.protocol.CodecException Upon invalid enum entry and other errors
   */
  public final void serializeEnum(final OutputStream out, final int fieldId) throws IOException, CodecException {
    // Invalid is written as -1 like any other entry; nothing here rejects it.
    Codec.appendField(out, this.value, fieldId);
  }

  /**
   * Returns name of this enum entry, in case a generic String is requested from this entry.
   */
  @Override
  public final String toString() {
    switch(this) {
      case Invalid:
        return "Invalid";
      case UDP:
        return "UDP";
      case TCP:
        return "TCP";
      // Not reachable while the switch covers every constant.
      default:
        return "Unknown";
    }
  }

  TransportProtocol(final int value) {
    this.value = value;
  }
}
