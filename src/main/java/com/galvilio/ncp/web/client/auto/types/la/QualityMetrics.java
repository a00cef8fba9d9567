package com.galvilio.ncp.web.client.auto.types.la;

import com.galvilio.ncp.types.Serializable;

/**
 Configuration for quality metrics of a link
*/
public class QualityMetrics extends Serializable
                       
{
   /** 
    * Expected link latency
    * 
    * Optional.
    */
   public Integer latency;
   /** 
    * Expected link jitter
    * 
    * Optional.
    */
   public Integer jitter;
   /** 
    * Expected link packet loss
    * 
    * Optional.
    */
   public Integer packetLoss;

   public QualityMetrics()
   {
   }

   /**
    * All three metrics are optional integers; getInt truncates a fractional value such as 12.9 to
    * 12.
    */
   public QualityMetrics(org.json.JSONObject json) throws com.galvilio.ncp.types.SchemaViolationException, org.json.JSONException
   {
      super(json);


      if (json.has("latency"))
      {
         this.latency = json.getInt("latency");
      }

      if (json.has("jitter"))
      {
         this.jitter = json.getInt("jitter");
      }

      if (json.has("packetLoss"))
      {
         this.packetLoss = json.getInt("packetLoss");
      }

   }

   public static QualityMetrics fromString(String jsonString) throws com.galvilio.ncp.types.SchemaViolationException, org.json.JSONException
   {
      return new QualityMetrics(new org.json.JSONObject(jsonString));
   }

   /**
    * Absent metrics are omitted rather than written as null, so a parse followed by a write keeps
    * the same key set.
    */
   @Override
   public org.json.JSONObject toJSON() throws com.galvilio.ncp.types.SchemaViolationException, org.json.JSONException
   {
      org.json.JSONObject json = super.toJSON();


      // Field is optional. Will only be included in JSON if the variable is not null
      if (this. latency != null)
      {
         json.put("latency", this.latency);
      }

      // Field is optional. Will only be included in JSON if the variable is not null
      if (this. jitter != null)
      {
         json.put("jitter", this.jitter);
      }

      // Field is optional. Will only be included in JSON if the variable is not null
      if (this. packetLoss != null)
      {
         json.put("packetLoss", this.packetLoss);
      }

      return json;
   }

   /**
    * No metric is required, so validity depends only on the base class.
    */
   @Override
   public boolean isValid()
   {
      if(!super.isValid()) {
         return false;
      }

      return true;
   }
}
