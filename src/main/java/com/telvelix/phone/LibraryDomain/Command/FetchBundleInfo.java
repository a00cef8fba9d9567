/*
 * Fetches the user's current bundle plan, the available bundle plans, or both, through
 * asynchronous network requests, and publishes each result to its own exchanger. setup creates the
 * command and stores which kinds to fetch. sysInvokeRequested reads those flags, counts the
 * requests it will send, and starts them. Each callback converts BundlePlanInfo objects to JSON,
 * publishes them, records its outcome with setStatus and then calls checkProcessFinished. That
 * method sets the procedure status once the last outstanding request has reported, and
 * myProcessCount and myFinalStatus are the state these callbacks share.
 */
package com.telvelix.phone.LibraryDomain.Command;

import com.telvelix.acl.common.BaseRequestListener;
import com.telvelix.acl.model.BundlePlanInfo;
import com.telvelix.acl.requests.AvailableBundleInfoRequest;
import com.telvelix.acl.requests.CurrentBundleInfoRequest;
import com.telvelix.phone.LibraryDomain.scs.AndroidCommandHelper.AndroidCentralizedCommandHelper;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.ProcedureStatus;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.QueueStyle;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.ThreadType;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.TypedBaseCentralizedCommand;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.TypedCommandFactory;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.Data;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.DataExchanger;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.InOut;
import com.octo.android.robospice.persistence.exception.SpiceException;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FetchBundleInfo extends TypedBaseCentralizedCommand<FetchBundleInfo> {
   public static String PARAMS = "FETCH_BUNDLE_INFO_PARAMS";
   public static String CURRENT = "P_CURRENT";
   public static String AVAILABLE = "P_AVAILABLE";


   static String CURRENT_URL = "https://api.phone-service.example/api" + "/bundle/plan/current";
   static String AVAILABLE_URL = "https://api.phone-service.example/api" + "/bundle/plan/available";


   /**
    * Called once by each success or failure callback; when the count of outstanding requests
    * reaches zero, the combined outcome becomes the procedure status.
    */
   private void checkProcessFinished() {
      --myProcessCount;
      if( myProcessCount == 0 ) {
         setProcedureStatus(myFinalStatus);
      }
   }

   private int myProcessCount;
   /**
    * Combined outcome of the requests; it starts as null and is only changed through setStatus.
    */
   private ProcedureStatus myFinalStatus;

   /**
    * Writes the plan's name, features, SKU, short description, price text and subscription flag
    * into rt; an exception stops the remaining puts, so the later keys are left out of that entry.
    */
   private void convert(JSONObject rt, BundlePlanInfo bundle, boolean subscribed) {
      try {
         rt.put("NAME_S", bundle.getName());

         rt.put("FULL_HTML_DESCRIPTIONs", bundle.getFeatures());
         rt.put("SKU_S", bundle.getSku());
         rt.put("DESCRIPTION_S", bundle.getShortDescription());
         rt.put("PRICE_S", bundle.getPrice().toString());
         rt.put("SUBSCRIPTED_B", subscribed);
      } catch( Exception e ) {
         e.printStackTrace();
      }
   }

   /**
    * ERROR and FAILED are sticky, because once either is recorded, later results do not replace
    * it. Example: with both kinds requested, a current-plan failure records FAILED, and a later
    * available-plan success leaves it FAILED.
    */
   private void setStatus(ProcedureStatus stt) {
      if( myFinalStatus != ProcedureStatus.ERROR && myFinalStatus != ProcedureStatus.FAILED )
         myFinalStatus = stt;
   }


   /**
    * Creates the command through the factory and stores the two flags under CURRENT and AVAILABLE
    * in the PARAMS input that sysInvokeRequested reads back.
    */
   public static FetchBundleInfo setup(TypedCommandFactory cf, boolean current, boolean available) {
      FetchBundleInfo cmd = cf.create(FetchBundleInfo.class);

      Data input = new Data();
      try {
         input.getJson().put(CURRENT, current);
         input.getJson().put(AVAILABLE, available);

         cmd.genOrStoreInput(PARAMS, input);
      } catch( Exception e ) {
         e.printStackTrace();
      }

      return cmd;
   }

   @Override public QueueStyle RequestQueueStyle() {
      return QueueStyle.NO_QUEUE;
   }

   @Override public String getErrorCode() {
      return "FBI";
   }

   @Override public ThreadType getProcedureNeedsThread() {
      return ThreadType.NO;
   }

   @Override public String getSysName() {
      return "fetch_bundle_info";
   }

   @Override public boolean isManager() {
      return false;
   }

   @Override public boolean isProcedure() {
      return false;
   }

   @Override public boolean isValid() {
      return true;
   }

   @Override public boolean needsNetwork() {
      return true;
   }

   @Override protected void sysInvokeRequested() {

      setProcedureStatus(ProcedureStatus.PROGRESSING);

      Data data = getData(PARAMS);
      AndroidCentralizedCommandHelper AT = ((AndroidCentralizedCommandHelper) getTypedHelper());

      boolean current = false, available = false;
      // CURRENT is read first, so if it is missing both flags stay false; if only AVAILABLE is
      // missing, current keeps the value it read.
      try {
         current = data.getJson().getBoolean(CURRENT);
         available = data.getJson().getBoolean(AVAILABLE);
      } catch( JSONException e ) {
         e.printStackTrace();
      }


      // one pending request per requested kind; the last one to finish sets the final status
      myProcessCount = 0;
      // Each flag that is set adds one, giving 0, 1 or 2. The count is complete before any request
      // is sent, so an early callback cannot bring it to zero while another request is still due.
      myProcessCount = !available ? myProcessCount : ++myProcessCount;
      myProcessCount = !current ? myProcessCount : ++myProcessCount;

      setProcedureStatus(ProcedureStatus.PENDING);

      {
         if( current ) {
            getNetRequester().execute(new CurrentBundleInfoRequest(),
               new BaseRequestListener<BundlePlanInfo>(AT.getContext()) {
                  // A failure records FAILED and still counts down, so the other request can still
                  // complete the procedure.
                  @Override public void onRequestFailure(SpiceException s) {
                     super.onRequestFailure(s);
                     setStatus(ProcedureStatus.FAILED);
                     checkProcessFinished();
                  }

                  @Override public void onRequestSuccess(BundlePlanInfo currentBundlePlan) {
                     JSONObject entry = new JSONObject();
                     convert(entry, currentBundlePlan, true);

                     Data _c_bundles = new Data();
                     // The single current plan is wrapped in a one-element list, so
                     // SUBSCRIBED_BUNDLE_PLANS has the same OA_PLANS list shape as the available
                     // plans.
                     _c_bundles.putCollection("OA_PLANS", Collections.singletonList(entry));

                     DataExchanger
                        cBundles = getExchanger("SUBSCRIBED_BUNDLE_PLANS", true);
                     try {
                        cBundles.set(_c_bundles);
                        setStatus(ProcedureStatus.FINISHED);
                     } catch( Exception e ) {
                        setStatus(ProcedureStatus.ERROR);
                        e.printStackTrace();
                     }
                     checkProcessFinished();
                  }
               });
         }

         if( available ) {/* available */
            getNetRequester().execute(new AvailableBundleInfoRequest(),
               new BaseRequestListener<List<BundlePlanInfo>>(AT.getContext()) {
                  @Override public void onRequestFailure(SpiceException s) {
                     super.onRequestFailure(s);
                     setStatus(ProcedureStatus.FAILED);
                     checkProcessFinished();
                  }

                  @Override public void onRequestSuccess(List<BundlePlanInfo> availableBundlePlans) {
                     Data _a_bundles = new Data();
                     // The InOut converter turns each BundlePlanInfo into a JSON entry marked
                     // unsubscribed.
                     _a_bundles.putCollection("OA_PLANS", availableBundlePlans, new InOut<BundlePlanInfo, JSONObject>() {
                        @Override public JSONObject call(BundlePlanInfo in) {
                           JSONObject entry = new JSONObject();
                           convert(entry, in, false);
                           return entry;
                        }
                     });

                     DataExchanger
                        cBundles = getExchanger("AVAILABLE_BUNDLE_PLANS", true);
                     try {
                        cBundles.set(_a_bundles);
                        setStatus(ProcedureStatus.FINISHED);
                     } catch( Exception e ) {
                        e.printStackTrace();
                        setStatus(ProcedureStatus.ERROR);
                     }

                     checkProcessFinished();
                  }
               });
         }

         // With neither kind requested, no callback will run, so the procedure is finished here
         // directly.
         if( !available && !current ) {
            setProcedureStatus(ProcedureStatus.FINISHED);
         }

      }
   }
}
