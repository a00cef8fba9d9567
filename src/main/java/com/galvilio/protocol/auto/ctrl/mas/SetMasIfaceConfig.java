package com.galvilio.protocol.auto.ctrl.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;
import com.galvilio.protocol.auto.ctrl.Message;
import com.galvilio.protocol.auto.ctrl.Request;
import com.galvilio.protocol.auto.mas.IfaceExtConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * SetMasIfaceConfig is a Request sent from the Control Client
 * to the Socks Server, to change the state of network interfaces
 * configured for MAS.
 * Please see IfaceExtConfig for the network interface-specific parameters.
 */
public class SetMasIfaceConfig extends Request {
    public static final int FIELD_ID_HOST_ID = 10;
    /**
     * Host Id from the Socks Configuration. Required field.
     */
    private Short _valHostId = null;
    public static final int FIELD_ID_DATA = 11;
    /**
     * Each element is sent as its own field with FIELD_ID_DATA, so the order of the list is kept
     * across serialization.
     */
    private List<IfaceActionConfig> _valData = null;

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
     * Check if the Data field has any elements.
     *
     * @return True if the Data field list has more than 0 elements.
     */
    public boolean hasData() {
        // A list that exists but is empty counts as unset.
        return (countData() > 0);
    }

    /**
     * Get a reference to the list with all elements of the Data field.
     *
     * The list is allocated if it does not exist yet.
     *
     * @return List containing all the elements of this field.
     */
    public List<IfaceActionConfig> getData() {
        if (_valData == null) {
            // Created lazily so that callers can add to the returned list directly. Changes made
            // through it change this message.
            _valData = new ArrayList<IfaceActionConfig>();
        }
        return _valData;
    }

    /**
     * Calculate the number of elements in the Data list of this field.
     *
     * @return Number of elements in this field.
     */
    public int countData() {
        if (_valData != null) {
            return _valData.size();
        }
        else {
            return 0;
        }
    }

    /**
     * Set the new value for this field.
     *
     * @param newValue List containing all new elements of this field (references are copied).
     */
    public void setData(List<IfaceActionConfig> newValue) {
        // Keeps the caller's list object itself and does not copy it. Passing null makes the field
        // empty.
        _valData = newValue;
    }

    /**
     * Re-sets this field.
     *
     * After calling this method hasData() will return false.
     *
     * The list object itself is kept and only emptied.
     */
    public void unsetData() {
        if (_valData != null) {
            _valData.clear();
        }
    }

    /**
     * Clears all data in the message object.
     * 
     * The message can be reused after clearing it.
     */
    public void clear() {
        super.clear();

        _valHostId = null;
        // The list object is emptied but kept, so references obtained from getData() stay valid
        // and become empty.
        if (_valData != null) {
            _valData.clear();
        }

    }

