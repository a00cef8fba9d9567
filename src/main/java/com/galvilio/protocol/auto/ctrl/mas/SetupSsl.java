/*
 * Represents the request message of type 210 that carries TLS setup settings: file paths for key,
 * certificate and CA material, inline key, certificate and trusted-CA data, two cipher list
 * strings and a short host ID. Each setting is an optional nullable member with has/get/set/unset
 * accessors, and null means absent. serializeAllFields writes the base fields and then each
 * present setting under its numeric field ID. deserializeField routes an incoming field by ID into
 * the matching member and passes unknown IDs to the base class. Callers need to run setupDefines
 * before validate, because validate rejects any message whose type is not 210.
 */
package com.galvilio.protocol.auto.ctrl.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;
import com.galvilio.protocol.auto.ctrl.Message;
import com.galvilio.protocol.auto.ctrl.Request;

import java.io.IOException;
import java.io.OutputStream;

public class SetupSsl extends Request {

    /**
     * Wire field IDs run from 10 to 22 with 18 and 19 unused, so fields carrying those two IDs
     * fall through to the base class when decoding.
     */
    public static final int FIELD_ID_ALLOWED_CAS_FILE = 14;
    public static final int FIELD_ID_CERT_DATA = 21;
    public static final int FIELD_ID_CERT_FILE = 11;
    public static final int FIELD_ID_CIPHER_LIST = 15;
    public static final int FIELD_ID_CIPHER_LIST_TLS = 16;
    public static final int FIELD_ID_HOST_ID = 17;
    public static final int FIELD_ID_KEY_DATA = 20;
    public static final int FIELD_ID_KEY_FILE = 10;
    public static final int FIELD_ID_TRUSTED_CAS_DATA = 22;
    public static final int FIELD_ID_TRUSTED_CAS_DIR = 13;
    public static final int FIELD_ID_TRUSTED_CAS_FILE = 12;

    /**
     * Message type code for this class: setupDefines writes it, and validate and
     * deserializeFromBase both require it.
     */
    public static final Integer DEF_TYPE = Integer.valueOf(210);

    /**
     * Every setting starts null, which the has methods treat as absent and serializeAllFields
     * skips, so there are no default values.
     */
    private String _valKeyFile = null;
    private String _valCertFile = null;
    private String _valTrustedCasFile = null;
    private String _valTrustedCasDir = null;
    private String _valAllowedCasFile = null;
    private String _valCipherList = null;
    private String _valCipherListTls = null;
    /**
     * The only non-string setting: it is decoded with readShort and encoded by passing the Short
     * to appendField.
     */
    private Short _valHostId = null;
    private String _valKeyData = null;
    private String _valCertData = null;
    private String _valTrustedCasData = null;


    public boolean hasKeyFile()
    {
        return (_valKeyFile != null);
    }

    public String getKeyFile()
    {
        return _valKeyFile;
    }

    /**
     * Presence is tested only against null, so setting null equals unsetting, while an empty
     * string still counts as present and is serialized.
     */
    public void setKeyFile(String newValue)
    {
        _valKeyFile = newValue;
    }

    public void unsetKeyFile()
    {
        _valKeyFile = null;
    }

    public boolean hasCertFile()
    {
        return (_valCertFile != null);
    }

    public String getCertFile()
    {
        return _valCertFile;
    }

    public void setCertFile(String newValue)
    {
        _valCertFile = newValue;
    }

    public void unsetCertFile()
    {
        _valCertFile = null;
    }

    public boolean hasTrustedCasFile()
    {
        return (_valTrustedCasFile != null);
    }

    public String getTrustedCasFile()
    {
        return _valTrustedCasFile;
    }

    public void setTrustedCasFile(String newValue)
    {
        _valTrustedCasFile = newValue;
    }

    public void unsetTrustedCasFile()
    {
        _valTrustedCasFile = null;
    }

    public boolean hasTrustedCasDir()
    {
        return (_valTrustedCasDir != null);
    }

    public String getTrustedCasDir()
    {
        return _valTrustedCasDir;
    }

    public void setTrustedCasDir(String newValue)
    {
        _valTrustedCasDir = newValue;
    }

    public void unsetTrustedCasDir()
    {
        _valTrustedCasDir = null;
    }

    public boolean hasAllowedCasFile()
    {
        return (_valAllowedCasFile != null);
    }

