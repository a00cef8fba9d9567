package com.galvilio.protocol.auto.mas;

import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.auto.ErrorCode;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The class to hold information about link statistics.
 */
public class CoreLinkStats extends com.galvilio.protocol.Serializable {

	/** Field ID of the 'sendRate' field. */
	public static final int FIELD_ID_SEND_RATE = 5;
	/** Field ID of the 'rcvRate' field. */
	public static final int FIELD_ID_RCV_RATE = 6;
	/** Field ID of the 'packetLossStorage' field. */
	public static final int FIELD_ID_PACKET_LOSS_STORAGE = 7;
	/** Stores the value of the 'sendRate' field. */
	private Integer _valSendRate = null;
	/** Stores the value of the 'rcvRate' field. */
	private Integer _valRcvRate = null;
	/** Stores the value of the 'packetLossStorage' field. */
	private Byte _valPacketLossStorage = null;

	/**
	 * Checks whether there's a value set in the 'sendRate' field.
	 *
	 * @return True if there's a value set in the 'sendRate' field.
	 *         False otherwise.
	 */
	public boolean hasSendRate() {
		return (_valSendRate != null);
	}
	/**
	 * Gets the value set in the 'sendRate' field.
	 *
	 * @return The value set in the 'sendRate' field.
	 *         Returns null if the value was not set (i.e. hasSendRate() returns
	 *         false).
	 */
	public Integer getSendRate() {
		return _valSendRate;
	}
	/**
	 * Sets the value in the 'sendRate' field.
	 *
	 * @param newValue The value to set in the 'sendRate' field.
	 */
	public void setSendRate(Integer newValue) {
		_valSendRate = newValue;
	}
	/**
	 * Removes the value set in the 'sendRate' field.
	 */
	public void unsetSendRate() {
		_valSendRate = null;
	}
	/**
	 * Checks whether there's a value set in the 'rcvRate' field.
	 *
	 * @return True if there's a value set in the 'rcvRate' field.
	 *         False otherwise.
	 */
	public boolean hasRcvRate() {
		return (_valRcvRate != null);
	}
	/**
	 * Gets the value set in the 'rcvRate' field.
	 *
	 * @return The value set in the 'rcvRate' field.
	 *         Returns null if the value was not set (i.e. hasRcvRate() returns
	 *         false).
	 */
	public Integer getRcvRate() {
		return _valRcvRate;
	}
	/**
	 * Sets the value in the 'rcvRate' field.
	 *
	 * @param newValue The value to set in the 'rcvRate' field.
	 */
	public void setRcvRate(Integer newValue) {
		_valRcvRate = newValue;
	}
	/**
	 * Removes the value set in the 'rcvRate' field.
	 */
	public void unsetRcvRate() {
		_valRcvRate = null;
	}
	/**
	 * Checks whether there's a value set in the 'packetLossStorage' field.
	 *
	 * @return True if there's a value set in the 'packetLossStorage' field.
	 *         False otherwise.
	 */
	public boolean hasPacketLossStorage() {
		return (_valPacketLossStorage != null);
	}
	/**
	 * Gets the value set in the 'packetLossStorage' field.
	 *
	 * @return The value set in the 'packetLossStorage' field.
	 *         Returns null if the value was not set (i.e. hasPacketLossStorage() returns
	 *         false).
	 */
	public Byte getPacketLossStorage() {
		return _valPacketLossStorage;
	}
	/**
	 * Sets the value in the 'packetLossStorage' field.
	 *
	 * @param newValue The value to set in the 'packetLossStorage' field.
	 */
	protected void setPacketLossStorage(Byte newValue) {
		_valPacketLossStorage = newValue;
	}
	/**
	 * Removes the value set in the 'packetLossStorage' field.
	 */
	protected void unsetPacketLossStorage() {
		_valPacketLossStorage = null;
	}
	/**
	 * Checks whether there's a value set in the 'wasPacketLoss' field.
	 *
	 * @return True if there's a value set in the 'wasPacketLoss' field.
	 *         False otherwise.
	 */
	public boolean hasWasPacketLoss() {
		// 'wasPacketLoss' and 'packetLoss' share the one byte in packetLossStorage. Both count as
		// set as soon as that byte exists, even if only the other one was ever assigned.
		return hasPacketLossStorage();
	}
	/**
	 * Gets the value set in the 'wasPacketLoss' field.
	 *
	 * @return The value set in the 'wasPacketLoss' field.
	 *         Returns false if the value was not set (i.e. hasWasPacketLoss() returns false).
	 */
	public Boolean getWasPacketLoss() {
		if(hasWasPacketLoss()) {
			// Bit 0 of the storage byte holds wasPacketLoss.
			return ((getPacketLossStorage().byteValue() & 1) == 1);
		}
		return false;
	}
	/**
	 * Sets the value in the 'wasPacketLoss' field.
	 *
	 * @param newValue The value to set in the 'wasPacketLoss' field.
	 */
	public void setWasPacketLoss(Boolean newValue) {
		byte curVal;
		// If the storage byte is unset, it starts from 0. Bits 1 to 7, which hold packetLoss, are
		// kept as they are.
		if(!hasPacketLossStorage()) {
			curVal = 0;
		}
		else {
			curVal = getPacketLossStorage();
		}
		// Passing null throws a NullPointerException during unboxing, before the storage byte is
		// changed.
		if(!newValue) {
			setPacketLossStorage((byte)(curVal & ~(1)));
		}
		else {
			setPacketLossStorage((byte)(curVal | (1)));
		}
	}
	/**
	 * Checks whether there's a value set in the 'packetLoss' field.
	 *
	 * @return True if there's a value set in the 'packetLoss' field.
	 *         False otherwise.
	 */
	public boolean hasPacketLoss() {
		return hasPacketLossStorage();
	}
	/**
	 * Gets the value set in the 'packetLoss' field.
	 *
	 * @return The value set in the 'packetLoss' field.
	 *         Returns 0 if the value was not set (i.e. hasPacketLoss() returns false).
	 */
	public Byte getPacketLoss() {
		if(hasPacketLoss()) {
			// packetLoss is bits 1 to 7. The & 0x7F removes the sign bits that the arithmetic
			// shift brings in. For example, a storage byte of 0xFF (-1) gives (-1 >> 1) & 0x7F =
			// 127.
			return (byte)((getPacketLossStorage().byteValue() >> 1) & 0x7F);
		}
		return 0;
	}
	/**
	 * Sets the value in the 'packetLoss' field.
	 *
	 * @param newValue The value to set in the 'packetLoss' field.
	 * @return True if the given value was set.
	 *         False otherwise (if the value is out of bounds).
	 */
	public boolean bsetPacketLoss(Byte newValue) {
		// This accepts only 0 to 127, because a negative byte has bit 7 set and fails the mask
		// test. An out-of-range value returns false and changes nothing. A null value throws a
		// NullPointerException.
		if(((newValue.byteValue()) & 0x7F) == newValue.byteValue()) {
			byte curVal;
			if(!hasPacketLossStorage()) {
				curVal = 0;
			}
			else {
				curVal = getPacketLossStorage();
			}
			// Bit 0 (wasPacketLoss) is kept and the value goes into bits 1 to 7. For example, a
			// current byte of 0x01 with a new value of 5 gives 0x01 | (5 << 1) = 0x0B.
			setPacketLossStorage((byte)((curVal & ~(0xFE)) | ((newValue.byteValue()) << 1 & 0xFE)));
			return true;
		}
		return false;
	}
	/**
	 * Clears all fields in this message.
	 */
	@Override
	public void clear() {
		_valSendRate = null;
		_valRcvRate = null;
		_valPacketLossStorage = null;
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

		// The field must end exactly at the end of the buffer. A negative size, a negative offset
		// or any mismatch throws InvalidParameter.
		if(readBuffer == null || hdr.fieldSize < 0 || readBuffer.getOffset() < 0 || readBuffer.getOffset() + hdr.fieldSize != readBuffer.getSize()) {
			throw new CodecException(ErrorCode.InvalidParameter);
		}

		switch(hdr.fieldId) {
		case FIELD_ID_SEND_RATE:
			_valSendRate = com.galvilio.protocol.Codec.readInteger(hdr, readBuffer);
			break;
		case FIELD_ID_RCV_RATE:
			_valRcvRate = com.galvilio.protocol.Codec.readInteger(hdr, readBuffer);
			break;
		case FIELD_ID_PACKET_LOSS_STORAGE:
			_valPacketLossStorage = com.galvilio.protocol.Codec.readByte(hdr, readBuffer);
			break;
		default:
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
		if(hasSendRate()) {
			com.galvilio.protocol.Codec.appendField(writeTo, _valSendRate, FIELD_ID_SEND_RATE);
		}
		if(hasRcvRate()) {
			com.galvilio.protocol.Codec.appendField(writeTo, _valRcvRate, FIELD_ID_RCV_RATE);
		}
		// The combined byte is written once, as a single field, so wasPacketLoss and packetLoss
		// always travel together.
		if(hasPacketLossStorage()) {
			com.galvilio.protocol.Codec.appendField(writeTo, _valPacketLossStorage, FIELD_ID_PACKET_LOSS_STORAGE);
		}
	}
}
