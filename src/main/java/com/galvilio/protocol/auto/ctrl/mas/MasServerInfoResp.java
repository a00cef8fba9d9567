/*
 * Carries a message whose type is fixed to DEF_TYPE, holding a required short HostId (field 0x0A)
 * and a repeated list of StringPair entries (field 0x0B). Callers fill it through the setters and
 * call setupDefines to stamp the type and pass it down into each entry. They then call validate
 * before serializeAllFields, which writes the parent's fields first, then HostId, then one field
 * per entry. deserializeField takes one field at a time and routes ids it does not own to Update.
 * generate builds a fresh instance from a base Message after checking that message's type.
 */
package com.galvilio.protocol.auto.ctrl.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;
import com.galvilio.protocol.auto.StringPair;
import com.galvilio.protocol.auto.ctrl.Message;
import com.galvilio.protocol.auto.ctrl.Update;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class MasServerInfoResp extends Update {
    public static final int FIELD_ID_HOST_ID = 0x0A;
    public static final int FIELD_ID_DATA = 0x0B;

    /**
     * Type value every instance must carry; setupDefines writes it, and validate and
     * deserializeFromBase reject any other.
     */
    public static final Integer DEF_TYPE = 0x1C5;

    /**
     * Returns true if 'HostId' is set, false otherwise.
     */
    public boolean hasHostId() {
        return _valHostId != null;
    }

    /**
     * Null means unset; hasHostId, validate and serializeAllFields all key off this null test, so
     * a HostId of 0 still counts as set and is written.
     */
    private Short _valHostId = null;

    /**
     * Gets the value of 'HostId' (id field: 0x0A).
     */
    public Short getHostId() {
        return _valHostId;
    }

    /**
     * Sets the value of 'HostId' (id field: 0x0A).
     */
    public void setHostId(Short value) {
        _valHostId = value;
    }

    /**
     * Unsets 'HostId' (id field: 0x0A). 'HostId' should be considered unset after calling this method.
     */
    public void unsetHostId() {
        _valHostId = null;
    }

    /**
     * Returns true if Data is set, false otherwise.
     */
    public boolean hasData() {
        // An empty list counts the same as a null one, so after unsetData or clear this returns
        // false even though the list object survives.
        return countData() > 0;
    }

    /**
     * Stays null until getData or the first decoded 0x0B field creates it; countData guards the
     * null case so readers need not.
     */
    private List<StringPair> _valData = null;

    /**
     * Gets the list of 'Data' (id field: 0x0B).
     */
    public List<StringPair> getData() {
        // Creates the list on first access so callers can add entries straight into the returned
        // live list.
        if (null == _valData) {
            _valData = new ArrayList<StringPair>();
        }
        return _valData;
    }

    /**
     * Gets the size of the list of 'Data' (id field: 0x0B).
     */
    public int countData() {
        return (null == _valData) ? 0 : _valData.size();
    }

    /**
     * Sets the list of 'Data' (id field: 0x0B).
     */
    public void setData(List<StringPair> value) {
        // Stores the caller's list reference as is, so later changes to that list show up here;
        // passing null makes the field unset again.
        _valData = value;
    }

    /**
     * Unsets 'Data' (id field: 0x0B). Data should be considered unset after calling this method.
     */
    public void unsetData() {
        if (null != _valData) {
            // Empties the list in place rather than dropping it, so a reference taken earlier from
            // getData stays bound to this message and becomes empty.
            _valData.clear();
        }
    }

    @Override
    public void clear() {
        super.clear();

        _valHostId = null;
        if (null != _valData) {
            _valData.clear();
        }
    }

    @Override
    public void validate() throws CodecException {
        super.validate();

        // Type is checked before HostId, so a message with the wrong type and no HostId reports
        // DefinedValueMismatch.
        if (!hasType() || !MasServerInfoResp.DEF_TYPE.equals(getType())) {
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        } else if (!hasHostId()) {
            throw new CodecException(ErrorCode.RequiredFieldNotSet);
        }

        // Data is optional and zero entries skip the loop; each entry is validated in order and
        // the first failure propagates.
        int count = countData();
        for (int fieldIdx0 = 0; fieldIdx0 < count; fieldIdx0++) {
            _valData.get(fieldIdx0).validate();
        }
    }

    @Override
    public void setupDefines() {
        super.setupDefines();

        // Set after super.setupDefines so this type wins over whatever the parent assigns.
        setType(MasServerInfoResp.DEF_TYPE);
        int count = countData();
        for (int fieldIdx0 = 0; fieldIdx0 < count; fieldIdx0++) {
            if (null != _valData.get(fieldIdx0)) {
                _valData.get(fieldIdx0).setupDefines();
            }
        }
    }

    @Override
    public boolean deserializeField(Codec.FieldHeader header, ReadBuffer buffer) throws CodecException {
        // The buffer must end exactly where this field ends: offset 4 with fieldSize 6 needs a
        // buffer size of 10, otherwise InvalidParameter is thrown before any id is looked at.
        if (null == buffer || header.fieldSize < 0
                || buffer.getOffset() < 0
                || (buffer.getOffset() + header.fieldSize != buffer.getSize())) {
            throw new CodecException(ErrorCode.InvalidParameter);
        }


        switch (header.fieldId) {
            case FIELD_ID_HOST_ID: {
                _valHostId = Codec.readShort(header, buffer);
                return true;
            }

            case FIELD_ID_DATA: {
                // A StringPair must come in a field whose header is not variable-length; one that
                // is gives ProtocolError.
                if (header.isVarLen()) {
                    throw new CodecException(ErrorCode.ProtocolError);
                } else {
                    StringPair elementVal = new StringPair();
                    boolean result = elementVal.deserializeData(buffer);
                    if (null == _valData) {
                        _valData = new ArrayList<StringPair>();
                    }
                    // Appending at size() keeps wire order, so three 0x0B fields yield a
                    // three-entry list; the entry is added even when deserializeData returns
                    // false, and that result is what the caller gets.
                    _valData.add(_valData.size(), elementVal);
                    return result;
                }
            }

            default:
                // Unknown ids go to Update so inherited fields are decoded there.
                return super.deserializeField(header, buffer);
        }
    }

    @Override
    public void serializeAllFields(OutputStream stream) throws IOException, CodecException {
        // Parent fields are written first, then HostId, then the Data entries in list order.
        super.serializeAllFields(stream);

        if (hasHostId()) {
            Codec.appendField(stream, _valHostId, FIELD_ID_HOST_ID);
        }
        int count = countData();
        for (int fieldIdx0 = 0; fieldIdx0 < count; fieldIdx0++) {
            StringPair elementVal = _valData.get(fieldIdx0);
            // Each entry is encoded into its own buffer first so its complete bytes reach
            // Codec.appendField as one 0x0B field; a list of two entries writes two separate
            // fields.
            ByteArrayOutputStream elementStream = new ByteArrayOutputStream();
            elementVal.serializeData(elementStream);
            Codec.appendField(stream, elementStream, FIELD_ID_DATA);
        }
    }

    @Override
    public boolean deserializeFromBase(Message message) throws CodecException {
        // Null is rejected, and the base message's type must equal DEF_TYPE before the parent
        // copies its contents.
        if (null == message) {
            throw new CodecException(ErrorCode.InvalidParameter);
        } else if (!message.hasType() || !MasServerInfoResp.DEF_TYPE.equals(message.getType())) {
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        }

        return super.deserializeFromBase(message);
    }

    @Override
    public MasServerInfoResp generate(Message baseMessage) throws CodecException {
        // Works on a fresh instance, so this object is left untouched; failures show up only as
        // CodecException because the boolean from deserializeFromBase is not returned.
        MasServerInfoResp result = new MasServerInfoResp();
        result.deserializeFromBase(baseMessage);

        return result;
    }
}
