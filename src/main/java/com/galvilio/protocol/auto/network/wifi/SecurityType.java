/*
 * Maps Wi-Fi security modes to fixed integer codes used on the wire. deserializeEnum reads an
 * integer field and resolves it through createFromRaw, and serializeEnum writes a constant's code
 * under the field id the caller passes.
 */
package com.galvilio.protocol.auto.network.wifi;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;

import java.io.IOException;
import java.io.OutputStream;

public enum SecurityType {
	Unknown(0),
	Open(1),
	WEP(2),
	WPA_PSK(3),
	WPA2_PSK(4);

	public static SecurityType getDefault() { return SecurityType.Unknown; }

	public static SecurityType deserializeEnum(Codec.FieldHeader hdr, ReadBuffer rb) throws CodecException {
		Integer value = Codec.readInteger(hdr, rb);
		return createFromRaw(value);
	}

	/**
	 * Any code other than 0 to 4, for example 7, returns null; the message classes that read this
	 * enum reject that null as InvalidData.
	 */
	public static SecurityType createFromRaw(Integer value) {
		switch (value) {
			case 0: return SecurityType.Unknown;
			case 1: return SecurityType.Open;
			case 2: return SecurityType.WEP;
			case 3: return SecurityType.WPA_PSK;
			case 4: return SecurityType.WPA2_PSK;
			default: return null;
		}
	}

	public void serializeEnum(OutputStream parent, int fieldId) throws IOException, CodecException {
		Codec.appendField(parent, value, fieldId);
	}

	@Override
	public String toString() {
		switch (this) {
			case Unknown: return "Unknown";
			case Open: return "Open";
			case WEP: return "WEP";
			case WPA_PSK: return "WPA_PSK";
			case WPA2_PSK: return "WPA2_PSK";
			default: return "Unknown";
		}
	}

	private SecurityType(int value_) { value = value_; }

	/**
	 * Wire code written by serializeEnum, set per constant rather than taken from the ordinal.
	 */
	private final Integer value;
} /* SecurityType */
