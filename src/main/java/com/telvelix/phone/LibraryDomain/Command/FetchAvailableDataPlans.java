/*
 * Fetches the data plans open to an account over the network and publishes them, reshaped, to the
 * "AVAILABLE_DATA_PLANS" exchanger for other commands to read. It runs as an unqueued background
 * procedure in three calls. sysInvokeRequested reads the access token from its parameters.
 * tickProcedure sends the request and keeps the reply in the response field. finishProcedure turns
 * that reply into plan objects, so tickProcedure has to run before it. Failures are reported
 * through the procedure status: E01 for a missing token, an E02-based code for a bad reply or
 * parse error, and E03 for a request that threw.
 */
package com.telvelix.phone.LibraryDomain.Command;

import android.util.Log;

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

public class FetchAvailableDataPlans extends TypedBaseCentralizedCommand<FetchAvailableDataPlans> implements Syms.DataPlans {
	/**
	 * The raw array holds the parsed reply body, and the processed array holds one reshaped object
	 * per plan in the same order.
	 */
	JSONArray myRawArray, myProcessedArray;
	/**
	 * sysInvokeRequested fills this in; it stays empty when the parameters carry no token.
	 */
	String myAccessToken = "";
	private NetworkUtils networkUtils;
	/**
	 * tickProcedure writes this and finishProcedure reads it; it is null until a request has
	 * returned.
	 */
	private NetworkUtils.Response response;

	@Override
	public QueueStyle RequestQueueStyle() {
		return QueueStyle.NO_QUEUE;
	}

	@Override
	public void finishProcedure(ProcedureRequestDelegate<?> delegate) {
		try {
			// If no response was ever stored, this call throws and the catch below reports E02.
			if (!response.isOK()) {
				// The status code string is built from the response with E02 as its base, and
				// nothing is published.
				setProcedureStatus(ProcedureStatus.ERROR, response.ResponseCodeStr("E02"), "bad net code response");
				return;
			} else {
				myRawArray = new JSONArray(response.getResponseBody());
				myProcessedArray = new JSONArray();
				JSONObject o, formated;
				for (int i = 0; i < myRawArray.length(); i++) {
					o = myRawArray.getJSONObject(i);
					// Builds a new object of string values from each plan using the paired key
					// names, so a reply holding three plans gives three processed objects.
					formated = Data.transferAsStrings(o,
							"M_EXTERNAL_IDs", "id",
							"NAME_S", "name",
							"DESCRIPTION_S", "shortDescription",
							"PRICE_S", "price",
							"SKU_S", "sku",
							"FULL_HTML_DESCRIPTIONs", "features");
					// Every plan is published as not subscribed.
					myProcessedArray.put(formated
									.put("SUBSCRIPTED_B", false)
					);
				}
			}

			// Reached only when the response is OK; the processed plans are published and
			// followed by FINISHED.
			Data res = new Data();
			DataExchanger exchanger = DataExchangeCenter.access(new DataExchangeCenterFlags().Command()).getOrCreate("AVAILABLE_DATA_PLANS");
			res.put("OA_PLANS", myProcessedArray);
			exchanger.set(res);
			setProcedureStatus(ProcedureStatus.FINISHED);
		} catch (Exception e) {
			setProcedureStatus(ProcedureStatus.ERROR, "E02", Log.getStackTraceString(e));
			e.printStackTrace();
		}
	}

	@Override
	public String getErrorCode() {
		return "FADP";
	}


	@Override
	public ThreadType getProcedureNeedsThread() {
		return ThreadType.BACKGROUND_THREAD;
	}

	@Override
	public String getSysName() {
		return "fetch_available_dataplans";
	}

	@Override
	public boolean isManager() {
		return false;
	}

	@Override
	public boolean isProcedure() {
		return true;
	}

	@Override
	public boolean isValid() {
		return true;
	}

	@Override
	public boolean needsNetwork() {
		return true;
	}

	@Override
	protected void sysInvokeRequested() {

		setProcedureStatus(ProcedureStatus.READY);

		// The parameters are looked up under "FETCH_AVAILABLE_DATA_PLANS" and must carry
		// M_ACCESS_TOKEN.
		Data params = getData(REQUIRED.PARAMS);

		try {
			myAccessToken = params.getJson().getString(REQUIRED.M_ACCESS_TOKEN);
		} catch (JSONException e) {
			// A missing token leaves myAccessToken empty and marks the procedure as failed with
			// E01.
			setProcedureStatus(ProcedureStatus.ERROR, "E01", "no access token");
			e.printStackTrace();
		}
	}

	@Override
	public Object tickProcedure(ProcedureRequestDelegate<?> delegate) {
		setProcedureStatus(ProcedureStatus.PROGRESSING);

		try {
			networkUtils = NetworkUtils.of();
			// Sends the token as the "accessToken" field; if this throws, response keeps its
			// earlier value and the status becomes E03.
			response = networkUtils.textBody("https://api.plans.example/api/plans", "accessToken", myAccessToken);
		} catch (Exception e) {
			setProcedureStatus(ProcedureStatus.ERROR, "E03", e.getMessage());
			e.printStackTrace();
		}
		return null;
	}

	public interface REQUIRED {
		final static String PARAMS = "FETCH_AVAILABLE_DATA_PLANS";
		final static String M_ACCESS_TOKEN = "M_ACCESS_TOKEN";
	}
}
