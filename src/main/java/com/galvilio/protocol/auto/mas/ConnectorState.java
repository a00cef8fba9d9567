package com.galvilio.protocol.auto.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Link's connection state
 */
public enum ConnectorState
{
	/**
	 * Inactive state
	 */
	Inactive(0),
	/**
	 * Waiting state
	 */
	Waiting(1),
	/**
	 * Connecting state
	 */
	Connecting(2),
	/**
	 * Sleeping state
	 */
	Sleeping(3);
	
	private final Integer value;
	
	/**
	 * Returns the default value of the enum.
	 * @return The default enum value.
	 */
	public static ConnectorState getDefault()
	{
		// Inactive, the value 0, is what callers receive as the default state.
		return Inactive;
	}
	
	/**
	 * Parses an enumeration from a buffer.
	 * @param _params Field parameters.
	 * @param _data The 'data' buffer to read from.
	 * @return Deserialized enumeration.
	 * @throws CodecException Thrown if there is a problem reading from the buffer.
	 */
	public static ConnectorState deserializeEnum(Codec.FieldHeader _params, ReadBuffer _data)
		throws CodecException
	{
		// An unknown wire value yields null rather than an exception; callers must check for it.
		return createFromRaw(Codec.readInteger(_params, _data));
	}
	
	/**
	 * Creates a new instance based on a numeric value.
	 * 
	 * If the value does not belong to the enumeration null is returned.
	 * @param _value The numeric value to parse.
	 * @return A new instance of enumeration based on raw value or null if the value is not a valid enumeration value.
	 */
	public static ConnectorState createFromRaw(Integer _value)
	{
		// Unboxing a null argument here throws NullPointerException before any case is tried.
		switch (_value)
		{
			case 0:
				return Inactive;
			case 1:
				return Waiting;
			case 2:
				return Connecting;
			case 3:
				return Sleeping;
		}
		
		// Values outside 0 to 3 map to null, so newer or corrupt values are not silently turned
		// into a known state.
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
		// The numeric value, not the name, goes on the wire, so reordering constants does not
		// change the encoding.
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
			case Inactive:
				return "Inactive";
			case Waiting:
				return "Waiting";
			case Connecting:
				return "Connecting";
			case Sleeping:
				return "Sleeping";
		}
		
		// Unreachable for current constants; kept so the switch has a return on every path.
		return "Unknown";
	}
	
	ConnectorState(int param)
	{
		this.value = param;
	}
}
