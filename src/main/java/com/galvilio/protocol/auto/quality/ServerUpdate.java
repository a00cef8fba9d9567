/*
 * Specializes the UpdateMessage base for the server-update type and adds a repeated list of client
 * packets, each with a sequence number and client and server timestamps. setupDefines stamps the
 * type that validate then demands, so it must run before validate on a newly built message. On
 * writing, each packet is serialized into its own buffer and emitted as a separate field 10. On
 * reading, every field-10 occurrence is decoded as a nested ClientPacket and appended, while other
 * ids go to the base class. deserializeFromBase and generate convert an already parsed base
 * message after checking its type.
 */
package com.galvilio.protocol.auto.quality;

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

public class ServerUpdate extends UpdateMessage {

	public static final int FIELD_ID_CLIENT_PACKETS = 10;

	/**
	 * Type value that setupDefines stamps and that validate and deserializeFromBase insist on.
	 */
	public static final UpdateMessage.Type DEF_TYPE = UpdateMessage.Type.ServerUpdate;

	/**
	 * True only when the list holds at least one packet, so an allocated but empty list counts as
	 * absent.
	 */
	public boolean hasClientPackets() { return countClientPackets() > 0; }

	/**
	 * Creates the list on first call, so callers can add packets straight to the returned list.
	 */
	public List<ClientPacket> getClientPackets() {
		if(_valClientPackets == null) { _valClientPackets = new ArrayList<>(); }
		return _valClientPackets;
	}

	public int countClientPackets() { return (_valClientPackets != null) ? _valClientPackets.size() : 0; }

	/**
	 * Stores the given list reference itself, so later changes through either reference are
	 * shared; null is allowed and counts as zero packets.
	 */
	public void setClientPackets(List<ClientPacket> newValue) { _valClientPackets = newValue; }

	/**
	 * Empties the list in place rather than dropping it, which also empties a list handed in
	 * through setClientPackets.
	 */
	public void unsetClientPackets() { if (_valClientPackets != null) { _valClientPackets.clear(); } }

	@Override
	public void clear() {
		super.clear();

		// Keeps the list object and removes only its elements, so a list obtained earlier from
		// getClientPackets stays in use.
		if (_valClientPackets != null) { _valClientPackets.clear(); }
	} /* clear() */

	/**
	 * Base checks run first; then a missing or different type fails with DefinedValueMismatch
	 * before any packet is checked, and each packet must have all three of its fields.
	 */
	@Override
	public void validate() throws CodecException {
		super.validate();

		if ((!hasType()) || !DEF_TYPE.equals(getType())) { throw new CodecException(ErrorCode.DefinedValueMismatch); }

		int count = countClientPackets();

		for (int i = 0; i < count; i++) {
			ClientPacket listElem = _valClientPackets.get(i);
			listElem.validate();
		}
	} /* validate() */

	@Override
	public void setupDefines() {
		super.setupDefines();

		setType(DEF_TYPE);

		int count = countClientPackets();

		for(int i = 0; i < count; i++) {
			if(_valClientPackets.get(i) != null) { _valClientPackets.get(i).setupDefines(); }
		}
	} /* setupDefines() */

	@Override
	protected boolean deserializeField(Codec.FieldHeader hdr, final ReadBuffer rb) throws CodecException {
		assert(rb != null);
		assert(rb.getOffset() >= 0);

		if(rb == null || hdr.fieldSize < 0 || rb.getOffset() < 0) { throw new CodecException(ErrorCode.InvalidParameter); }
		if((rb.getOffset() + hdr.fieldSize) != rb.getSize()) { throw new CodecException(ErrorCode.InvalidParameter); }

		switch(hdr.fieldId) {
			// Each occurrence of field 10 holds one packet, and packets keep the order in which
			// they arrive; a variable-length header is rejected as ProtocolError.
			case FIELD_ID_CLIENT_PACKETS: {
				if (hdr.isVarLen()) { throw new CodecException(ErrorCode.ProtocolError); }

				ClientPacket listElem = new ClientPacket();
				// The packet is appended even when this returns false, and that false is passed
				// back to the caller.
				boolean result = listElem.deserializeData(rb);

				if (_valClientPackets == null) { _valClientPackets = new ArrayList<>(); }
				_valClientPackets.add(_valClientPackets.size(), listElem);

				return result;
			} /* case */

			default: { return super.deserializeField(hdr, rb); }
		} /* switch */
	} /* deserializeField() */

	/**
	 * Base fields are written first; two packets then produce two separate field-10 entries, each
	 * wrapping that packet's own serialized bytes.
	 */
	@Override
	protected void serializeAllFields(java.io.OutputStream stream) throws java.io.IOException, CodecException {
		super.serializeAllFields(stream);

		int count = countClientPackets();

		for (int i = 0; i < count; i++) {
			ClientPacket listElem = _valClientPackets.get(i);
			ByteArrayOutputStream tmpStream = new ByteArrayOutputStream();

			listElem.serializeData(tmpStream);
			Codec.appendField(stream, tmpStream, FIELD_ID_CLIENT_PACKETS);
		}
	} /* serializeAllFields() */

