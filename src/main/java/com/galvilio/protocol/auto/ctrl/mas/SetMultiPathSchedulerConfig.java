package com.galvilio.protocol.auto.ctrl.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;
import com.galvilio.protocol.auto.ctrl.Message;
import com.galvilio.protocol.auto.mas.MultiPathSchedulerConfig;
import com.galvilio.protocol.auto.mas.Scheduler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Multipath scheduler configuration request that carries nested config structures instead of plain
 * scalar values.
 */
public class SetMultiPathSchedulerConfig extends SetMasSchedulerConfig {

	/**
	 * Field identifier value
	 */
	public static final int FIELD_ID_CONFIG = 13;
	/**
	 * Field identifier value
	 */
	public static final int FIELD_ID_UP_CONFIG = 14;

	public static final Scheduler DEF_SCHEDULER = Scheduler.MultiPath;

	/**
	 * Nested structures that are encoded as their own serialized bytes inside a single field.
	 */
	private MultiPathSchedulerConfig _valConfig = null;
	private MultiPathSchedulerConfig _valUpConfig = null;

	/**
	 * Returns whether field (13) 'Config' is set and initialized
	 *
	 * @return True if field (13) 'Config' is set and initialized, False otherwise
	 */
	public boolean hasConfig() {
		return (_valConfig != null);
	}

	/**
	 * Returns value of field (13) 'Config'
	 *
	 * @return Value of field (13) 'Config'
	 */
	public MultiPathSchedulerConfig getConfig() {
		return _valConfig;
	}

	/**
	 * Sets value of field (13) 'Config'
	 *
	 * @param val Value of field (13) 'Config'
	 */
	public void setConfig(MultiPathSchedulerConfig val) {
		_valConfig = val;
	}

	/**
	 * Unsets field (13) 'Config'
	 */
	public void unsetConfig() {
		_valConfig = null;
	}

	/**
	 * Returns whether field (14) 'UpConfig' is set and initialized
	 *
	 * @return True if field (14) 'UpConfig' is set and initialized, False otherwise
	 */
	public boolean hasUpConfig() {
		return (_valUpConfig != null);
	}

	/**
	 * Returns value of field (14) 'UpConfig'
	 *
	 * @return Value of field (14) 'UpConfig'
	 */
	public MultiPathSchedulerConfig getUpConfig() {
		return _valUpConfig;
	}

	/**
	 * Sets value of field (14) 'UpConfig'
	 *
	 * @param val Value of field (14) 'UpConfig'
	 */
	public void setUpConfig(MultiPathSchedulerConfig val) {
		_valUpConfig = val;
	}

	/**
	 * Unsets field (14) 'UpConfig'
	 */
	public void unsetUpConfig() {
		_valUpConfig = null;
	}


	@Override
	public void clear()
	{
		super.clear();

		_valConfig = null;
		_valUpConfig = null;
	}


	@Override
	public void validate()
		throws CodecException
	{
		super.validate();

		// Checking 'Scheduler'
		if( !hasScheduler() || !Scheduler.MultiPath.equals(getScheduler()) )
			throw new CodecException(ErrorCode.DefinedValueMismatch);

		// Checking 'Config'
		if( !hasConfig() )
			throw new CodecException(ErrorCode.RequiredFieldNotSet);

		// The check above has already thrown if Config is missing, so this condition always holds
		// here; nested rules are checked only after the outer ones.
		if( hasConfig() )
			_valConfig.validate();

		if( hasUpConfig() )
			_valUpConfig.validate();
	}


	@Override
	public void setupDefines()
	{
		super.setupDefines();
		setScheduler(Scheduler.MultiPath);

		// Defines are pushed down only into nested configs that already exist; none are created
		// here.
		if( _valConfig != null )
			_valConfig.setupDefines();

		if( _valUpConfig != null )
			_valUpConfig.setupDefines();
	}


	@Override
	public boolean deserializeField(Codec.FieldHeader header, ReadBuffer buf)
		throws CodecException
	{
		if( buf == null || header.fieldSize < 0 || buf.getOffset() < 0 || buf.getOffset() + header.fieldSize != buf.getSize() )
			throw new CodecException(ErrorCode.InvalidParameter);

		switch( header.fieldId )
		{
			case FIELD_ID_CONFIG:
				{
					// A variable-length header marks a vector, and this field may hold only one
					// structure.
					if( header.isVarLen() ) // Field should not be a vector (it can only be a single value)
						throw new CodecException(ErrorCode.ProtocolError);

					MultiPathSchedulerConfig val = new MultiPathSchedulerConfig();

					// The whole rest of the buffer holds the nested structure, as the bounds check
					// above guarantees.
					boolean rval = val.deserializeData(buf);

					// The field is stored even when deserializeData returns false, and that result
					// is then passed back to the caller.
					_valConfig = val;

					return rval;
				}

			case FIELD_ID_UP_CONFIG:
				{
					if( header.isVarLen() ) // Field should not be a vector (it can only be a single value)
						throw new CodecException(ErrorCode.ProtocolError);

					MultiPathSchedulerConfig val = new MultiPathSchedulerConfig();

					boolean rval = val.deserializeData(buf);

					_valUpConfig = val;

					return rval;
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

		if( hasConfig() )
		{
			// The nested structure is serialized into a scratch buffer first, so that its length
			// is known when appendField writes it as a single field.
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			_valConfig.serializeData(bytes);
			Codec.appendField(out, bytes, FIELD_ID_CONFIG);
		}

		if( hasUpConfig() )
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			_valUpConfig.serializeData(bytes);
			Codec.appendField(out, bytes, FIELD_ID_UP_CONFIG);
		}
	}


	@Override
	public boolean deserializeFromBase(Message msg)
		throws CodecException
	{
		return super.deserializeFromBase(msg);
	}

	@Override
	public SetMultiPathSchedulerConfig generate(Message msg)
		throws CodecException
	{
		SetMultiPathSchedulerConfig rval = new SetMultiPathSchedulerConfig();
		rval.deserializeFromBase(msg);
		return rval;
	}

}
