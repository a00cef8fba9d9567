package com.galvilio.protocol.auto.mas;

import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.auto.ErrorCode;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The class to hold information about link statistics.
 */
public class ClientLinkStats extends com.galvilio.protocol.Serializable {

	/** Field ID of the 'linkRtt' field. */
	public static final int FIELD_ID_LINK_RTT = 1;
	/** Field ID of the 'linkJitter' field. */
	public static final int FIELD_ID_LINK_JITTER = 2;
	/** Field ID of the 'wifiRssi' field. */
	public static final int FIELD_ID_WIFI_RSSI = 10;
	/** Field ID of the 'gsmSignalStrength' field. */
	public static final int FIELD_ID_GSM_SIGNAL_STRENGTH = 11;
	/** Field ID of the 'gsmBitErrorRate' field. */
	public static final int FIELD_ID_GSM_BIT_ERROR_RATE = 12;
	/** Stores the value of the 'linkRtt' field. */
	private Integer _valLinkRtt = null;
	/** Stores the value of the 'linkJitter' field. */
	private Integer _valLinkJitter = null;
	/** Stores the value of the 'wifiRssi' field. */
	private Short _valWifiRssi = null;
	/** Stores the value of the 'gsmSignalStrength' field. */
	private Byte _valGsmSignalStrength = null;
	/** Stores the value of the 'gsmBitErrorRate' field. */
	private Byte _valGsmBitErrorRate = null;

