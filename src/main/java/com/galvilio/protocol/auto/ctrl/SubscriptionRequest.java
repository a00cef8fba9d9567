/*
 * Adds a subscribe-or-unsubscribe choice, carried as field 10, to a Request and marks it with the
 * IsSubRequest flag set to true. ReqType maps the wire integers -1, 0 and 1 to its constants and
 * writes them back as those same integers, not as ordinals. setupDefines stamps only the flag, and
 * validate demands both that flag and a request type, so a caller must also set the type before
 * validating. When decoding, an integer outside the three known values becomes null and is
 * rejected as invalid data.
 */
package com.galvilio.protocol.auto.ctrl;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Request for subscribing to, or unsubscribing from, updates
 */
public class SubscriptionRequest extends Request
{

   public enum ReqType
   {
      /**
       * The number in each constant is the value sent on the wire.
       */
      Invalid(-1),
      Subscribe(0),
      Unsubscribe(1);

      private final Integer value;

      public static ReqType getDefault()
      {
         return Invalid;
      }

      public static ReqType deserializeEnum(Codec.FieldHeader hdr, ReadBuffer readBuffer) throws CodecException
      {
         // Reads the raw integer from the field, then maps it through createFromRaw.
         final Integer tmpVal = Codec.readInteger(hdr, readBuffer);

         return ReqType.createFromRaw(tmpVal);
      }

      public static ReqType createFromRaw(final Integer rawValue)
      {
         // The switch unboxes rawValue, so a null argument throws NullPointerException. An unknown
         // value such as 7 returns null.
         switch (rawValue)
         {
            case -1:
               return Invalid;
            case 0:
               return Subscribe;
            case 1:
               return Unsubscribe;
         }
         return null;
      }

      public void serializeEnum(OutputStream writeTo, int fieldId) throws IOException, CodecException
      {
         // Writes the stored number, e.g. Unsubscribe writes 1 and Invalid writes -1.
         Codec.appendField(writeTo, value, fieldId);
      }

      @Override
      public String toString()
      {
         switch (this)
         {
            case Invalid:
               return "Invalid";
            case Subscribe:
               return "Subscribe";
            case Unsubscribe:
               return "Unsubscribe";
            // All three constants have cases, so this branch is not reached.
            default:
               return "Unknown";
         }
      }

      ReqType(int value)
      {
         this.value = value;
      }
   }

   /**
    * The "SubRequestType" field id
    */
   public static final int FIELD_ID_SUB_REQUEST_TYPE = 10;

   /**
    * The flag value that setupDefines writes and that validate and deserializeFromBase require.
    */
   public static final Boolean DEF_IS_SUB_REQUEST    = true;

   /**
    * Null means the type is not set, which validate treats as a missing required field.
    */
   private ReqType            _valSubRequestType     = null;

   public boolean hasSubRequestType()
   {
      return (_valSubRequestType != null);
   }

   public ReqType getSubRequestType()
   {
      return _valSubRequestType;
   }

   public void setSubRequestType(ReqType newValue)
   {
      _valSubRequestType = newValue;
   }

   public void unsetSubRequestType()
   {
      _valSubRequestType = null;
   }

   @Override
   public void clear()
   {
      super.clear();

      _valSubRequestType = null;
   }

   @Override
   public void validate() throws CodecException
   {
      super.validate();

      // Only the presence of a type is checked, so a request whose type is Invalid still passes.
      if (!hasIsSubRequest() || !DEF_IS_SUB_REQUEST.equals(getIsSubRequest()))
         throw new CodecException(ErrorCode.DefinedValueMismatch);

      if (!hasSubRequestType())
         throw new CodecException(ErrorCode.RequiredFieldNotSet);
   }

   @Override
   public void setupDefines()
   {
      super.setupDefines();

      // Only the flag is stamped; the request type is left as it is and must be set separately.
      setIsSubRequest(DEF_IS_SUB_REQUEST);
   }

   @Override
   protected boolean deserializeField(Codec.FieldHeader hdr, ReadBuffer readBuffer) throws CodecException
   {
      assert (readBuffer != null);
      assert (readBuffer.getOffset() >= 0);

      // The field has to end exactly at the buffer end, e.g. offset 2 plus size 4 requires a
      // buffer size of 6.
      if (readBuffer == null || hdr.fieldSize < 0 || readBuffer.getOffset() < 0 ||
          ((readBuffer.getOffset() + hdr.fieldSize) != readBuffer.getSize()))
         throw new CodecException(ErrorCode.InvalidParameter);

      switch (hdr.fieldId)
      {
         case FIELD_ID_SUB_REQUEST_TYPE:
            // A decoded -1 gives Invalid and is accepted; only values outside -1, 0 and 1 come
            // back null.
            _valSubRequestType = ReqType.deserializeEnum(hdr, readBuffer);
            if (_valSubRequestType == null)
               throw new CodecException(ErrorCode.InvalidData);
            return true;
         default:
            return super.deserializeField(hdr, readBuffer);
      }
   }

   @Override
   protected void serializeAllFields(OutputStream writeTo) throws IOException, CodecException
   {
      super.serializeAllFields(writeTo);

      // With no type set, nothing is written for field 10.
      if (hasSubRequestType())
         _valSubRequestType.serializeEnum(writeTo, FIELD_ID_SUB_REQUEST_TYPE);
   }

   @Override
   public boolean deserializeFromBase(Message baseMsg) throws CodecException
   {
      if (baseMsg == null)
         throw new CodecException(ErrorCode.InvalidParameter);

      // The base message must carry IsSubRequest set to true before the parent copies its fields.
      if (!baseMsg.hasIsSubRequest() || !DEF_IS_SUB_REQUEST.equals(baseMsg.getIsSubRequest()))
         throw new CodecException(ErrorCode.DefinedValueMismatch);

      return super.deserializeFromBase(baseMsg);
   }

   @Override
   public SubscriptionRequest generate(Message baseMsg) throws CodecException
   {
      // Returns a new instance built from baseMsg and leaves this object unchanged.
      SubscriptionRequest msg = new SubscriptionRequest();
      msg.deserializeFromBase(baseMsg);
      return msg;
   }

}
