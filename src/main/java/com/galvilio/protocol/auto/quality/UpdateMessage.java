package com.galvilio.protocol.auto.quality;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.SerializableBase;
import com.galvilio.protocol.auto.ErrorCode;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Update message with four required fields: type, sequence, generated timestamp and total length.
 */
public class UpdateMessage extends SerializableBase {
	// Type's field ID:
	public static final int FIELD_ID_TYPE = 1;
	// Sequence's field ID:
	public static final int FIELD_ID_SEQUENCE = 2;
	// GeneratedTimestamp's field ID:
	public static final int FIELD_ID_GENERATED_TIMESTAMP = 3;
	// TotalLength's field ID:
	public static final int FIELD_ID_TOTAL_LENGTH = 4;

	public enum Type {
		/**
		 Invalid type
		 */
		InvalidType (0),
		/**
		 Update from the client to the server
		 */
		ClientUpdate (1),
		/**
		 Update from the server to the client
		 */
		ServerUpdate (2);

		/**
		 * The raw integer written on the wire for this constant. It must match the cases in
		 * createFromRaw so that values survive a round trip.
		 */
		private final Integer value;
		public static Type getDefault() {
			return InvalidType;
		}

		/**
		 * Reads the raw integer for the field, then maps it to a constant. The result is null if
		 * the value is not 0, 1 or 2.
		 */
		public static Type deserializeEnum(Codec.FieldHeader hdr, ReadBuffer readBuffer) throws CodecException {
			Integer tmpVal = Codec.readInteger(hdr, readBuffer);
			return createFromRaw(tmpVal);
		}

		public static Type createFromRaw(Integer rawValue) {
			// Unboxing a null rawValue in this switch throws NullPointerException.
			switch (rawValue) {
				case 0: return InvalidType;
				case 1: return ClientUpdate;
				case 2: return ServerUpdate;
			}

			// Null means the raw value is not a known type, and deserializeField treats it as
			// invalid data.
			return null;
		}

		public void serializeEnum(OutputStream writeTo, int fieldId) throws IOException, CodecException {
			Codec.appendField(writeTo, value, fieldId);
		}

		@Override
		public String toString() {
			// The default branch cannot be reached with the current constants. It is kept for
			// constants added later without a matching case.
			switch( this ) {
				case InvalidType: return "InvalidType";
				case ClientUpdate: return "ClientUpdate";
				case ServerUpdate: return "ServerUpdate";
				default: return "Unknown";
			}
		}

		Type(int value) {
			this.value = value;
		}
	}

	/**
	 * A null field means "not set". Setters accept null, which has the same effect as unsetting
	 * the field.
	 */
	private Type _valType = null;
	private Integer _valSequence = null;
	private Long _valGeneratedTimestamp = null;
	/**
	 * TotalLength is read and written as a Short. Values above 32767 do not fit this type.
	 */
	private Short _valTotalLength = null;

	/**
	 Checks if this message has the <i>Type</i> field set.
	 @return True if there is a value set for the <i>Type</i> field. False otherwise.
	 @see #getType()
	 @see #setType(Type)
	 @see #unsetType()
	 */
	public boolean hasType() { return ( _valType != null ); }

	/**
	 Type of the update.
	 The returned object will be the same as stored in the message.
	 If a mutable object (like an array or a buffer) has been
	 stored by reference, the returned object may be modified by the user.
	 The value of <i>Type</i> will not be affected by this.

	 @return Type, if it has been set (see {@link #hasType()}), or null if it has not been set.
	 @see #hasType()
	 @see #setType(Type)
	 @see #unsetType()
	 */
	public Type getType() { return _valType; }

	/**
	 Sets the Type field.
	 @param newValue Type that should be set for this object.
	 @see #hasType()
	 @see #getType()
	 @see #unsetType()
	 */
	protected void setType(Type newValue) { _valType = newValue; }

	/**
	 Unsets the Type field. If it has previously been set, this will clear its value.
	 @see #hasType()
	 @see #getType()
	 @see #setType(Type)
	 */
	protected void unsetType() { _valType = null; }

	/**
	 Checks if this message has the <i>Sequence</i> field set.
	 @return True if there is a value set for the <i>Sequence</i> field. False otherwise.
	 @see #getSequence()
	 @see #setSequence(Integer)
	 @see #unsetSequence()
	 */
	public boolean hasSequence() { return ( _valSequence != null ); }

