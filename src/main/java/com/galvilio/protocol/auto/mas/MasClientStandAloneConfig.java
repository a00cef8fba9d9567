package com.galvilio.protocol.auto.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.Serializable;
import com.galvilio.protocol.auto.ErrorCode;
import com.galvilio.protocol.auto.network.QualityCriteria;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * This config contains most of the configuration options that the stand-alone MAS Client
 * application has to set for the VTunSpeaker/VPNManager.
 */
public class MasClientStandAloneConfig extends Serializable
{
    // Required Field (unique)
    // Data directory to store MAS-specific data
    public static final int FIELD_ID_DATA_DIR = 0x00000002;
    // Sets the default scheduler to use when Tag is not specified
    public static final int FIELD_ID_DEFAULT_SCHEDULER = 0x00000006;
    // Scheduler settings for tags/priorities
    public static final int FIELD_ID_TAG_CONFIG = 0x00000007;
    // General scheduler settings.
    public static final int FIELD_ID_SCHEDULER_CONFIG = 0x00000008;
    // Required Field (unique)
    // Provides name for local listening socket for vpnControl Manager
    public static final int FIELD_ID_VTUN_SERVER_SOCK_NAME = 0x0000000B;
    // Provides name for MAS Client control socket
    public static final int FIELD_ID_MAS_CTRL_CLIENT_SOCK_NAME = 0x0000000C;
    // Provides name for MAS Server control socket
    public static final int FIELD_ID_MAS_CTRL_SERVER_SOCK_NAME = 0x0000000D;
    // Tells MAS manager which HostId should be assigned to this device
    public static final int FIELD_ID_REQUESTED_HOST_ID = 0x0000000E;
    // Private storage (with accessors) for field dataDir
    private String _valDataDir = null;

    /**
     * @brief Gets the hasDataDir field value.
     *
     * Required Field (unique)
     * Data directory to store MAS-specific data
     *
     * @return true if dataDir field is set.
     */
    public boolean hasDataDir()
    {
        return (_valDataDir != null);
    }

    /**
     * @brief Gets the dataDir field value.
     *
     * Required Field (unique)
     * Data directory to store MAS-specific data
     *
     * @return the 'dataDir' field value, or null if not set.
     */
    public String getDataDir()
    {
        return _valDataDir;
    }

    /**
     * @brief Sets the dataDir field value.
     *
     * Required Field (unique)
     * Data directory to store MAS-specific data
     *
     * @param newValue The new attribute value.
     */
    public void setDataDir(String newValue)
    {
        _valDataDir = newValue;
    }

    /**
     * @brief Clears the value of a field that has no default value.
     * If the field has a default value, it is unchanged.
     */
    public void unsetDataDir()
    {
        _valDataDir = null;
    }

    // Private storage (with accessors) for field defaultScheduler
    private Scheduler _valDefaultScheduler = null;

    /**
     * @brief Gets the hasDefaultScheduler field value.
     *
     * Sets the default scheduler to use when Tag is not specified
     *
     * @return true if defaultScheduler field is set.
     */
    public boolean hasDefaultScheduler()
    {
        return (_valDefaultScheduler != null);
    }

    /**
     * @brief Gets the defaultScheduler field value.
     *
     * Sets the default scheduler to use when Tag is not specified
     *
     * @return the 'defaultScheduler' field value, or the default value if not set.
     */
    public Scheduler getDefaultScheduler()
    {
        // The default applies only on read. hasDefaultScheduler() still reports false, and
        // serialization skips the field.
        if (hasDefaultScheduler()) {
            return _valDefaultScheduler;
        }
        else {
            // Default value
            return Scheduler.Seamless;
        }
    }

    /**
     * @brief Sets the defaultScheduler field value.
     *
     * Sets the default scheduler to use when Tag is not specified
     *
     * @param newValue The new attribute value.
     */
    public void setDefaultScheduler(Scheduler newValue)
    {
        _valDefaultScheduler = newValue;
    }

    /**
     * @brief Clears the value of the field.
     */
    public void unsetDefaultScheduler()
    {
        _valDefaultScheduler = null;
    }

    // Private storage (with accessors) for field tagConfig
    private List<TagConfig> _valTagConfig = null;

    /**
     * @brief Gets the hasTagConfig field value.
     *
     * Scheduler settings for tags/priorities
     *
     * @return true if tagConfig field is set.
     */
    public boolean hasTagConfig()
    {
        // An empty list counts as unset, so an allocated but empty list is neither serialized nor
        // reported as present.
        return countTagConfig() > 0;
    }

    /**
     * @brief Gets the tagConfig field value.
     *
     * This method will initialize the internal tagConfig list if needed.
     * If the list is empty, then it is unset.
     *
     * Scheduler settings for tags/priorities
     *
     * @return A reference to the internal 'tagConfig' field value
     *
     * @note You should check if the field is set, by calling hasTagConfig(),
     *       or checking if size() > 0 on the returned object, before attempting to iterate
     *       over the elements of the returned list.
     */
    public List<TagConfig> getTagConfig()
    {
        // The getter creates the list lazily and returns the internal list itself. Changes made
        // through the returned list change this object directly.
        if (_valTagConfig == null) {
            _valTagConfig = new ArrayList<TagConfig>();
        }
        // return the list
        return _valTagConfig;
    }

