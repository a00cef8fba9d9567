/*
 * Specialises a scheduler config response for the multipath scheduler, adding two nested
 * MultiPathSchedulerConfig objects: one for the down direction (field 0x0D) and one for the up
 * direction (0x0E). setupDefines fixes the scheduler to DEF_SCHEDULER and cascades into both
 * configs. validate demands that scheduler value and both configs. serializeAllFields writes the
 * parent's fields before the two nested ones, and deserializeField decodes each nested config from
 * a fixed-length field, passing other ids to MasSchedulerConfigResp.
 */
package com.galvilio.protocol.auto.ctrl.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;
import com.galvilio.protocol.auto.ctrl.Message;
import com.galvilio.protocol.auto.mas.MultiPathSchedulerConfig;
import com.galvilio.protocol.auto.mas.Scheduler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class MultiPathSchedulerConfigResp extends MasSchedulerConfigResp {
    public static final int FIELD_ID_DOWN_CONFIG = 0x0D;
    public static final int FIELD_ID_UP_CONFIG = 0x0E;

    /**
     * Scheduler value this subtype requires; validate rejects any other and setupDefines writes
     * it.
     */
    public static final Scheduler DEF_SCHEDULER = Scheduler.MultiPath;

    /**
     * Returns true if DownConfig is set, false otherwise.
     */
    public boolean hasDownConfig() {
        return _valDownConfig != null;
    }

    /**
     * Null means unset; validate requires both this and the up config, while serialization simply
     * skips a null one.
     */
    private MultiPathSchedulerConfig _valDownConfig = null;

    /**
     * Gets the value of 'DownConfig' (id field: 0x0D).
     */
    public MultiPathSchedulerConfig getDownConfig() {
        return _valDownConfig;
    }

    /**
     * Sets the value of 'DownConfig' (id field: 0x0D).
     */
    public void setDownConfig(MultiPathSchedulerConfig value) {
        // Keeps the given object reference, so later edits to it are seen here and by
        // serializeAllFields.
        _valDownConfig = value;
    }

    /**
     * Unsets 'DownConfig' (id field: 0x0D). 'DownConfig' should be considered unset after calling this method.
     */
    public void unsetDownConfig() {
        _valDownConfig = null;
    }

    /**
     * Returns true if UpConfig is set, false otherwise.
     */
    public boolean hasUpConfig() {
        return _valUpConfig != null;
    }

    private MultiPathSchedulerConfig _valUpConfig = null;

    /**
     * Gets the value of 'UpConfig' (id field: 0x0E).
     */
    public MultiPathSchedulerConfig getUpConfig() {
        return _valUpConfig;
    }

    /**
     * Sets the value of 'UpConfig' (id field: 0x0E).
     */
    public void setUpConfig(MultiPathSchedulerConfig value) {
        _valUpConfig = value;
    }

    /**
     * Unsets 'UpConfig' (id field: 0x0E). 'UpConfig' should be considered unset after calling this method.
     */
    public void unsetUpConfig() {
        _valUpConfig = null;
    }

    @Override
    public void clear() {
        super.clear();

        // Nested configs are dropped rather than cleared, unlike list fields, so objects held by
        // callers are left as they were.
        _valDownConfig = null;
        _valUpConfig = null;
    }

    @Override
    public void validate() throws CodecException {
        super.validate();

        // The scheduler check comes first, then DownConfig is required and validated, then
        // UpConfig; the first failing step throws and later ones are not reached.
        if (!hasScheduler() || !MultiPathSchedulerConfigResp.DEF_SCHEDULER.equals(getScheduler())) {
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        }
        if (!hasDownConfig()) {
            throw new CodecException(ErrorCode.RequiredFieldNotSet);
        }
        if (hasDownConfig()) {
            _valDownConfig.validate();
        }
        if (!hasUpConfig()) {
            throw new CodecException(ErrorCode.RequiredFieldNotSet);
        }
        if (hasUpConfig()) {
            _valUpConfig.validate();
        }
    }

    @Override
    public void setupDefines() {
        super.setupDefines();

        // Written after super.setupDefines so the multipath scheduler overrides any value the
        // parent sets; nested configs get their own defines only when present.
        setScheduler(MultiPathSchedulerConfigResp.DEF_SCHEDULER);
        if (null != _valDownConfig) {
            _valDownConfig.setupDefines();
        }
        if (null != _valUpConfig) {
            _valUpConfig.setupDefines();
        }
    }

    @Override
    public boolean deserializeField(Codec.FieldHeader header, ReadBuffer buffer) throws CodecException {
        // The field must run exactly to the buffer's end: offset 8 plus fieldSize 12 must equal a
        // size of 20, else InvalidParameter.
        if (null == buffer || header.fieldSize < 0
                || buffer.getOffset() < 0
                || (buffer.getOffset() + header.fieldSize != buffer.getSize())) {
            throw new CodecException(ErrorCode.InvalidParameter);
        }


        switch (header.fieldId) {
            case FIELD_ID_DOWN_CONFIG: {
                // Nested configs must arrive in a field that is not variable-length; otherwise
                // ProtocolError.
                if (header.isVarLen()) {
                    throw new CodecException(ErrorCode.ProtocolError);
                } else {
                    MultiPathSchedulerConfig objVal = new MultiPathSchedulerConfig();
                    boolean result = objVal.deserializeData(buffer);
                    // A repeated 0x0D field replaces the earlier config, so the last one wins; the
                    // object is stored even when deserializeData returns false, and that result is
                    // returned.
                    _valDownConfig = objVal;
                    return result;
                }
            }

            case FIELD_ID_UP_CONFIG: {
                if (header.isVarLen()) {
                    throw new CodecException(ErrorCode.ProtocolError);
                } else {
                    MultiPathSchedulerConfig objVal = new MultiPathSchedulerConfig();
                    boolean result = objVal.deserializeData(buffer);
                    _valUpConfig = objVal;
                    return result;
                }
            }

            default:
                // Ids this class does not own are decoded by MasSchedulerConfigResp.
                return super.deserializeField(header, buffer);
        }
    }

    @Override
    public void serializeAllFields(OutputStream stream) throws IOException, CodecException {
        super.serializeAllFields(stream);

        if (hasDownConfig()) {
            // Each config is encoded into a temporary buffer first so its whole encoding is handed
            // to Codec.appendField as a single field body.
            ByteArrayOutputStream objStream = new ByteArrayOutputStream();
            _valDownConfig.serializeData(objStream);
            Codec.appendField(stream, objStream, FIELD_ID_DOWN_CONFIG);
        }
        if (hasUpConfig()) {
            ByteArrayOutputStream objStream = new ByteArrayOutputStream();
            _valUpConfig.serializeData(objStream);
            Codec.appendField(stream, objStream, FIELD_ID_UP_CONFIG);
        }
    }

    @Override
    public boolean deserializeFromBase(Message message) throws CodecException {
        // Adds no check of its own; any check of type or scheduler on the base message is left to
        // MasSchedulerConfigResp.
        return super.deserializeFromBase(message);
    }

    @Override
    public MultiPathSchedulerConfigResp generate(Message baseMessage) throws CodecException {
        // Builds a new instance from the base message and leaves this one unchanged; the boolean
        // from deserializeFromBase is not passed on.
        MultiPathSchedulerConfigResp result = new MultiPathSchedulerConfigResp();
        result.deserializeFromBase(baseMessage);

        return result;
    }
}
