/*
 * Holds one Wi-Fi network's settings as optional fields and converts them to and from the codec's
 * field format. Each value is null until it is set or read, the has methods test for null, and
 * serializeAllFields writes only the present values, in field-id order. The hidden flag has no
 * field of its own and is packed into the bit storage integer. deserializeField is called once per
 * incoming field, while validate requires only the SSID and the security type.
 */
package com.galvilio.protocol.auto.network.wifi;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.Serializable;
import com.galvilio.protocol.auto.ErrorCode;

import java.io.IOException;
import java.io.OutputStream;

public class NetworkData extends Serializable {

	public static final int FIELD_ID_BIT_STORAGE = 1;
	public static final int FIELD_ID_SSID = 2;
	public static final int FIELD_ID_SECURITY_TYPE = 3;
	public static final int FIELD_ID_CIPHER = 7;
	public static final int FIELD_ID_CREDENTIAL = 8;

	/**
	 * Bit storage is changed only by deserialization and by the IsHidden methods, since its setter
	 * is private.
	 */
	public boolean hasBitStorage() { return _valBitStorage != null; }

	public Integer getBitStorage() { return _valBitStorage; }

	private void setBitStorage(Integer newValue) { _valBitStorage = newValue; }

	public boolean hasSsid() { return _valSsid != null; }

	public String getSsid() { return _valSsid; }

	public void setSsid(String newValue) { _valSsid = newValue; }

	public void unsetSsid() { _valSsid = null; }

	public boolean hasSecurityType() { return _valSecurityType != null; }

	public SecurityType getSecurityType() { return _valSecurityType; }

	public void setSecurityType(SecurityType newValue) { _valSecurityType = newValue; }

	public void unsetSecurityType() { _valSecurityType = null; }

	public boolean hasCipher() { return _valCipher != null; }

	public Cipher getCipher() { return _valCipher; }

	public void setCipher(Cipher newValue) { _valCipher = newValue; }

	public void unsetCipher() { _valCipher = null; }

	public boolean hasCredential() { return _valCredential != null; }

	public String getCredential() { return _valCredential; }

	public void setCredential(String newValue) { _valCredential = newValue; }

	public void unsetCredential() { _valCredential = null; }



	// Bit 0 of the bit storage marks the flag as set, bit 1 holds its value
	public boolean hasIsHidden() { return hasBitStorage() && ((getBitStorage() >> 0) & 1) == 1; }

	/**
	 * Returns false both when the flag is unset and when it is set to false; use hasIsHidden to
	 * tell these apart.
	 */
	public Boolean getIsHidden() {
		if (hasIsHidden()) { return ((getBitStorage() >> 1) & 1) == 1; }
		else { return false; }
	}

	/**
	 * Sets bit 0 to mark the flag present and bit 1 to its value, keeping all other bits: from 0,
	 * false gives 1 and true gives 3; from 3, false gives 1.
	 */
	public void setIsHidden(Boolean newValue) {
		int cur_val = 0;
		if (!hasBitStorage()) {
		cur_val = 0;
		} else {
		cur_val = getBitStorage();
		}
		if (newValue == false) { setBitStorage((cur_val & ~2) | 1); } else { setBitStorage(cur_val | 3); }
	}

	/**
	 * Clears only bits 0 and 1, so a storage of 3 becomes 0; the storage stays non-null and is
	 * still written by serializeAllFields.
	 */
	public void unsetIsHidden() {
		if (hasBitStorage()) {
		int val = getBitStorage();
		val = val & (~3);
		setBitStorage(val);
		}
	}

	@Override
	public void clear() {

		_valBitStorage = null;
		_valSsid = null;
		_valSecurityType = null;
		_valCipher = null;
		_valCredential = null;
	} /* clear() */

	/**
	 * Cipher, credential and bit storage may all be absent and still pass.
	 */
	@Override
	public void validate() throws CodecException {
		if (!hasSsid()) { throw new CodecException(ErrorCode.RequiredFieldNotSet); }
		if (!hasSecurityType()) { throw new CodecException(ErrorCode.RequiredFieldNotSet); }
	} /* validate() */

	@Override
	public void setupDefines() {
	} /* setupDefines() */

	/**
	 * Reads one field whose payload must fill the buffer from its current offset to its end,
	 * otherwise InvalidParameter is thrown; an unknown field id returns false and leaves every
	 * value unchanged.
	 */
	@Override
	protected boolean deserializeField(Codec.FieldHeader hdr, final ReadBuffer rb) throws CodecException {
		assert(rb != null);
		assert(rb.getOffset() >= 0);

		if(rb == null || hdr.fieldSize < 0 || rb.getOffset() < 0) { throw new CodecException(ErrorCode.InvalidParameter); }
		if((rb.getOffset() + hdr.fieldSize) != rb.getSize()) { throw new CodecException(ErrorCode.InvalidParameter); }

		switch(hdr.fieldId) {
			case FIELD_ID_BIT_STORAGE: {
				_valBitStorage = Codec.readInteger(hdr, rb);
				return true;
			} /* case */

			case FIELD_ID_SSID: {
				_valSsid = Codec.readString(hdr, rb);
				return true;
			} /* case */

			// An enum code with no matching constant comes back null and is rejected as
			// InvalidData instead of being stored; the cipher case below does the same.
			case FIELD_ID_SECURITY_TYPE: {
				_valSecurityType = SecurityType.deserializeEnum(hdr, rb);
				if(_valSecurityType == null) { throw new CodecException(ErrorCode.InvalidData); }

				return true;
			} /* case */

			case FIELD_ID_CIPHER: {
				_valCipher = Cipher.deserializeEnum(hdr, rb);
				if(_valCipher == null) { throw new CodecException(ErrorCode.InvalidData); }

				return true;
			} /* case */

			case FIELD_ID_CREDENTIAL: {
				_valCredential = Codec.readString(hdr, rb);
				return true;
			} /* case */

		} /* switch */

		return false;
	} /* deserializeField() */

	@Override
	protected void serializeAllFields(java.io.OutputStream stream) throws java.io.IOException, CodecException {
		if(hasBitStorage()) { Codec.appendField(stream, _valBitStorage, FIELD_ID_BIT_STORAGE); }
		if(hasSsid()) { Codec.appendField(stream, _valSsid, FIELD_ID_SSID); }
		if(hasSecurityType()) { _valSecurityType.serializeEnum(stream, FIELD_ID_SECURITY_TYPE); }
		if(hasCipher()) { _valCipher.serializeEnum(stream, FIELD_ID_CIPHER); }
		if(hasCredential()) { Codec.appendField(stream, _valCredential, FIELD_ID_CREDENTIAL); }
	} /* serializeAllFields() */

	private Integer _valBitStorage = null;
	private String _valSsid = null;
	private SecurityType _valSecurityType = null;
	private Cipher _valCipher = null;
	private String _valCredential = null;

} /* NetworkData */
