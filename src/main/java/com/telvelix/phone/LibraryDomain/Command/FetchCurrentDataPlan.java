/*
 * Fetches the user's current data plan and publishes it as a one-item plan list.
 * sysInvokeRequested only marks the command READY. tickProcedure, which asks for a background
 * thread, reads the access token from the FETCH_CURRENT_SERVICES_PARAMS input and sends the
 * request. finishProcedure checks the response held in the response field, maps the plan to the
 * app's keys, marks it subscribed and stores it in the SUBSCRIBED_DATA_PLANS exchanger.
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

public class FetchCurrentDataPlan extends TypedBaseCentralizedCommand<FetchCurrentDataPlan> implements Syms.DataPlans {
   public interface REQUIRED {
      public final static String PARAMS = "FETCH_CURRENT_SERVICES_PARAMS",
         M_ACCESS_TOKEN = "M_ACCESS_TOKEN";
   }

   private NetworkUtils.Response response;
   private JSONObject myProcessedPlan;

   private final String data_url = "https://api.phone-service.example/api/plan";

   @Override public QueueStyle RequestQueueStyle() {
      return QueueStyle.NO_QUEUE;
   }

   @Override public void finishProcedure(final ProcedureRequestDelegate<?> delegate) {
      try {
         if( !response.isOK() ) {
            // The message appends the response code with no space, e.g. "Response not OK:
            // code500", and the procedure is also asked to cancel.
            setProcedureStatus(ProcedureStatus.ERROR, response.ResponseCodeStr("E01"), "Response not OK: code" + String.valueOf(response.getResponseCode()));
            requestProcedureCancel();
         } else {
            String responseBody = response.getResponseBody();
            try {
               // The response body must be a single JSON object, and its fields are mapped with
               // the same key pairs as the voice plan command. JSONObject.put returns the same
               // object, so SUBSCRIPTED_B true is added to the mapped plan.
               myProcessedPlan = Data.transferAsStrings(new JSONObject(responseBody),

                  "M_EXTERNAL_IDs", "id",
                  "NAME_S", "name",
                  "DESCRIPTION_S", "shortDescription",
                  "PRICE_S", "price",
                  "SKU_S", "sku",

                  "FULL_HTML_DESCRIPTIONs", "features".toString()
               ).put("SUBSCRIPTED_B", true);
            } catch( Exception e ) {
               // A parse failure sets ERROR and returns without publishing anything.
               e.printStackTrace();
               // failed
               setProcedureStatus(ProcedureStatus.ERROR, "E02", e.getMessage());
               return;
            }

            Data data_out = new Data();
            DataExchanger
               plans_d = DataExchangeCenter.access(new DataExchangeCenterFlags().Command()).getOrCreate("SUBSCRIBED_DATA_PLANS");
            // Wrapped in a one-element array, so SUBSCRIBED_DATA_PLANS carries an OA_PLANS list
            // like the other plan exchangers.
            data_out.put("OA_PLANS", new JSONArray().put(myProcessedPlan));
            plans_d.set(data_out);

            setProcedureStatus(ProcedureStatus.FINISHED);
         }
      } catch( final Exception e ) {
         // Catches failures outside the parse step, such as in publishing, and sets ERROR without
         // an error code or message.
         setProcedureStatus(ProcedureStatus.ERROR);
         e.printStackTrace();
      }
   }

   @Override public String getErrorCode() {
      return "FCDP";
   }

   @Override public ThreadType getProcedureNeedsThread() {
      return ThreadType.BACKGROUND_THREAD;
   }

   @Override public String getSysName() {
      return "fetch_current_services";
   }

   @Override public boolean isManager() {
      return false;
   }

   @Override public boolean isProcedure() {
      return true;
   }

   @Override public boolean isValid() {
      return true;
   }

   @Override public boolean needsNetwork() {
      return true;
   }

   /**
    * Unlike the voice plan command, the token is not read here but in tickProcedure.
    */
   @Override protected void sysInvokeRequested() {
      setProcedureStatus(ProcedureStatus.READY);
   }

   @Override public Object tickProcedure(final ProcedureRequestDelegate<?> delegate) {
      setProcedureStatus(ProcedureStatus.PROGRESSING);
      NetworkUtils networkUtils = NetworkUtils.of();

      Data data = getData(REQUIRED.PARAMS);
      String accessToken = null;
      try {
         // If the key is missing, the exception is printed and the request is sent with a null
         // token.
         accessToken = data.getJson().getString(REQUIRED.M_ACCESS_TOKEN);
      } catch( JSONException e ) {
         e.printStackTrace();
      }

      this.response = networkUtils.textBody(data_url, "accessToken", accessToken);
      // Returns null; finishProcedure reads the result from the response field.
      return null;
   }
}