	/**
	 "Sequence" number for the message
	 The returned object will be the same as stored in the message.
	 If a mutable object (like an array or a buffer) has been
	 stored by reference, the returned object may be modified by the user.
	 The value of <i>Sequence</i> will not be affected by this.

	 @return Sequence, if it has been set (see {@link #hasSequence()}), or null if it has not been set.
	 @see #hasSequence()
	 @see #setSequence(Integer)
	 @see #unsetSequence()
	 */
	public Integer getSequence() { return _valSequence; }

	/**
	 Sets the Sequence field.
	 @param newValue Sequence that should be set for this object.
	 @see #hasSequence()
	 @see #getSequence()
	 @see #unsetSequence()
	 */
	public void setSequence(Integer newValue) { _valSequence = newValue; }

	/**
	 Unsets the Sequence field. If it has previously been set, this will clear its value.
	 @see #hasSequence()
	 @see #getSequence()
	 @see #setSequence(Integer)
	 */
	public void unsetSequence() { _valSequence = null; }

	/**
	 Checks if this message has the <i>GeneratedTimestamp</i> field set.
	 @return True if there is a value set for the <i>GeneratedTimestamp</i> field. False otherwise.
	 @see #getGeneratedTimestamp()
	 @see #setGeneratedTimestamp(Long)
	 @see #unsetGeneratedTimestamp()
	 */
	public boolean hasGeneratedTimestamp() { return ( _valGeneratedTimestamp != null ); }

	/**
	 Timestamp for when the message was first generated.
	 The returned object will be the same as stored in the message.
	 If a mutable object (like an array or a buffer) has been
	 stored by reference, the returned object may be modified by the user.
	 The value of <i>GeneratedTimestamp</i> will not be affected by this.

	 @return GeneratedTimestamp, if it has been set (see {@link #hasGeneratedTimestamp()}), or null if it has not been set.
	 @see #hasGeneratedTimestamp()
	 @see #setGeneratedTimestamp(Long)
	 @see #unsetGeneratedTimestamp()
	 */
	public Long getGeneratedTimestamp() { return _valGeneratedTimestamp; }

	/**
	 Sets the GeneratedTimestamp field.
	 @param newValue GeneratedTimestamp that should be set for this object.
	 @see #hasGeneratedTimestamp()
	 @see #getGeneratedTimestamp()
	 @see #unsetGeneratedTimestamp()
	 */
	public void setGeneratedTimestamp(Long newValue) { _valGeneratedTimestamp = newValue; }

	/**
	 Unsets the GeneratedTimestamp field. If it has previously been set, this will clear its value.
	 @see #hasGeneratedTimestamp()
	 @see #getGeneratedTimestamp()
	 @see #setGeneratedTimestamp(Long)
	 */
	public void unsetGeneratedTimestamp() { _valGeneratedTimestamp = null; }

	/**
	 Checks if this message has the <i>TotalLength</i> field set.
	 @return True if there is a value set for the <i>TotalLength</i> field. False otherwise.
	 @see #getTotalLength()
	 @see #setTotalLength(Short)
	 @see #unsetTotalLength()
	 */
	public boolean hasTotalLength() { return ( _valTotalLength != null ); }

	/**
	 Total length of the message
	 The returned object will be the same as stored in the message.
	 If a mutable object (like an array or a buffer) has been
	 stored by reference, the returned object may be modified by the user.
	 The value of <i>TotalLength</i> will not be affected by this.

	 @return TotalLength, if it has been set (see {@link #hasTotalLength()}), or null if it has not been set.
	 @see #hasTotalLength()
	 @see #setTotalLength(Short)
	 @see #unsetTotalLength()
	 */
	public Short getTotalLength() { return _valTotalLength; }

	/**
	 Sets the TotalLength field.
	 @param newValue TotalLength that should be set for this object.
	 @see #hasTotalLength()
	 @see #getTotalLength()
	 @see #unsetTotalLength()
	 */
	public void setTotalLength(Short newValue) { _valTotalLength = newValue; }

	/**
	 Unsets the TotalLength field. If it has previously been set, this will clear its value.
	 @see #hasTotalLength()
	 @see #getTotalLength()
	 @see #setTotalLength(Short)
	 */
	public void unsetTotalLength() { _valTotalLength = null; }

