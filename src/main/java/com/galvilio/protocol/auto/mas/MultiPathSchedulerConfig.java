package com.galvilio.protocol.auto.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.Serializable;
import com.galvilio.protocol.auto.ErrorCode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The multi-path scheduler configuration
 */
public class MultiPathSchedulerConfig extends Serializable
{
	// Field identifiers
	public static final int FIELD_ID_LINK_PRIORITIES = 1;
	/**
	 * The field IDs are the wire tags; changing one breaks compatibility with existing peers.
	 */
	public static final int FIELD_ID_TARGET_THROUGHPUT = 2;
	public static final int FIELD_ID_NUM_UNLIMITED_LINKS = 3;
	public static final int FIELD_ID_SECONDARY_SCHEDULER = 4;
	/**
	 * Field 15 holds packed boolean flags; bit 0 is useTimedOutLinks.
	 */
	public static final int FIELD_ID_BIT_STORAGE = 15;
	
	/**
	 * Link priority structure
	 */
	public static class LinkConfig extends Serializable
	{
		// Field identifiers
		public static final int FIELD_ID_LINK_INDEX = 1;
		
		// Field members
		private Byte _valLinkIndex = null;
		
		/**
		 * Checks whether 'linkIndex' field has been set.
		 * @return True if 'linkIndex' field has been set. False otherwise.
		 */
		public boolean hasLinkIndex()
		{
			return (_valLinkIndex != null);
		}
		
		/**
		 * Returns the value of 'linkIndex' field.
		 * @return The value of 'linkIndex' field.
		 */
		public Byte getLinkIndex()
		{
			return _valLinkIndex;
		}
		
		/**
		 * Sets the value of 'linkIndex' field.
		 * @param _value The value of 'linkIndex' field.
		 */
		public void setLinkIndex(final Byte _value)
		{
			_valLinkIndex = _value;
		}
		
		public void unsetLinkIndex()
		{
			_valLinkIndex = null;
		}
		
		@Override
		public void clear()
		{
			_valLinkIndex = null;
		}
		
		@Override
		public void validate()
			throws CodecException
		{
			// The link index is mandatory; an entry without it fails validation.
			if (hasLinkIndex() == false)
				throw new CodecException(ErrorCode.RequiredFieldNotSet);
		}
		
		@Override
		public void setupDefines()
		{
		}
		
		@Override
		public boolean deserializeField(Codec.FieldHeader _params, final ReadBuffer _data)
			throws CodecException
		{
			// The field must fill the rest of the buffer exactly, e.g. offset 2 and size 1 need
			// buffer size 3.
			if (_data == null || _params.fieldSize < 0
				|| _data.getOffset() < 0 // Just in case
				|| ((_data.getOffset() + _params.fieldSize) != _data.getSize()))
				throw new CodecException(ErrorCode.InvalidParameter);
			
			switch(_params.fieldId)
			{
				case FIELD_ID_LINK_INDEX:
					_valLinkIndex = Codec.readByte(_params, _data);
					
					return true;
			}
			
			// Unknown IDs return false so the caller can decide whether to skip them.
			return false;
		}
		
		@Override
		public void serializeAllFields(OutputStream _oStream)
			throws IOException, CodecException
		{
			if (hasLinkIndex() == true)
			{
				Codec.appendField(_oStream, _valLinkIndex, FIELD_ID_LINK_INDEX);
			}
		}
	}
	
	// Field members
	private List<LinkConfig> _valLinkPriorities = null;
	private Integer _valTargetThroughput = null;
	private Byte _valNumUnlimitedLinks = null;
	private Scheduler _valSecondaryScheduler = null;
	private Integer _valBitStorage = null;
	
	/**
	 * Checks whether 'linkPriorities' field is not empty.
	 * This method returns false if the field has not been set and also if
	 * it has been explicitly set to an empty list.
	 * @return True if 'linkPriorities' field has at least one value. False otherwise.
	 */
	public boolean hasLinkPriorities()
	{
		// An empty list counts as not set, the same as a null list.
		return (countLinkPriorities() > 0);
	}
	
	/**
	 * Returns the value of 'linkPriorities' field.
	 * If the field is not set, a new list is initialized.
	 * @return The value of 'linkPriorities' field.
	 */
	public List<LinkConfig> getLinkPriorities()
	{
		// The getter creates the list lazily, so calling it never returns null and allows adding
		// entries directly.
		if (_valLinkPriorities == null)
			_valLinkPriorities = new ArrayList<LinkConfig>();
		
		return _valLinkPriorities;
	}
	
	/**
	 * Returns the size of the 'linkPriorities' field.
	 * @return The size of 'linkPriorities' field.
	 */
	public int countLinkPriorities()
	{
		return (_valLinkPriorities == null) ? 0 : _valLinkPriorities.size();
	}
	
	/**
	 * Sets the value of 'linkPriorities' field.
	 * @param _value The value of 'linkPriorities' field.
	 */
	public void setLinkPriorities(final List<LinkConfig> _value)
	{
		// Stores the given list by reference; later changes to it by the caller are seen here, and
		// null makes the field empty.
		_valLinkPriorities = _value;
	}
	