	/**
	 * Checks whether there's a value set in the 'linkRtt' field.
	 *
	 * @return True if there's a value set in the 'linkRtt' field.
	 *         False otherwise.
	 */
	public boolean hasLinkRtt() {
		// A field counts as set whenever it holds a non-null value, including 0.
		return (_valLinkRtt != null);
	}
	/**
	 * Gets the value set in the 'linkRtt' field.
	 *
	 * @return The value set in the 'linkRtt' field.
	 *         Returns null if the value was not set (i.e. hasLinkRtt() returns
	 *         false).
	 */
	public Integer getLinkRtt() {
		return _valLinkRtt;
	}
	/**
	 * Sets the value in the 'linkRtt' field.
	 *
	 * @param newValue The value to set in the 'linkRtt' field.
	 */
	public void setLinkRtt(Integer newValue) {
		_valLinkRtt = newValue;
	}
	/**
	 * Removes the value set in the 'linkRtt' field.
	 */
	public void unsetLinkRtt() {
		_valLinkRtt = null;
	}
	/**
	 * Checks whether there's a value set in the 'linkJitter' field.
	 *
	 * @return True if there's a value set in the 'linkJitter' field.
	 *         False otherwise.
	 */
	public boolean hasLinkJitter() {
		return (_valLinkJitter != null);
	}
	/**
	 * Gets the value set in the 'linkJitter' field.
	 *
	 * @return The value set in the 'linkJitter' field.
	 *         Returns null if the value was not set (i.e. hasLinkJitter() returns
	 *         false).
	 */
	public Integer getLinkJitter() {
		return _valLinkJitter;
	}
	/**
	 * Sets the value in the 'linkJitter' field.
	 *
	 * @param newValue The value to set in the 'linkJitter' field.
	 */
	public void setLinkJitter(Integer newValue) {
		_valLinkJitter = newValue;
	}
	/**
	 * Removes the value set in the 'linkJitter' field.
	 */
	public void unsetLinkJitter() {
		_valLinkJitter = null;
	}
	/**
	 * Checks whether there's a value set in the 'wifiRssi' field.
	 *
	 * @return True if there's a value set in the 'wifiRssi' field.
	 *         False otherwise.
	 */
	public boolean hasWifiRssi() {
		return (_valWifiRssi != null);
	}
	/**
	 * Gets the value set in the 'wifiRssi' field.
	 *
	 * @return The value set in the 'wifiRssi' field.
	 *         Returns 0 if the value was not set (i.e. hasWifiRssi() returns false).
	 */
	public Short getWifiRssi() {
		if(hasWifiRssi()) {
			return _valWifiRssi;
		}
		// Unset returns 0 here, so a caller cannot tell an unset value from a real reading of 0
		// without first calling hasWifiRssi().
		return 0;
	}
	/**
	 * Sets the value in the 'wifiRssi' field.
	 *
	 * @param newValue The value to set in the 'wifiRssi' field.
	 */
	public void setWifiRssi(Short newValue) {
		_valWifiRssi = newValue;
	}
	/**
	 * Removes the value set in the 'wifiRssi' field.
	 */
	public void unsetWifiRssi() {
		_valWifiRssi = null;
	}
	/**
	 * Checks whether there's a value set in the 'gsmSignalStrength' field.
	 *
	 * @return True if there's a value set in the 'gsmSignalStrength' field.
	 *         False otherwise.
	 */
	public boolean hasGsmSignalStrength() {
		return (_valGsmSignalStrength != null);
	}
	/**
	 * Gets the value set in the 'gsmSignalStrength' field.
	 *
	 * @return The value set in the 'gsmSignalStrength' field.
	 *         Returns 99 if the value was not set (i.e. hasGsmSignalStrength() returns false).
	 */
	public Byte getGsmSignalStrength() {
		if(hasGsmSignalStrength()) {
			return _valGsmSignalStrength;
		}
		// Unset returns 99 rather than null, so callers must use hasGsmSignalStrength() to tell
		// "not set" from a reported value of 99.
		return 99;
	}
	/**
	 * Sets the value in the 'gsmSignalStrength' field.
	 *
	 * @param newValue The value to set in the 'gsmSignalStrength' field.
	 */
	public void setGsmSignalStrength(Byte newValue) {
		_valGsmSignalStrength = newValue;
	}
	/**
	 * Removes the value set in the 'gsmSignalStrength' field.
	 */
	public void unsetGsmSignalStrength() {
		_valGsmSignalStrength = null;
	}
	/**
	 * Checks whether there's a value set in the 'gsmBitErrorRate' field.
	 *
	 * @return True if there's a value set in the 'gsmBitErrorRate' field.
	 *         False otherwise.
	 */
	public boolean hasGsmBitErrorRate() {
		return (_valGsmBitErrorRate != null);
	}
	/**
	 * Gets the value set in the 'gsmBitErrorRate' field.
	 *
	 * @return The value set in the 'gsmBitErrorRate' field.
	 *         Returns 99 if the value was not set (i.e. hasGsmBitErrorRate() returns false).
	 */
	public Byte getGsmBitErrorRate() {
		if(hasGsmBitErrorRate()) {
			return _valGsmBitErrorRate;
		}
		// Unset returns 99 rather than null, so callers must use hasGsmBitErrorRate() to tell "not
		// set" from a reported value of 99.
		return 99;
	}
	/**
	 * Sets the value in the 'gsmBitErrorRate' field.
	 *
	 * @param newValue The value to set in the 'gsmBitErrorRate' field.
	 */
	public void setGsmBitErrorRate(Byte newValue) {
		_valGsmBitErrorRate = newValue;
	}
	/**
	 * Removes the value set in the 'gsmBitErrorRate' field.
	 */
	public void unsetGsmBitErrorRate() {
		_valGsmBitErrorRate = null;
	}
	/**
	 * Clears all fields in this message.
	 */
	@Override
	public void clear() {
		// Every field is set back to null, so afterwards each has...() method returns false and
		// nothing gets serialized.
		_valLinkRtt = null;
		_valLinkJitter = null;
		_valWifiRssi = null;
		_valGsmSignalStrength = null;
		_valGsmBitErrorRate = null;
	}
	/**
	 * A function called after deserialization and before returning
	 * to the user. Used to check if the data is valid, and compute
	 * any derived information.
	 *
	 * @throws CodecException This function may throw a CodecException
	 * 			to immediately stop deserialization if
	 * 			there was an error while deserializing the message.
	 */
	@Override
	public void validate()
		throws CodecException {
	}
	/**
	 * Sets up all defines. This function should only be called once
	 * for each instance of this class.
	 */
	@Override
	public void setupDefines() {
	}
	/**
	 * Processes one field that was read from the deserialized byte buffer.
	 *
	 * @param hdr The field's header (which has already been deserialized).
	 * @param readBuffer The read buffer with the data to be deserialized.
	 *                   The buffer's offset is at the start of this field's data.
	 *
	 * @return True if the field was successfully recognized even if it includes unknown data.
	 *          False otherwise (if the tag is unknown and/or we have no idea how this field should be interpreted).
	 *          If this function returns 'false', the whole deserialization will stop (and fail).
	 *          After this function is called, the read buffer's offset is changed to skip the field.
	 *
	 * @throws CodecException This function may throw a CodecException
	 * 			to immediately stop deserialization if
	 * 			there was an error while processing any field.
	 */
	@Override
	protected boolean deserializeField(com.galvilio.protocol.Codec.FieldHeader hdr, com.galvilio.protocol.ReadBuffer readBuffer)
	throws CodecException {
		assert(readBuffer != null);
		assert(readBuffer.getOffset()>= 0);

		// The field must end exactly at the end of the buffer, so the buffer is taken to be
		// bounded to this one field. Any mismatch, a negative size or a negative offset is
		// rejected before a field is read.
		if(readBuffer == null || hdr.fieldSize < 0 || readBuffer.getOffset() < 0 || readBuffer.getOffset() + hdr.fieldSize != readBuffer.getSize()) {
			throw new CodecException(ErrorCode.InvalidParameter);
		}

		// A repeated field ID overwrites the earlier value, so the last copy in the stream wins.
		switch(hdr.fieldId) {
		case FIELD_ID_LINK_RTT:
			_valLinkRtt = com.galvilio.protocol.Codec.readInteger(hdr, readBuffer);
			break;
		case FIELD_ID_LINK_JITTER:
			_valLinkJitter = com.galvilio.protocol.Codec.readInteger(hdr, readBuffer);
			break;
		case FIELD_ID_WIFI_RSSI:
			_valWifiRssi = com.galvilio.protocol.Codec.readShort(hdr, readBuffer);
			break;
		case FIELD_ID_GSM_SIGNAL_STRENGTH:
			_valGsmSignalStrength = com.galvilio.protocol.Codec.readByte(hdr, readBuffer);
			break;
		case FIELD_ID_GSM_BIT_ERROR_RATE:
			_valGsmBitErrorRate = com.galvilio.protocol.Codec.readByte(hdr, readBuffer);
			break;
		default:
			// An unknown field ID makes the whole deserialization fail rather than being skipped.
			return false;
		}

		return true;
	}
	/**
	 * Serializes all fields set in the message.
	 *
	 * @param writeTo The output stream on which the data should be written.
	 *
	 * @throws CodecException This function will throw a CodecException if
	 * 			there was a problem serializing the message.
	 * @throws IOException This function may throw an IOException
	 * 			if it was thrown during the serialization on the given output stream.
	 */
	@Override
	protected void serializeAllFields(OutputStream writeTo)
		throws IOException, CodecException {
		// Only fields that are set get written, so unset fields never appear on the wire. Getters
		// that return 0 or 99 for unset fields do not change what is written.
		if(hasLinkRtt()) {
			com.galvilio.protocol.Codec.appendField(writeTo, _valLinkRtt, FIELD_ID_LINK_RTT);
		}
		if(hasLinkJitter()) {
			com.galvilio.protocol.Codec.appendField(writeTo, _valLinkJitter, FIELD_ID_LINK_JITTER);
		}
		if(hasWifiRssi()) {
			com.galvilio.protocol.Codec.appendField(writeTo, _valWifiRssi, FIELD_ID_WIFI_RSSI);
		}
		if(hasGsmSignalStrength()) {
			com.galvilio.protocol.Codec.appendField(writeTo, _valGsmSignalStrength, FIELD_ID_GSM_SIGNAL_STRENGTH);
		}
		if(hasGsmBitErrorRate()) {
			com.galvilio.protocol.Codec.appendField(writeTo, _valGsmBitErrorRate, FIELD_ID_GSM_BIT_ERROR_RATE);
		}
	}
}
