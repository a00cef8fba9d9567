package com.galvilio.protocol.auto.ctrl.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;
import com.galvilio.protocol.auto.ctrl.Message;
import com.galvilio.protocol.auto.ctrl.Request;
import com.galvilio.protocol.auto.mas.Scheduler;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Specifies the default scheduler to be used by Socks.
 */
public class SetDefaultMasScheduler extends Request {
    /**
     * Field IDs start at 10 and follow in order. They must stay stable because they identify each
     * field on the wire.
     */
    public static final int FIELD_ID_HOST_ID = 10;
    /**
     * Host Id from the Socks Configuration. Required field.
     */
    private Short _valHostId = null;
    public static final int FIELD_ID_SCHEDULER = 11;
    /**
     * Scheduler that Socks will use. Required field.
     */
    private Scheduler _valScheduler = null;
    public static final int FIELD_ID_GROUP_INDEX = 12;
    /**
     * GroupIndex instructs the Socks Server to set the scheduler on
     * a specific Group. Optional field; reads as 0 when not set.
     */
    private Byte _valGroupIndex = null;

    /**
     * Check if the Host ID field has value set.
     *
     * @return True if the Host ID field has a value set. False otherwise.
     */
    public boolean hasHostId() {
        return (_valHostId != null);
    }

    /*
     * Host Id from the Socks Configuration. Required field.
     */
    public Short getHostId() {
        return _valHostId;
    }

    /**
     * Set the value of the Host ID field.
     *
     * @param newValue New value to be set.
     */
    public void setHostId(Short newValue) {
        _valHostId = newValue;
    }

    public void unsetHostId() {
        _valHostId = null;
    }

    /**
     * Check if the Scheduler field has value set.
     *
     * @return True if the Scheduler field has a value set. False otherwise.
     */
    public boolean hasScheduler() {
        return (_valScheduler != null);
    }

    /*
     * Scheduler that Socks will use. Required field.
     */
    public Scheduler getScheduler() {
        return _valScheduler;
    }

    /**
     * Set the value of the Scheduler field.
     *
     * @param newValue New value to be set.
     */
    public void setScheduler(Scheduler newValue) {
        _valScheduler = newValue;
    }

    public void unsetScheduler() {
        _valScheduler = null;
    }

    /**
     * Check if the Group Index field has value set.
     *
     * @return True if the Group Index field has a value set. False otherwise.
     */
    public boolean hasGroupIndex() {
        return (_valGroupIndex != null);
    }

    /*
     * GroupIndex instructs the Socks Server to set the scheduler on
     * a specific Group. Returns 0 when the field is not set.
     */
    public Byte getGroupIndex() {
        // An unset Group Index reads as 0, so 0 cannot be told apart from "unset" without calling
        // hasGroupIndex(). Unlike this getter, serialization writes the field only when it is
        // really set.
        if (hasGroupIndex()) {
            return _valGroupIndex;
        }
        else {
            return (byte)0;
        }
    }

    /**
     * Set the value of the Group Index field.
     *
     * @param newValue New value to be set.
     */
    public void setGroupIndex(Byte newValue) {
        _valGroupIndex = newValue;
    }

    public void unsetGroupIndex() {
        _valGroupIndex = null;
    }

    /**
     * Clears all data in the message object.
     * 
     * The message can be reused after clearing it.
     */
    public void clear() {
        super.clear();

        _valHostId = null;
        _valScheduler = null;
        _valGroupIndex = null;

    }

    /**
     * Verify if the defined type matches and all required fields are set
     * (of both this, and all base classes).
     *
     * @throws CodecException Thrown if the verification has failed.
     *         The exception will contain an indication of the problem.
     */
    public void validate() throws CodecException {
        super.validate();

        // Requests with type 250 only. Call setupDefines() first to restore the type after it has
        // been changed.
        if ((!hasType()) || (!DEF_TYPE.equals(getType()))) {
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        }

        // Host ID and Scheduler are required. Group Index is optional and not checked here.
        if (!hasHostId()) {
            throw new CodecException(ErrorCode.RequiredFieldNotSet);
        }

        if (!hasScheduler()) {
            throw new CodecException(ErrorCode.RequiredFieldNotSet);
        }

    }

