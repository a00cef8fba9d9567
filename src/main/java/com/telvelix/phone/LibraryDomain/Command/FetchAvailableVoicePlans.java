/*
 * Fetches the voice plans a user can subscribe to and publishes them for the rest of the app. The
 * work is split over the command lifecycle. sysInvokeRequested reads the access token from the
 * input stored under FETCH_AVAILABLE_VOICE_PLANS. tickProcedure, which asks for a background
 * thread, sends the request and keeps the response. finishProcedure parses the JSON array, maps
 * each plan to the app's keys, marks it unsubscribed and stores the list in the
 * AVAILABLE_VOICE_PLANS exchanger. The response field is the only link between the last two steps,
 * so finishProcedure depends on a completed tickProcedure.
 */
package com.telvelix.phone.LibraryDomain.Command;

import com.telvelix.phone.LibraryDomain.System.Syms;
import com.telvelix.phone.LibraryDomain.Utilites.NetworkUtils;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.ProcedureRequestDelegate;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.ProcedureStatus;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.QueueStyle;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.ThreadType;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.TypedBaseCentralizedCommand;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.Data;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.DataExchangeCenter;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.DataExchangeCenterFlags;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.DataExchanger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FetchAvailableVoicePlans extends TypedBaseCentralizedCommand<FetchAvailableVoicePlans> implements Syms.VoicePlans {
   public interface REQUIRED {
      /**
       * Input key under which callers store the command's parameters; its JSON must hold the token
       * under M_ACCESS_TOKEN.
       */
      public final static String PARAMS = "FETCH_AVAILABLE_VOICE_PLANS",
         M_ACCESS_TOKEN = "M_ACCESS_TOKEN";
   }

   /**
    * Filled by sysInvokeRequested and sent by tickProcedure; if the token key is missing it keeps
    * its initial value.
    */
   String myAccessToken = "";
   JSONArray
      myRawArray,
      myProcessedArray;

   private NetworkUtils.Response response;
   private NetworkUtils networkUtils;

   @Override public QueueStyle RequestQueueStyle() {
      return QueueStyle.NO_QUEUE;
   }

   @Override public void finishProcedure(final ProcedureRequestDelegate<?> delegate) {
      try {
         // There are two try levels: the inner catch reports parse and publish failures with code
         // E02, and the outer one reports E05 if that handler itself throws.
         try {
            if( !response.isOK() ) {
               setProcedureStatus(ProcedureStatus.ERROR,response.ResponseCodeStr("E01"),"bad net code");
            } else {
               myRawArray = new JSONArray(response.getResponseBody());
               myProcessedArray = new JSONArray();
               // Each element must be a JSON object; a non-object element throws and sends the
               // whole fetch to the E02 path, so nothing is published.
               for( int i = 0; i < myRawArray.length(); i++ ) {
                  JSONObject plan = myRawArray.getJSONObject(i);

                  // The arguments after the plan come in pairs, each app-side key followed by the
                  // server field name it corresponds to.
                  plan = Data.transferAsStrings(plan,
                     "M_EXTERNAL_IDs", "id",
                     "NAME_S", "name",
                     "DESCRIPTION_S", "shortDescription",
                     "PRICE_S", "price",
                     "SKU_S", "sku",
                     "FULL_HTML_DESCRIPTIONs", "features"
                  );
                  plan.put("SUBSCRIPTED_B", false);//not yet subscribed

                  myProcessedArray.put(plan);
               }

               Data data_out = new Data();
               DataExchanger
                  voice = DataExchangeCenter.access(new DataExchangeCenterFlags().Command()).getOrCreate("AVAILABLE_VOICE_PLANS");

               // Consumers read the processed list under OA_PLANS, the same key the bundle and
               // data plan commands publish their lists under.
               data_out.put("OA_PLANS",myProcessedArray);
               voice.set(data_out);

               setProcedureStatus(ProcedureStatus.FINISHED);
            }
         } catch( final Exception e ) {
            setProcedureStatus(ProcedureStatus.ERROR,response.ResponseCodeStr("E02"),e.getMessage());
            e.printStackTrace();
         }
      } catch( final Exception e ) {
         setProcedureStatus(ProcedureStatus.ERROR,response.ResponseCodeStr("E05"),e.getMessage());
         e.printStackTrace();
      }
   }

   @Override public String getErrorCode() {
      return "FAVP";
   }

   @Override public ThreadType getProcedureNeedsThread() {
      return ThreadType.BACKGROUND_THREAD;
   }

   @Override public String getSysName() {
      return "fetch_available_voiceplans";
   }

   @Override public boolean isManager() {
      return false;
   }

   /**
    * The work happens in tickProcedure and finishProcedure; sysInvokeRequested only prepares the
    * token.
    */
   @Override public boolean isProcedure() {
      return true;
   }

   @Override public boolean isValid() {
      return true;
   }

   @Override public boolean needsNetwork() {
      return true;
   }

   @Override protected void sysInvokeRequested() {
      setProcedureStatus(ProcedureStatus.READY);

      Data data = getData(REQUIRED.PARAMS);
      try {
         myAccessToken = data.getJson().getString(REQUIRED.M_ACCESS_TOKEN);
      } catch( JSONException e ) {
         e.printStackTrace();
      }
   }

   @Override public Object tickProcedure(final ProcedureRequestDelegate<?> delegate) {
      // Status moves to PROGRESSING, then to PENDING for the duration of the network call, then
      // back to PROGRESSING once the response is held.
      setProcedureStatus(ProcedureStatus.PROGRESSING);
      networkUtils = NetworkUtils.of();
      setProcedureStatus(ProcedureStatus.PENDING);
      String url = new StringBuilder("https://api.phone-service.example/api")
         .append("/voiceplans")
         .toString();
      response = networkUtils.textBody(url, "accessToken", myAccessToken);
      setProcedureStatus(ProcedureStatus.PROGRESSING);
      // Returns null; the result travels in the response field to finishProcedure.
      return null;
   }
}
