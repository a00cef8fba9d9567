package com.galvilio.protocol.auto.mas;

import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.auto.ErrorCode;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A class describing a single traffic flow rule
 */
public class FlowRule extends com.galvilio.protocol.Serializable {

	/** Field ID of the 'ruleId' field. */
	public static final int FIELD_ID_RULE_ID = 1;
	/** Field ID of the 'schedulerType' field. */
	public static final int FIELD_ID_SCHEDULER_TYPE = 2;
	/** Field ID of the 'schedulerGroupIndex' field. */
	public static final int FIELD_ID_SCHEDULER_GROUP_INDEX = 3;
	/** Field ID of the 'protocol' field. */
	public static final int FIELD_ID_PROTOCOL = 10;
	/** Field ID of the 'srcAddr' field. */
	public static final int FIELD_ID_SRC_ADDR = 11;
	/** Field ID of the 'srcNetmask' field. */
	public static final int FIELD_ID_SRC_NETMASK = 12;
	/** Field ID of the 'srcPort' field. */
	public static final int FIELD_ID_SRC_PORT = 13;
	/** Field ID of the 'destAddr' field. */
	public static final int FIELD_ID_DEST_ADDR = 14;
	/** Field ID of the 'destNetmask' field. */
	public static final int FIELD_ID_DEST_NETMASK = 15;
	/** Field ID of the 'destPort' field. */
	public static final int FIELD_ID_DEST_PORT = 16;
	/** Field ID of the 'userId' field. */
	public static final int FIELD_ID_USER_ID = 20;
	/** Field ID of the 'processName' field. */
	public static final int FIELD_ID_PROCESS_NAME = 21;
	/** Field ID of the 'tag' field. */
	public static final int FIELD_ID_TAG = 22;
	/** Stores the value of the 'ruleId' field. */
	private Short _valRuleId = null;
	/** Stores the value of the 'schedulerType' field. */
	private Scheduler _valSchedulerType = null;
	/** Stores the value of the 'schedulerGroupIndex' field. */
	private Byte _valSchedulerGroupIndex = null;
	/** Stores the value of the 'protocol' field. */
	private Short _valProtocol = null;
	/** Stores the value of the 'srcAddr' field. */
	private java.net.InetAddress _valSrcAddr = null;
	/** Stores the value of the 'srcNetmask' field. */
	private Byte _valSrcNetmask = null;
	/** Stores the value of the 'srcPort' field. */
	private Short _valSrcPort = null;
	/** Stores the value of the 'destAddr' field. */
	private java.net.InetAddress _valDestAddr = null;
	/** Stores the value of the 'destNetmask' field. */
	private Byte _valDestNetmask = null;
	/** Stores the value of the 'destPort' field. */
	private Short _valDestPort = null;
	/** Stores the value of the 'userId' field. */
	private Integer _valUserId = null;
	/** Stores the value of the 'processName' field. */
	private String _valProcessName = null;
	/** Stores the value of the 'tag' field. */
	private Integer _valTag = null;

