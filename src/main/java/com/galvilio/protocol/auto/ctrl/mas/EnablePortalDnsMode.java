package com.galvilio.protocol.auto.ctrl.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;
import com.galvilio.protocol.auto.ctrl.Message;
import com.galvilio.protocol.auto.ctrl.Request;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;

/**
 * Message sent to Portal to enable the DNS mode,\nwhen DNS packets can be sent over the VPN tunnels.<p>\nIn this mode the Host will try to send all UDP packets to port 53 over the tunnels.\nThey should be lost in case of failure (unlike in the regular mode, where DnsPing replies are generated locally).\nPortal needs to be in this mode to be able to redirect responses to these packets, even if they are not lost.<br/>\nIn this mode all packets that are not send on port 53 should be ignored by Portal.<br/><br/>\nBy default (or when controller does not send such a message) Portal should believe it is in non-DNS mode,\nwhere the DNS packets, even when occasionally arrive on port 53,\nwill be ignored.</p>
 */
@SuppressWarnings("unused")
public class EnablePortalDnsMode extends Request
{
    /**
     * On-wire tag for the DNS address; it must not clash with base class field IDs.
     */
    public static final int FIELD_ID_DNS_ADDR = 10;

    /**
     * Type code checked by validate and deserializeFromBase and set by setupDefines.
     */
    public static final Integer DEF_TYPE = 0x00000118;

    private InetAddress _valDnsAddr = null;

    /**
     * Constructs an empty EnablePortalDnsMode message.
     */
    public EnablePortalDnsMode()
    {
    }

    /**
     * Checks if the message object has DnsAddr field set
     * @return True if the message object has DnsAddr field set, false otherwise.
     */
    public boolean hasDnsAddr()
    {
        return _valDnsAddr != null;
    }

    /**
     * Gets the value of the DnsAddr field.
     * <p> DNS Address.</p>
     * @return The value of the DnsAddr field (may be null)
     */
    public InetAddress getDnsAddr()
    {
        return _valDnsAddr;
    }

    /**
     * Sets the new value of the DnsAddr field.
     * @param newValue The new value for the field (may be null)
     */
    public void setDnsAddr(InetAddress newValue)
    {
        _valDnsAddr = newValue;
    }

    /**
     * Unsets the value of the DnsAddr field.
     */
    public void unsetDnsAddr()
    {
        _valDnsAddr = null;
    }

    /**
     * Clears all the field values in this message, as well as the unparsed fields storage
     * if it is available.
     * Sets the field for the message Type to its default value.
     */
    @Override
    public void clear()
    {
        super.clear();

        _valDnsAddr = null;
    }

    /**
     * Validates message fields.
     *
     * @throws com.galvilio.protocol.CodecException This exception is thrown if any required field is not set
     *                    or if any field's value is not correct. It is also thrown if there
     *                    are any included unparsed fields that refer to field numbers that are already used.
     */
    @Override
    public void validate() throws CodecException
    {
        super.validate();

        if (!hasType() || !DEF_TYPE.equals(getType()))
        {
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        }

        // A DNS address is required; the mode cannot be enabled without one.
        if (!hasDnsAddr())
        {
            throw new CodecException(ErrorCode.RequiredFieldNotSet);
        }
    }

    /**
     * Sets the field values for this object that are defined in the protocol file.
     * Usually it involves setting the proper Type/ID value for messages
     * or events.
     */
    @Override
    public void setupDefines()
    {
        super.setupDefines();

        setType(DEF_TYPE);
    }

    /**
     * Attempts to deserialize the given field
     * @param hdr Field header
     * @param readBuffer Read buffer with field value in it
     * @return True if the field was deserialized, false othwerise
     * @throws CodecException In case of missuse or deserialization error
     */
    @Override
    protected boolean deserializeField(Codec.FieldHeader hdr, ReadBuffer readBuffer) throws CodecException
    {
        assert(readBuffer != null);
        assert(readBuffer.getOffset() >= 0);

        // Rejects a negative size or a field that does not end exactly at the end of the buffer
        // (offset + fieldSize must equal the size).
        if ((readBuffer == null) ||
            (hdr.fieldSize < 0) ||
            (readBuffer.getOffset() < 0) ||
            ((readBuffer.getOffset() + hdr.fieldSize) != readBuffer.getSize()))
        {
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        switch(hdr.fieldId)
        {
            case FIELD_ID_DNS_ADDR:
                // The codec reads the address from the field bytes; how the family is decided from
                // fieldSize is left to the codec.
                _valDnsAddr = Codec.readInetAddress(hdr, readBuffer);
                return true;

            default:
                return super.deserializeField(hdr, readBuffer);
        }
    }

    /**
     * Serializes all the fields in this class and all the fields of the base classes.
     *
     * @param writeTo Object to which the data should be written to.
     * @throws IOException in case of problems during serialization
     * @throws CodecException if the data can not be properly serialized
     */
    @Override
    protected void serializeAllFields(OutputStream writeTo) throws IOException, CodecException
    {
        // Base fields go first, then the address if it is set.
        super.serializeAllFields(writeTo);

        if (hasDnsAddr())
        {
            Codec.appendField(writeTo, _valDnsAddr, FIELD_ID_DNS_ADDR);
        }
    }

    /**
     * Helper function that tries to deserialize the right parser for the given message type
     * @param baseMsg Base Message that stores the wrapped content
     * @return True if the object was deserialized, false otherwise
     * @throws CodecException In case of misuse or deserialization error
     */
    @Override
    public boolean deserializeFromBase(Message baseMsg) throws CodecException
    {
        if (baseMsg == null)
        {
            throw new CodecException(ErrorCode.InvalidParameter);
        }
        // A wrong or missing type is rejected before any field is parsed.
        if ((!baseMsg.hasType()) || (!DEF_TYPE.equals(baseMsg.getType())))
        {
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        }

        return super.deserializeFromBase(baseMsg);
    }

    /**
     * Generates a message of the appropriate type from the given Base Message and returns it.
     * Note that this will deserialize the message object from the content of the Base Message.
     * @param baseMsg Base message with data to deserialize
     * @return A message object of the appropriate type
     * @throws CodecException in case of deserialization errors
     */
    @Override
    public EnablePortalDnsMode generate(Message baseMsg) throws CodecException
    {
        EnablePortalDnsMode msg = new EnablePortalDnsMode();
        // The return value is ignored; errors arrive only as exceptions.
        msg.deserializeFromBase(baseMsg);
        return msg;
    }
}