    public String getAllowedCasFile()
    {
        return _valAllowedCasFile;
    }

    public void setAllowedCasFile(String newValue)
    {
        _valAllowedCasFile = newValue;
    }

    public void unsetAllowedCasFile()
    {
        _valAllowedCasFile = null;
    }

    public boolean hasCipherList()
    {
        return (_valCipherList != null);
    }

    public String getCipherList()
    {
        return _valCipherList;
    }

    public void setCipherList(String newValue)
    {
        _valCipherList = newValue;
    }

    public void unsetCipherList()
    {
        _valCipherList = null;
    }

    public boolean hasCipherListTls()
    {
        return (_valCipherListTls != null);
    }

    public String getCipherListTls()
    {
        return _valCipherListTls;
    }

    public void setCipherListTls(String newValue)
    {
        _valCipherListTls = newValue;
    }

    public void unsetCipherListTls()
    {
        _valCipherListTls = null;
    }

    public boolean hasHostId()
    {
        return (_valHostId != null);
    }

    public Short getHostId()
    {
        return _valHostId;
    }

    public void setHostId(Short newValue)
    {
        _valHostId = newValue;
    }

    public void unsetHostId()
    {
        _valHostId = null;
    }

    public boolean hasKeyData()
    {
        return (_valKeyData != null);
    }

    public String getKeyData()
    {
        return _valKeyData;
    }

    public void setKeyData(String newValue)
    {
        _valKeyData = newValue;
    }

    public void unsetKeyData()
    {
        _valKeyData = null;
    }

    public boolean hasCertData()
    {
        return (_valCertData != null);
    }

    public String getCertData()
    {
        return _valCertData;
    }

    public void setCertData(String newValue)
    {
        _valCertData = newValue;
    }

    public void unsetCertData()
    {
        _valCertData = null;
    }

    public boolean hasTrustedCasData()
    {
        return (_valTrustedCasData != null);
    }

    public String getTrustedCasData()
    {
        return _valTrustedCasData;
    }

    public void setTrustedCasData(String newValue)
    {
        _valTrustedCasData = newValue;
    }

    public void unsetTrustedCasData()
    {
        _valTrustedCasData = null;
    }

    /**
     * Resets the base state first, then drops all eleven settings so a reused instance carries
     * nothing over from an earlier message.
     */
    public void clear()
    {
        super.clear();
        _valKeyFile = null;
        _valCertFile = null;
        _valTrustedCasFile = null;
        _valTrustedCasDir = null;
        _valAllowedCasFile = null;
        _valCipherList = null;
        _valCipherListTls = null;
        _valHostId = null;
        _valKeyData = null;
        _valCertData = null;
        _valTrustedCasData = null;
    }

    /**
     * Beyond the base checks only the type is enforced; none of the settings is required, so an
     * instance with every setting null still passes once the type is 210.
     */
    public void validate() throws CodecException
    {
        super.validate();
        if (!hasType() || !DEF_TYPE.equals(getType()))
            throw new CodecException(ErrorCode.DefinedValueMismatch);
    }

    /**
     * The base runs first and the type is written afterwards, so 210 is the value this method
     * leaves in place.
     */
    public void setupDefines()
    {
        super.setupDefines();
        setType(DEF_TYPE);
    }