    /**
     * Gets the number of elements in the 'repeated tagConfig' field.
     *
     * @return The number of 'tagConfig' elements.
     */
    public int countTagConfig()
    {
        if (_valTagConfig != null) {
            return _valTagConfig.size();
        }
        else {
            return 0;
        }
    }

    /**
     * Sets the list of elements for the 'tagConfig' field.
     *
     * @param newValue A list with the new 'tagConfig' value.
     */
    public void setTagConfig(List<TagConfig> newValue)
    {
        // The given list is stored as-is without copying, and a null argument is allowed. Later
        // edits by the caller affect this object, and unsetTagConfig() will clear the caller's
        // list.
        _valTagConfig = newValue;
    }

    /**
     * Unsets the list of elements for the 'tagConfig' field.
     */
    public void unsetTagConfig()
    {
        // This clears the list in place rather than dropping it, so any list obtained from the
        // getter or passed to the setter is emptied too.
        if (_valTagConfig != null) {
            _valTagConfig.clear();
        }
    }

    // Private storage (with accessors) for field schedulerConfig
    private List<SchedulerConfig> _valSchedulerConfig = null;

    /**
     * @brief Gets the hasSchedulerConfig field value.
     *
     * General scheduler settings.
     *
     * @return true if schedulerConfig field is set.
     */
    public boolean hasSchedulerConfig()
    {
        // An empty list is treated the same as an unset one.
        return countSchedulerConfig() > 0;
    }

    /**
     * @brief Gets the schedulerConfig field value.
     *
     * This method will initialize the internal schedulerConfig list if needed.
     * If the list is empty, then it is unset.
     *
     * General scheduler settings.
     *
     * @return A reference to the internal 'schedulerConfig' field value
     *
     * @note You should check if the field is set, by calling hasSchedulerConfig(),
     *       or checking if size() > 0 on the returned object, before attempting to iterate
     *       over the elements of the returned list.
     */
    public List<SchedulerConfig> getSchedulerConfig()
    {
        // The list is created lazily, and the returned reference is the internal storage itself.
        if (_valSchedulerConfig == null) {
            _valSchedulerConfig = new ArrayList<SchedulerConfig>();
        }
        // return the list
        return _valSchedulerConfig;
    }

    /**
     * Gets the number of elements in the 'repeated schedulerConfig' field.
     *
     * @return The number of 'schedulerConfig' elements.
     */
    public int countSchedulerConfig()
    {
        if (_valSchedulerConfig != null) {
            return _valSchedulerConfig.size();
        }
        else {
            return 0;
        }
    }

    /**
     * Sets the list of elements for the 'schedulerConfig' field.
     *
     * @param newValue A list with the new 'schedulerConfig' value.
     */
    public void setSchedulerConfig(List<SchedulerConfig> newValue)
    {
        // The list is stored by reference, not copied.
        _valSchedulerConfig = newValue;
    }

    /**
     * Unsets the list of elements for the 'schedulerConfig' field.
     */
    public void unsetSchedulerConfig()
    {
        // Clearing is done in place, so an externally held reference to this list sees it emptied.
        if (_valSchedulerConfig != null) {
            _valSchedulerConfig.clear();
        }
    }

    // Private storage (with accessors) for field vtunServerSockName
    private String _valVtunServerSockName = null;

    /**
     * @brief Gets the hasVtunServerSockName field value.
     *
     * Required Field (unique)
     * Provides name for local listening socket for vpnControl Manager
     *
     * @return true if vtunServerSockName field is set.
     */
    public boolean hasVtunServerSockName()
    {
        return (_valVtunServerSockName != null);
    }

    /**
     * @brief Gets the vtunServerSockName field value.
     *
     * Required Field (unique)
     * Provides name for local listening socket for vpnControl Manager
     *
     * @return the 'vtunServerSockName' field value, or null if not set.
     */
    public String getVtunServerSockName()
    {
        return _valVtunServerSockName;
    }

    /**
     * @brief Sets the vtunServerSockName field value.
     *
     * Required Field (unique)
     * Provides name for local listening socket for vpnControl Manager
     *
     * @param newValue The new attribute value.
     */
    public void setVtunServerSockName(String newValue)
    {
        _valVtunServerSockName = newValue;
    }

    /**
     * @brief Clears the value of a field that has no default value.
     * If the field has a default value, it is unchanged.
     */
    public void unsetVtunServerSockName()
    {
        _valVtunServerSockName = null;
    }

    // Private storage (with accessors) for field masCtrlClientSockName
    private String _valMasCtrlClientSockName = null;

    /**
     * @brief Gets the hasMasCtrlClientSockName field value.
     *
     * Provides name for MAS Client control socket
     *
     * @return true if masCtrlClientSockName field is set.
     */
    public boolean hasMasCtrlClientSockName()
    {
        return (_valMasCtrlClientSockName != null);
    }

    /**
     * @brief Gets the masCtrlClientSockName field value.
     *
     * Provides name for MAS Client control socket
     *
     * @return the 'masCtrlClientSockName' field value, or null if not set.
     */
    public String getMasCtrlClientSockName()
    {
        return _valMasCtrlClientSockName;
    }

