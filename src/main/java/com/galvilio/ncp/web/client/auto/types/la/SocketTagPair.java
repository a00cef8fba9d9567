/*
 * Pairs an integer socket tag with a SchedulerType and converts that pair to and from JSON. Both
 * fields are required in every direction: the JSON constructor throws SchemaViolationException
 * when either key is missing, toJSON throws when either field is null, and isValid returns false
 * in those same cases. fromString parses the text into a JSONObject before any field is checked,
 * so malformed text fails with JSONException first.
 */
package com.galvilio.ncp.web.client.auto.types.la;

import com.galvilio.ncp.types.Serializable;

public class SocketTagPair extends Serializable
                       
{
   /** 
    * Socket tag value
    * 
    * Required.
    */
   public Integer socketTag;
   /** 
    * Virtual Link type for the given socket tag
    * 
    * Required.
    */
   public SchedulerType virtualSocketType;

   public SocketTagPair()
   {
   }

   public SocketTagPair(org.json.JSONObject json) throws com.galvilio.ncp.types.SchemaViolationException, org.json.JSONException
   {
      super(json);


      if (!json.has("socketTag"))
      {
         throw new com.galvilio.ncp.types.SchemaViolationException("JSON is missing required field: 'socketTag'");
      }
      // getInt throws JSONException when the value cannot be read as a number.
      this.socketTag = json.getInt("socketTag");

      if (!json.has("virtualSocketType"))
      {
         throw new com.galvilio.ncp.types.SchemaViolationException("JSON is missing required field: 'virtualSocketType'");
      }
      // SchedulerType.fromString returns null for a string matching no constant, such as
      // "seamless" in lower case, so a present but unknown value leaves virtualSocketType null;
      // toJSON will then throw and isValid will return false.
      this.virtualSocketType = SchedulerType.fromString(json.getString("virtualSocketType"));

   }

   public static SocketTagPair fromString(String jsonString) throws com.galvilio.ncp.types.SchemaViolationException, org.json.JSONException
   {
      return new SocketTagPair(new org.json.JSONObject(jsonString));
   }

   @Override
   public org.json.JSONObject toJSON() throws com.galvilio.ncp.types.SchemaViolationException, org.json.JSONException
   {
      org.json.JSONObject json = super.toJSON();


      // Field is required. Throw exception if it is not set.
      if (this. socketTag == null)
      {
         throw new com.galvilio.ncp.types.SchemaViolationException("Required field not set: 'socketTag'");
      }
      json.put("socketTag", this.socketTag);

      // Field is required. Throw exception if it is not set.
      if (this. virtualSocketType == null)
      {
         throw new com.galvilio.ncp.types.SchemaViolationException("Required field not set: 'virtualSocketType'");
      }
      // Written as the constant's string, e.g. Replication becomes "Replication", which fromString
      // accepts when it is read back.
      json.put("virtualSocketType", this.virtualSocketType.toJSON());

      return json;
   }

   @Override
   public boolean isValid()
   {
      if(!super.isValid()) {
         return false;
      }


      if (this. socketTag == null)
      {
         return false;
      }

      if (this. virtualSocketType == null)
      {
         return false;
      }

      return true;
   }
}
