package com.galvilio.protocol.auto.ctrl.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;
import com.galvilio.protocol.auto.ctrl.Message;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Response carrying base seamless scheduler settings; fields 13, 14, 16, 17 and 18 are added on
 * top of those handled by the parent, and id 15 is left for the subclass.
 */
public class SeamlessSchedulerBaseConfigResp extends MasSchedulerConfigResp {

	/**
	 * Field identifier value
	 */
	public static final int FIELD_ID_LINK_PRIORITY = 13;
	/**
	 * Field identifier value
	 */
	public static final int FIELD_ID_PACKET_REPLICATION_LENGTH = 14;
	/**
	 * Field identifier value
	 */
	public static final int FIELD_ID_POOR_RSSI_THRESHOLD = 16;
	/**
	 * Field identifier value
	 */
	public static final int FIELD_ID_HIGH_PACKET_LOSS_THRESHOLD = 17;
	/**
	 * Field identifier value
	 */
	public static final int FIELD_ID_RETRY_HIGHER_PRIORITY_INTERVAL = 18;

	/**
	 * Repeated field: each element travels as its own field 13 entry, and a null list and an empty
	 * list both count as unset.
	 */
	private List<Byte> _valLinkPriority = null;
	private Short _valPacketReplicationLength = null;
	private Short _valPoorRssiThreshold = null;
	private Byte _valHighPacketLossThreshold = null;
	private Short _valRetryHigherPriorityInterval = null;

	/**
	 * Returns whether field (13) 'LinkPriority' is set and initialized
	 *
	 * @return True if field (13) 'LinkPriority' is set and initialized, False otherwise
	 */
	public boolean hasLinkPriority() {
		// A list that is present but empty reports false, so unsetLinkPriority leaves this field
		// unset without dropping the list object.
		return (countLinkPriority() > 0);
	}

	/**
	 * Returns value of field (13) 'LinkPriority'
	 *
	 * @return Value of field (13) 'LinkPriority'
	 */
	public List<Byte> getLinkPriority() {
		// Creates the list on first access so callers can append to it directly; after that call
		// the field is still unset until an element is added.
		if( _valLinkPriority == null )
			_valLinkPriority = new ArrayList<>();

		return _valLinkPriority;
	}

	/**
	 * Returns number of elements in field (13) 'LinkPriority'
	 *
	 * @return Number of elements in field (13) 'LinkPriority'
	 */
	public int countLinkPriority() {
		if( _valLinkPriority == null )
			return 0;

		return _valLinkPriority.size();
	}

	/**
	 * Sets value of field (13) 'LinkPriority'
	 *
	 * @param val Value of field (13) 'LinkPriority'
	 */
	public void setLinkPriority(List<Byte> val) {
		// Stores the caller's list itself, so later changes the caller makes to that list show up
		// in this message.
		_valLinkPriority = val;
	}

	/**
	 * Unsets field (13) 'LinkPriority'
	 */
	public void unsetLinkPriority() {
		// Empties the list in place instead of nulling it, so a list obtained earlier from
		// getLinkPriority stays in use and is emptied too.
		if( _valLinkPriority != null )
			_valLinkPriority.clear();
	}

	/**
	 * Returns whether field (14) 'PacketReplicationLength' is set and initialized
	 *
	 * @return True if field (14) 'PacketReplicationLength' is set and initialized, False otherwise
	 */
	public boolean hasPacketReplicationLength() {
		return (_valPacketReplicationLength != null);
	}

	/**
	 * Returns value of field (14) 'PacketReplicationLength'
	 *
	 * @return Value of field (14) 'PacketReplicationLength'
	 */
	public Short getPacketReplicationLength() {
		return _valPacketReplicationLength;
	}

	/**
	 * Sets value of field (14) 'PacketReplicationLength'
	 *
	 * @param val Value of field (14) 'PacketReplicationLength'
	 */
	public void setPacketReplicationLength(Short val) {
		_valPacketReplicationLength = val;
	}

	/**
	 * Unsets field (14) 'PacketReplicationLength'
	 */
	public void unsetPacketReplicationLength() {
		_valPacketReplicationLength = null;
	}

