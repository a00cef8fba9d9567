/*
 * Fetches two lists of value-added services, the available services and the ones the account
 * already has, and publishes them as one list. tickProcedure requests both endpoints and keeps the
 * raw responses in myResponses. finishProcedure then has BuildList parse them into myVasLists,
 * turns each entry into a string-keyed JSONObject marked with SUBSCRIPTED_B, and stores them all
 * as SERVICES_JA under the VAS_LIST exchanger. Both arrays use one index scheme, slot 0 for
 * available and slot 1 for subscribed, so the order of the URLs in tickProcedure decides which
 * response lands where.
 */
package com.telvelix.phone.LibraryDomain.Command;

import android.os.AsyncTask;
import android.util.Base64;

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

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FetchVas extends TypedBaseCentralizedCommand<FetchVas> implements Syms.Vas {


	public interface REQUIRED{
		public static final String PARAMS = "FETCH_VAS_PARAMS";
		public static final String M_ACCESS_TOKEN = "M_ACCESS_TOKEN";
	}

	/**
	 * Error codes passed to setProcedureStatus: E01 when the input has no token, E02 when a
	 * request throws or an entry can't be mapped, and E03 as the prefix for a non-OK HTTP
	 * response.
	 */
	public interface Codes{

		String E_NO_ACCESS = "E01";
		String E_LOADING_FAILURE = "E02";
		String E_NET_ERROR = "E03";

	}


	/**
	 * Parsed lists, indexed by AVAILABLE_SERVICE_INDEX and HAS_SERVICE_INDEX; a slot whose
	 * response was not OK is left unfilled, and finishProcedure skips null slots.
	 */
	private JSONArray[] myVasLists = new JSONArray[2];
	private final int HAS_SERVICE_INDEX = 1;
	private final int AVAILABLE_SERVICE_INDEX = 0;

	private String myAccessToken;

	/**
	 * Written by tickProcedure and read by BuildList: slot 0 holds the services URL's response and
	 * slot 1 the service URL's.
	 */
	private NetworkUtils.Response[] myResponses = new NetworkUtils.Response[2];

	/**
	 * Returns false as soon as it meets a null response, which is what tickProcedure leaves when
	 * that request threw. A non-OK response only records an E03 error and leaves its slot
	 * unfilled, so the other slot can still be published. For example, responses {OK, 404} give a
	 * parsed slot 0, an unfilled slot 1, ERROR status and a return of true.
	 */
	private boolean BuildList() {
		NetworkUtils.Response[] r = myResponses;
		JSONArray[] jr = myVasLists;
		int count = 0;
		for (NetworkUtils.Response oneR : r) {
			try {
				if (oneR == null)
					return false;

				if (!oneR.isOK()) {
					setProcedureStatus(ProcedureStatus.ERROR, oneR.ResponseCodeStr(Codes.E_NET_ERROR + "-"), "bad net code");
				} else {
					switch (count) {
						case AVAILABLE_SERVICE_INDEX:
							jr[count] = new JSONArray(oneR.getResponseBody());
							break;
						case HAS_SERVICE_INDEX:
							// subscribed services come wrapped in a "service" object
							jr[count] = new JSONArray();
							JSONArray a = new JSONArray(oneR.getResponseBody());
							for (int i = 0; i < a.length(); i++) {
								JSONObject jj = a.getJSONObject(i);
								jj = jj.getJSONObject("service");
								jr[count].put(jj);
							}
					}
				}
				count++;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return true;
	}

	private void processImages(JSONArray b){
		int jaLen = 1;
		for (int i=0; i < jaLen ; i++) {
				try {
					final JSONObject jsonObject = b.getJSONObject(i);
					new AsyncTask() {


						public StringBuilder base64img = new StringBuilder();

						public JSONObject myJsonObject = jsonObject;

						@Override
						protected Object doInBackground(Object[] params) {

							try {

								URL imageUrl = new URL("http://www.phoneco.example"+myJsonObject.getString("imageUrl"));
								HttpURLConnection connection = (HttpURLConnection) imageUrl.openConnection();
								connection.setConnectTimeout(5000);
								connection.setReadTimeout(5000);
								connection.setRequestMethod("GET");

								connection.connect();
								int responseCode = connection.getResponseCode();
								if (responseCode == HttpURLConnection.HTTP_OK) {
									InputStream in = connection.getInputStream();
									BufferedInputStream buf = new BufferedInputStream(in);
									byte[] bMapArray = new byte[2048];
									int readb;
									while ((readb = buf.read(bMapArray)) != -1) {

										String s = Base64.encodeToString(bMapArray, 0, readb, Base64.NO_PADDING | Base64.NO_WRAP);
										base64img.append(s);
									}

									buf.close();
								}
							} catch (MalformedURLException e) {
								e.printStackTrace();
							} catch (JSONException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							} catch (Exception e) {
								e.printStackTrace();
							}
							return null;
						}

						@Override
						protected void onPostExecute(Object o) {
			final DataExchangeCenter access = DataExchangeCenter.access(new DataExchangeCenterFlags().Command());
			Data data = new Data();

							try {
								data.getJson()
										.put("SKUs", myJsonObject.getString("sku"))
										.put("BASE64IMAGEb64img", base64img.toString());

								access.getOrCreate("VAS_IMAGE").set(data);
							} catch (JSONException e) {
								e.printStackTrace();
							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					};

				} catch (Exception e) {
					setProcedureStatus(ProcedureStatus.ERROR);
					e.printStackTrace();
				}
			}


     }

	@Override
	public boolean isValid() {
		return true;
	}

	@Override
	public String getErrorCode() {
		return "FV";
	}

	@Override
	public boolean needsNetwork() {
		return true;
	}

	@Override
	public ThreadType getProcedureNeedsThread() {
		// tickProcedure makes its HTTP calls inline and waits for each response, so the command
		// asks for a background thread.
		return ThreadType.BACKGROUND_THREAD;
	}

	@Override
	public QueueStyle RequestQueueStyle() {
		return QueueStyle.NO_QUEUE;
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
	public void sysInvokeRequested() {
		setProcedureStatus(ProcedureStatus.READY);

		Data dataIn = getData(REQUIRED.PARAMS);

		try {
			myAccessToken = dataIn.getJson().getString(REQUIRED.M_ACCESS_TOKEN);
		} catch (JSONException e) {
			setProcedureStatus(ProcedureStatus.ERROR, Codes.E_NO_ACCESS, "No access token");


			e.printStackTrace();
			requestProcedureCancel();
			return;

		}

		for (JSONArray jsonArray : myVasLists)
			jsonArray = new JSONArray();
	}

	@Override
	public String getSysName() {
		return "fetch_vas";
	}

	@Override
	public Object tickProcedure(ProcedureRequestDelegate<?> requestDelegate) {
		setProcedureStatus(ProcedureStatus.PROGRESSING);

		DataExchangeCenter exchangeCenter = DataExchangeCenter
				.access(new DataExchangeCenterFlags().Command());

		Data dataIn = null;
		String accessToken = null;
		// The request token comes from the ACCESS_DATA exchanger, not from myAccessToken read in
		// sysInvokeRequested; if this read throws, the exception is only printed and accessToken
		// stays null.
		DataExchanger exch = exchangeCenter.getOrCreate("ACCESS_DATA");

		try {
			dataIn = exch.get();
			accessToken = dataIn.getJson().getString("M_ACCESS_TOKEN");
		} catch (Exception e) {
			e.printStackTrace();
		}




		// This order must match the slot constants: the first URL fills index 0 (available), and
		// the second fills index 1 (subscribed), which BuildList unwraps from its service objects.
		String[] urls = new String[]{"https://api.phoneco.example/api/services","https://api.phoneco.example/api/service"};
		NetworkUtils.Response r;
		int count = 0;
		for (String url : urls) {
			try {
				// Clearing the slot first means a request that throws leaves null, not a response
				// from an earlier run, so BuildList returns false and nothing is published.
				myResponses[count] = null;
				r = NetworkUtils.of().textBody(url,"accessToken",  accessToken);
				myResponses[count] = r;
			} catch (Exception e) {
				setProcedureStatus(ProcedureStatus.ERROR, Codes.E_LOADING_FAILURE, e.getMessage());
				e.printStackTrace();
			}
			count++;
		}

		return null;
	}

	@Override
	public void finishProcedure(ProcedureRequestDelegate<?> requestDelegate) {
		if (isFinalized())
			return;
		// When either response is missing, nothing is published and the status is not changed
		// here.
		if (BuildList()) {
			List<JSONObject> serviceList = new ArrayList<JSONObject>();
			JSONObject out = null;

			for (int i = 0; i < myVasLists.length ; i++) {
				if (myVasLists[i] == null)
					continue;
				for (int o=0; o< myVasLists[i].length() ; o++) {
					try {
						JSONObject jsonObject = myVasLists[i].getJSONObject(o);
						// Copies the listed source fields as strings under the app's keys; for
						// example, id becomes M_EXTERNAL_IDs and features becomes
						// FULL_HTML_DESCRIPTIONs.
						out = Data.transferAsStrings(jsonObject,
								"M_EXTERNAL_IDs", "id",
								"NAME_S", "name",
								"DESCRIPTION_S", "shortDescription",
								"PRICE_S", "price",
								"SKU_S", "sku",
								"FULL_HTML_DESCRIPTIONs", "features");

						// Only slot 1 entries get SUBSCRIPTED_B true. The price is kept both as
						// the string PRICE_S and the double PRICEd; a non-numeric price throws
						// here, so that entry is left out and E02 is recorded.
						out.put("SUBSCRIPTED_B", (i == 1)).put("PRICEd", jsonObject.getDouble("price"));

						serviceList.add(out);
					} catch (Exception e) {
						setProcedureStatus(ProcedureStatus.ERROR, Codes.E_LOADING_FAILURE, e.getMessage());
						e.printStackTrace();
					}
				}
			}

			DataExchangeCenter access = DataExchangeCenter
					.access(new DataExchangeCenterFlags().Command());

			Data dataOut = new Data();

			dataOut.putCollection("SERVICES_JA", serviceList);

			try {
				access.getOrCreate("VAS_LIST").set(dataOut);
			} catch (Exception e) {
				e.printStackTrace();
			}

			for (JSONArray ja : myVasLists) {
				if (ja == null)
					continue;
			}

			setProcedureStatus(ProcedureStatus.FINISHED);
		}
	}



}
