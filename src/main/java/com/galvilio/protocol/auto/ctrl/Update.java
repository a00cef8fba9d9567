/*
 * Extends Message with three optional update fields: an ErrorCode (id 5) and integers for request
 * type (id 6) and request id (id 7). It also marks the message with an IsUpdate flag set to true.
 * Subclasses chain through super calls: their deserializeField handles its own ids and passes the
 * rest upward, serializeAllFields writes the parent's fields before its own, and setupDefines and
 * validate stamp and check each level's marker in turn. deserializeFromBase refuses any base
 * message without the IsUpdate flag before the parent copies its content.
 */
package com.galvilio.protocol.auto.ctrl;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Base for all update messages
 */
public class Update extends Message
{

   /**
    * The "Code" field id
    */
   public static final int FIELD_ID_CODE          = 5;

   /**
    * The "RequestType" field id
    */
   public static final int FIELD_ID_REQUEST_TYPE  = 6;

   /**
    * The "RequestId" field id
    */
   public static final int FIELD_ID_REQUEST_ID    = 7;

   public static final Boolean DEF_IS_UPDATE       = true;

   /**
    * Null means absent; validate requires none of these three.
    */
   private ErrorCode           _valCode            = null;
   private Integer             _valRequestType     = null;
   private Integer             _valRequestId       = null;

   public boolean hasCode()
   {
      return (_valCode != null);
   }

   public ErrorCode getCode()
   {
      return _valCode;
   }

   public void setCode(ErrorCode newValue)
   {
      _valCode = newValue;
   }

   public void unsetCode()
   {
      _valCode = null;
   }

   public boolean hasRequestType()
   {
      return (_valRequestType != null);
   }

   public Integer getRequestType()
   {
      return _valRequestType;
   }

   public void setRequestType(Integer newValue)
   {
      _valRequestType = newValue;
   }

   public void unsetRequestType()
   {
      _valRequestType = null;
   }

   public boolean hasRequestId()
   {
      return (_valRequestId != null);
   }

   public Integer getRequestId()
   {
      return _valRequestId;
   }

   public void setRequestId(Integer newValue)
   {
      _valRequestId = newValue;
   }

   public void unsetRequestId()
   {
      _valRequestId = null;
   }

   @Override
   public void clear()
   {
      super.clear();

      // Resets all three fields to absent after the parent's clear; the IsUpdate flag comes back
      // only through setupDefines.
      _valCode = null;
      _valRequestType = null;
      _valRequestId = null;
   }

   @Override
   public void validate() throws CodecException
   {
      super.validate();

      // Requires the flag that setupDefines writes, so validating an object that was never stamped
      // fails.
      if (!hasIsUpdate() || !DEF_IS_UPDATE.equals(getIsUpdate()))
         throw new CodecException(ErrorCode.DefinedValueMismatch);
   }

   @Override
   public void setupDefines()
   {
      super.setupDefines();

      // Subclasses call this through super, so their own markers are added on top of this flag.
      setIsUpdate(DEF_IS_UPDATE);
   }

   @Override
   protected boolean deserializeField(Codec.FieldHeader hdr, ReadBuffer readBuffer) throws CodecException
   {
      assert (readBuffer != null);
      assert (readBuffer.getOffset() >= 0);

      // Rejects a field that does not end exactly at the buffer end, e.g. offset 3 plus size 5
      // requires a buffer size of 8.
      if (readBuffer == null || hdr.fieldSize < 0 || readBuffer.getOffset() < 0 ||
          ((readBuffer.getOffset() + hdr.fieldSize) != readBuffer.getSize()))
         throw new CodecException(ErrorCode.InvalidParameter);

      switch (hdr.fieldId)
      {
         case FIELD_ID_CODE:
            // A code value that ErrorCode cannot map comes back null and is rejected as invalid
            // data.
            _valCode = ErrorCode.deserializeEnum(hdr, readBuffer);
            if (_valCode == null)
               throw new CodecException(ErrorCode.InvalidData);
            return true;
         case FIELD_ID_REQUEST_TYPE:
            // The integer is stored as read, with no range check.
            _valRequestType = Codec.readInteger(hdr, readBuffer);
            return true;
         case FIELD_ID_REQUEST_ID:
            _valRequestId = Codec.readInteger(hdr, readBuffer);
            return true;
         default:
            return super.deserializeField(hdr, readBuffer);
      }
   }

   @Override
   protected void serializeAllFields(OutputStream writeTo) throws IOException, CodecException
   {
      // Output order is the parent's fields, then ids 5, 6 and 7; absent fields are left out.
      super.serializeAllFields(writeTo);

      if (hasCode())
         _valCode.serializeEnum(writeTo, FIELD_ID_CODE);

      if (hasRequestType())
         Codec.appendField(writeTo, _valRequestType, FIELD_ID_REQUEST_TYPE);

      if (hasRequestId())
         Codec.appendField(writeTo, _valRequestId, FIELD_ID_REQUEST_ID);
   }

   @Override
   public boolean deserializeFromBase(Message baseMsg) throws CodecException
   {
      if (baseMsg == null)
         throw new CodecException(ErrorCode.InvalidParameter);

      // The base message must carry IsUpdate set to true before the parent copies its fields.
      if (!baseMsg.hasIsUpdate() || !DEF_IS_UPDATE.equals(baseMsg.getIsUpdate()))
         throw new CodecException(ErrorCode.DefinedValueMismatch);

      return super.deserializeFromBase(baseMsg);
   }

   @Override
   public Update generate(Message baseMsg) throws CodecException
   {
      // Builds a new plain Update from baseMsg, independent of this object.
      Update msg = new Update();
      msg.deserializeFromBase(baseMsg);
      return msg;
   }

}