	/**
	 * Returns whether field (16) 'PoorRssiThreshold' is set and initialized
	 *
	 * @return True if field (16) 'PoorRssiThreshold' is set and initialized, False otherwise
	 */
	public boolean hasPoorRssiThreshold() {
		return (_valPoorRssiThreshold != null);
	}

	/**
	 * Returns value of field (16) 'PoorRssiThreshold'
	 *
	 * @return Value of field (16) 'PoorRssiThreshold'
	 */
	public Short getPoorRssiThreshold() {
		return _valPoorRssiThreshold;
	}

	/**
	 * Sets value of field (16) 'PoorRssiThreshold'
	 *
	 * @param val Value of field (16) 'PoorRssiThreshold'
	 */
	public void setPoorRssiThreshold(Short val) {
		_valPoorRssiThreshold = val;
	}

	/**
	 * Unsets field (16) 'PoorRssiThreshold'
	 */
	public void unsetPoorRssiThreshold() {
		_valPoorRssiThreshold = null;
	}

	/**
	 * Returns whether field (17) 'HighPacketLossThreshold' is set and initialized
	 *
	 * @return True if field (17) 'HighPacketLossThreshold' is set and initialized, False otherwise
	 */
	public boolean hasHighPacketLossThreshold() {
		return (_valHighPacketLossThreshold != null);
	}

	/**
	 * Returns value of field (17) 'HighPacketLossThreshold'
	 *
	 * @return Value of field (17) 'HighPacketLossThreshold'
	 */
	public Byte getHighPacketLossThreshold() {
		return _valHighPacketLossThreshold;
	}

	/**
	 * Sets value of field (17) 'HighPacketLossThreshold'
	 *
	 * @param val Value of field (17) 'HighPacketLossThreshold'
	 */
	public void setHighPacketLossThreshold(Byte val) {
		_valHighPacketLossThreshold = val;
	}

	/**
	 * Unsets field (17) 'HighPacketLossThreshold'
	 */
	public void unsetHighPacketLossThreshold() {
		_valHighPacketLossThreshold = null;
	}

	/**
	 * Returns whether field (18) 'RetryHigherPriorityInterval' is set and initialized
	 *
	 * @return True if field (18) 'RetryHigherPriorityInterval' is set and initialized, False otherwise
	 */
	public boolean hasRetryHigherPriorityInterval() {
		return (_valRetryHigherPriorityInterval != null);
	}

	/**
	 * Returns value of field (18) 'RetryHigherPriorityInterval'
	 *
	 * @return Value of field (18) 'RetryHigherPriorityInterval'
	 */
	public Short getRetryHigherPriorityInterval() {
		return _valRetryHigherPriorityInterval;
	}

	/**
	 * Sets value of field (18) 'RetryHigherPriorityInterval'
	 *
	 * @param val Value of field (18) 'RetryHigherPriorityInterval'
	 */
	public void setRetryHigherPriorityInterval(Short val) {
		_valRetryHigherPriorityInterval = val;
	}

	/**
	 * Unsets field (18) 'RetryHigherPriorityInterval'
	 */
	public void unsetRetryHigherPriorityInterval() {
		_valRetryHigherPriorityInterval = null;
	}


	@Override
	public void clear()
	{
		super.clear();

		// Lists are emptied, not dropped, matching unsetLinkPriority; scalar fields go back to
		// null.
		if( _valLinkPriority != null )
			_valLinkPriority.clear();

		_valPacketReplicationLength = null;
		_valPoorRssiThreshold = null;
		_valHighPacketLossThreshold = null;
		_valRetryHigherPriorityInterval = null;
	}


	@Override
	public void validate()
		throws CodecException
	{
		// Parent rules are checked first, so a parent failure is reported before any of the fields
		// here.
		super.validate();

		// Checking 'PacketReplicationLength'
		if( !hasPacketReplicationLength() )
			throw new CodecException(ErrorCode.RequiredFieldNotSet);

		// Checking 'PoorRssiThreshold'
		if( !hasPoorRssiThreshold() )
			throw new CodecException(ErrorCode.RequiredFieldNotSet);

		// Checking 'HighPacketLossThreshold'
		if( !hasHighPacketLossThreshold() )
			throw new CodecException(ErrorCode.RequiredFieldNotSet);

		// Checking 'RetryHigherPriorityInterval'
		if( !hasRetryHigherPriorityInterval() )
			throw new CodecException(ErrorCode.RequiredFieldNotSet);
	}