    /**
     * @brief Sets the masCtrlClientSockName field value.
     *
     * Provides name for MAS Client control socket
     *
     * @param newValue The new attribute value.
     */
    public void setMasCtrlClientSockName(String newValue)
    {
        _valMasCtrlClientSockName = newValue;
    }

    /**
     * @brief Clears the value of a field that has no default value.
     * If the field has a default value, it is unchanged.
     */
    public void unsetMasCtrlClientSockName()
    {
        _valMasCtrlClientSockName = null;
    }

    // Private storage (with accessors) for field masCtrlServerSockName
    private String _valMasCtrlServerSockName = null;

    /**
     * @brief Gets the hasMasCtrlServerSockName field value.
     *
     * Provides name for MAS Server control socket
     *
     * @return true if masCtrlServerSockName field is set.
     */
    public boolean hasMasCtrlServerSockName()
    {
        return (_valMasCtrlServerSockName != null);
    }

    /**
     * @brief Gets the masCtrlServerSockName field value.
     *
     * Provides name for MAS Server control socket
     *
     * @return the 'masCtrlServerSockName' field value, or null if not set.
     */
    public String getMasCtrlServerSockName()
    {
        return _valMasCtrlServerSockName;
    }

    /**
     * @brief Sets the masCtrlServerSockName field value.
     *
     * Provides name for MAS Server control socket
     *
     * @param newValue The new attribute value.
     */
    public void setMasCtrlServerSockName(String newValue)
    {
        _valMasCtrlServerSockName = newValue;
    }

    /**
     * @brief Clears the value of a field that has no default value.
     * If the field has a default value, it is unchanged.
     */
    public void unsetMasCtrlServerSockName()
    {
        _valMasCtrlServerSockName = null;
    }

    // Private storage (with accessors) for field requestedHostId
    private Short _valRequestedHostId = null;

    /**
     * @brief Gets the hasRequestedHostId field value.
     *
     * Tells MAS manager which HostId should be assigned to this device
     *
     * @return true if requestedHostId field is set.
     */
    public boolean hasRequestedHostId()
    {
        return (_valRequestedHostId != null);
    }

    /**
     * @brief Gets the requestedHostId field value.
     *
     * Tells MAS manager which HostId should be assigned to this device
     *
     * @return the 'requestedHostId' field value, or null if not set.
     */
    public Short getRequestedHostId()
    {
        return _valRequestedHostId;
    }

    /**
     * @brief Sets the requestedHostId field value.
     *
     * Tells MAS manager which HostId should be assigned to this device
     *
     * @param newValue The new attribute value.
     */
    public void setRequestedHostId(Short newValue)
    {
        _valRequestedHostId = newValue;
    }

    /**
     * @brief Clears the value of a field that has no default value.
     * If the field has a default value, it is unchanged.
     */
    public void unsetRequestedHostId()
    {
        _valRequestedHostId = null;
    }

    /**
     * This method clears the value of all fields.
     * If a field has a default value - it will be unset (not set to the default value).
     */
    public void clear()
    {
        _valDataDir = null;
        // Fields with defaults are reset to unset here, so their getters fall back to the default
        // again.
        _valDefaultScheduler = null;

        // The repeated lists are emptied rather than set to null, so references handed out earlier
        // stay attached to this object.
        if (_valTagConfig != null) {
            _valTagConfig.clear();
        }

        if (_valSchedulerConfig != null) {
            _valSchedulerConfig.clear();
        }

        _valVtunServerSockName = null;
        _valMasCtrlClientSockName = null;
        _valMasCtrlServerSockName = null;
        _valRequestedHostId = null;
    }

    /**
     * This method checks if the required field values are set, and performs validation
     * of the repeated fields.
     *
     * @throws CodecException If the validation fails.
     * The CodecException error  code will indicate the cause of the problem.
     */
    public void validate()
        throws CodecException
    {
        // Only dataDir and vtunServerSockName are required. dataDir is checked before the repeated
        // fields, and vtunServerSockName after them, so a missing dataDir is reported first.
        if (hasDataDir() == false) {
            throw new CodecException(ErrorCode.RequiredFieldNotSet);
        }

        int lSize;
        int i = 0;

        // The loop bound comes from countTagConfig(), which is 0 when the list was never created.
        // _valTagConfig is therefore only dereferenced when it is non-null.
        for (lSize = countTagConfig(); i < lSize; ++i) {
            final TagConfig varRef = _valTagConfig.get(i);
            // Each element is validated in turn, and the first failing element stops validation
            // with its own CodecException.
            varRef.validate();
        }

        // Validation stops at the first SchedulerConfig element that fails.
        for (i = 0, lSize = countSchedulerConfig(); i < lSize; ++i) {
            final SchedulerConfig varRef = _valSchedulerConfig.get(i);
            varRef.validate();
        }

        if (hasVtunServerSockName() == false) {
            throw new CodecException(ErrorCode.RequiredFieldNotSet);
        }
    }

