/*
 * Loads the list of value-added services from the API server and publishes it under "VAS_LIST" in
 * the command data exchange. sysInvokeRequested reads the access token from the "FETCH_VAS_PARAMS"
 * input and cancels the command when it is missing. tickProcedure runs on a background thread and
 * fetches "/services" into slot 0 and "/service" into slot 1 of myResponses, sending the token
 * found in the shared "ACCESS_DATA" entry. finishProcedure then has BuildList parse both responses
 * into myVasLists and flattens them into one collection, flagging records from slot 1 as
 * subscribed.
 */
package com.telvelix.phone.apilib.command;

import com.telvelix.phone.api.TelveLixApiService;
import android.os.AsyncTask;
import android.util.Base64;

import com.telvelix.phone.apilib.scs.ccs.ProcedureAlreadyFinalizedException;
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
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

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

public class FetchVas extends TypedBaseCentralizedCommand<FetchVas> implements Syms.Vas
{
	/**
	 * Error codes passed to setProcedureStatus; E_NET_ERROR goes, with a trailing dash, to
	 * ResponseCodeStr when a response is not OK.
	 */
	public interface Codes
	{
		String E_NO_ACCESS = "E01";
		String E_LOADING_FAILURE = "E02";
		String E_NET_ERROR = "E03";
	}
	/**
	 * Key under which callers must supply the input Data, and the JSON field inside it that holds
	 * the token.
	 */
	public interface REQUIRED
	{
		String PARAMS = "FETCH_VAS_PARAMS";

		String M_ACCESS_TOKEN = "M_ACCESS_TOKEN";
	}

	public String myAccessToken;

	/**
	 * Slot 0 holds the available services from "/services" and slot 1 the subscribed ones from
	 * "/service", matching the two index constants below; BuildList fills them.
	 */
	public JSONArray myVasLists[] = new JSONArray[2];

	public final int HAS_SERVICE_INDEX = 1;
	public final int AVAILABLE_SERVICE_INDEX = 0;

	/**
	 * Raw responses, indexed the same way as myVasLists; a null slot means the request for that
	 * index threw.
	 */
	public NetworkUtils.Response myResponses[] = new NetworkUtils.Response[2];

	@Override
	public QueueStyle RequestQueueStyle()
	{
		return QueueStyle.NO_QUEUE;
	}

	@Override
	public ThreadType getProcedureNeedsThread()
	{
		return ThreadType.BACKGROUND_THREAD;
	}

	@Override
	public void sysInvokeRequested()
	{
		setProcedureStatus(ProcedureStatus.READY);

		// When the token field is missing, the command is marked ERROR with E01 and cancelled, and
		// the return stops setup; a cancel on an already finalized command is only logged.
		Data data = getData(REQUIRED.PARAMS);
		try
		{
			myAccessToken = data.getJson().getString(REQUIRED.M_ACCESS_TOKEN);
		} catch (JSONException e)
		{
			setProcedureStatus(ProcedureStatus.ERROR, Codes.E_NO_ACCESS, "No access token");
			e.printStackTrace();
			try
			{
				requestProcedureCancel();
			} catch (ProcedureAlreadyFinalizedException e1)
			{
				e1.printStackTrace();
			}
			return;
		}
		for (JSONArray jsonArray : myVasLists)
		{
			jsonArray = new JSONArray();
		}
	}

	@Override
	public Object tickProcedure(ProcedureRequestDelegate<?> delegate)
	{
		setProcedureStatus(ProcedureStatus.PROGRESSING);

		// The token sent to the server is read from the shared "ACCESS_DATA" entry; on any failure
		// accessToken stays null and both requests still go out with it.
		DataExchangeCenter dataExchangeCenter = DataExchangeCenter
				.access(new DataExchangeCenterFlags().Command());

		DataExchanger dataExchanger = dataExchangeCenter.getOrCreate(
				"ACCESS_DATA");
		String accessToken = null;
		try
		{
			accessToken = dataExchanger.get().getJson().getString("M_ACCESS_TOKEN");
		} catch (Exception e)
		{
			e.printStackTrace();
		}


		// Array order sets meaning: index 0 becomes the available list and index 1 the subscribed
		// list in BuildList.
		String urls[] = {
				TelveLixApiService.instance.getServerUrl() + "/services",
				TelveLixApiService.instance.getServerUrl() + "/service"
		};

		int i = 0;
		for (String url : urls)
		{
			try
			{
				// Clearing the slot first means a failed request leaves null rather than an
				// earlier response, which makes BuildList return false.
				myResponses[i] = null;
				myResponses[i] = NetworkUtils.of()
						.textBody(url, "accessToken", accessToken);

			} catch (Exception e)
			{
				// A failure marks ERROR with E02 but the loop still tries the remaining URL.
				setProcedureStatus(ProcedureStatus.ERROR, Codes.E_LOADING_FAILURE, e.getMessage());
				e.printStackTrace();
			}
			i++;
		}

		return null;
	}

	@Override
	public boolean isManager()
	{
		return false;
	}

	@Override
	public boolean isProcedure()
	{
		return true;
	}

	@Override
	public boolean needsNetwork()
	{
		return true;
	}

	@Override
	public boolean isValid()
	{
		return true;
	}

	@Override
	public String getErrorCode()
	{
		return "FV";
	}

	@Override
	public String getSysName()
	{
		return "fetch_vas";
	}

