package com.galvilio.protocol.auto.ctrl.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;
import com.galvilio.protocol.auto.ctrl.Message;
import com.galvilio.protocol.auto.ctrl.Request;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Request to set the native bypass config
 */
public class SetNativeBypass extends Request
{
    /**
     * Behaviour
     */
    public enum Behaviour
    {
        Disabled(0),
        Fallback(1),
        Always(2);

        static public Behaviour getDefault()
        {
            return Disabled;
        }

        static public Behaviour deserializeEnum(Codec.FieldHeader hdr, ReadBuffer rb) throws CodecException
        {
            return createFromRaw(Codec.readInteger(hdr, rb));
        }

        static public Behaviour createFromRaw(Integer rawValue)
        {
            // Unboxing here means a null rawValue throws NullPointerException rather than reaching
            // the default branch.
            switch (rawValue)
            {
            case 0:
                return Disabled;
            case 1:
                return Fallback;
            case 2:
                return Always;
            default:
                // Unknown raw values give null rather than an exception; the caller decides
                // whether that is an error.
                return null;
            }
        }

        final public void serializeEnum(OutputStream os, int fieldId) throws IOException, CodecException
        {
            Codec.appendField(os, value, fieldId);
        }

        final public String toString()
        {
            switch (this)
            {
            case Disabled:
                return "Disabled";
            case Fallback:
                return "Fallback";
            case Always:
                return "Always";
            default:
                return "Unknown";
            }
        }

        private final Integer value;

        private Behaviour(int value)
        {
            this.value = value;
        }
    }

    /**
     * Host identifier
     * @return true if field is set (has value assigned)
     */
    public boolean hasHostId()
    {
        return _valHostId != null;
    }

    /**
     * Host identifier
     * @return Value of the field (or field subelement).
     */
    public Short getHostId()
    {
        return _valHostId;
    }

    /**
     * Host identifier
     * @param val New value for the field (or field subelement).
     */
    public void setHostId(Short val)
    {
        _valHostId = val;
    }

    /**
     * Host identifier
     */
    public void unsetHostId()
    {
        _valHostId = null;
    }

    /**
     * Interface name to bind to
     * @return true if field is set (has value assigned)
     */
    public boolean hasBindToIface()
    {
        return _valBindToIface != null;
    }

    /**
     * Interface name to bind to
     * @return Value of the field (or field subelement).
     */
    public String getBindToIface()
    {
        return _valBindToIface;
    }

    /**
     * Interface name to bind to
     * @param val New value for the field (or field subelement).
     */
    public void setBindToIface(String val)
    {
        _valBindToIface = val;
    }

    /**
     * Interface name to bind to
     */
    public void unsetBindToIface()
    {
        _valBindToIface = null;
    }

    /**
     * Network ID
     * @return true if field is set (has value assigned)
     */
    public boolean hasBindToNetwork()
    {
        return _valBindToNetwork != null;
    }

    /**
     * Network ID
     * @return Value of the field, or -1 if not set.
     */
    public Long getBindToNetwork()
    {
        // An unset network id reads as -1, so hasBindToNetwork is the only way to tell "unset"
        // apart from a stored value of -1.
        if (!hasBindToNetwork()) return (long) -1;
        return _valBindToNetwork;
    }

    /**
     * Network ID
     * @param val New value for the field (or field subelement).
     */
    public void setBindToNetwork(Long val)
    {
        _valBindToNetwork = val;
    }

    /**
     * Network ID
     */
    public void unsetBindToNetwork()
    {
        _valBindToNetwork = null;
    }

    /**
     * Bypass behaviour
     * @return true if field is set (has value assigned)
     */
    public boolean hasBehaviour()
    {
        return _valBehaviour != null;
    }

    /**
     * Bypass behaviour
     * @return Value of the field (or field subelement).
     */
    public Behaviour getBehaviour()
    {
        return _valBehaviour;
    }

    /**
     * Bypass behaviour
     * @param val New value for the field (or field subelement).
     */
    public void setBehaviour(Behaviour val)
    {
        _valBehaviour = val;
    }

    /**
     * Bypass behaviour
     */
    public void unsetBehaviour()
    {
        _valBehaviour = null;
    }

    public void clear()
    {
        super.clear();
        _valHostId = null;
        _valBindToIface = null;
        _valBindToNetwork = null;
        _valBehaviour = null;
    }

