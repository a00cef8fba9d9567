package com.galvilio.protocol.auto.mas;

import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.auto.ErrorCode;
import com.galvilio.protocol.auto.TransportProtocol;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The class to hold information about a single connection method.
 */
public class ConnectionMethod extends com.galvilio.protocol.Serializable {

	/** Field ID of the 'address' field. */
	public static final int FIELD_ID_ADDRESS = 1;
	/** Field ID of the 'port' field. */
	public static final int FIELD_ID_PORT = 2;
	/** Field ID of the 'protocol' field. */
	public static final int FIELD_ID_PROTOCOL = 3;
	/** Field ID of the 'bitStorage' field. */
	public static final int FIELD_ID_BIT_STORAGE = 4;
	/** Stores the value of the 'address' field. */
	private java.net.InetAddress _valAddress = null;
	/** Stores the value of the 'port' field. */
	private Short _valPort = null;
	/** Stores the value of the 'protocol' field. */
	private TransportProtocol _valProtocol = null;
	/** Stores the value of the 'bitStorage' field. */
	private Integer _valBitStorage = null;

	/**
	 * Checks whether there's a value set in the 'address' field.
	 *
	 * @return True if there's a value set in the 'address' field.
	 *         False otherwise.
	 */
	public boolean hasAddress() {
		return (_valAddress != null);
	}
	/**
	 * Gets the value set in the 'address' field.
	 *
	 * @return The value set in the 'address' field.
	 *         Returns null if the value was not set (i.e. hasAddress() returns
	 *         false).
	 */
	public java.net.InetAddress getAddress() {
		return _valAddress;
	}
	/**
	 * Sets the value in the 'address' field.
	 *
	 * @param newValue The value to set in the 'address' field.
	 */
	public void setAddress(java.net.InetAddress newValue) {
		_valAddress = newValue;
	}
	/**
	 * Removes the value set in the 'address' field.
	 */
	public void unsetAddress() {
		_valAddress = null;
	}
	/**
	 * Checks whether there's a value set in the 'port' field.
	 *
	 * @return True if there's a value set in the 'port' field.
	 *         False otherwise.
	 */
	public boolean hasPort() {
		return (_valPort != null);
	}
	/**
	 * Gets the value set in the 'port' field.
	 *
	 * @return The value set in the 'port' field.
	 *         Returns null if the value was not set (i.e. hasPort() returns
	 *         false).
	 */
	public Short getPort() {
		return _valPort;
	}
	/**
	 * Sets the value in the 'port' field.
	 *
	 * @param newValue The value to set in the 'port' field.
	 */
	public void setPort(Short newValue) {
		_valPort = newValue;
	}
	/**
	 * Removes the value set in the 'port' field.
	 */
	public void unsetPort() {
		_valPort = null;
	}
	/**
	 * Checks whether there's a value set in the 'protocol' field.
	 *
	 * @return True if there's a value set in the 'protocol' field.
	 *         False otherwise.
	 */
	public boolean hasProtocol() {
		return (_valProtocol != null);
	}
	/**
	 * Gets the value set in the 'protocol' field.
	 *
	 * @return The value set in the 'protocol' field.
	 *         Returns TransportProtocol.UDP if the value was not set
	 *         (i.e. hasProtocol() returns false).
	 */
	public TransportProtocol getProtocol() {
		if(hasProtocol()) {
			return _valProtocol;
		}
		// Unset returns UDP instead of null, so hasProtocol() is the only way to know whether a
		// protocol was actually given. serializeAllFields still leaves the field out while it is
		// unset.
		return TransportProtocol.UDP;
	}
	/**
	 * Sets the value in the 'protocol' field.
	 *
	 * @param newValue The value to set in the 'protocol' field.
	 */
	public void setProtocol(TransportProtocol newValue) {
		_valProtocol = newValue;
	}
	/**
	 * Removes the value set in the 'protocol' field.
	 */
	public void unsetProtocol() {
		_valProtocol = null;
	}
	/**
	 * Checks whether there's a value set in the 'bitStorage' field.
	 *
	 * @return True if there's a value set in the 'bitStorage' field.
	 *         False otherwise.
	 */
	public boolean hasBitStorage() {
		return (_valBitStorage != null);
	}
	/**
	 * Gets the value set in the 'bitStorage' field.
	 *
	 * @return The value set in the 'bitStorage' field.
	 *         Returns null if the value was not set (i.e. hasBitStorage() returns
	 *         false).
	 */
	public Integer getBitStorage() {
		return _valBitStorage;
	}
	/**
	 * Sets the value in the 'bitStorage' field.
	 *
	 * @param newValue The value to set in the 'bitStorage' field.
	 */
	private void setBitStorage(Integer newValue) {
		_valBitStorage = newValue;
	}
	/**
	 * Checks whether there's a value set in the 'unencrypted' field.
	 *
	 * @return True if there's a value set in the 'unencrypted' field.
	 *         False otherwise.
	 */
	public boolean hasUnencrypted() {
		// 'unencrypted' has no field of its own. It is bit 0 of bitStorage, so it counts as set
		// whenever bitStorage is set, whichever bits are in use.
		return hasBitStorage();
	}
	/**
	 * Gets the value set in the 'unencrypted' field.
	 *
	 * @return The value set in the 'unencrypted' field.
	 *         Returns false if the value was not set (i.e. hasUnencrypted() returns false).
	 */
	public Boolean getUnencrypted() {
		if(hasUnencrypted()) {
			// Only bit 0 is tested. For example, a bitStorage of 3 gives true and a bitStorage of
			// 2 gives false.
			return ((getBitStorage().intValue() & 1) == 1);
		}
		return false;
	}
	/**
	 * Sets the value in the 'unencrypted' field.
	 *
	 * @param newValue The value to set in the 'unencrypted' field.
	 */
	public void setUnencrypted(Boolean newValue) {
		int curVal;
		// If bitStorage is unset, it starts from 0, so setting the flag creates bitStorage with
		// only bit 0 possibly set. Any other bits already present are kept.
		if(!hasBitStorage()) {
			curVal = 0;
		}
		else {
			curVal = getBitStorage();
		}
		// Passing null throws a NullPointerException during unboxing, before bitStorage is
		// changed.
		if(!newValue) {
			setBitStorage(curVal & ~(1));
		}
		else {
			setBitStorage(curVal | (1));
		}
	}
	/**
	 * Clears all fields in this message.
	 */
	@Override
	public void clear() {
		_valAddress = null;
		_valPort = null;
		_valProtocol = null;
		_valBitStorage = null;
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
		// Address and port are required. A decoded message missing either one fails with
		// RequiredFieldNotSet, while protocol and bitStorage may be absent.
		if(!hasAddress()) {
			throw new CodecException(ErrorCode.RequiredFieldNotSet);
		}
		if(!hasPort()) {
			throw new CodecException(ErrorCode.RequiredFieldNotSet);
		}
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
		// or any mismatch throws InvalidParameter before anything is read.
		if(readBuffer == null || hdr.fieldSize < 0 || readBuffer.getOffset() < 0 || readBuffer.getOffset() + hdr.fieldSize != readBuffer.getSize()) {
			throw new CodecException(ErrorCode.InvalidParameter);
		}

		switch(hdr.fieldId) {
		case FIELD_ID_ADDRESS:
			_valAddress = com.galvilio.protocol.Codec.readInetAddress(hdr, readBuffer);
			break;
		case FIELD_ID_PORT:
			_valPort = com.galvilio.protocol.Codec.readShort(hdr, readBuffer);
			break;
		case FIELD_ID_PROTOCOL:
			_valProtocol = TransportProtocol.deserializeEnum(hdr, readBuffer);
			// A protocol value that does not decode to a known TransportProtocol fails the message
			// with InvalidData instead of leaving the field unset.
			if(_valProtocol == null) {
				throw new CodecException(ErrorCode.InvalidData);
			}
			break;
		case FIELD_ID_BIT_STORAGE:
			_valBitStorage = com.galvilio.protocol.Codec.readInteger(hdr, readBuffer);
			break;
		default:
			// An unknown field ID makes deserialization fail rather than being skipped.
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
		if(hasAddress()) {
			com.galvilio.protocol.Codec.appendField(writeTo, _valAddress, FIELD_ID_ADDRESS);
		}
		if(hasPort()) {
			com.galvilio.protocol.Codec.appendField(writeTo, _valPort, FIELD_ID_PORT);
		}
		if(hasProtocol()) {
			// The enum writes itself under this field ID, unlike the other fields, which go
			// through Codec.appendField.
			_valProtocol.serializeEnum(writeTo, FIELD_ID_PROTOCOL);
		}
		if(hasBitStorage()) {
			com.galvilio.protocol.Codec.appendField(writeTo, _valBitStorage, FIELD_ID_BIT_STORAGE);
		}
	}
}
