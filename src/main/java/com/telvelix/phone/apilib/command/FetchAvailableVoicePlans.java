/*
 * Fetches voice plans from the server's /voiceplans endpoint and publishes them under OA_PLANS in
 * the AVAILABLE_VOICE_PLANS exchanger, in the same shape as the data-plan command.
 * sysInvokeRequested stores the token, tickProcedure sends the request and keeps the reply in
 * response, and finishProcedure converts and publishes it. The fields carry state from one stage
 * to the next, so the stages depend on running in that order.
 */
package com.telvelix.phone.apilib.command;

import com.telvelix.phone.api.TelveLixApiService;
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

public class FetchAvailableVoicePlans extends TypedBaseCentralizedCommand<FetchAvailableVoicePlans> implements Syms.VoicePlans {
	 public interface REQUIRED {
		 String PARAMS = "FETCH_AVAILABLE_VOICE_PLANS";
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
			// A missing token is only logged: the status stays READY and the request is sent with
			// the empty default token.
			myAccessToken =  data.getJson().getString(REQUIRED.M_ACCESS_TOKEN);	
		}catch(JSONException e){e.printStackTrace(); }
	}

	@Override public Object tickProcedure(ProcedureRequestDelegate<?> requestInfo) {
		setProcedureStatus(ProcedureStatus.PROGRESSING);
		networkUtils = NetworkUtils.of();
		// The status is PENDING only while textBody runs and returns its response, then goes back
		// to PROGRESSING. An exception from that call is not caught in this method, so it leaves
		// the status at PENDING.
		setProcedureStatus(ProcedureStatus.PENDING);
		response= networkUtils.textBody(TelveLixApiService.instance.getServerUrl() + "/voiceplans","accessToken",myAccessToken);
		setProcedureStatus(ProcedureStatus.PROGRESSING);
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
					// The conversion matches the data-plan command: each server field becomes a
					// string under an upper-case key, and every plan is marked not subscribed.
					JSONObject processedObject = Data.transferAsStrings(rawObject, 
						 "NAME_S",								"name",
						 "M_EXTERNAL_IDs",		"id",
	                     "DESCRIPTION_S",				"shortDescription",
	                     "PRICE_S",							"price",
	                     "SKU_S",									"sku",
	                     "FULL_HTML_DESCRIPTIONs",	"features");
					processedObject.put("SUBSCRIPTED_B",false);
					myProcessedArray.put( processedObject);
				}
				// Publishing happens only on an OK response, so a failed request leaves the
				// exchanger's earlier value unchanged.
				Data oaData = new Data();
				DataExchanger oaExchanger = DataExchangeCenter.access(new DataExchangeCenterFlags().Command()).getOrCreate("AVAILABLE_VOICE_PLANS");
				oaData.put("OA_PLANS", myProcessedArray);
				oaExchanger.set(oaData);
				setProcedureStatus(ProcedureStatus.FINISHED);
			}else {setProcedureStatus(ProcedureStatus.ERROR,response.ResponseCodeStr("E01"),"bad net code");}
		}catch(Exception e){ 
			// Parsing or publishing errors report E02 with the exception message. If reporting E02
			// itself throws, a second attempt reports E05 with that exception's message.
			try{setProcedureStatus(ProcedureStatus.ERROR,response.ResponseCodeStr("E02"),e.getMessage());  e.printStackTrace(); }
			catch(Exception ee){ 
				setProcedureStatus(ProcedureStatus.ERROR,response.ResponseCodeStr("E05"),ee.getMessage()); ee.printStackTrace();
			}
		 
		}
	}
	@Override public ThreadType getProcedureNeedsThread() {		return ThreadType.BACKGROUND_THREAD;	}
	@Override public boolean needsNetwork() {return true;}
	@Override public String getSysName() {return "fetch_available_voiceplans";}
	@Override public String getErrorCode() {return "FAVP";}
	@Override public boolean isProcedure() {return true;	}
	@Override public boolean isManager() {return false;}
	@Override public boolean isValid() {	return true;}

}