	/**
	 * Checks whether the base message has a valid type, then deserializes it into this Serializable
	 * @param baseMsg Base UpdateMessage.
	 * @return True, if all is OK, false otherwise
	 * @throws CodecException If deserialization failed, or the type is incorrect
	 */
	@Override
	public boolean deserializeFromBase(UpdateMessage baseMsg) throws CodecException {
		// The type is checked on the base message before super.deserializeFromBase runs, so a
		// mismatch throws before any content is read from it.
		if (baseMsg == null) { throw new CodecException(ErrorCode.InvalidParameter); }
		if ((!baseMsg.hasType()) || !DEF_TYPE.equals(baseMsg.getType())) {
			throw new CodecException(ErrorCode.DefinedValueMismatch);
		}

		return super.deserializeFromBase(baseMsg);
	}

	/**
	 * Generates a new object after checking whether the type of the message is correct
	 * @param baseMsg Base UpdateMessage
	 * @return New object
	 * @throws CodecException On invalid type, or deserialization failure
	 */
	@Override
	public ServerUpdate generate(UpdateMessage baseMsg) throws CodecException {
		// The boolean from deserializeFromBase is not checked, so only a thrown CodecException
		// keeps the new message from being returned.
		final ServerUpdate msg = new ServerUpdate();
		msg.deserializeFromBase(baseMsg);

		return msg;
	}

	private List<ClientPacket> _valClientPackets = null;

	/**
	 * One client packet as seen by the server: an integer sequence number plus client-generated
	 * and server-received timestamps held as longs. validate requires all three, and
	 * serializeAllFields writes only those that are set, in field-id order.
	 */
	public static class ClientPacket extends Serializable {

		public static final int FIELD_ID_SEQUENCE = 1;
		public static final int FIELD_ID_CLIENT_GENERATED_TIMESTAMP = 2;
		public static final int FIELD_ID_SERVER_RECEIVED_TIMESTAMP = 3;

		public boolean hasSequence() { return _valSequence != null; }

		public Integer getSequence() { return _valSequence; }

		public void setSequence(Integer newValue) { _valSequence = newValue; }

		public void unsetSequence() { _valSequence = null; }

		public boolean hasClientGeneratedTimestamp() { return _valClientGeneratedTimestamp != null; }

		public Long getClientGeneratedTimestamp() { return _valClientGeneratedTimestamp; }

		public void setClientGeneratedTimestamp(Long newValue) { _valClientGeneratedTimestamp = newValue; }

		public void unsetClientGeneratedTimestamp() { _valClientGeneratedTimestamp = null; }

		public boolean hasServerReceivedTimestamp() { return _valServerReceivedTimestamp != null; }

		public Long getServerReceivedTimestamp() { return _valServerReceivedTimestamp; }

		public void setServerReceivedTimestamp(Long newValue) { _valServerReceivedTimestamp = newValue; }

		public void unsetServerReceivedTimestamp() { _valServerReceivedTimestamp = null; }

		@Override
		public void clear() {

			_valSequence = null;
			_valClientGeneratedTimestamp = null;
			_valServerReceivedTimestamp = null;
		} /* clear() */

		@Override
		public void validate() throws CodecException {
			if (!hasSequence()) { throw new CodecException(ErrorCode.RequiredFieldNotSet); }
			if (!hasClientGeneratedTimestamp()) { throw new CodecException(ErrorCode.RequiredFieldNotSet); }
			if (!hasServerReceivedTimestamp()) { throw new CodecException(ErrorCode.RequiredFieldNotSet); }
		} /* validate() */

		@Override
		public void setupDefines() {
		} /* setupDefines() */

		/**
		 * Like the outer class, it needs the field to fill the rest of the buffer; ids other than
		 * 1 to 3 return false here, as this class passes nothing on to a base class.
		 */
		@Override
		protected boolean deserializeField(Codec.FieldHeader hdr, final ReadBuffer rb) throws CodecException {
			assert(rb != null);
			assert(rb.getOffset() >= 0);

			if(rb == null || hdr.fieldSize < 0 || rb.getOffset() < 0) {
				throw new CodecException(ErrorCode.InvalidParameter);
			}
			if((rb.getOffset() + hdr.fieldSize) != rb.getSize()) { throw new CodecException(ErrorCode.InvalidParameter); }

			switch(hdr.fieldId) {
				case FIELD_ID_SEQUENCE: {
					_valSequence = Codec.readInteger(hdr, rb);
					return true;
				} /* case */

				case FIELD_ID_CLIENT_GENERATED_TIMESTAMP: {
					_valClientGeneratedTimestamp = Codec.readLong(hdr, rb);
					return true;
				} /* case */

				case FIELD_ID_SERVER_RECEIVED_TIMESTAMP: {
					_valServerReceivedTimestamp = Codec.readLong(hdr, rb);
					return true;
				} /* case */

			} /* switch */

			return false;
		} /* deserializeField() */

		@Override
		protected void serializeAllFields(java.io.OutputStream stream) throws java.io.IOException, CodecException {
			if(hasSequence()) { Codec.appendField(stream, _valSequence, FIELD_ID_SEQUENCE); }
			if(hasClientGeneratedTimestamp()) { Codec.appendField(stream, _valClientGeneratedTimestamp, FIELD_ID_CLIENT_GENERATED_TIMESTAMP); }
			if(hasServerReceivedTimestamp()) { Codec.appendField(stream, _valServerReceivedTimestamp, FIELD_ID_SERVER_RECEIVED_TIMESTAMP); }
		} /* serializeAllFields() */

		private Integer _valSequence = null;
		private Long _valClientGeneratedTimestamp = null;
		private Long _valServerReceivedTimestamp = null;

	} /* ClientPacket */

} /* ServerUpdate */
