/*
 * Maps a network connection method to and from a JSON object, adding an optional networkType on
 * top of the fields ConnectionMethod handles. The JSON constructor lets the superclass read its
 * part first, then reads "networkType" as a string and converts it to the enum; toJSON extends the
 * superclass object and writes the type only when it is set. isValid adds no checks of its own.
 */
package com.galvilio.ncp.web.client.auto.types.la;

import com.galvilio.ncp.web.client.auto.types.network.NetworkType;

/**
 Configuration for a network
*/
public class NetworkConnectionMethod extends ConnectionMethod
                       
{
   /** 
    * Type of this network
    * 
    * Optional.
    */
   public NetworkType networkType;

   public NetworkConnectionMethod()
   {
   }

   public NetworkConnectionMethod(org.json.JSONObject json) throws com.galvilio.ncp.types.SchemaViolationException, org.json.JSONException
   {
      super(json);

      String str;

      // A missing key leaves networkType null, and toJSON then omits it again, so the optional
      // field round-trips as absent.
      if (json.has("networkType"))
      {
         str = json.getString("networkType");
         this.networkType = NetworkType.fromString(str);
      }

   }

   public static NetworkConnectionMethod fromString(String jsonString) throws com.galvilio.ncp.types.SchemaViolationException, org.json.JSONException
   {
      return new NetworkConnectionMethod(new org.json.JSONObject(jsonString));
   }

   @Override
   public org.json.JSONObject toJSON() throws com.galvilio.ncp.types.SchemaViolationException, org.json.JSONException
   {
      org.json.JSONObject json = super.toJSON();


      // Field is optional. Will only be included in JSON if the variable is not null
      if (this. networkType != null)
      {
         json.put("networkType", this.networkType.toJSON());
      }

      return json;
   }

   @Override
   public boolean isValid()
   {
      if(!super.isValid()) {
         return false;
      }

      return true;
   }
}