	@Override
	public void setupDefines()
	{
		super.setupDefines();
	}


	@Override
	public boolean deserializeField(Codec.FieldHeader header, ReadBuffer buf)
		throws CodecException
	{
		// Each field must fill the buffer exactly from the current offset to the end; for example
		// offset 4 with fieldSize 2 needs a buffer size of 6.
		if( buf == null || header.fieldSize < 0 || buf.getOffset() < 0 || buf.getOffset() + header.fieldSize != buf.getSize() )
			throw new CodecException(ErrorCode.InvalidParameter);

		switch( header.fieldId )
		{
			case FIELD_ID_LINK_PRIORITY:
				{
					Byte rval = Codec.readByte(header, buf);

					if( _valLinkPriority == null )
						_valLinkPriority = new ArrayList<>();

					// Every repeated entry is appended, so wire order is kept; two field 13
					// entries with values 1 and 2 produce the list [1, 2].
					_valLinkPriority.add(_valLinkPriority.size(), rval);
					return true;
				}

			case FIELD_ID_PACKET_REPLICATION_LENGTH:
				{
					// A repeated scalar field overwrites the earlier value, so the last occurrence
					// wins.
					_valPacketReplicationLength = Codec.readShort(header, buf);
					return true;
				}

			case FIELD_ID_POOR_RSSI_THRESHOLD:
				{
					_valPoorRssiThreshold = Codec.readShort(header, buf);
					return true;
				}

			case FIELD_ID_HIGH_PACKET_LOSS_THRESHOLD:
				{
					_valHighPacketLossThreshold = Codec.readByte(header, buf);
					return true;
				}

			case FIELD_ID_RETRY_HIGHER_PRIORITY_INTERVAL:
				{
					_valRetryHigherPriorityInterval = Codec.readShort(header, buf);
					return true;
				}

			default:
				// Ids not handled here go to the parent, which decides whether they are known.
				return super.deserializeField(header, buf);
		}
	}


	@Override
	public void serializeAllFields(OutputStream out)
		throws IOException, CodecException
	{
		// Parent fields are written first and the ids here follow in ascending order, with 15
		// coming later from the subclass.
		super.serializeAllFields(out);

		int sz = countLinkPriority();
		for( int i = 0; i < sz; ++i )
		{
			// One field entry is written per element, which mirrors the appending done in
			// deserializeField.
			Codec.appendField(out, _valLinkPriority.get(i), FIELD_ID_LINK_PRIORITY);
		}

		if( hasPacketReplicationLength() )
		{
			Codec.appendField(out, _valPacketReplicationLength, FIELD_ID_PACKET_REPLICATION_LENGTH);
		}

		if( hasPoorRssiThreshold() )
		{
			Codec.appendField(out, _valPoorRssiThreshold, FIELD_ID_POOR_RSSI_THRESHOLD);
		}

		if( hasHighPacketLossThreshold() )
		{
			Codec.appendField(out, _valHighPacketLossThreshold, FIELD_ID_HIGH_PACKET_LOSS_THRESHOLD);
		}

		if( hasRetryHigherPriorityInterval() )
		{
			Codec.appendField(out, _valRetryHigherPriorityInterval, FIELD_ID_RETRY_HIGHER_PRIORITY_INTERVAL);
		}
	}


	@Override
	public boolean deserializeFromBase(Message msg)
		throws CodecException
	{
		return super.deserializeFromBase(msg);
	}

	@Override
	public SeamlessSchedulerBaseConfigResp generate(Message msg)
		throws CodecException
	{
		SeamlessSchedulerBaseConfigResp rval = new SeamlessSchedulerBaseConfigResp();
		// The new object is returned even when deserializeFromBase reports false, so callers
		// cannot rely on the return value to tell whether decoding succeeded.
		rval.deserializeFromBase(msg);
		return rval;
	}

}