    protected boolean deserializeField(Codec.FieldHeader hdr, ReadBuffer readBuffer) throws CodecException
    {
        assert(readBuffer != null);
        assert(readBuffer.getOffset() >= 0);

        // The field payload must end exactly at the buffer end, e.g. offset 4 with fieldSize 6
        // needs a buffer size of 10, or InvalidParameter is thrown; this check still catches null
        // when assertions are disabled.
        if (readBuffer == null || hdr.fieldSize < 0 || readBuffer.getOffset() < 0 || (readBuffer.getOffset() + hdr.fieldSize) != readBuffer.getSize())
        {
            throw new CodecException(ErrorCode.InvalidParameter);
        }
        // A repeated field ID overwrites the earlier value, so the last occurrence wins; each
        // matched case returns true without consulting the base.
        switch (hdr.fieldId)
        {
        case FIELD_ID_KEY_FILE:
            _valKeyFile = Codec.readString(hdr, readBuffer);
            return true;
        case FIELD_ID_CERT_FILE:
            _valCertFile = Codec.readString(hdr, readBuffer);
            return true;
        case FIELD_ID_TRUSTED_CAS_FILE:
            _valTrustedCasFile = Codec.readString(hdr, readBuffer);
            return true;
        case FIELD_ID_TRUSTED_CAS_DIR:
            _valTrustedCasDir = Codec.readString(hdr, readBuffer);
            return true;
        case FIELD_ID_ALLOWED_CAS_FILE:
            _valAllowedCasFile = Codec.readString(hdr, readBuffer);
            return true;
        case FIELD_ID_CIPHER_LIST:
            _valCipherList = Codec.readString(hdr, readBuffer);
            return true;
        case FIELD_ID_CIPHER_LIST_TLS:
            _valCipherListTls = Codec.readString(hdr, readBuffer);
            return true;
        case FIELD_ID_HOST_ID:
            _valHostId = Codec.readShort(hdr, readBuffer);
            return true;
        case FIELD_ID_KEY_DATA:
            _valKeyData = Codec.readString(hdr, readBuffer);
            return true;
        case FIELD_ID_CERT_DATA:
            _valCertData = Codec.readString(hdr, readBuffer);
            return true;
        case FIELD_ID_TRUSTED_CAS_DATA:
            _valTrustedCasData = Codec.readString(hdr, readBuffer);
            return true;
        }
        // IDs not matched above, including 18, 19 and any base-class ID, are decoded by Request.
        return super.deserializeField(hdr, readBuffer);
    }

    protected void serializeAllFields(OutputStream writeTo) throws IOException, CodecException
    {
        // Base fields are written first, then the present settings in ascending ID order from 10
        // to 22; absent settings produce no bytes.
        super.serializeAllFields(writeTo);

        if (hasKeyFile())
        {
            Codec.appendField(writeTo, _valKeyFile, FIELD_ID_KEY_FILE);
        }

        if (hasCertFile())
        {
            Codec.appendField(writeTo, _valCertFile, FIELD_ID_CERT_FILE);
        }

        if (hasTrustedCasFile())
        {
            Codec.appendField(writeTo, _valTrustedCasFile, FIELD_ID_TRUSTED_CAS_FILE);
        }

        if (hasTrustedCasDir())
        {
            Codec.appendField(writeTo, _valTrustedCasDir, FIELD_ID_TRUSTED_CAS_DIR);
        }

        if (hasAllowedCasFile())
        {
            Codec.appendField(writeTo, _valAllowedCasFile, FIELD_ID_ALLOWED_CAS_FILE);
        }

        if (hasCipherList())
        {
            Codec.appendField(writeTo, _valCipherList, FIELD_ID_CIPHER_LIST);
        }

        if (hasCipherListTls())
        {
            Codec.appendField(writeTo, _valCipherListTls, FIELD_ID_CIPHER_LIST_TLS);
        }

        if (hasHostId())
        {
            Codec.appendField(writeTo, _valHostId, FIELD_ID_HOST_ID);
        }

        if (hasKeyData())
        {
            Codec.appendField(writeTo, _valKeyData, FIELD_ID_KEY_DATA);
        }

        if (hasCertData())
        {
            Codec.appendField(writeTo, _valCertData, FIELD_ID_CERT_DATA);
        }

        if (hasTrustedCasData())
        {
            Codec.appendField(writeTo, _valTrustedCasData, FIELD_ID_TRUSTED_CAS_DATA);
        }
    }

    /**
     * Rejects null with InvalidParameter and a base message whose type is missing or differs from
     * 210 with DefinedValueMismatch, and only then delegates to the base class.
     */
    public boolean deserializeFromBase(Message baseMsg) throws CodecException
    {
        if (baseMsg == null)
        {
            throw new CodecException(ErrorCode.InvalidParameter);
        }
        if (!baseMsg.hasType() || !DEF_TYPE.equals(baseMsg.getType()))
        {
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        }
        return super.deserializeFromBase(baseMsg);
    }

    /**
     * Fills a new instance rather than this one, so the receiver is left unchanged; any
     * CodecException from deserializeFromBase propagates to the caller.
     */
    public SetupSsl generate(Message baseMsg) throws CodecException
    {
        SetupSsl msg = new SetupSsl();
        msg.deserializeFromBase(baseMsg);
        return msg;
    }


}
