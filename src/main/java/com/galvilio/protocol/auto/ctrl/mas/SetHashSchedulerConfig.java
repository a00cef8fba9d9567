package com.galvilio.protocol.auto.ctrl.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;
import com.galvilio.protocol.auto.ctrl.Message;
import com.galvilio.protocol.auto.mas.Scheduler;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Hash scheduler configuration request, adding a list of link weights and an adjustment interval.
 * Neither field is required by validate.
 */
public class SetHashSchedulerConfig extends SetMasSchedulerConfig {

	/**
	 * Field identifier value
	 */
	public static final int FIELD_ID_LINK_WEIGHT = 13;
	/**
	 * Field identifier value
	 */
	public static final int FIELD_ID_ADJ_RUN_INTERVAL = 14;

	public static final Scheduler DEF_SCHEDULER = Scheduler.Hash;

	/**
	 * Repeated field: a null list and an empty list both count as unset.
	 */
	private List<Short> _valLinkWeight = null;
	private Short _valAdjRunInterval = null;

	/**
	 * Returns whether field (13) 'LinkWeight' is set and initialized
	 *
	 * @return True if field (13) 'LinkWeight' is set and initialized, False otherwise
	 */
	public boolean hasLinkWeight() {
		// An empty list reports false, so clearing the list is enough to unset this field.
		return (countLinkWeight() > 0);
	}

	/**
	 * Returns value of field (13) 'LinkWeight'
	 *
	 * @return Value of field (13) 'LinkWeight'
	 */
	public List<Short> getLinkWeight() {
		// Created on first access for in-place appends; the field stays unset until at least one
		// element exists.
		if( _valLinkWeight == null )
			_valLinkWeight = new ArrayList<>();

		return _valLinkWeight;
	}

	/**
	 * Returns number of elements in field (13) 'LinkWeight'
	 *
	 * @return Number of elements in field (13) 'LinkWeight'
	 */
	public int countLinkWeight() {
		if( _valLinkWeight == null )
			return 0;

		return _valLinkWeight.size();
	}

	/**
	 * Sets value of field (13) 'LinkWeight'
	 *
	 * @param val Value of field (13) 'LinkWeight'
	 */
	public void setLinkWeight(List<Short> val) {
		// Keeps a reference to the caller's list rather than a copy.
		_valLinkWeight = val;
	}

	/**
	 * Unsets field (13) 'LinkWeight'
	 */
	public void unsetLinkWeight() {
		// Empties the list in place, so any reference previously returned by getLinkWeight is
		// emptied as well.
		if( _valLinkWeight != null )
			_valLinkWeight.clear();
	}

	/**
	 * Returns whether field (14) 'AdjRunInterval' is set and initialized
	 *
	 * @return True if field (14) 'AdjRunInterval' is set and initialized, False otherwise
	 */
	public boolean hasAdjRunInterval() {
		return (_valAdjRunInterval != null);
	}

	/**
	 * Returns value of field (14) 'AdjRunInterval'
	 *
	 * @return Value of field (14) 'AdjRunInterval'
	 */
	public Short getAdjRunInterval() {
		return _valAdjRunInterval;
	}

	/**
	 * Sets value of field (14) 'AdjRunInterval'
	 *
	 * @param val Value of field (14) 'AdjRunInterval'
	 */
	public void setAdjRunInterval(Short val) {
		_valAdjRunInterval = val;
	}

	/**
	 * Unsets field (14) 'AdjRunInterval'
	 */
	public void unsetAdjRunInterval() {
		_valAdjRunInterval = null;
	}


	@Override
	public void clear()
	{
		super.clear();

		if( _valLinkWeight != null )
			_valLinkWeight.clear();

		_valAdjRunInterval = null;
	}


	@Override
	public void validate()
		throws CodecException
	{
		super.validate();

		// Checking 'Scheduler'
		if( !hasScheduler() || !Scheduler.Hash.equals(getScheduler()) )
			throw new CodecException(ErrorCode.DefinedValueMismatch);
	}


	@Override
	public void setupDefines()
	{
		super.setupDefines();
		// Applied after the parent's defines so the Hash value overrides whatever was set there.
		setScheduler(Scheduler.Hash);
	}


	@Override
	public boolean deserializeField(Codec.FieldHeader header, ReadBuffer buf)
		throws CodecException
	{
		// The field must exactly fill the remainder of the buffer, for example offset 0 with
		// fieldSize 2 needs a buffer size of 2.
		if( buf == null || header.fieldSize < 0 || buf.getOffset() < 0 || buf.getOffset() + header.fieldSize != buf.getSize() )
			throw new CodecException(ErrorCode.InvalidParameter);

		switch( header.fieldId )
		{
			case FIELD_ID_LINK_WEIGHT:
				{
					Short rval = Codec.readShort(header, buf);

					if( _valLinkWeight == null )
						_valLinkWeight = new ArrayList<>();

					// Each occurrence of field 13 appends one element, keeping the order in which
					// the entries arrived.
					_valLinkWeight.add(_valLinkWeight.size(), rval);
					return true;
				}

			case FIELD_ID_ADJ_RUN_INTERVAL:
				{
					_valAdjRunInterval = Codec.readShort(header, buf);
					return true;
				}

			default:
				return super.deserializeField(header, buf);
		}
	}


	@Override
	public void serializeAllFields(OutputStream out)
		throws IOException, CodecException
	{
		super.serializeAllFields(out);

		int sz = countLinkWeight();
		for( int i = 0; i < sz; ++i )
		{
			// One entry per weight, which a reader reassembles in the same order.
			Codec.appendField(out, _valLinkWeight.get(i), FIELD_ID_LINK_WEIGHT);
		}

		if( hasAdjRunInterval() )
		{
			Codec.appendField(out, _valAdjRunInterval, FIELD_ID_ADJ_RUN_INTERVAL);
		}
	}


	@Override
	public boolean deserializeFromBase(Message msg)
		throws CodecException
	{
		return super.deserializeFromBase(msg);
	}

	@Override
	public SetHashSchedulerConfig generate(Message msg)
		throws CodecException
	{
		SetHashSchedulerConfig rval = new SetHashSchedulerConfig();
		rval.deserializeFromBase(msg);
		return rval;
	}

}
