/*
 * Response message for the Threshold Seamless scheduler configuration. It mirrors the request: it
 * adds a quality-threshold structure under field id 19 to the seamless scheduler base response and
 * fixes the scheduler to ThresholdSeamless. Here the threshold is mandatory, so validate fails
 * when it is absent. setupDefines writes the scheduler value that validate requires, and
 * deserializeField decodes field 19 while passing every other id to the base class.
 * serializeAllFields writes the base fields before field 19, and generate builds a fresh instance
 * from a base Message.
 */
package com.galvilio.protocol.auto.ctrl.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;
import com.galvilio.protocol.auto.ctrl.Message;
import com.galvilio.protocol.auto.mas.Scheduler;
import com.galvilio.protocol.auto.network.QualityCriteria;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The response to a request to configure the Threshold Seamless scheduler.
 */
public class ThresholdSeamlessSchedulerConfigResp extends SeamlessSchedulerBaseConfigResp
{
	// Field identifiers
	public static final int FIELD_ID_QUALITY_THRESHOLD = 19;
	
	// Defined values
	public static final Scheduler DEF_SCHEDULER = Scheduler.ThresholdSeamless;
	
	// Field members
	private QualityCriteria _valQualityThreshold = null;
	
	/**
	 * Checks whether 'qualityThreshold' field has been set.
	 * @return True if 'qualityThreshold' field has been set. False otherwise.
	 */
	public boolean hasQualityThreshold()
	{
		return (_valQualityThreshold != null);
	}
	
	/**
	 * Returns the value of 'qualityThreshold' field.
	 * @return The value of 'qualityThreshold' field.
	 */
	public QualityCriteria getQualityThreshold()
	{
		return _valQualityThreshold;
	}
	
	/**
	 * Sets the value of 'qualityThreshold' field.
	 * @param _value The value of 'qualityThreshold' field.
	 */
	public void setQualityThreshold(final QualityCriteria _value)
	{
		_valQualityThreshold = _value;
	}
	
	public void unsetQualityThreshold()
	{
		_valQualityThreshold = null;
	}
	
	@Override
	public void clear()
	{
		super.clear();
		
		_valQualityThreshold = null;
	}
	
	@Override
	public void validate()
		throws CodecException
	{
		super.validate();
		
		// The scheduler must be set and equal to ThresholdSeamless, otherwise validate throws
		// DefinedValueMismatch. Call setupDefines first on a newly built response.
		if (hasScheduler() == false
			|| DEF_SCHEDULER.equals(getScheduler()) == false)
			throw new CodecException(ErrorCode.DefinedValueMismatch);
		
		// Unlike the request, the response requires the quality threshold, so an unset threshold
		// fails with RequiredFieldNotSet before its nested rules are checked.
		if (hasQualityThreshold() == false)
			throw new CodecException(ErrorCode.RequiredFieldNotSet);
		
		if (hasQualityThreshold() == true)
			_valQualityThreshold.validate();
	}
	
	@Override
	public void setupDefines()
	{
		super.setupDefines();
		
		// This replaces any scheduler the caller set so that validate's scheduler check passes.
		setScheduler(DEF_SCHEDULER);
		
		if (_valQualityThreshold != null)
			_valQualityThreshold.setupDefines();
	}
	
	@Override
	public boolean deserializeField(Codec.FieldHeader _params, final ReadBuffer _data)
		throws CodecException
	{
		// The buffer must hold exactly this field from the current offset. For example, with
		// offset 4 and fieldSize 8 the size must be 12, otherwise the call throws
		// InvalidParameter.
		if (_data == null || _params.fieldSize < 0
			|| _data.getOffset() < 0 // Just in case
			|| ((_data.getOffset() + _params.fieldSize) != _data.getSize()))
			throw new CodecException(ErrorCode.InvalidParameter);
		
		switch(_params.fieldId)
		{
			case FIELD_ID_QUALITY_THRESHOLD:
				// A nested structure has to arrive as a fixed-length field, so a variable-length
				// header for id 19 is a ProtocolError.
				if (_params.isVarLen() == true)
				{
					throw new CodecException(ErrorCode.ProtocolError);
				}
				else
				{
					QualityCriteria _obj = new QualityCriteria();
					boolean _result = _obj.deserializeData(_data);
					
					// The decoded object is stored even when deserializeData returns false, and
					// that result goes back to the caller.
					_valQualityThreshold = _obj;
					
					return _result;
				}
			default:
				return super.deserializeField(_params, _data);
		}
	}
	
	@Override
	public void serializeAllFields(OutputStream _oStream)
		throws IOException, CodecException
	{
		super.serializeAllFields(_oStream);
		
		if (hasQualityThreshold() == true)
		{
			// The nested structure is encoded into a temporary buffer so that Codec.appendField
			// receives its complete bytes to write under field id 19.
			ByteArrayOutputStream _tmpStream = new ByteArrayOutputStream();
			_valQualityThreshold.serializeData(_tmpStream);
			Codec.appendField(_oStream, _tmpStream, FIELD_ID_QUALITY_THRESHOLD);
		}
	}
	
	@Override
	public boolean deserializeFromBase(final Message _baseMsg)
		throws CodecException
	{
		return super.deserializeFromBase(_baseMsg);
	}
	
	@Override
	public ThresholdSeamlessSchedulerConfigResp generate(final Message _baseMsg)
		throws CodecException
	{
		final ThresholdSeamlessSchedulerConfigResp _newObject = new ThresholdSeamlessSchedulerConfigResp();
		// The boolean result of deserializeFromBase is discarded, so the new object is returned
		// whether or not decoding succeeded.
		_newObject.deserializeFromBase(_baseMsg);
		return _newObject;
	}
}