	public void unsetLinkPriorities()
	{
		// Empties the list rather than dropping it, so references obtained from getLinkPriorities
		// stay valid but become empty.
		if (_valLinkPriorities != null)
			_valLinkPriorities.clear();
	}
	
	/**
	 * Checks whether 'targetThroughput' field has been set.
	 * @return True if 'targetThroughput' field has been set. False otherwise.
	 */
	public boolean hasTargetThroughput()
	{
		return (_valTargetThroughput != null);
	}
	
	/**
	 * Returns the value of 'targetThroughput' field.
	 * @return The value of 'targetThroughput' field.
	 */
	public Integer getTargetThroughput()
	{
		return _valTargetThroughput;
	}
	
	/**
	 * Sets the value of 'targetThroughput' field.
	 * @param _value The value of 'targetThroughput' field.
	 */
	public void setTargetThroughput(final Integer _value)
	{
		_valTargetThroughput = _value;
	}
	
	public void unsetTargetThroughput()
	{
		_valTargetThroughput = null;
	}
	
	/**
	 * Checks whether 'numUnlimitedLinks' field has been set.
	 * @return True if 'numUnlimitedLinks' field has been set. False otherwise.
	 */
	public boolean hasNumUnlimitedLinks()
	{
		return (_valNumUnlimitedLinks != null);
	}
	
	/**
	 * Returns the value of 'numUnlimitedLinks' field.
	 * @return The value of 'numUnlimitedLinks' field, or 1 if it has not been set.
	 */
	public Byte getNumUnlimitedLinks()
	{
		// An unset count reads as 1, but serializeAllFields still omits the field.
		if (hasNumUnlimitedLinks() == false)
			return 1;
		
		return _valNumUnlimitedLinks;
	}
	
	/**
	 * Sets the value of 'numUnlimitedLinks' field.
	 * @param _value The value of 'numUnlimitedLinks' field.
	 */
	public void setNumUnlimitedLinks(final Byte _value)
	{
		_valNumUnlimitedLinks = _value;
	}
	
	public void unsetNumUnlimitedLinks()
	{
		_valNumUnlimitedLinks = null;
	}
	
	/**
	 * Checks whether 'secondaryScheduler' field has been set.
	 * @return True if 'secondaryScheduler' field has been set. False otherwise.
	 */
	public boolean hasSecondaryScheduler()
	{
		return (_valSecondaryScheduler != null);
	}
	
	/**
	 * Returns the value of 'secondaryScheduler' field.
	 * @return The value of 'secondaryScheduler' field, or SimpleHash if it has not been set.
	 */
	public Scheduler getSecondaryScheduler()
	{
		// An unset secondary scheduler reads as SimpleHash, though nothing is serialized for it.
		if (hasSecondaryScheduler() == false)
			return Scheduler.SimpleHash;
		
		return _valSecondaryScheduler;
	}
	
	/**
	 * Sets the value of 'secondaryScheduler' field.
	 * @param _value The value of 'secondaryScheduler' field.
	 */
	public void setSecondaryScheduler(final Scheduler _value)
	{
		_valSecondaryScheduler = _value;
	}
	
	public void unsetSecondaryScheduler()
	{
		_valSecondaryScheduler = null;
	}
	
	/**
	 * Checks whether 'bitStorage' field has been set.
	 * @return True if 'bitStorage' field has been set. False otherwise.
	 */
	public boolean hasBitStorage()
	{
		return (_valBitStorage != null);
	}
	
	/**
	 * Returns the value of 'bitStorage' field.
	 * This is an internal 'bit storage' field.
	 * @return The value of 'bitStorage' field.
	 */
	public Integer getBitStorage()
	{
		return _valBitStorage;
	}
	
	/**
	 * Sets the value of 'bitStorage' field.
	 * This is an internal 'bit storage' field.
	 * @param _value The value of 'bitStorage' field.
	 */
	private void setBitStorage(final Integer _value)
	{
		_valBitStorage = _value;
	}
	
	/**
	 * Checks whether the bit storage holding the useTimedOutLinks bit has been set.
	 * @return True if the underlying bit storage field has been set. False otherwise.
	 */
	public boolean hasUseTimedOutLinks()
	{
		// The flag is considered set whenever the bit storage exists, even if another bit caused
		// it to be created.
		return (hasBitStorage() == true);
	}
	
	/**
	 * Returns the value of the 'useTimedOutLinks' bit.
	 * Note that this method will also return a value if the underlying
	 * field has not been explicitly set.
	 * @return The value of the 'useTimedOutLinks' bit.
	 */
	public Boolean getUseTimedOutLinks()
	{
		if (hasUseTimedOutLinks() == false)
			return Boolean.FALSE;
		
		// Bit 0 of the storage: storage 5 (binary 101) gives true, storage 4 gives false.
		return ((((getBitStorage() >> 0) & 0x1) == 0x1)
			? Boolean.TRUE : Boolean.FALSE);
	}
	