    /**
     * Sets the internal link between a 'define' and field that should use it,
     * in all fields that have a 'define' set.
     *
     * This method assumes that any external define link is already created and set.
     *
     * @note This may, or may not create internal objects (for 'define' values).
     */
    public void setupDefines()
    {
        int i;
        int lSize;

        for (i = 0, lSize = countTagConfig(); i < lSize; ++i) {
            // Null list elements are skipped here. Elements added through getTagConfig() or
            // setTagConfig() may be null, unlike those created by deserialization.
            if (_valTagConfig.get(i) != null) {
                _valTagConfig.get(i).setupDefines();
            }
        }

        // Null elements are skipped, because only deserialization guarantees non-null entries.
        for (i = 0, lSize = countSchedulerConfig(); i < lSize; ++i) {
            if (_valSchedulerConfig.get(i) != null) {
                _valSchedulerConfig.get(i).setupDefines();
            }
        }
    }
    /**
     * Tries to deserialize a field from a buffer.
     *
     * This method must be able to handle offset being non-zero (but will read only from the
     * start of the buffer to the end, it may not read any data after the end of the buffer,
     * even if it is available in the backing array).
     *
     * @param hdr The header of the field data.
     * @param readBuffer The buffer to read the data from.
     * The size of the buffer should match the "field size" argument,
     * and the offset is the position (in the buffer) pointing after the end of the header.
     *
     * @return true if handled, false otherwise.
     * Actual deserialization error (if any) is indicated by exceptions being thrown.
     *
     * @throw CodeException If some protocol error happens.
    */
    protected boolean deserializeField(Codec.FieldHeader hdr, ReadBuffer readBuffer)
        throws CodecException
    {
        // These asserts only fire when assertions are enabled. The explicit checks below enforce
        // the same rules in every run.
        assert (readBuffer != null);
        assert (readBuffer.getOffset() >= 0);

        // The buffer must cover exactly this one field. For example, an offset of 4 plus a
        // fieldSize of 10 must give a buffer size of 14, otherwise InvalidParameter is thrown. The
        // null check still runs when assertions are disabled, so a null buffer fails with a
        // CodecException rather than an unchecked error.
        if ((readBuffer == null) ||
            (hdr.fieldSize < 0) ||
            (readBuffer.getOffset() < 0) ||
            ((readBuffer.getOffset() + hdr.fieldSize) != readBuffer.getSize()) ) {
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        switch (hdr.fieldId) {
            case FIELD_ID_DATA_DIR:
                {
                    // A repeated unique field simply overwrites the earlier value, so the last
                    // occurrence read wins.
                    _valDataDir = Codec.readString(hdr, readBuffer);
                    return true; // field handled
                }
            case FIELD_ID_DEFAULT_SCHEDULER:
                {
                    // An integer that matches no Scheduler constant comes back as null. It is
                    // turned into InvalidData here, so the field is never left holding null after
                    // a read of this case.
                    _valDefaultScheduler = Scheduler.deserializeEnum(hdr, readBuffer);

                    if (_valDefaultScheduler == null) {
                        throw new CodecException(ErrorCode.InvalidData); // enum value is invalid
                    }

                    return true; // field handled
                }
            case FIELD_ID_TAG_CONFIG:
                {
                    // A nested object must arrive as a fixed-length field. A variable-length
                    // header is a ProtocolError before any bytes are read.
                    if (hdr.isVarLen() == true) {
                        throw new CodecException(ErrorCode.ProtocolError); // expecting a serializable in fixed length field
                    }

                    final TagConfig tmpVal = new TagConfig();

                    // The element is appended even when deserializeData returns false. That false
                    // result is passed back to the caller instead of rejecting the element.
                    final boolean ret = tmpVal.deserializeData(readBuffer);

                    if (_valTagConfig == null) {
                        _valTagConfig = new ArrayList<TagConfig>();
                    }

                    // Each TagConfig field on the wire becomes one element, appended in arrival
                    // order. Repeated occurrences of the field therefore accumulate and never
                    // overwrite earlier ones.
                    _valTagConfig.add(_valTagConfig.size(), tmpVal);

                    return ret; // returning if the object was valid/handled
                }
            case FIELD_ID_SCHEDULER_CONFIG:
                {
                    if (hdr.isVarLen() == true) {
                        throw new CodecException(ErrorCode.ProtocolError); // expecting a serializable in fixed length field
                    }

                    final SchedulerConfig tmpVal = new SchedulerConfig();

                    final boolean ret = tmpVal.deserializeData(readBuffer);

                    if (_valSchedulerConfig == null) {
                        _valSchedulerConfig = new ArrayList<SchedulerConfig>();
                    }

                    _valSchedulerConfig.add(_valSchedulerConfig.size(), tmpVal);

                    return ret; // returning if the object was valid/handled
                }
            case FIELD_ID_VTUN_SERVER_SOCK_NAME:
                {
                    _valVtunServerSockName = Codec.readString(hdr, readBuffer);
                    return true; // field handled
                }
            case FIELD_ID_MAS_CTRL_CLIENT_SOCK_NAME:
                {
                    _valMasCtrlClientSockName = Codec.readString(hdr, readBuffer);
                    return true; // field handled
                }
            case FIELD_ID_MAS_CTRL_SERVER_SOCK_NAME:
                {
                    _valMasCtrlServerSockName = Codec.readString(hdr, readBuffer);
                    return true; // field handled
                }
            case FIELD_ID_REQUESTED_HOST_ID:
                {
                    // A later occurrence of this field replaces an earlier one.
                    _valRequestedHostId = Codec.readShort(hdr, readBuffer);
                    return true; // field handled
                }
        }

        // Unknown field IDs are reported as unhandled rather than as an error. This lets the
        // caller skip fields this class does not know.
        return false;
    }

    /**
     * This method must serialize all fields that have a value set.
     *
     * Usually this method just adds all "hasField()" blocks,
     * which are generated for each field in every class.
     *
     * But if there are any custom types that do not follow the typical
     * PBEE method of setting values, then this method must be rewritten.
     *
     * @param writeTo Where the data is written.
     *
     * @throw IOException may be thrown by the OutputStream
     * @throw CodecException signals an error
     */
    protected void serializeAllFields(OutputStream writeTo)
        throws IOException, CodecException
    {
        // Fields are written in ascending field-ID order, and unset fields are omitted entirely.
        if (hasDataDir()) {
            Codec.appendField(writeTo, _valDataDir, FIELD_ID_DATA_DIR);
        }

        // enum type field
        if (hasDefaultScheduler()) {
            // Only an explicitly set scheduler is written. When the field is unset, the Seamless
            // default returned by the getter is not serialized.
            _valDefaultScheduler.serializeEnum(writeTo, FIELD_ID_DEFAULT_SCHEDULER);
        }

        int i;
        int lSize;

        // Each list element is serialized into its own temporary buffer first. This lets the
        // element be written as one field with a known length, once per element.
        for (i = 0, lSize = countTagConfig(); i < lSize; ++i) {
            final TagConfig listElem = _valTagConfig.get(i);
            final ByteArrayOutputStream tmpBuf = new ByteArrayOutputStream();
            listElem.serializeData(tmpBuf);
            Codec.appendField(writeTo, tmpBuf, FIELD_ID_TAG_CONFIG);
        }

        for (i = 0, lSize = countSchedulerConfig(); i < lSize; ++i) {
            final SchedulerConfig listElem = _valSchedulerConfig.get(i);
            final ByteArrayOutputStream tmpBuf = new ByteArrayOutputStream();
            listElem.serializeData(tmpBuf);
            Codec.appendField(writeTo, tmpBuf, FIELD_ID_SCHEDULER_CONFIG);
        }

        if (hasVtunServerSockName()) {
            Codec.appendField(writeTo, _valVtunServerSockName, FIELD_ID_VTUN_SERVER_SOCK_NAME);
        }

        if (hasMasCtrlClientSockName()) {
            Codec.appendField(writeTo, _valMasCtrlClientSockName, FIELD_ID_MAS_CTRL_CLIENT_SOCK_NAME);
        }

        if (hasMasCtrlServerSockName()) {
            Codec.appendField(writeTo, _valMasCtrlServerSockName, FIELD_ID_MAS_CTRL_SERVER_SOCK_NAME);
        }

        // The boxed Short is written only when set. A null value never reaches the codec.
        if (hasRequestedHostId()) {
            Codec.appendField(writeTo, _valRequestedHostId, FIELD_ID_REQUESTED_HOST_ID);
        }
    }


    /**
     * General scheduler settings.
     */
    public static class SchedulerConfig extends Serializable
    {
        // default scheduler
        public static final int FIELD_ID_SCHEDULER = 0x00000001;
        // High priority links
        public static final int FIELD_ID_LINK_PRIORITIES = 0x00000002;
        // We only optionally support Seamless and Threshold-based Seamless
        public static final int FIELD_ID_QUALITY_THRESHOLD = 0x00000003;
        // Private storage (with accessors) for field scheduler
        private Scheduler _valScheduler = null;

        /**
         * @brief Gets the hasScheduler field value.
         *
         * default scheduler
         *
         * @return true if scheduler field is set.
         */
        public boolean hasScheduler()
        {
            return (_valScheduler != null);
        }

        /**
         * @brief Gets the scheduler field value.
         *
         * default scheduler
         *
         * @return the 'scheduler' field value, or null if not set.
         */
        public Scheduler getScheduler()
        {
            return _valScheduler;
        }

        /**
         * @brief Sets the scheduler field value.
         *
         * default scheduler
         *
         * @param newValue The new attribute value.
         */
        public void setScheduler(Scheduler newValue)
        {
            _valScheduler = newValue;
        }

        /**
         * @brief Clears the value of a field that has no default value.
         * If the field has a default value, it is unchanged.
         */
        public void unsetScheduler()
        {
            _valScheduler = null;
        }

        // Private storage (with accessors) for field linkPriorities
        private List<Byte> _valLinkPriorities = null;

        /**
         * @brief Gets the hasLinkPriorities field value.
         *
         * High priority links
         *
         * @return true if linkPriorities field is set.
         */
        public boolean hasLinkPriorities()
        {
            // An empty list means the field is absent.
            return countLinkPriorities() > 0;
        }

        /**
         * @brief Gets the linkPriorities field value.
         *
         * This method will initialize the internal linkPriorities list if needed.
         * If the list is empty, then it is unset.
         *
         * High priority links
         *
         * @return A reference to the internal 'linkPriorities' field value
         *
         * @note You should check if the field is set, by calling hasLinkPriorities(),
         *       or checking if size() > 0 on the returned object, before attempting to iterate
         *       over the elements of the returned list.
         */
        public List<Byte> getLinkPriorities()
        {
            // The list is created lazily and returned by reference, so changes through it affect
            // this object.
            if (_valLinkPriorities == null) {
                _valLinkPriorities = new ArrayList<Byte>();
            }
            // return the list
            return _valLinkPriorities;
        }

        /**
         * Gets the number of elements in the 'repeated linkPriorities' field.
         *
         * @return The number of 'linkPriorities' elements.
         */
        public int countLinkPriorities()
        {
            if (_valLinkPriorities != null) {
                return _valLinkPriorities.size();
            }
            else {
                return 0;
            }
        }

        /**
         * Sets the list of elements for the 'linkPriorities' field.
         *
         * @param newValue A list with the new 'linkPriorities' value.
         */
        public void setLinkPriorities(List<Byte> newValue)
        {
            // The list is stored without copying.
            _valLinkPriorities = newValue;
        }

        /**
         * Unsets the list of elements for the 'linkPriorities' field.
         */
        public void unsetLinkPriorities()
        {
            // The list is emptied in place, which also empties any external reference to it.
            if (_valLinkPriorities != null) _valLinkPriorities.clear();
        }

        // Private storage (with accessors) for field qualityThreshold
        private QualityCriteria _valQualityThreshold = null;

        /**
         * @brief Gets the hasQualityThreshold field value.
         *
         * We only optionally support Seamless and Threshold-based Seamless
         *
         * @return true if qualityThreshold field is set.
         */
        public boolean hasQualityThreshold()
        {
            return (_valQualityThreshold != null);
        }

        /**
         * @brief Gets the qualityThreshold field value.
         *
         * We only optionally support Seamless and Threshold-based Seamless
         *
         * @return the 'qualityThreshold' field value, or null if not set.
         */
        public QualityCriteria getQualityThreshold()
        {
            return _valQualityThreshold;
        }

        /**
         * @brief Sets the qualityThreshold field value.
         *
         * We only optionally support Seamless and Threshold-based Seamless
         *
         * @param newValue The new attribute value.
         */
        public void setQualityThreshold(QualityCriteria newValue)
        {
            _valQualityThreshold = newValue;
        }

        /**
         * @brief Clears the value of a field that has no default value.
         * If the field has a default value, it is unchanged.
         */
        public void unsetQualityThreshold()
        {
            _valQualityThreshold = null;
        }

        /**
         * This method clears the value of all fields.
         * If a field has a default value - it will be unset (not set to the default value).
         */
        public void clear()
        {
            _valScheduler = null;

            // The list is emptied rather than released, so existing references remain valid.
            if (_valLinkPriorities != null) {
                _valLinkPriorities.clear();
            }

            _valQualityThreshold = null;
        }

        /**
         * This method checks if the required field values are set, and performs validation
         * of the repeated fields.
         *
         * @throws CodecException If the validation fails.
         * The CodecException error  code will indicate the cause of the problem.
         */
        public void validate()
            throws CodecException
        {
            // scheduler is the only required field. qualityThreshold is validated only when
            // present, and linkPriorities is not checked.
            if (hasScheduler() == false) {
                throw new CodecException(ErrorCode.RequiredFieldNotSet);
            }

            if (hasQualityThreshold()) {
                _valQualityThreshold.validate();
            }
        }

        /**
         * Sets the internal link between a 'define' and field that should use it,
         * in all fields that have a 'define' set.
         *
         * This method assumes that any external define link is already created and set.
         *
         * @note This may, or may not create internal objects (for 'define' values).
         */
        public void setupDefines()
        {

            // This forwards only to the nested object that can hold defines.
            if (_valQualityThreshold != null) {
                _valQualityThreshold.setupDefines();
            }

        }
        /**
         * Tries to deserialize a field from a buffer.
         *
         * This method must be able to handle offset being non-zero (but will read only from the
         * start of the buffer to the end, it may not read any data after the end of the buffer,
         * even if it is available in the backing array).
         *
         * @param hdr The header of the field data.
         * @param readBuffer The buffer to read the data from.
         * The size of the buffer should match the "field size" argument,
         * and the offset is the position (in the buffer) pointing after the end of the header.
         *
         * @return true if handled, false otherwise.
         * Actual deserialization error (if any) is indicated by exceptions being thrown.
         *
         * @throw CodeException If some protocol error happens.
        */
        protected boolean deserializeField(Codec.FieldHeader hdr, ReadBuffer readBuffer)
            throws CodecException
        {
            assert (readBuffer != null);
            assert (readBuffer.getOffset() >= 0);

            // The field data must span exactly from the current offset to the end of the buffer.
            if ((readBuffer == null) ||
                (hdr.fieldSize < 0) ||
                (readBuffer.getOffset() < 0) ||
                ((readBuffer.getOffset() + hdr.fieldSize) != readBuffer.getSize()) ) {
                throw new CodecException(ErrorCode.InvalidParameter);
            }

            switch (hdr.fieldId) {
                case FIELD_ID_SCHEDULER:
                    {
                        // An unknown raw value yields null, which is rejected as InvalidData.
                        _valScheduler = Scheduler.deserializeEnum(hdr, readBuffer);

                        if (_valScheduler == null) {
                            throw new CodecException(ErrorCode.InvalidData); // enum value is invalid
                        }

                        return true; // field handled
                    }
                case FIELD_ID_LINK_PRIORITIES:
                    {
                        final Byte tmpVal = Codec.readByte(hdr, readBuffer);

                        if (_valLinkPriorities == null) {
                            _valLinkPriorities = new ArrayList<Byte>();
                        }

                        // Every link-priority field adds one byte to the list, in wire order.
                        // Duplicates are kept.
                        _valLinkPriorities.add(_valLinkPriorities.size(), tmpVal);

                        return true; // field handled
                    }
                case FIELD_ID_QUALITY_THRESHOLD:
                    {
                        // A nested QualityCriteria must arrive as a fixed-length field.
                        if (hdr.isVarLen() == true) {
                            throw new CodecException(ErrorCode.ProtocolError); // expecting a serializable in fixed length field
                        }

                        final QualityCriteria tmpVal = new QualityCriteria();

                        // The result of deserializeData is returned, but the object is stored
                        // either way. A repeated field replaces the previous threshold.
                        final boolean ret = tmpVal.deserializeData(readBuffer);

                        _valQualityThreshold = tmpVal;

                        return ret; // returning if the object was valid/handled
                    }
            }

            // Unknown field IDs are left for the caller to handle.
            return false;
        }

        /**
         * This method must serialize all fields that have a value set.
         *
         * Usually this method just adds all "hasField()" blocks,
         * which are generated for each field in every class.
         *
         * But if there are any custom types that do not follow the typical
         * PBEE method of setting values, then this method must be rewritten.
         *
         * @param writeTo Where the data is written.
         *
         * @throw IOException may be thrown by the OutputStream
         * @throw CodecException signals an error
         */
        protected void serializeAllFields(OutputStream writeTo)
            throws IOException, CodecException
        {
            // enum type field
            if (hasScheduler()) {
                _valScheduler.serializeEnum(writeTo, FIELD_ID_SCHEDULER);
            }

            // Each byte is written as its own field with the same ID. The reader rebuilds the list
            // by appending them in the same order.
            for (int i = 0, lSize = countLinkPriorities(); i < lSize; ++i) {
                final Byte listElem = _valLinkPriorities.get(i);
                Codec.appendField(writeTo, listElem, FIELD_ID_LINK_PRIORITIES);
            }

            // The nested object is buffered first so it can be emitted as a single field.
            if (hasQualityThreshold()) {
                final ByteArrayOutputStream tmpBuf = new ByteArrayOutputStream();
                _valQualityThreshold.serializeData(tmpBuf);
                Codec.appendField(writeTo, tmpBuf, FIELD_ID_QUALITY_THRESHOLD);
            }
        }
    }

    /**
     * Tag config contains Scheduler configuration associated with given tag.
     */
    public static class TagConfig extends Serializable
    {
        // scheduler tag
        public static final int FIELD_ID_TAG = 0x00000001;
        // Scheduler associated with the tag
        public static final int FIELD_ID_SCHEDULER = 0x00000002;
        // Link priority
        public static final int FIELD_ID_HIGH_PRIORITY = 0x00000003;
        // Private storage (with accessors) for field tag
        private Integer _valTag = null;

        /**
         * @brief Gets the hasTag field value.
         *
         * scheduler tag
         *
         * @return true if tag field is set.
         */
        public boolean hasTag()
        {
            return (_valTag != null);
        }

        /**
         * @brief Gets the tag field value.
         *
         * scheduler tag
         *
         * @return the 'tag' field value, or null if not set.
         */
        public Integer getTag()
        {
            return _valTag;
        }

        /**
         * @brief Sets the tag field value.
         *
         * scheduler tag
         *
         * @param newValue The new attribute value.
         */
        public void setTag(Integer newValue)
        {
            _valTag = newValue;
        }

        /**
         * @brief Clears the value of a field that has no default value.
         * If the field has a default value, it is unchanged.
         */
        public void unsetTag()
        {
            _valTag = null;
        }

        // Private storage (with accessors) for field scheduler
        private Scheduler _valScheduler = null;

        /**
         * @brief Gets the hasScheduler field value.
         *
         * Scheduler associated with the tag
         *
         * @return true if scheduler field is set.
         */
        public boolean hasScheduler()
        {
            return (_valScheduler != null);
        }

        /**
         * @brief Gets the scheduler field value.
         *
         * Scheduler associated with the tag
         *
         * @return the 'scheduler' field value, or null if not set.
         */
        public Scheduler getScheduler()
        {
            return _valScheduler;
        }

        /**
         * @brief Sets the scheduler field value.
         *
         * Scheduler associated with the tag
         *
         * @param newValue The new attribute value.
         */
        public void setScheduler(Scheduler newValue)
        {
            _valScheduler = newValue;
        }

        /**
         * @brief Clears the value of a field that has no default value.
         * If the field has a default value, it is unchanged.
         */
        public void unsetScheduler()
        {
            _valScheduler = null;
        }

        // Private storage (with accessors) for field HighPriority
        private Byte _valHighPriority = null;

        /**
         * @brief Gets the hasHighPriority field value.
         *
         * Link priority
         *
         * @return true if priority field is set.
         */
        public boolean hasHighPriority()
        {
            return (_valHighPriority != null);
        }

        /**
         * @brief Gets the priority field value.
         *
         * Link priority
         *
         * @return the 'priority' field value, or the default value if not set.
         */
        public Byte getHighPriority()
        {
            // Reading falls back to 0 when unset. hasHighPriority() stays false, and the field is
            // not serialized.
            if (hasHighPriority()) {
                return _valHighPriority;
            }
            else {
                // Default value
                return (byte)0;
            }
        }

        /**
         * @brief Sets the priority field value.
         *
         * Link priority
         *
         * @param newValue The new attribute value.
         */
        public void setHighPriority(Byte newValue)
        {
            _valHighPriority = newValue;
        }

        /**
         * @brief Clears the value of the field.
         */
        public void unsetHighPriority()
        {
            _valHighPriority = null;
        }

        /**
         * This method clears the value of all fields.
         * If a field has a default value - it will be unset (not set to the default value).
         */
        public void clear()
        {
            _valTag = null;
            _valScheduler = null;
            _valHighPriority = null;
        }

        /**
         * This method checks if the required field values are set, and performs validation
         * of the repeated fields.
         *
         * @note This is only the shallow validation.
         * If this object has other Serializable objects as fields, then they are not validated.
         *
         * @throws CodecException If the validation fails.
         * The CodecException error  code will indicate the cause of the problem.
         */
        public void validate()
            throws CodecException
        {
            // tag and scheduler are required, and highPriority is optional because it has a
            // default.
            if (hasTag() == false) {
                throw new CodecException(ErrorCode.RequiredFieldNotSet);
            }

            if (hasScheduler() == false) {
                throw new CodecException(ErrorCode.RequiredFieldNotSet);
            }

        }

        /**
         * Sets the internal link between a 'define' and field that should use it,
         * in all fields that have a 'define' set.
         *
         * This method assumes that any external define link is already created and set.
         *
         * @note This may, or may not create internal objects (for 'define' values).
         */
        public void setupDefines()
        {

        }
        /**
         * Tries to deserialize a field from a buffer.
         *
         * This method must be able to handle offset being non-zero (but will read only from the
         * start of the buffer to the end, it may not read any data after the end of the buffer,
         * even if it is available in the backing array).
         *
         * @param hdr The header of the field data.
         * @param readBuffer The buffer to read the data from.
         * The size of the buffer should match the "field size" argument,
         * and the offset is the position (in the buffer) pointing after the end of the header.
         *
         * @return true if handled, false otherwise.
         * Actual deserialization error (if any) is indicated by exceptions being thrown.
         *
         * @throw CodeException If some protocol error happens.
        */
        protected boolean deserializeField(Codec.FieldHeader hdr, ReadBuffer readBuffer)
            throws CodecException
        {
            assert (readBuffer != null);
            assert (readBuffer.getOffset() >= 0);

            // The buffer must cover exactly one field's data after the header.
            if ((readBuffer == null) ||
                (hdr.fieldSize < 0) ||
                (readBuffer.getOffset() < 0) ||
                ((readBuffer.getOffset() + hdr.fieldSize) != readBuffer.getSize()) ) {
                throw new CodecException(ErrorCode.InvalidParameter);
            }

            // Later occurrences of a field overwrite earlier ones. Unknown IDs return false.
            switch (hdr.fieldId) {
                case FIELD_ID_TAG:
                    {
                        _valTag = Codec.readInteger(hdr, readBuffer);
                        return true; // field handled
                    }
                case FIELD_ID_SCHEDULER:
                    {
                        // An unrecognized scheduler value is rejected as InvalidData rather than
                        // stored as null.
                        _valScheduler = Scheduler.deserializeEnum(hdr, readBuffer);

                        if (_valScheduler == null) {
                            throw new CodecException(ErrorCode.InvalidData); // enum value is invalid
                        }

                        return true; // field handled
                    }
                case FIELD_ID_HIGH_PRIORITY:
                    {
                        _valHighPriority = Codec.readByte(hdr, readBuffer);
                        return true; // field handled
                    }
            }

            return false;
        }

        /**
         * This method must serialize all fields that have a value set.
         *
         * Usually this method just adds all "hasField()" blocks,
         * which are generated for each field in every class.
         *
         * But if there are any custom types that do not follow the typical
         * PBEE method of setting values, then this method must be rewritten.
         *
         * @param writeTo Where the data is written.
         *
         * @throw IOException may be thrown by the OutputStream
         * @throw CodecException signals an error
         */
        protected void serializeAllFields(OutputStream writeTo)
            throws IOException, CodecException
        {
            if (hasTag()) {
                Codec.appendField(writeTo, _valTag, FIELD_ID_TAG);
            }

            // enum type field
            if (hasScheduler()) {
                _valScheduler.serializeEnum(writeTo, FIELD_ID_SCHEDULER);
            }

            // Only an explicitly set priority is written. The default of 0 is never emitted.
            if (hasHighPriority()) {
                Codec.appendField(writeTo, _valHighPriority, FIELD_ID_HIGH_PRIORITY);
            }
        }
    }
}
