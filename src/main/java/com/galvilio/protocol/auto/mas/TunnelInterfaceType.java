package com.galvilio.protocol.auto.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A list of tunnel interface types
 */
public enum TunnelInterfaceType
{
	/**
	 * Invalid value
	 */
	Invalid(-1),
	/**
	 * Virtual device
	 */
	Virtual(0),
	/**
	 * Device-backed tunnel
	 */
	Device(1),
	/**
	 * Externally created tunnel
	 */
	External(2);
	
	private final Integer value;
	
	/**
	 * Returns the default value of the enum.
	 * @return The default enum value.
	 */
	public static TunnelInterfaceType getDefault()
	{
		// The default is Invalid, -1, rather than a usable tunnel type.
		return Invalid;
	}
	
	/**
	 * Parses an enumeration from a buffer.
	 * @param _params Field parameters.
	 * @param _data The 'data' buffer to read from.
	 * @return Deserialized enumeration.
	 * @throws CodecException Thrown if there is a problem reading from the buffer.
	 */
	public static TunnelInterfaceType deserializeEnum(Codec.FieldHeader _params, ReadBuffer _data)
		throws CodecException
	{
		// An unknown wire value yields null; callers must check for it.
		return createFromRaw(Codec.readInteger(_params, _data));
	}
	
	/**
	 * Creates a new instance based on a numeric value.
	 * 
	 * If the value does not belong to the enumeration null is returned.
	 * @param _value The numeric value to parse.
	 * @return A new instance of enumeration based on raw value or null if the value is not a valid enumeration value.
	 */
	public static TunnelInterfaceType createFromRaw(Integer _value)
	{
		// A null argument throws NullPointerException on unboxing.
		switch (_value)
		{
			// -1 is a real wire value mapped to Invalid, distinct from an unknown value, which
			// gives null.
			case -1:
				return Invalid;
			case 0:
				return Virtual;
			case 1:
				return Device;
			case 2:
				return External;
		}
		
		// Any value outside -1 to 2 returns null instead of a constant.
		return null;
	}
	
	/**
	 * Writes the enum value to a stream.
	 * @param _oStream Output stream to write to.
	 * @param _fieldId ID of the field that will be written.
	 * @throws IOException Can be thrown by the output stream.
	 * @throws CodecException Can be thrown if the field ID is not valid.
	 */
	public final void serializeEnum(OutputStream _oStream, int _fieldId)
		throws IOException, CodecException
	{
		// The numeric value is written, so constant order does not affect the encoding.
		Codec.appendField(_oStream, value, _fieldId);
	}
	
	/**
	 * Returns a textual representation of value, or "Unknown" for an unrecognised value.
	 * @return A String containing the enum value.
	 */
	@Override
	public final String toString()
	{
		switch(this)
		{
			case Invalid:
				return "Invalid";
			case Virtual:
				return "Virtual";
			case Device:
				return "Device";
			case External:
				return "External";
		}
		
		// Unreachable for current constants; gives the switch a return on every path.
		return "Unknown";
	}
	
	TunnelInterfaceType(int param)
	{
		this.value = param;
	}
}