    /**
     * Verify if the defined type matches, all required fields are set
     * and the Data list has at least one valid element
     * (of both this, and all base classes).
     *
     * @throws CodecException Thrown if the verification has failed.
     *         The exception will contain an indication of the problem.
     */
    public void validate() throws CodecException {
        super.validate();

        if ((!hasType()) || (!DEF_TYPE.equals(getType()))) {
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        }

        if (!hasHostId()) {
            throw new CodecException(ErrorCode.RequiredFieldNotSet);
        }

        // There must be at least one element; an empty or missing list fails with
        // ListSizeOutOfRange and not RequiredFieldNotSet.
        if (countData() < 1) {
            throw new CodecException(ErrorCode.ListSizeOutOfRange);
        }

        int lSize = countData();
        for (int i=0; i<lSize; i++) {
            IfaceActionConfig elem = _valData.get(i);
            // A null element throws a NullPointerException here, even though setupDefines() skips
            // null elements.
            elem.validate();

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

        int lSize = countData();
        for (int i=0; i<lSize; i++) {
            // Null elements are skipped, so defines are restored only on elements that exist.
            if (_valData.get(i) != null) {
                _valData.get(i).setupDefines();
            }
        }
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

        if ((readBuffer == null) || (hdr.fieldSize < 0) || (readBuffer.getOffset() < 0) ||
            (readBuffer.getOffset() + hdr.fieldSize != readBuffer.getSize())) {
                throw new CodecException(ErrorCode.InvalidParameter);
        }

        switch (hdr.fieldId) {
            case FIELD_ID_HOST_ID: {
                        _valHostId = Codec.readShort(hdr, readBuffer);
                return true;
            }
            case FIELD_ID_DATA: {
                // Elements must come with a fixed-length header. A variable-length header is a
                // protocol error.
                if (hdr.isVarLen()) {
                    throw new CodecException(ErrorCode.ProtocolError);
                }
                // Every FIELD_ID_DATA field adds a new element to the end of the list. Repeated
                // fields add more elements and do not replace earlier ones.
                IfaceActionConfig tmpVal = new IfaceActionConfig();
                boolean ret =
                            tmpVal.deserializeData(readBuffer);
                if (_valData == null) {
                    _valData = new ArrayList<IfaceActionConfig>();
                }
                // The element is added even when its deserialization returned false, so a partly
                // read element stays in the list while false is passed back to the caller.
                _valData.add(_valData.size(), tmpVal);
                return ret;
            }
            default: {
                return super.deserializeField(hdr, readBuffer);
            }
        }
    }

    /**
     * Serialize all defined fields to binary data.
     * 
     * The base class fields are serialized first, followed by the fields
     * of this message in the order of their IDs. Each element of the Data
     * list is written as a separate field.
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

        int lSize = countData();
        for (int i=0; i<lSize; i++) {
            IfaceActionConfig listElem = _valData.get(i);
            // Each element is serialized into its own buffer first, so it can be written as a
            // single field with its length known. A null element throws here.
            ByteArrayOutputStream tmpBuf = new ByteArrayOutputStream();
            listElem.serializeData(tmpBuf);

            Codec.appendField(writeTo, tmpBuf, FIELD_ID_DATA);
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

        if ((!baseMsg.hasType()) || (!DEF_TYPE.equals(baseMsg.getType()))) {
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        }

        // deserialize base values from the classes above us
        return super.deserializeFromBase(baseMsg);
    }

    /**
     * Type number identifying this request on the wire. deserializeFromBase and validate accept
     * only this value.
     */
    public static final Integer DEF_TYPE = 240;

    public SetMasIfaceConfig generate(Message baseMsg) throws CodecException {
        SetMasIfaceConfig msg = new SetMasIfaceConfig();
        msg.deserializeFromBase(baseMsg);
        return msg;
    }

    /** Enumerator containing possible actions */
    public enum IfaceAction {
        /** Should only be used internally to indicate various problems */
        Invalid(-1),
        /** Do not modify the current iface's state */
        DoNothing(0),
        /** Enable an iface or make no changes if it is already enabled */
        Enable(1),
        /** Disable and then enable an iface which is currently enabled, or just enable a disabled one */
        Restart(2),
        /** Disable an iface or make no changes if it is already disabled */
        Disable(3);

        private final Integer value;

        public static IfaceAction getDefault() {
            // The default is Invalid (-1). Unknown raw values give null and not Invalid, so they
            // are rejected when deserialized.
            return Invalid;
        }

        public static IfaceAction deserializeEnum(Codec.FieldHeader hdr, ReadBuffer readBuffer) throws CodecException {
            Integer tmpVal = Codec.readInteger(hdr, readBuffer);
            return createFromRaw(tmpVal);
        }

        public static IfaceAction createFromRaw(Integer rawValue) {
            // -1 is a valid value on the wire as Invalid and is accepted. Any other number outside
            // -1..3 returns null.
            switch (rawValue) {
                case -1: return Invalid;
                case 0: return DoNothing;
                case 1: return Enable;
                case 2: return Restart;
                case 3: return Disable;
                default: return null;
            }
        }

        public void serializeEnum(OutputStream writeTo, int fieldId) throws IOException, CodecException {
            Codec.appendField(writeTo, value, fieldId);
        }

        public String toString() {
            switch (this) {
                case Invalid: return "Invalid";
                case DoNothing: return "DoNothing";
                case Enable: return "Enable";
                case Restart: return "Restart";
                case Disable: return "Disable";
                default: return "Unknown";
            }
        }

        IfaceAction(int value) {
            this.value = value;
        }
    }

    public static class IfaceActionConfig extends IfaceExtConfig {
        /**
         * ID 20 is used to stay clear of field IDs used by IfaceExtConfig, since unhandled IDs are
         * passed on to it.
         */
        public static final int FIELD_ID_ACTION = 20;
        /**
         * Action to be performed on the interface.
         */
            private IfaceAction _valAction = null;

        /**
         * Check if the Action field has value set.
         *
         * @return True if the Action field has a value set. False otherwise.
         */
        public boolean hasAction() {
            return (_valAction != null);
        }

        /*
         * Action to be performed on the interface.
         */
            public IfaceAction getAction() {
            return _valAction;
        }

        /**
         * Set the value of the Action field.
         *
         * @param newValue New value to be set.
         */
            public void setAction(IfaceAction newValue) {
            _valAction = newValue;
        }

        public void unsetAction() {
            _valAction = null;
        }

        /**
         * Clears all data in the message object.
         * 
         * The message can be reused after clearing it.
         */
        public void clear() {
            super.clear();

            _valAction = null;

        }

        /**
         * Verify the fields of all base classes.
         *
         * @throws CodecException Thrown if the verification has failed.
         *         The exception will contain an indication of the problem.
         */
        public void validate() throws CodecException {
            // Action is not a required field. Only the rules of the base class are checked here.
            super.validate();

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

            // Each field must end exactly at the end of the element's buffer, which is the same
            // rule as for the outer message.
            if ((readBuffer == null) || (hdr.fieldSize < 0) || (readBuffer.getOffset() < 0) ||
                (readBuffer.getOffset() + hdr.fieldSize != readBuffer.getSize())) {
                    throw new CodecException(ErrorCode.InvalidParameter);
            }

            switch (hdr.fieldId) {
                case FIELD_ID_ACTION: {
                            _valAction = IfaceAction.deserializeEnum(hdr, readBuffer);
                    // An unknown action number aborts deserialization of the whole message with
                    // InvalidData.
                    if (_valAction == null) {
                        throw new CodecException(ErrorCode.InvalidData);
                    }
                    return true;
                }
                default: {
                    return super.deserializeField(hdr, readBuffer);
                }
            }
        }

        /**
         * Serialize all defined fields to binary data.
         * 
         * The base class fields are serialized first, followed by the Action field.
         * 
         * @param writeTo   An OutputStream to write to.
         * 
         * @throws IOException        Thrown in case of OutputStream I/O problems.
         * 
         * @throws CodecException     Thrown in case of any other major codec problems.
         */
        protected void serializeAllFields(OutputStream writeTo) throws IOException, CodecException {
            super.serializeAllFields(writeTo);

            // A missing Action is not written, so the receiver sees it as unset and not as
            // DoNothing.
            if (hasAction()) {
                _valAction.serializeEnum(writeTo, FIELD_ID_ACTION);
            }

        }

    }

}
