/*
 * Extends the seamless base response with one more short field, id 15, and fixes the inherited
 * scheduler field to Seamless. Most overrides run the parent's logic first, then handle field 15,
 * so clearing, checking and writing cover the whole class chain. setupDefines writes the scheduler
 * value that validate later demands. generate decodes a Message into a new instance.
 */
package com.galvilio.protocol.auto.ctrl.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;
import com.galvilio.protocol.auto.ctrl.Message;
import com.galvilio.protocol.auto.mas.Scheduler;

import java.io.IOException;
import java.io.OutputStream;

public class SeamlessSchedulerConfigResp extends SeamlessSchedulerBaseConfigResp {

	/**
	 * Field identifier value
	 */
	public static final int FIELD_ID_IGNORE_REPL_COUNTS_LENGTH = 15;

	/**
	 * This is the same value that setupDefines writes and validate requires.
	 */
	public static final Scheduler DEF_SCHEDULER = Scheduler.Seamless;

	private Short _valIgnoreReplCountsLength = null;

	/**
	 * Returns whether field (15) 'IgnoreReplCountsLength' is set and initialized
	 *
	 * @return True if field (15) 'IgnoreReplCountsLength' is set and initialized, False otherwise
	 */
	public boolean hasIgnoreReplCountsLength() {
		return (_valIgnoreReplCountsLength != null);
	}

	/**
	 * Returns value of field (15) 'IgnoreReplCountsLength'
	 *
	 * @return Value of field (15) 'IgnoreReplCountsLength'
	 */
	public Short getIgnoreReplCountsLength() {
		return _valIgnoreReplCountsLength;
	}

	/**
	 * Sets value of field (15) 'IgnoreReplCountsLength'
	 *
	 * @param val Value of field (15) 'IgnoreReplCountsLength'
	 */
	public void setIgnoreReplCountsLength(Short val) {
		_valIgnoreReplCountsLength = val;
	}

	/**
	 * Unsets field (15) 'IgnoreReplCountsLength'
	 */
	public void unsetIgnoreReplCountsLength() {
		_valIgnoreReplCountsLength = null;
	}


	@Override
	public void clear()
	{
		// The parent runs first, so inherited fields are reset too; the inherited LinkPriority
		// list is emptied rather than dropped.
		super.clear();

		_valIgnoreReplCountsLength = null;
	}


	@Override
	public void validate()
		throws CodecException
	{
		// Parent checks run first, so a missing field 14, 16, 17 or 18 raises RequiredFieldNotSet
		// before the scheduler is checked; a missing scheduler raises DefinedValueMismatch.
		super.validate();

		// Checking 'Scheduler'
		if( !hasScheduler() || !Scheduler.Seamless.equals(getScheduler()) )
			throw new CodecException(ErrorCode.DefinedValueMismatch);

		// Checking 'IgnoreReplCountsLength'
		if( !hasIgnoreReplCountsLength() )
			throw new CodecException(ErrorCode.RequiredFieldNotSet);
	}


	@Override
	public void setupDefines()
	{
		super.setupDefines();
		// This runs after the parent so it overrides any scheduler the parent sets; call it before
		// validate, or validate fails.
		setScheduler(Scheduler.Seamless);
	}


	@Override
	public boolean deserializeField(Codec.FieldHeader header, ReadBuffer buf)
		throws CodecException
	{
		// The field must end exactly at the buffer's end: for example, offset 4 with fieldSize 2
		// passes only when size is 6.
		if( buf == null || header.fieldSize < 0 || buf.getOffset() < 0 || buf.getOffset() + header.fieldSize != buf.getSize() )
			throw new CodecException(ErrorCode.InvalidParameter);

		switch( header.fieldId )
		{
			case FIELD_ID_IGNORE_REPL_COUNTS_LENGTH:
				{
					// A repeated field 15 overwrites the earlier value, so the last one wins.
					_valIgnoreReplCountsLength = Codec.readShort(header, buf);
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
		// Parent fields are written first, so field 15 follows field 18 on the wire rather than
		// appearing in id order.
		super.serializeAllFields(out);

		if( hasIgnoreReplCountsLength() )
		{
			Codec.appendField(out, _valIgnoreReplCountsLength, FIELD_ID_IGNORE_REPL_COUNTS_LENGTH);
		}
	}


	@Override
	public boolean deserializeFromBase(Message msg)
		throws CodecException
	{
		return super.deserializeFromBase(msg);
	}

	@Override
	public SeamlessSchedulerConfigResp generate(Message msg)
		throws CodecException
	{
		SeamlessSchedulerConfigResp rval = new SeamlessSchedulerConfigResp();
		// The decoded fields go into the new instance; this object is left unchanged.
		rval.deserializeFromBase(msg);
		return rval;
	}

}
