package com.galvilio.ncp.web.client.auto.types.la;

/**
 Configuration for quality of a network
*/
public class QualityCriteria extends QualityMetrics
                       
{
   /**
    * MatchAll and MatchAny are the wire strings used for "matchType"; Invalid is an ordinary
    * constant that parses and serialises like the others.
    */
   public enum MatchType
   {
      Invalid("Invalid"),
      MatchAll("MatchAll"),
      MatchAny("MatchAny");

      private final String value;

      private MatchType(String value)
      {
         this.value = value;
      }

      public final String toJSON()
      {
         return this.value;
      }

      public final String toString()
      {
         return this.value;
      }

      /**
       * Matching is exact and case-sensitive; an unknown or null string gives null.
       */
      public static MatchType fromString(String value)
      {
         for(MatchType member : MatchType.values())
         {
            if (member.value.equals(value))
            {
               return member;
            }
         }
         return null;
      }
   }

   /** 
    * How the criteria are matched.
    * 
    * Required.
    */
   public MatchType matchType;
   /** 
    * QNS score
    * 
    * Optional.
    */
   public Integer qns;
   /** 
    * MOS-VOIP score.
    * 
    * Optional.
    */
   public Double mosVoip;
   /** 
    * MOS-Video score.
    * 
    * Optional.
    */
   public Double mosVideo;
   /** 
    * MOS-Web score.
    * 
    * Optional.
    */
   public Double mosWeb;

   public QualityCriteria()
   {
   }

   /**
    * The optional scores are read before the required matchType, so a missing matchType still
    * throws, but only after those reads.
    */
   public QualityCriteria(org.json.JSONObject json) throws com.galvilio.ncp.types.SchemaViolationException, org.json.JSONException
   {
      super(json);

      String str;

      if (json.has("qns"))
      {
         this.qns = json.getInt("qns");
      }

      if (json.has("mosVoip"))
      {
         // getDouble accepts integer JSON values too, so 4 is stored as 4.0.
         this.mosVoip = json.getDouble("mosVoip");
      }

      if (json.has("mosVideo"))
      {
         this.mosVideo = json.getDouble("mosVideo");
      }

      if (json.has("mosWeb"))
      {
         this.mosWeb = json.getDouble("mosWeb");
      }

      // Only the key's presence is checked; a value that does not match any MatchType still leaves
      // matchType null.
      if (!json.has("matchType"))
      {
         throw new com.galvilio.ncp.types.SchemaViolationException("JSON is missing required field: 'matchType'");
      }
      str = json.getString("matchType");
      // So an object with an unknown match string parses without error, then fails isValid and
      // toJSON.
      this.matchType = MatchType.fromString(str);

   }

   public static QualityCriteria fromString(String jsonString) throws com.galvilio.ncp.types.SchemaViolationException, org.json.JSONException
   {
      return new QualityCriteria(new org.json.JSONObject(jsonString));
   }

   @Override
   public org.json.JSONObject toJSON() throws com.galvilio.ncp.types.SchemaViolationException, org.json.JSONException
   {
      org.json.JSONObject json = super.toJSON();


      // Field is optional. Will only be included in JSON if the variable is not null
      if (this. qns != null)
      {
         json.put("qns", this.qns);
      }

      // Field is optional. Will only be included in JSON if the variable is not null
      if (this. mosVoip != null)
      {
         json.put("mosVoip", this.mosVoip);
      }

      // Field is optional. Will only be included in JSON if the variable is not null
      if (this. mosVideo != null)
      {
         json.put("mosVideo", this.mosVideo);
      }

      // Field is optional. Will only be included in JSON if the variable is not null
      if (this. mosWeb != null)
      {
         json.put("mosWeb", this.mosWeb);
      }

      // Field is required. Throw exception if it is not set.
      if (this. matchType == null)
      {
         // This throw happens after the optional keys have already been put into json, but that
         // partly built object is never returned.
         throw new com.galvilio.ncp.types.SchemaViolationException("Required field not set: 'matchType'");
      }
      json.put("matchType", this.matchType.toJSON());

      return json;
   }

   /**
    * matchType is the only field required at this level; the latency, jitter and loss checks are
    * left to QualityMetrics.
    */
   @Override
   public boolean isValid()
   {
      if(!super.isValid()) {
         return false;
      }


      if (this. matchType == null)
      {
         return false;
      }

      return true;
   }
}
