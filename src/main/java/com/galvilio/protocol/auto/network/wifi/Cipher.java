/*
 * Maps Wi-Fi cipher names to fixed integer codes for the protocol codec. deserializeEnum reads an
 * integer field and turns it into a constant through createFromRaw, and serializeEnum writes a
 * constant's code back under a field id chosen by the caller.
 */
package com.galvilio.protocol.auto.network.wifi;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;

import java.io.IOException;
import java.io.OutputStream;

public enum Cipher {
	Unknown(0),
	WEP40(1),
	WEP104(2),
	CCMP(3),
	TKIP(4);

	public static Cipher getDefault() { return Cipher.Unknown; }

	public static Cipher deserializeEnum(Codec.FieldHeader hdr, ReadBuffer rb) throws CodecException {
		Integer value = Codec.readInteger(hdr, rb);
		return createFromRaw(value);
	}

	/**
	 * Codes outside 0 to 4 yield null rather than an exception, so callers must check the result;
	 * NetworkData turns that null into InvalidData.
	 */
	public static Cipher createFromRaw(Integer value) {
		switch (value) {
			case 0: return Cipher.Unknown;
			case 1: return Cipher.WEP40;
			case 2: return Cipher.WEP104;
			case 3: return Cipher.CCMP;
			case 4: return Cipher.TKIP;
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
			case WEP40: return "WEP40";
			case WEP104: return "WEP104";
			case CCMP: return "CCMP";
			case TKIP: return "TKIP";
			default: return "Unknown";
		}
	}

	private Cipher(int value_) { value = value_; }

	private final Integer value;
} /* Cipher */