	/**
	 * Checks whether there's a value set in the 'ruleId' field.
	 *
	 * @return True if there's a value set in the 'ruleId' field.
	 *         False otherwise.
	 */
	public boolean hasRuleId() {
		return (_valRuleId != null);
	}
	/**
	 * Gets the value set in the 'ruleId' field.
	 *
	 * @return The value set in the 'ruleId' field.
	 *         Returns null if the value was not set (i.e. hasRuleId() returns
	 *         false).
	 */
	public Short getRuleId() {
		return _valRuleId;
	}
	/**
	 * Sets the value in the 'ruleId' field.
	 *
	 * @param newValue The value to set in the 'ruleId' field.
	 */
	public void setRuleId(Short newValue) {
		_valRuleId = newValue;
	}
	/**
	 * Removes the value set in the 'ruleId' field.
	 */
	public void unsetRuleId() {
		_valRuleId = null;
	}
	/**
	 * Checks whether there's a value set in the 'schedulerType' field.
	 *
	 * @return True if there's a value set in the 'schedulerType' field.
	 *         False otherwise.
	 */
	public boolean hasSchedulerType() {
		return (_valSchedulerType != null);
	}
	/**
	 * Gets the value set in the 'schedulerType' field.
	 *
	 * @return The value set in the 'schedulerType' field.
	 *         Returns null if the value was not set (i.e. hasSchedulerType() returns
	 *         false).
	 */
	public Scheduler getSchedulerType() {
		return _valSchedulerType;
	}
	/**
	 * Sets the value in the 'schedulerType' field.
	 *
	 * @param newValue The value to set in the 'schedulerType' field.
	 */
	public void setSchedulerType(Scheduler newValue) {
		_valSchedulerType = newValue;
	}
	/**
	 * Removes the value set in the 'schedulerType' field.
	 */
	public void unsetSchedulerType() {
		_valSchedulerType = null;
	}
	/**
	 * Checks whether there's a value set in the 'schedulerGroupIndex' field.
	 *
	 * @return True if there's a value set in the 'schedulerGroupIndex' field.
	 *         False otherwise.
	 */
	public boolean hasSchedulerGroupIndex() {
		return (_valSchedulerGroupIndex != null);
	}
	/**
	 * Gets the value set in the 'schedulerGroupIndex' field.
	 *
	 * @return The value set in the 'schedulerGroupIndex' field.
	 *         Returns null if the value was not set (i.e. hasSchedulerGroupIndex() returns
	 *         false).
	 */
	public Byte getSchedulerGroupIndex() {
		return _valSchedulerGroupIndex;
	}
	/**
	 * Sets the value in the 'schedulerGroupIndex' field.
	 *
	 * @param newValue The value to set in the 'schedulerGroupIndex' field.
	 */
	public void setSchedulerGroupIndex(Byte newValue) {
		_valSchedulerGroupIndex = newValue;
	}
	/**
	 * Removes the value set in the 'schedulerGroupIndex' field.
	 */
	public void unsetSchedulerGroupIndex() {
		_valSchedulerGroupIndex = null;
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
	 *         Returns null if the value was not set (i.e. hasProtocol() returns
	 *         false).
	 */
	public Short getProtocol() {
		return _valProtocol;
	}
	/**
	 * Sets the value in the 'protocol' field.
	 *
	 * @param newValue The value to set in the 'protocol' field.
	 */
	public void setProtocol(Short newValue) {
		_valProtocol = newValue;
	}
	/**
	 * Removes the value set in the 'protocol' field.
	 */
	public void unsetProtocol() {
		_valProtocol = null;
	}
	/**
	 * Checks whether there's a value set in the 'srcAddr' field.
	 *
	 * @return True if there's a value set in the 'srcAddr' field.
	 *         False otherwise.
	 */
	public boolean hasSrcAddr() {
		return (_valSrcAddr != null);
	}
	/**
	 * Gets the value set in the 'srcAddr' field.
	 *
	 * @return The value set in the 'srcAddr' field.
	 *         Returns null if the value was not set (i.e. hasSrcAddr() returns
	 *         false).
	 */
	public java.net.InetAddress getSrcAddr() {
		return _valSrcAddr;
	}
	/**
	 * Sets the value in the 'srcAddr' field.
	 *
	 * @param newValue The value to set in the 'srcAddr' field.
	 */
	public void setSrcAddr(java.net.InetAddress newValue) {
		_valSrcAddr = newValue;
	}
	/**
	 * Removes the value set in the 'srcAddr' field.
	 */
	public void unsetSrcAddr() {
		_valSrcAddr = null;
	}
	/**
	 * Checks whether there's a value set in the 'srcNetmask' field.
	 *
	 * @return True if there's a value set in the 'srcNetmask' field.
	 *         False otherwise.
	 */
	public boolean hasSrcNetmask() {
		return (_valSrcNetmask != null);
	}
	/**
	 * Gets the value set in the 'srcNetmask' field.
	 *
	 * @return The value set in the 'srcNetmask' field.
	 *         Returns null if the value was not set (i.e. hasSrcNetmask() returns
	 *         false).
	 */
	public Byte getSrcNetmask() {
		return _valSrcNetmask;
	}
	/**
	 * Sets the value in the 'srcNetmask' field.
	 *
	 * @param newValue The value to set in the 'srcNetmask' field.
	 */
	public void setSrcNetmask(Byte newValue) {
		_valSrcNetmask = newValue;
	}
	/**
	 * Removes the value set in the 'srcNetmask' field.
	 */
	public void unsetSrcNetmask() {
		_valSrcNetmask = null;
	}
	/**
	 * Checks whether there's a value set in the 'srcPort' field.
	 *
	 * @return True if there's a value set in the 'srcPort' field.
	 *         False otherwise.
	 */
	public boolean hasSrcPort() {
		return (_valSrcPort != null);
	}
	/**
	 * Gets the value set in the 'srcPort' field.
	 *
	 * @return The value set in the 'srcPort' field.
	 *         Returns null if the value was not set (i.e. hasSrcPort() returns
	 *         false).
	 */
	public Short getSrcPort() {
		return _valSrcPort;
	}
	/**
	 * Sets the value in the 'srcPort' field.
	 *
	 * @param newValue The value to set in the 'srcPort' field.
	 */
	public void setSrcPort(Short newValue) {
		_valSrcPort = newValue;
	}
	/**
	 * Removes the value set in the 'srcPort' field.
	 */
	public void unsetSrcPort() {
		_valSrcPort = null;
	}
	/**
	 * Checks whether there's a value set in the 'destAddr' field.
	 *
	 * @return True if there's a value set in the 'destAddr' field.
	 *         False otherwise.
	 */
	public boolean hasDestAddr() {
		return (_valDestAddr != null);
	}
	/**
	 * Gets the value set in the 'destAddr' field.
	 *
	 * @return The value set in the 'destAddr' field.
	 *         Returns null if the value was not set (i.e. hasDestAddr() returns
	 *         false).
	 */
	public java.net.InetAddress getDestAddr() {
		return _valDestAddr;
	}
	/**
	 * Sets the value in the 'destAddr' field.
	 *
	 * @param newValue The value to set in the 'destAddr' field.
	 */
	public void setDestAddr(java.net.InetAddress newValue) {
		_valDestAddr = newValue;
	}
	/**
	 * Removes the value set in the 'destAddr' field.
	 */
	public void unsetDestAddr() {
		_valDestAddr = null;
	}
	/**
	 * Checks whether there's a value set in the 'destNetmask' field.
	 *
	 * @return True if there's a value set in the 'destNetmask' field.
	 *         False otherwise.
	 */
	public boolean hasDestNetmask() {
		return (_valDestNetmask != null);
	}
	/**
	 * Gets the value set in the 'destNetmask' field.
	 *
	 * @return The value set in the 'destNetmask' field.
	 *         Returns null if the value was not set (i.e. hasDestNetmask() returns
	 *         false).
	 */
	public Byte getDestNetmask() {
		return _valDestNetmask;
	}
	/**
	 * Sets the value in the 'destNetmask' field.
	 *
	 * @param newValue The value to set in the 'destNetmask' field.
	 */
	public void setDestNetmask(Byte newValue) {
		_valDestNetmask = newValue;
	}
	/**
	 * Removes the value set in the 'destNetmask' field.
	 */
	public void unsetDestNetmask() {
		_valDestNetmask = null;
	}
	/**
	 * Checks whether there's a value set in the 'destPort' field.
	 *
	 * @return True if there's a value set in the 'destPort' field.
	 *         False otherwise.
	 */
	public boolean hasDestPort() {
		return (_valDestPort != null);
	}
	/**
	 * Gets the value set in the 'destPort' field.
	 *
	 * @return The value set in the 'destPort' field.
	 *         Returns null if the value was not set (i.e. hasDestPort() returns
	 *         false).
	 */
	public Short getDestPort() {
		return _valDestPort;
	}
	/**
	 * Sets the value in the 'destPort' field.
	 *
	 * @param newValue The value to set in the 'destPort' field.
	 */
	public void setDestPort(Short newValue) {
		_valDestPort = newValue;
	}
	/**
	 * Removes the value set in the 'destPort' field.
	 */
	public void unsetDestPort() {
		_valDestPort = null;
	}
	/**
	 * Checks whether there's a value set in the 'userId' field.
	 *
	 * @return True if there's a value set in the 'userId' field.
	 *         False otherwise.
	 */
	public boolean hasUserId() {
		return (_valUserId != null);
	}
	/**
	 * Gets the value set in the 'userId' field.
	 *
	 * @return The value set in the 'userId' field.
	 *         Returns null if the value was not set (i.e. hasUserId() returns
	 *         false).
	 */
	public Integer getUserId() {
		return _valUserId;
	}
	/**
	 * Sets the value in the 'userId' field.
	 *
	 * @param newValue The value to set in the 'userId' field.
	 */
	public void setUserId(Integer newValue) {
		_valUserId = newValue;
	}
	/**
	 * Removes the value set in the 'userId' field.
	 */
	public void unsetUserId() {
		_valUserId = null;
	}
	/**
	 * Checks whether there's a value set in the 'processName' field.
	 *
	 * @return True if there's a value set in the 'processName' field.
	 *         False otherwise.
	 */
	public boolean hasProcessName() {
		return (_valProcessName != null);
	}
	/**
	 * Gets the value set in the 'processName' field.
	 *
	 * @return The value set in the 'processName' field.
	 *         Returns null if the value was not set (i.e. hasProcessName() returns
	 *         false).
	 */
	public String getProcessName() {
		return _valProcessName;
	}
	/**
	 * Sets the value in the 'processName' field.
	 *
	 * @param newValue The value to set in the 'processName' field.
	 */
	public void setProcessName(String newValue) {
		_valProcessName = newValue;
	}
	/**
	 * Removes the value set in the 'processName' field.
	 */
	public void unsetProcessName() {
		_valProcessName = null;
	}
	/**
	 * Checks whether there's a value set in the 'tag' field.
	 *
	 * @return True if there's a value set in the 'tag' field.
	 *         False otherwise.
	 */
	public boolean hasTag() {
		return (_valTag != null);
	}
	/**
	 * Gets the value set in the 'tag' field.
	 *
	 * @return The value set in the 'tag' field.
	 *         Returns null if the value was not set (i.e. hasTag() returns
	 *         false).
	 */
	public Integer getTag() {
		return _valTag;
	}
	/**
	 * Sets the value in the 'tag' field.
	 *
	 * @param newValue The value to set in the 'tag' field.
	 */
	public void setTag(Integer newValue) {
		_valTag = newValue;
	}
	/**
	 * Removes the value set in the 'tag' field.
	 */
	public void unsetTag() {
		_valTag = null;
	}
	/**
	 * Clears all fields in this message.
	 */
	@Override
	public void clear() {
		// Every field is set back to null, including the required ruleId and schedulerType. A
		// cleared rule therefore fails validate() until both are set again.
		_valRuleId = null;
		_valSchedulerType = null;
		_valSchedulerGroupIndex = null;
		_valProtocol = null;
		_valSrcAddr = null;
		_valSrcNetmask = null;
		_valSrcPort = null;
		_valDestAddr = null;
		_valDestNetmask = null;
		_valDestPort = null;
		_valUserId = null;
		_valProcessName = null;
		_valTag = null;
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
		// ruleId and schedulerType are required, and a decoded rule missing either fails with
		// RequiredFieldNotSet. Every match criterion, from protocol through tag, is optional.
		if(!hasRuleId()) {
			throw new CodecException(ErrorCode.RequiredFieldNotSet);
		}
		if(!hasSchedulerType()) {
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

		// A repeated field ID overwrites the earlier value, so the last copy in the stream wins.
		switch(hdr.fieldId) {
		case FIELD_ID_RULE_ID:
			_valRuleId = com.galvilio.protocol.Codec.readShort(hdr, readBuffer);
			break;
		case FIELD_ID_SCHEDULER_TYPE:
			_valSchedulerType = Scheduler.deserializeEnum(hdr, readBuffer);
			// A scheduler value that does not decode to a known Scheduler fails the message with
			// InvalidData instead of leaving the field unset. This keeps the required-field check
			// in validate() from being met by an unreadable value.
			if(_valSchedulerType == null) {
				throw new CodecException(ErrorCode.InvalidData);
			}
			break;
		case FIELD_ID_SCHEDULER_GROUP_INDEX:
			_valSchedulerGroupIndex = com.galvilio.protocol.Codec.readByte(hdr, readBuffer);
			break;
		case FIELD_ID_PROTOCOL:
			// protocol is read as a Short here, not as the TransportProtocol enum that
			// ConnectionMethod uses for its own protocol field.
			_valProtocol = com.galvilio.protocol.Codec.readShort(hdr, readBuffer);
			break;
		case FIELD_ID_SRC_ADDR:
			_valSrcAddr = com.galvilio.protocol.Codec.readInetAddress(hdr, readBuffer);
			break;
		// srcNetmask is read and stored separately from srcAddr. Nothing here checks that the two
		// are set together or that their values agree.
		case FIELD_ID_SRC_NETMASK:
			_valSrcNetmask = com.galvilio.protocol.Codec.readByte(hdr, readBuffer);
			break;
		case FIELD_ID_SRC_PORT:
			_valSrcPort = com.galvilio.protocol.Codec.readShort(hdr, readBuffer);
			break;
		case FIELD_ID_DEST_ADDR:
			_valDestAddr = com.galvilio.protocol.Codec.readInetAddress(hdr, readBuffer);
			break;
		// destNetmask is read and stored separately from destAddr. Nothing here checks that the
		// two are set together or that their values agree.
		case FIELD_ID_DEST_NETMASK:
			_valDestNetmask = com.galvilio.protocol.Codec.readByte(hdr, readBuffer);
			break;
		case FIELD_ID_DEST_PORT:
			_valDestPort = com.galvilio.protocol.Codec.readShort(hdr, readBuffer);
			break;
		case FIELD_ID_USER_ID:
			_valUserId = com.galvilio.protocol.Codec.readInteger(hdr, readBuffer);
			break;
		case FIELD_ID_PROCESS_NAME:
			_valProcessName = com.galvilio.protocol.Codec.readString(hdr, readBuffer);
			break;
		case FIELD_ID_TAG:
			_valTag = com.galvilio.protocol.Codec.readInteger(hdr, readBuffer);
			break;
		// An unknown field ID makes deserialization of the whole rule fail rather than being
		// skipped.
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
		// Fields are written in field-ID order, and only those that are set. Unset optional
		// criteria are left out of the output entirely.
		if(hasRuleId()) {
			com.galvilio.protocol.Codec.appendField(writeTo, _valRuleId, FIELD_ID_RULE_ID);
		}
		if(hasSchedulerType()) {
			// The enum writes itself under this field ID, while the other fields go through
			// Codec.appendField.
			_valSchedulerType.serializeEnum(writeTo, FIELD_ID_SCHEDULER_TYPE);
		}
		if(hasSchedulerGroupIndex()) {
			com.galvilio.protocol.Codec.appendField(writeTo, _valSchedulerGroupIndex, FIELD_ID_SCHEDULER_GROUP_INDEX);
		}
		if(hasProtocol()) {
			com.galvilio.protocol.Codec.appendField(writeTo, _valProtocol, FIELD_ID_PROTOCOL);
		}
		if(hasSrcAddr()) {
			com.galvilio.protocol.Codec.appendField(writeTo, _valSrcAddr, FIELD_ID_SRC_ADDR);
		}
		if(hasSrcNetmask()) {
			com.galvilio.protocol.Codec.appendField(writeTo, _valSrcNetmask, FIELD_ID_SRC_NETMASK);
		}
		if(hasSrcPort()) {
			com.galvilio.protocol.Codec.appendField(writeTo, _valSrcPort, FIELD_ID_SRC_PORT);
		}
		if(hasDestAddr()) {
			com.galvilio.protocol.Codec.appendField(writeTo, _valDestAddr, FIELD_ID_DEST_ADDR);
		}
		if(hasDestNetmask()) {
			com.galvilio.protocol.Codec.appendField(writeTo, _valDestNetmask, FIELD_ID_DEST_NETMASK);
		}
		if(hasDestPort()) {
			com.galvilio.protocol.Codec.appendField(writeTo, _valDestPort, FIELD_ID_DEST_PORT);
		}
		if(hasUserId()) {
			com.galvilio.protocol.Codec.appendField(writeTo, _valUserId, FIELD_ID_USER_ID);
		}
		if(hasProcessName()) {
			com.galvilio.protocol.Codec.appendField(writeTo, _valProcessName, FIELD_ID_PROCESS_NAME);
		}
		if(hasTag()) {
			com.galvilio.protocol.Codec.appendField(writeTo, _valTag, FIELD_ID_TAG);
		}
	}
}
