/*
 * Specialises a scheduler config response for the scheduler value DEF_SCHEDULER, adding an
 * optional repeated list of byte values under field 0x0D. Each byte is its own field on the wire.
 * Decoding appends one value per 0x0D field in arrival order, and encoding writes one field per
 * list entry after the parent's fields. validate only demands the scheduler value, so an empty
 * list passes.
 */
package com.galvilio.protocol.auto.ctrl.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;
import com.galvilio.protocol.auto.ctrl.Message;
import com.galvilio.protocol.auto.mas.Scheduler;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class PrioritySchedulerConfigResp extends MasSchedulerConfigResp {
    public static final int FIELD_ID_LINK_PRIORITY = 0x0D;

    /**
     * Only scheduler value validate accepts; setupDefines writes it.
     */
    public static final Scheduler DEF_SCHEDULER = Scheduler.Priority0;

    /**
     * Returns true if LinkPriority is set, false otherwise.
     */
    public boolean hasLinkPriority() {
        // An empty list reads as unset, so after clear or unsetLinkPriority this is false while
        // the list object remains.
        return countLinkPriority() > 0;
    }

    /**
     * Null until getLinkPriority or the first decoded 0x0D field creates it.
     */
    private List<Byte> _valLinkPriority = null;

    /**
     * Gets the list of 'LinkPriority' (id field: 0x0D).
     */
    public List<Byte> getLinkPriority() {
        if (null == _valLinkPriority) {
            _valLinkPriority = new ArrayList<Byte>();
        }
        return _valLinkPriority;
    }

    /**
     * Gets the size of the list of 'LinkPriority' (id field: 0x0D).
     */
    public int countLinkPriority() {
        return (null == _valLinkPriority) ? 0 : _valLinkPriority.size();
    }

    /**
     * Sets the list of 'LinkPriority' (id field: 0x0D).
     */
    public void setLinkPriority(List<Byte> value) {
        // Stores the reference itself; null returns the field to the unset state.
        _valLinkPriority = value;
    }

    /**
     * Unsets 'LinkPriority' (id field: 0x0D). LinkPriority should be considered unset after calling this method.
     */
    public void unsetLinkPriority() {
        if (null != _valLinkPriority) {
            _valLinkPriority.clear();
        }
    }

    @Override
    public void clear() {
        super.clear();

        // Cleared in place so a list obtained earlier through getLinkPriority stays attached and
        // ends up empty.
        if (null != _valLinkPriority) {
            _valLinkPriority.clear();
        }
    }

    @Override
    public void validate() throws CodecException {
        super.validate();

        if (!hasScheduler() || !PrioritySchedulerConfigResp.DEF_SCHEDULER.equals(getScheduler())) {
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        }
    }

    @Override
    public void setupDefines() {
        super.setupDefines();

        // Set after the parent's setupDefines so this scheduler value takes precedence.
        setScheduler(PrioritySchedulerConfigResp.DEF_SCHEDULER);
    }

    @Override
    public boolean deserializeField(Codec.FieldHeader header, ReadBuffer buffer) throws CodecException {
        // The field must end exactly at the buffer's end: offset 3 with fieldSize 1 needs size 4,
        // otherwise InvalidParameter.
        if (null == buffer || header.fieldSize < 0
                || buffer.getOffset() < 0
                || (buffer.getOffset() + header.fieldSize != buffer.getSize())) {
            throw new CodecException(ErrorCode.InvalidParameter);
        }


        switch (header.fieldId) {
            case FIELD_ID_LINK_PRIORITY: {
                Byte elementVal = Codec.readByte(header, buffer);
                if (null == _valLinkPriority) {
                    _valLinkPriority = new ArrayList<Byte>();
                }
                // Appends in wire order: fields carrying 2 then 5 give the list [2, 5].
                _valLinkPriority.add(_valLinkPriority.size(), elementVal);
                return true;
            }

            default:
                return super.deserializeField(header, buffer);
        }
    }

    @Override
    public void serializeAllFields(OutputStream stream) throws IOException, CodecException {
        super.serializeAllFields(stream);

        int count = countLinkPriority();
        // Writes one 0x0D field per entry, so a three-entry list becomes three fields and an empty
        // list writes nothing.
        for (int fieldIdx0 = 0; fieldIdx0 < count; fieldIdx0++) {
            Byte elementVal = _valLinkPriority.get(fieldIdx0);
            Codec.appendField(stream, elementVal, FIELD_ID_LINK_PRIORITY);
        }
    }

    @Override
    public boolean deserializeFromBase(Message message) throws CodecException {
        // No extra check here; any check on the base message is left to the parent.
        return super.deserializeFromBase(message);
    }

    @Override
    public PrioritySchedulerConfigResp generate(Message baseMessage) throws CodecException {
        PrioritySchedulerConfigResp result = new PrioritySchedulerConfigResp();
        result.deserializeFromBase(baseMessage);

        return result;
    }
}
