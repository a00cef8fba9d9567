/*
 * Identifies a Wi-Fi network by SSID and security type, using the same field-based codec as
 * NetworkData but with its own field ids, 1 and 2. Both fields are optional: validate imposes no
 * requirement, and serializeAllFields writes only the fields that are set.
 */
package com.galvilio.protocol.auto.network.wifi;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.Serializable;
import com.galvilio.protocol.auto.ErrorCode;

import java.io.IOException;
import java.io.OutputStream;

public class NetworkId extends Serializable {

	public static final int FIELD_ID_SSID = 1;
	public static final int FIELD_ID_SECURITY_TYPE = 2;

	public boolean hasSsid() { return _valSsid != null; }

	public String getSsid() { return _valSsid; }

	public void setSsid(String newValue) { _valSsid = newValue; }

	public void unsetSsid() { _valSsid = null; }

	public boolean hasSecurityType() { return _valSecurityType != null; }

	public SecurityType getSecurityType() { return _valSecurityType; }

	public void setSecurityType(SecurityType newValue) { _valSecurityType = newValue; }

	public void unsetSecurityType() { _valSecurityType = null; }

	/**
	 * Resets both fields to null, so both has methods return false afterwards.
	 */
	@Override
	public void clear() {

		_valSsid = null;
		_valSecurityType = null;
	} /* clear() */

	@Override
	public void validate() throws CodecException {
	} /* validate() */

	@Override
	public void setupDefines() {
	} /* setupDefines() */

	/**
	 * Expects the buffer to hold exactly this field's payload from its offset to its end,
	 * otherwise throws InvalidParameter. Ids other than 1 and 2 return false, leaving both fields
	 * unchanged for the caller to deal with.
	 */
	@Override
	protected boolean deserializeField(Codec.FieldHeader hdr, final ReadBuffer rb) throws CodecException {
		assert(rb != null);
		assert(rb.getOffset() >= 0);

		if(rb == null || hdr.fieldSize < 0 || rb.getOffset() < 0) { throw new CodecException(ErrorCode.InvalidParameter); }
		if((rb.getOffset() + hdr.fieldSize) != rb.getSize()) { throw new CodecException(ErrorCode.InvalidParameter); }

		switch(hdr.fieldId) {
			case FIELD_ID_SSID: {
				_valSsid = Codec.readString(hdr, rb);
				return true;
			} /* case */

			// A security type code with no matching constant becomes null and is reported as
			// InvalidData rather than stored.
			case FIELD_ID_SECURITY_TYPE: {
				_valSecurityType = SecurityType.deserializeEnum(hdr, rb);
				if(_valSecurityType == null) { throw new CodecException(ErrorCode.InvalidData); }

				return true;
			} /* case */

		} /* switch */

		return false;
	} /* deserializeField() */

	@Override
	protected void serializeAllFields(java.io.OutputStream stream) throws java.io.IOException, CodecException {
		if(hasSsid()) { Codec.appendField(stream, _valSsid, FIELD_ID_SSID); }
		if(hasSecurityType()) { _valSecurityType.serializeEnum(stream, FIELD_ID_SECURITY_TYPE); }
	} /* serializeAllFields() */

	private String _valSsid = null;
	private SecurityType _valSecurityType = null;

} /* NetworkId */