	/**
	 Clears all the fields in this message object.
	 @see com.galvilio.protocol.SerializableBase#clear()
	 */
	@Override
	public void clear() {
		// Returns every field to the unset state, so validate() fails until all four fields are
		// set again.
		_valType = null;
		_valSequence = null;
		_valGeneratedTimestamp = null;
		_valTotalLength = null;
	}

	/**
	 * All four fields are required. The first missing one throws RequiredFieldNotSet, and the
	 * error does not say which field it was.
	 */
	@Override
	public void validate() throws CodecException {
		if( !hasType() ) throw new CodecException( ErrorCode.RequiredFieldNotSet );

		if( !hasSequence() ) throw new CodecException( ErrorCode.RequiredFieldNotSet );

		if( !hasGeneratedTimestamp() ) throw new CodecException( ErrorCode.RequiredFieldNotSet );

		if( !hasTotalLength() ) throw new CodecException( ErrorCode.RequiredFieldNotSet );
	}

	@Override
	public void setupDefines() { }

	@Override
	protected boolean deserializeField(Codec.FieldHeader hdr, ReadBuffer readBuffer) throws CodecException {
		// These asserts only run with assertions enabled, so the explicit check below still guards
		// a null buffer and a negative offset in normal runs.
		assert( readBuffer != null );
		assert( readBuffer.getOffset() >= 0 );

		// Rejects a null buffer, a negative field size, a negative offset, or a field that does
		// not end exactly at the buffer's end. The length check assumes the caller has already
		// bounded the buffer to this one field.
		if ((( readBuffer == null ) || ( hdr.fieldSize < 0 ) || ( readBuffer.getOffset() < 0 ) ||
				(( readBuffer.getOffset() + hdr.fieldSize ) != readBuffer.getSize())
				))
			throw new CodecException( ErrorCode.InvalidParameter );

		switch(hdr.fieldId) {
			case FIELD_ID_TYPE: {
				_valType = Type.deserializeEnum( hdr, readBuffer );
				// createFromRaw returns null for any raw value other than 0, 1 or 2. An unknown
				// type code is treated as invalid data rather than stored as an unset field.
				if ( _valType == null ) throw new CodecException( ErrorCode.InvalidData );
				return true;
			}

			case FIELD_ID_SEQUENCE: {
				_valSequence = Codec.readInteger( hdr, readBuffer );
				return true;
			}

			case FIELD_ID_GENERATED_TIMESTAMP: {
				_valGeneratedTimestamp = Codec.readLong( hdr, readBuffer );
				return true;
			}

			case FIELD_ID_TOTAL_LENGTH: {
				_valTotalLength = Codec.readShort( hdr, readBuffer );
				return true;
			}

			// Returning false tells the caller this field ID is not handled here, so unknown
			// fields are passed back instead of causing an error.
			default: {
				return false;
			}
		}
	}

	/**
	 * Fields are written in ID order, and only fields that are set are written. The literal IDs 1
	 * to 4 must stay equal to the FIELD_ID_* constants that deserializeField switches on, or a
	 * written message will not read back.
	 */
	@Override
	protected void serializeAllFields(OutputStream writeTo) throws IOException, CodecException {
		if ( hasType() ) {
			_valType.serializeEnum( writeTo, 1 );
		}

		if ( hasSequence() ) {
			Codec.appendField( writeTo, _valSequence, 2 );
		}

		if ( hasGeneratedTimestamp() ) {
			Codec.appendField( writeTo, _valGeneratedTimestamp, 3 );
		}

		if ( hasTotalLength() ) {
			Codec.appendField( writeTo, _valTotalLength, 4 );
		}
	}

	/**
	 * Reuses the generic base-message path in SerializableBase with a message of this same type.
	 */
	public boolean deserializeFromBase(UpdateMessage baseMsg) throws CodecException {
		return super.deserializeFromBaseSerializable(baseMsg);
	}

	/**
	 * Builds a fresh message from baseMsg. The boolean result of deserializeFromBase is not
	 * checked, so the returned message may have no fields filled in.
	 */
	public UpdateMessage generate(UpdateMessage baseMsg) throws CodecException {
		UpdateMessage msg = new UpdateMessage();
		msg.deserializeFromBase( baseMsg );
		return msg;
	}
}
