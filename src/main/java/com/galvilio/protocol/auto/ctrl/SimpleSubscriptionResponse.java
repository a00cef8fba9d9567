/*
 * Wraps a list of Update entries in a type-2 Update and moves that list to and from the wire. Each
 * entry is written as its own field with id 10, so the field repeats once per entry, and decoding
 * appends one entry per field it meets, which keeps wire order. setupDefines stamps the type and
 * recurses into the entries. validate rejects any object whose type is not 2, so setupDefines (or
 * setType(2)) has to run before validate will pass.
 */
package com.galvilio.protocol.auto.ctrl;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Update based object that holds a list of subscription replies.
 */
public class SimpleSubscriptionResponse extends Update
{

   /**
    * The type associated with this object; used when serializing it as a part of a base, untyped object
    */
   public static final Integer DEF_TYPE = 2;

   /**
    * The "Updates" field id
    */
   public static final int FIELD_ID_UPDATES = 10;

   private List<Update>    _valUpdates = null;

   public boolean hasUpdates()
   {
      // True only for a non-null, non-empty list; calling getUpdates alone creates an empty list
      // and leaves this false.
      return (countUpdates() > 0);
   }

   public List<Update> getUpdates()
   {
      // The list is created lazily and stored, so callers can add to the returned list and those
      // entries are later validated and serialized.
      if (_valUpdates == null)
         _valUpdates = new ArrayList<Update>();

      return _valUpdates;
   }

   public int countUpdates()
   {
      if (_valUpdates != null)
         return _valUpdates.size();

      return 0;
   }

   /**
    * Stores the given reference without copying; null is accepted and counts as zero entries.
    */
   public void setUpdates(List<Update> newValue)
   {
      _valUpdates = newValue;
   }

   public void unsetUpdates()
   {
      // Empties the list rather than dropping it, so a list passed to setUpdates is emptied for
      // the caller too.
      if (_valUpdates != null)
         _valUpdates.clear();
   }

   @Override
   public void clear()
   {
      super.clear();

      if (_valUpdates != null)
         _valUpdates.clear();
   }

   @Override
   public void validate() throws CodecException
   {
      super.validate();

      // Requires the type stamped by setupDefines; an unset type or any value other than 2 fails.
      if (!hasType() || !DEF_TYPE.equals(getType()))
         throw new CodecException(ErrorCode.DefinedValueMismatch);

      final int lSize = countUpdates();

      for (int i = 0; i < lSize; i++)
      {
         Update varRef = _valUpdates.get(i);
         varRef.validate();
      }
   }

   @Override
   public void setupDefines()
   {
      super.setupDefines();

      setType(DEF_TYPE);

      final int lSize = countUpdates();

      // Null entries are skipped here, so one bad slot does not stop the others from being
      // stamped.
      for (int i = 0; i < lSize; i++)
         if (_valUpdates.get(i) != null)
            _valUpdates.get(i).setupDefines();
   }

   @Override
   protected boolean deserializeField(Codec.FieldHeader hdr, ReadBuffer readBuffer) throws CodecException
   {
      assert (readBuffer != null);
      assert (readBuffer.getOffset() >= 0);

      // The field must end exactly at the buffer end, e.g. offset 4 plus size 12 requires a buffer
      // size of 16; anything else is rejected.
      if (readBuffer == null || hdr.fieldSize < 0 || readBuffer.getOffset() < 0 ||
          ((readBuffer.getOffset() + hdr.fieldSize) != readBuffer.getSize()))
         throw new CodecException(ErrorCode.InvalidParameter);

      switch (hdr.fieldId)
      {
         case FIELD_ID_UPDATES:
            // A header flagged as variable-length is refused for this field.
            if (hdr.isVarLen())
               throw new CodecException(ErrorCode.ProtocolError);

            // Every entry is rebuilt as a plain Update through deserializeBase, whatever subtype
            // was serialized.
            Update tmpVal = new Update();
            tmpVal.deserializeBase(readBuffer);

            if (_valUpdates == null)
               _valUpdates = new ArrayList<Update>();

            // Appending at the end keeps entries in the order their fields appear on the wire.
            _valUpdates.add(_valUpdates.size(), tmpVal);
            return true;
         default:
            return super.deserializeField(hdr, readBuffer);
      }
   }

   @Override
   protected void serializeAllFields(OutputStream writeTo) throws IOException, CodecException
   {
      super.serializeAllFields(writeTo);

      final int lSize = countUpdates();

      for (int i = 0; i < lSize; i++)
      {
         final Update listElem = _valUpdates.get(i);

         // Each entry is encoded into its own buffer first, then appended as one field 10; an
         // empty list adds nothing after the parent's fields.
         ByteArrayOutputStream tmpBuf = new ByteArrayOutputStream();
         listElem.serializeData(tmpBuf);
         Codec.appendField(writeTo, tmpBuf, FIELD_ID_UPDATES);
      }

   }

   @Override
   public boolean deserializeFromBase(Message baseMsg) throws CodecException
   {
      if (baseMsg == null)
         throw new CodecException(ErrorCode.InvalidParameter);

      // The base message must already carry type 2 before the parent copies its fields.
      if (!baseMsg.hasType() || !DEF_TYPE.equals(baseMsg.getType()))
         throw new CodecException(ErrorCode.DefinedValueMismatch);

      return super.deserializeFromBase(baseMsg);
   }

   @Override
   public SimpleSubscriptionResponse generate(Message baseMsg) throws CodecException
   {
      // Builds a fresh instance from baseMsg and leaves this object unchanged.
      SimpleSubscriptionResponse msg = new SimpleSubscriptionResponse();
      msg.deserializeFromBase(baseMsg);
      return msg;
   }

}