    public void validate() throws CodecException
    {
        super.validate();

        // The type must equal DEF_TYPE (235); setupDefines sets it, so a message built with
        // setupDefines passes this check while one decoded from another type fails here.
        if (!hasType() || !DEF_TYPE.equals(getType())) throw new CodecException(ErrorCode.DefinedValueMismatch);

        // Host id and behaviour are the required fields; the interface name and network id may
        // stay unset.
        if (!hasHostId())
            throw new CodecException(ErrorCode.RequiredFieldNotSet);

        if (!hasBehaviour())
            throw new CodecException(ErrorCode.RequiredFieldNotSet);
    }

    public void setupDefines()
    {
        super.setupDefines();
        setType(DEF_TYPE);
    }

    public boolean deserializeField(Codec.FieldHeader hdr, ReadBuffer rb) throws CodecException
    {
        // Each field must fill the rest of the buffer exactly: the current offset plus the
        // declared field size has to equal the buffer size, or the input is rejected as an invalid
        // parameter before any field is read.
        if (rb == null || hdr.fieldSize < 0 || rb.getOffset() < 0 || rb.getOffset() + hdr.fieldSize != rb.getSize())
            throw new CodecException(ErrorCode.InvalidParameter);

        switch(hdr.fieldId)
        {
        case FIELD_ID_HOST_ID:
            _valHostId = Codec.readShort(hdr, rb);
            return true;
        case FIELD_ID_BIND_TO_IFACE:
            _valBindToIface = Codec.readString(hdr, rb);
            return true;
        case FIELD_ID_BIND_TO_NETWORK:
            _valBindToNetwork = Codec.readLong(hdr, rb);
            return true;
        case FIELD_ID_BEHAVIOUR:
            _valBehaviour = Behaviour.deserializeEnum(hdr, rb);
            // An unknown wire value makes createFromRaw return null, so a Behaviour field outside
            // 0..2 fails the whole message as invalid data instead of leaving the field unset.
            if (_valBehaviour == null)
                throw new CodecException(ErrorCode.InvalidData);
            return true;
        default:
            // Any field id other than 10..13 is passed to the parent class, which decides whether
            // that field is known there.
            return super.deserializeField(hdr, rb);
        }
    }

    public void serializeAllFields(OutputStream os) throws IOException, CodecException
    {
        super.serializeAllFields(os);
        // Only fields that are set get written, and always in id order 10 to 13 after the parent's
        // fields.
        if (hasHostId())
            Codec.appendField(os, _valHostId, FIELD_ID_HOST_ID);
        if (hasBindToIface())
            Codec.appendField(os, _valBindToIface, FIELD_ID_BIND_TO_IFACE);
        if (hasBindToNetwork())
            Codec.appendField(os, _valBindToNetwork, FIELD_ID_BIND_TO_NETWORK);
        if (hasBehaviour())
            _valBehaviour.serializeEnum(os, FIELD_ID_BEHAVIOUR);
    }

    public boolean deserializeFromBase(Message r) throws CodecException
    {
        if (r == null) throw new CodecException(ErrorCode.InvalidParameter);
        // This checks the type before the parent copies fields in, so a message of any other type
        // is refused with DefinedValueMismatch and nothing is deserialized.
        if (!r.hasType() || !DEF_TYPE.equals(r.getType())) throw new CodecException(ErrorCode.DefinedValueMismatch);
        return super.deserializeFromBase(r);
    }

    /**
     * Host identifier
     */
    private Short _valHostId = null;
    /**
     * Interface name to bind to
     */
    private String _valBindToIface = null;
    /**
     * Network ID
     */
    private Long _valBindToNetwork = null;
    /**
     * Bypass behaviour
     */
    private Behaviour _valBehaviour = null;

    public final static int FIELD_ID_HOST_ID = 10;
    public final static int FIELD_ID_BIND_TO_IFACE = 11;
    public final static int FIELD_ID_BIND_TO_NETWORK = 12;
    public final static int FIELD_ID_BEHAVIOUR = 13;
    public final static Integer DEF_TYPE = 235;

    @Override
    public SetNativeBypass generate(Message message) throws CodecException
    {
        // This builds a new instance and fills it from the generic message, so the given message
        // is left unchanged.
        SetNativeBypass specificMessage = new SetNativeBypass();
        specificMessage.deserializeFromBase(message);
        return specificMessage;
    }
}