	/**
	 * Sets the value of the 'useTimedOutLinks' bit.
	 * @param _useTimedOutLinks The value of the 'useTimedOutLinks' bit.
	 */
	public void setUseTimedOutLinks(final Boolean _useTimedOutLinks)
	{
		// Starts from the current storage so other bits are kept; an unset storage starts at 0.
		int _value = (hasBitStorage() == true
			? getBitStorage() : 0x0);
	
		// Unboxing a null argument throws NullPointerException.
		if (_useTimedOutLinks)
			setBitStorage(_value |= (0x1 << 0));
		else
			setBitStorage(_value &= ~(0x1 << 0));
	}
	
	@Override
	public void clear()
	{
		// The list is emptied rather than set to null, keeping previously returned references
		// usable.
		if (_valLinkPriorities != null)
			_valLinkPriorities.clear();
		
		_valTargetThroughput = null;
		_valNumUnlimitedLinks = null;
		_valSecondaryScheduler = null;
		_valBitStorage = null;
	}
	
	@Override
	public void validate()
		throws CodecException
	{
		// Each entry is validated in order; the first invalid one stops validation with its
		// exception.
		for (int _i = 0, _s = countLinkPriorities(); _i < _s; ++_i)
			_valLinkPriorities.get(_i).validate();
	}
	
	@Override
	public void setupDefines()
	{
		// Null entries are skipped here, but validate and serializeAllFields would fail on them.
		for (int _i = 0, _s = countLinkPriorities(); _i < _s; ++_i)
			if (_valLinkPriorities.get(_i) != null)
				_valLinkPriorities.get(_i).setupDefines();
	}
	
	@Override
	public boolean deserializeField(Codec.FieldHeader _params, final ReadBuffer _data)
		throws CodecException
	{
		if (_data == null || _params.fieldSize < 0
			|| _data.getOffset() < 0 // Just in case
			|| ((_data.getOffset() + _params.fieldSize) != _data.getSize()))
			throw new CodecException(ErrorCode.InvalidParameter);
		
		switch(_params.fieldId)
		{
			case FIELD_ID_LINK_PRIORITIES:
				// Each link entry is a fixed-length-header structure; a variable-length header is
				// rejected.
				if (_params.isVarLen() == true)
				{
					throw new CodecException(ErrorCode.ProtocolError);
				}
				else
				{
					LinkConfig _obj = new LinkConfig();
					boolean _result = _obj.deserializeData(_data);
					
					if (_valLinkPriorities == null)
						_valLinkPriorities = new ArrayList<LinkConfig>();
					
					// Each occurrence of field 1 appends one entry, so repeated fields build the
					// list in wire order.
					_valLinkPriorities.add(_valLinkPriorities.size(), _obj);
					
					return _result;
				}
			case FIELD_ID_TARGET_THROUGHPUT:
				_valTargetThroughput = Codec.readInteger(_params, _data);
				
				return true;
			case FIELD_ID_NUM_UNLIMITED_LINKS:
				_valNumUnlimitedLinks = Codec.readByte(_params, _data);
				
				return true;
			case FIELD_ID_SECONDARY_SCHEDULER:
				_valSecondaryScheduler = Scheduler.deserializeEnum(_params, _data);
				
				// An unrecognised scheduler value makes the whole field invalid instead of leaving
				// it unset.
				if (_valSecondaryScheduler == null)
					throw new CodecException(ErrorCode.InvalidData);
				else
					return true;
			case FIELD_ID_BIT_STORAGE:
				_valBitStorage = Codec.readInteger(_params, _data);
				
				return true;
		}
		
		return false;
	}
	
	@Override
	public void serializeAllFields(OutputStream _oStream)
		throws IOException, CodecException
	{
		// Each entry is written as its own field 1, matching the one-entry-per-field rule on
		// reading.
		for (int _i = 0, _s = countLinkPriorities(); _i < _s; ++_i)
		{
			LinkConfig _obj = _valLinkPriorities.get(_i);
			ByteArrayOutputStream _tmpStream = new ByteArrayOutputStream();
			_obj.serializeData(_tmpStream);
			Codec.appendField(_oStream, _tmpStream, FIELD_ID_LINK_PRIORITIES);
		}
		
		if (hasTargetThroughput() == true)
		{
			Codec.appendField(_oStream, _valTargetThroughput, FIELD_ID_TARGET_THROUGHPUT);
		}
		
		if (hasNumUnlimitedLinks() == true)
		{
			Codec.appendField(_oStream, _valNumUnlimitedLinks, FIELD_ID_NUM_UNLIMITED_LINKS);
		}
		
		if (hasSecondaryScheduler() == true)
		{
			_valSecondaryScheduler.serializeEnum(_oStream, FIELD_ID_SECONDARY_SCHEDULER);
		}
		
		if (hasBitStorage() == true)
		{
			Codec.appendField(_oStream, _valBitStorage, FIELD_ID_BIT_STORAGE);
		}
	}
}
