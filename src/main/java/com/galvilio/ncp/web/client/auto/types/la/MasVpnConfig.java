package com.galvilio.ncp.web.client.auto.types.la;

import com.galvilio.ncp.types.Serializable;

/**
 Configuration for the MAS VPN
*/
public class MasVpnConfig extends Serializable
                       
{
   /**
    * Each constant carries its wire string, which is the exact text read from and written to the
    * "wifiMode" JSON key.
    */
   public enum WifiMode
   {
      Unused("Unused"),
      EnableOnlyForWhitelist("EnableOnlyForWhitelist"),
      EnableExceptForBlacklist("EnableExceptForBlacklist"),
      EnableOnlyOnWifi("EnableOnlyOnWifi");

      private final String value;

      private WifiMode(String value)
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
       * Matching is exact and case-sensitive; an unknown or null string gives null rather than an
       * exception.
       */
      public static WifiMode fromString(String value)
      {
         for(WifiMode member : WifiMode.values())
         {
            if (member.value.equals(value))
            {
               return member;
            }
         }
         return null;
      }
   }

   public WifiMode wifiMode;
   /**
    * The wire strings are the exact text read from and written to the
    * "filteredApplicationBehaviour" key.
    */
   public enum FilteredApplicationBehaviour
   {
      Exclude("Exclude"),
      Include("Include");

      private final String value;

      private FilteredApplicationBehaviour(String value)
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
       * Matching is exact and case-sensitive; an unknown or null string gives null rather than an
       * exception.
       */
      public static FilteredApplicationBehaviour fromString(String value)
      {
         for(FilteredApplicationBehaviour member : FilteredApplicationBehaviour.values())
         {
            if (member.value.equals(value))
            {
               return member;
            }
         }
         return null;
      }
   }

   public FilteredApplicationBehaviour filteredApplicationBehaviour;
   /** 
    * List of Wi-Fi SSIDs for which the MAS VPN should be active
    * 
    * Optional.
    */
   public java.util.List<String> watchedSsids;
   /** 
    * List of applications excluded from the MAS VPN
    * 
    * Optional.
    */
   public java.util.List<String> excludedApplications;
   /** 
    * List of filtered applications
    * 
    * Optional.
    */
   public java.util.List<String> filteredApplications;
   /** 
    * Value used to override the default MAS tunnel MTU setting
    * 
    * Optional.
    */
   public Integer tunnelMtu;
   /** 
    * Whether the MAS VPN should run a foreground service
    * 
    * Optional.
    */
   public Boolean foregroundService;
   /** 
    * Whether bypassing the VPN is allowed
    * 
    * Optional.
    */
   public Boolean allowByPass;

   public MasVpnConfig()
   {
   }

   /**
    * Every field is optional here, so a key that is absent leaves its field null and no
    * SchemaViolationException is raised for missing keys.
    */
   public MasVpnConfig(org.json.JSONObject json) throws com.galvilio.ncp.types.SchemaViolationException, org.json.JSONException
   {
      super(json);

      String str;

      if (json.has("allowByPass"))
      {
         // getBoolean also accepts the strings "true" and "false"; any other value throws
         // JSONException.
         this.allowByPass = json.getBoolean("allowByPass");
      }

      if (json.has("tunnelMtu"))
      {
         // getInt coerces numeric values, so a JSON value of 1400.7 is stored as 1400.
         this.tunnelMtu = json.getInt("tunnelMtu");
      }

      if (json.has("foregroundService"))
      {
         this.foregroundService = json.getBoolean("foregroundService");
      }

      if (json.has("wifiMode"))
      {
         str = json.getString("wifiMode");
         // An unrecognised mode string leaves wifiMode null, just as if the key were absent, so
         // toJSON will then omit it.
         this.wifiMode = WifiMode.fromString(str);
      }

      if (json.has("filteredApplicationBehaviour"))
      {
         str = json.getString("filteredApplicationBehaviour");
         // An unrecognised string leaves the field null, and it is then dropped on the next
         // toJSON.
         this.filteredApplicationBehaviour = FilteredApplicationBehaviour.fromString(str);
      }

      if (json.has("watchedSsids"))
      {
         // A present but empty array yields an empty list, not null, so toJSON writes it back as
         // [] instead of omitting it.
         this.watchedSsids = new java.util.ArrayList<String>();
         org.json.JSONArray array;

         array = json.getJSONArray("watchedSsids");
         for (int i = 0; i < array.length(); i++)
         {
            // getString throws JSONException for a non-string element, so one bad entry fails the
            // whole object.
            this.watchedSsids.add(array.getString(i));
         }
      }

      if (json.has("excludedApplications"))
      {
         this.excludedApplications = new java.util.ArrayList<String>();
         org.json.JSONArray array;

         array = json.getJSONArray("excludedApplications");
         for (int i = 0; i < array.length(); i++)
         {
            this.excludedApplications.add(array.getString(i));
         }
      }

      if (json.has("filteredApplications"))
      {
         this.filteredApplications = new java.util.ArrayList<String>();
         org.json.JSONArray array;

         array = json.getJSONArray("filteredApplications");
         for (int i = 0; i < array.length(); i++)
         {
            this.filteredApplications.add(array.getString(i));
         }
      }

   }

   /**
    * Malformed JSON text throws JSONException before any field is read.
    */
   public static MasVpnConfig fromString(String jsonString) throws com.galvilio.ncp.types.SchemaViolationException, org.json.JSONException
   {
      return new MasVpnConfig(new org.json.JSONObject(jsonString));
   }

   @Override
   public org.json.JSONObject toJSON() throws com.galvilio.ncp.types.SchemaViolationException, org.json.JSONException
   {
      // Fields from the base class are written first; the keys added below go into the same
      // object.
      org.json.JSONObject json = super.toJSON();

      org.json.JSONArray array;

      // Field is optional. Will only be included in JSON if the variable is not null
      if (this. allowByPass != null)
      {
         json.put("allowByPass", this.allowByPass);
      }

      // Field is optional. Will only be included in JSON if the variable is not null
      if (this. tunnelMtu != null)
      {
         json.put("tunnelMtu", this.tunnelMtu);
      }

      // Field is optional. Will only be included in JSON if the variable is not null
      if (this. foregroundService != null)
      {
         json.put("foregroundService", this.foregroundService);
      }

      // Field is optional. Will only be included in JSON if the variable is not null
      if (this. wifiMode != null)
      {
         json.put("wifiMode", this.wifiMode.toJSON());
      }

      // Field is optional. Will only be included in JSON if the variable is not null
      if (this. filteredApplicationBehaviour != null)
      {
         json.put("filteredApplicationBehaviour", this.filteredApplicationBehaviour.toJSON());
      }

      // Field is optional. Will only be included in JSON if the variable is not null
      if (this. watchedSsids != null)
      {
         array = new org.json.JSONArray();
         for (String value : this.watchedSsids)
         {
            array.put(value);
         }
         json.put("watchedSsids", array);
      }

      // Field is optional. Will only be included in JSON if the variable is not null
      if (this. excludedApplications != null)
      {
         array = new org.json.JSONArray();
         for (String value : this.excludedApplications)
         {
            array.put(value);
         }
         json.put("excludedApplications", array);
      }

      // Field is optional. Will only be included in JSON if the variable is not null
      if (this. filteredApplications != null)
      {
         array = new org.json.JSONArray();
         for (String value : this.filteredApplications)
         {
            array.put(value);
         }
         json.put("filteredApplications", array);
      }

      return json;
   }

   /**
    * No field here is required, so validity depends only on the base class.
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