	/**
	 * Returns false as soon as a response slot is null, so nothing is published; a response that
	 * is not OK sets ERROR with its code and leaves that list slot untouched, but the method still
	 * returns true. The slot 1 body is an array of wrapper objects whose "service" members are
	 * collected, e.g. [{"service":{"sku":"a"}}] becomes [{"sku":"a"}].
	 */
	private boolean BuildList()
	{
		int i = 0;
			// i = 0 to get install/upgrade services
			// i = 1 to get it subscribed

		for (NetworkUtils.Response r : myResponses)
		{
			if(r == null)
				return false;
			try
			{
				if(r.isOK())
				{
					if (i == 0)
					{
						myVasLists[i] = new JSONArray(r.getResponseBody());
					}
					else if (i == 1)
					{
						myVasLists[i] = new JSONArray();
						JSONArray all = new JSONArray(r.getResponseBody());
						for (int k = 0; k < all.length(); k++)
						{
							JSONObject current = all.getJSONObject(k);
							myVasLists[i].put(current.getJSONObject("service"));
						}

					}
				}
				else
				{
					setProcedureStatus(ProcedureStatus.ERROR,
							r.ResponseCodeStr(Codes.E_NET_ERROR + "-"),"bad net code");
				}
				i++;
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		return true;
	}

	/**
	 * Handles only the element at index 0: builds a task that downloads that element's "imageUrl"
	 * path, appends it Base64-encoded in 2048-byte reads, and afterwards stores its sku and the
	 * encoded text under "VAS_IMAGE".
	 */
	private void processImages(JSONArray imageUrls)
	{
		for(int i = 0; i < 1;i++)
		{
			try
			{
				final JSONObject jsonObject = imageUrls.getJSONObject(i);
				new AsyncTask() {
					public StringBuilder base64img = new StringBuilder();
					public JSONObject myJsonObject = jsonObject;

					@Override
					public Object doInBackground(Object... params) {
						try {
							URL url = new URL("https://www.skyline-mobile.example" + myJsonObject.getString("imageUrl"));
							HttpURLConnection conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
							conn.setConnectTimeout(5000);
							conn.setReadTimeout(5000);
							conn.setRequestMethod("GET");
							conn.connect();
							int response = conn.getResponseCode();
							// Only HTTP 200 is read; any other code leaves base64img empty, and an
							// empty string is still stored afterwards.
							if (response == 200) {
								InputStream inputStream =  conn.getInputStream();
								// Encode img to Base64
								BufferedInputStream bis = new BufferedInputStream(inputStream);
								byte[] buffer = new byte[2048];
								int n = 0;
								while ((n=bis.read(buffer)) != -1)
								{
									String s = Base64.encodeToString(buffer, 0, n, Base64.NO_PADDING | Base64.NO_WRAP);
									base64img.append(s);
								}
								bis.close();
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
					public void onPostExecute(Object o) {
						final DataExchangeCenter dataExchangeCenter = DataExchangeCenter
								.access(new DataExchangeCenterFlags().Command());
						Data d = new Data();
						try {
							d.getJson()
									.put("SKUs", myJsonObject.getString("sku"))
									.put("BASE64IMAGEb64img", base64img.toString());
							dataExchangeCenter.getOrCreate("VAS_IMAGE").set(d);
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (Exception e){
							e.printStackTrace();
						}
					}
				};
			}
			catch(Exception e)
			{
				setProcedureStatus(ProcedureStatus.ERROR);
				e.printStackTrace();
			}
		}
	}
	@Override
	public void finishProcedure(ProcedureRequestDelegate<?> delegate)
	{
		// Stops here when the command was already finalized, for example after the cancel in
		// sysInvokeRequested.
		if(isFinalized())
			return;
		// When a request failed, nothing is published and the status set by tickProcedure stays as
		// it was.
		if(!BuildList())
			return;
		List<Object> collection = new ArrayList<>();
		for(int i = 0 ; i < myVasLists.length ;i ++)
		{
			// A slot stays null when its response was not OK, and that list is then skipped.
			if(myVasLists[i] != null)
			for (int k = 0; k < myVasLists[i].length(); k++)
			{
				try
				{
					JSONObject currentJson = myVasLists[i].getJSONObject(k);
					// Copies id, name, shortDescription, price, period, sku and features of the
					// server record under the paired output keys, and records from slot 1 get
					// SUBSCRIPTED_B true.
					JSONObject finalJson = Data.transferAsStrings(currentJson,
							"M_EXTERNAL_IDs" , "id",
							"NAME_S" , "name",
							"DESCRIPTION_S" , "shortDescription",
							"PRICE_S" , "price",
							"PERIOD_S" , "period",
							"SKU_S" , "sku",
							"FULL_HTML_DESCRIPTIONs" , "features"
					).put("SUBSCRIPTED_B", i == 1 ? true : false);
					// A missing or non-numeric price throws here and marks ERROR with E02; that
					// record is left out while the remaining records are still processed.
					finalJson.put("PRICEd", currentJson.getDouble("price"));
					collection.add(finalJson);
				} catch (Exception e)
				{
					setProcedureStatus(ProcedureStatus.ERROR, Codes.E_LOADING_FAILURE, e.getMessage());
					e.printStackTrace();
				}

			}
		}

		// All records, available ones first and subscribed ones after, are published as one
		// collection; a failed set is only logged and the status still becomes FINISHED.
		final DataExchangeCenter dataExchangeCenter = DataExchangeCenter
				.access(new DataExchangeCenterFlags().Command());
		Data d = new Data();
		d.putCollection("SERVICES_JA", collection);
		try {
			dataExchangeCenter.getOrCreate("VAS_LIST").set(d);
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		for(final JSONArray data : myVasLists)
		{
		}
		setProcedureStatus(ProcedureStatus.FINISHED);
	}
}
