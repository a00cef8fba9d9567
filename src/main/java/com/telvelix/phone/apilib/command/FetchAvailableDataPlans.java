/*
 * Fetches the list of data plans from the server's /plans endpoint using an access token, reshapes
 * each plan, and publishes the list to the AVAILABLE_DATA_PLANS exchanger. The three stages share
 * state through fields. sysInvokeRequested reads the token into myAccessToken, tickProcedure sends
 * it and keeps the reply in response, and finishProcedure parses that reply, so the stages only
 * work in that order. Each stage reports progress or failure through setProcedureStatus, using
 * local codes E01 to E03.
 */
package com.telvelix.phone.apilib.command;

import com.telvelix.phone.api.TelveLixApiService;
import android.util.Log;

import com.telvelix.phone.apilib.scs.ccs.ProcedureRequestDelegate;
import com.telvelix.phone.apilib.scs.ccs.ProcedureStatus;
import com.telvelix.phone.apilib.scs.ccs.QueueStyle;
import com.telvelix.phone.apilib.scs.ccs.ThreadType;
import com.telvelix.phone.apilib.scs.ccs.TypedBaseCentralizedCommand;
import com.telvelix.phone.apilib.scs.des.Data;
import com.telvelix.phone.apilib.scs.des.DataExchangeCenter;
import com.telvelix.phone.apilib.scs.des.DataExchangeCenterFlags;
import com.telvelix.phone.apilib.scs.des.DataExchanger;
import com.telvelix.phone.apilib.system.Syms;
import com.telvelix.phone.apilib.utilites.NetworkUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FetchAvailableDataPlans extends TypedBaseCentralizedCommand<FetchAvailableDataPlans> implements Syms.DataPlans{
	 /**
	  * Keys the caller must supply: PARAMS names the input Data, and M_ACCESS_TOKEN is the field
	  * inside its JSON that holds the token.
	  */
	 public interface REQUIRED {
		 String PARAMS = "FETCH_AVAILABLE_DATA_PLANS";
		 String M_ACCESS_TOKEN="M_ACCESS_TOKEN";
	 }
	 public String myAccessToken ="";
	 public NetworkUtils networkUtils;
	 public NetworkUtils.Response response;
	@Override public QueueStyle RequestQueueStyle() {return QueueStyle.NO_QUEUE;  }

	@Override public void sysInvokeRequested() {
		setProcedureStatus(ProcedureStatus.READY);
		Data data = getData(REQUIRED.PARAMS);
		try{
			// A missing token field throws JSONException, which marks the command ERROR with code
			// E01; myAccessToken then keeps its empty default.
			myAccessToken =  data.getJson().getString(REQUIRED.M_ACCESS_TOKEN);	
		}catch(JSONException e){ 
			setProcedureStatus(ProcedureStatus.ERROR,"E01","no access token");
			e.printStackTrace(); 
		}
	}

	@Override public Object tickProcedure(ProcedureRequestDelegate<?> requestInfo) {
		setProcedureStatus(ProcedureStatus.PROGRESSING);
		try{
			networkUtils = NetworkUtils.of();
			// Any exception here, including one thrown while building the URL, sets ERROR with
			// code E03 and leaves response as it was.
			response= networkUtils.textBody(TelveLixApiService.instance.getServerUrl() + "/plans","accessToken",myAccessToken);
		}catch(Exception e){ setProcedureStatus(ProcedureStatus.ERROR,"E03",e.getMessage()); e.printStackTrace();  }
		return null;   
	}
	public JSONArray myRawArray;
	public JSONArray myProcessedArray;
	@Override public void finishProcedure(ProcedureRequestDelegate<?> requestInfo) {
		try{
			if(response.isOK()){
				myRawArray = new JSONArray(response.getResponseBody());
				myProcessedArray = new JSONArray();
				for(int i=0; i<myRawArray.length(); i++){
					JSONObject rawObject = myRawArray.getJSONObject(i);
					// Copies each raw plan into a new object as strings. The arguments pair an
					// upper-case output key such as NAME_S with a server field such as name,
					// giving the same keys that FetchBundleInfo writes.
					JSONObject processedObject = Data.transferAsStrings(rawObject, 
						 "M_EXTERNAL_IDs",		"id",
						 "NAME_S",								"name",
	                     "DESCRIPTION_S",				"shortDescription",
	                     "PRICE_S",							"price",
	                     "SKU_S",									"sku",
	                     "FULL_HTML_DESCRIPTIONs",	"features");
					// Plans from this list are always marked not subscribed.
					processedObject.put("SUBSCRIPTED_B",false);
					myProcessedArray.put( processedObject);
				}
			}else {setProcedureStatus(ProcedureStatus.ERROR,response.ResponseCodeStr("E02"),"bad net code response"); return;}
			Data oaData = new Data();
			DataExchanger oaExchanger = DataExchangeCenter.access(new DataExchangeCenterFlags().Command()).getOrCreate("AVAILABLE_DATA_PLANS");
			oaData.put("OA_PLANS", myProcessedArray);
			oaExchanger.set(oaData);
			setProcedureStatus(ProcedureStatus.FINISHED);
		} catch(Exception e){ setProcedureStatus(ProcedureStatus.ERROR,"E02",Log.getStackTraceString(e)); e.printStackTrace();  }
	}
	@Override public ThreadType getProcedureNeedsThread() {return ThreadType.BACKGROUND_THREAD;}

	@Override public String getErrorCode() {return "FADP";}

	@Override public String getSysName() {return "fetch_available_dataplans";}

	@Override public boolean isManager() {return false;}

	@Override public boolean isProcedure() {return true;	}

	@Override public boolean isValid() {return true;}

	@Override public boolean needsNetwork() {return true;}

}