    /**
     * Re-configures Defined Fields to set all the defined values.
     * 
     * Note that some of the defined fields may be used to hold data members.
     * This method can be used to restore all the defined values to these fields,
     * after they the had been modified by the user, or by data deserialization process.
     * 
     * This will allow to correctly generate (serialize) the message.
     */
    public void setupDefines() {
        super.setupDefines();

        setType(DEF_TYPE);

    }

    /**
     * Deserializes a field from binary data into proper field(s) of this message.
     * 
     * @param hdr        Header of the data being deserialized.
     * @param readBuffer Buffer from which data has to be read.
     * 
     * @return True if the field has been correctly deserialized, False otherwise.
     * 
     * @throws CodecException Thrown if a severe problem that should abort data deserialization has been encountered.
     */
    protected boolean deserializeField(Codec.FieldHeader hdr, ReadBuffer readBuffer) throws CodecException {
        assert(readBuffer != null);
        assert(readBuffer.getOffset() >= 0);

        // The field must end exactly at the end of the buffer; if it does not, the whole
        // deserialization is aborted with InvalidParameter.
        if ((readBuffer == null) || (hdr.fieldSize < 0) || (readBuffer.getOffset() < 0) ||
            (readBuffer.getOffset() + hdr.fieldSize != readBuffer.getSize())) {
                throw new CodecException(ErrorCode.InvalidParameter);
        }

        switch (hdr.fieldId) {
            case FIELD_ID_HOST_ID: {
                        _valHostId = Codec.readShort(hdr, readBuffer);
                return true;
            }
            case FIELD_ID_SCHEDULER: {
                        _valScheduler = Scheduler.deserializeEnum(hdr, readBuffer);
                // A scheduler value that Scheduler does not recognise comes back as null and is
                // rejected here, so an unknown value never gets stored.
                if (_valScheduler == null) {
                    throw new CodecException(ErrorCode.InvalidData);
                }
                return true;
            }
            case FIELD_ID_GROUP_INDEX: {
                        _valGroupIndex = Codec.readByte(hdr, readBuffer);
                return true;
            }
            default: {
                // IDs below 10 belong to the base Request and Message classes and are handled
                // there.
                return super.deserializeField(hdr, readBuffer);
            }
        }
    }

    /**
     * Serialize all defined fields to binary data.
     * 
     * The base class fields are serialized first, followed by the fields
     * of this message in the order of their IDs.
     * 
     * @param writeTo   An OutputStream to write to.
     * 
     * @throws IOException        Thrown in case of OutputStream I/O problems.
     * 
     * @throws CodecException     Thrown in case of any other major codec problems.
     */
    protected void serializeAllFields(OutputStream writeTo) throws IOException, CodecException {
        super.serializeAllFields(writeTo);

        if (hasHostId()) {
            Codec.appendField(writeTo, _valHostId, FIELD_ID_HOST_ID);
        }

        if (hasScheduler()) {
            _valScheduler.serializeEnum(writeTo, FIELD_ID_SCHEDULER);
        }

        // Only a Group Index that was explicitly set is written. A default of 0 from the getter is
        // not sent, so the receiver also sees the field as absent.
        if (hasGroupIndex()) {
            Codec.appendField(writeTo, _valGroupIndex, FIELD_ID_GROUP_INDEX);
        }

    }

    /**
     * Initializes the values of this messages from the given base class object.
     * 
     * The caller needs to call setupDefines() if it wants the defined fields to have proper values.
     *
     * @param baseMsg    Base message object (for the super class) from which all values need to be copied.
     *
     * @return True on success, false on failure.
     * 
     * @throws CodecException Thrown if the base message is null or has a different type,
     *         or in case of any other major codec problem.
     */
    public boolean deserializeFromBase(Message baseMsg) throws CodecException {
        if (baseMsg == null) {
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        // The type is checked before anything is copied, so a message of another type is never
        // partly loaded into this one.
        if ((!baseMsg.hasType()) || (!DEF_TYPE.equals(baseMsg.getType()))) {
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        }

        // deserialize base values from the classes above us
        return super.deserializeFromBase(baseMsg);
    }

    public static final Integer DEF_TYPE = 250;

    /**
     * Returns a new message and leaves this object unchanged. A false result from
     * deserializeFromBase is dropped.
     */
    public SetDefaultMasScheduler generate(Message baseMsg) throws CodecException {
        SetDefaultMasScheduler msg = new SetDefaultMasScheduler();
        msg.deserializeFromBase(baseMsg);
        return msg;
    }

}
