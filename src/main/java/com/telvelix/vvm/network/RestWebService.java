/*
 * Runs voicemail REST requests in a started service: onStartCommand hands the request Intent to a
 * NetworkAsyncTask unless the static isDownloadInProgress flag is set. The task reads a
 * ServiceCall, optional params and a reply PendingIntent from the Intent's extras. It builds the
 * URL, adds the current access token, and sends a GET or a form POST through its own
 * DefaultHttpClient. The outcome goes back through the PendingIntent as a RequestStatus ordinal
 * result code, with the body attached on HTTP 200. Completed requests clear the flag either
 * directly or through onDestroy(), so the next start command is accepted.
 */
package com.telvelix.vvm.network;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;

import com.telvelix.vvm.SettingsManager;
import com.telvelix.vvm.fpvoicemailsystem.TokenUtil;
import com.telvelix.vvm.utils.Log;
import com.telvelix.vvm.utils.MyUtils;
import com.telvelix.vvm.utils.SerializableNameValuePair;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * Callers start it with an Intent whose extras carry "serviceCall", optional "params", and the
 * reply PendingIntent under the key "Intent".
 */
public class RestWebService extends Service {

    /**
     * Only the constant's HTTP method string picks the branch in doInBackground: every call whose
     * requestType is "GET" sends its params in the query string, and VM_CUSTOM, the only "POST",
     * sends them as a form body.
     */
    public enum ServiceCall {
        CHECK_ENTITLEMENT_VM("GET"),		/* GET */
        ADD_SERVICE_VM("GET"),		/* GET */
        VM_SUMMARY("GET"),		/* GET */
        VM_DELETE("GET"),		/* GET */
        VM_CUSTOM("POST"),             /*POST*/
        FETCH_VVM_PROMO("GET");        /*GET*/

        public String requestType;

        ServiceCall(String httpMethod) {
            requestType = httpMethod;
        }

        public String getRequestType() {
            return requestType;
        }
    }

    /**
     * Each status reaches the caller as its ordinal in the PendingIntent result code, so order
     * matters: SUCCESS is 0, IO_ERROR 2, TIME_OUT_ERROR 4, CONNECTION_ERROR 5, NOT_FOUND_ERROR 6,
     * TOKEN_REJECTED 8 and GENERAL_ERROR 9. Inserting or reordering constants changes the codes
     * that receivers see.
     */
    public static enum RequestStatus {
        SUCCESS,
        URL_ERROR,
        IO_ERROR,
        JSON_ERROR,
        TIME_OUT_ERROR,
        CONNECTION_ERROR,
        NOT_FOUND_ERROR,
        DOWNLOAD_ERROR,
        TOKEN_REJECTED,
        GENERAL_ERROR,
        PERMISSION_ERROR,
        MISSING_SD_CARD_ERROR,
        MEMORY_FULL_ERROR;
    }

    /**
     * These segments are joined by createPath after Constants.PATH_BASE_URL. PATH_VOICEMAIL ends
     * in "?", so addParamsToQueryString treats its URL as already in the query string and adds no
     * "/".
     */
    public static String PATH_USER_ENTITLED = "user/entitled";
    public static String PATH_VOICEMAIL = "Voicemail?";
    public static String PATH_VM_SUMMARY = "vm/summary";
    public static String PATH_VM_DELETE = "vm/delete";
    public static String PATH_VM_CUSTOM = "phone/vmcustom";
    public static String PATH_VM_PROMO = "phone/offer/voicemail/1";

    /**
     * Used only for ADD_SERVICE_VM, where the rest of the path comes from a stored setting instead
     * of createPath.
     */
    public static final String PATH_BASE_FP_API = "https://api.voicemail-service.example";


    /**
     * Enumeration for indicating the type of data we get back from the server.
     * We may get either XML or JSON
     *
     */
    public static enum ResponseDataType {JSON_STRING, XML_STRING};



    /**
     * The flag is static, so every service instance and task shares it. doInBackground sets it at
     * the start and clears it on early returns, and onDestroy also clears it. While it is true,
     * onStartCommand drops incoming requests instead of queuing them.
     */
    public static boolean isDownloadInProgress = false;

    /**
     * Holds the most recently started task so onDestroy can cancel it; each accepted start command
     * replaces it.
     */
    public static AsyncTask<Intent, Void, Void> networkAsyncTask = null;

    @Override
    public IBinder onBind(Intent arg0) {
        // Returning null makes the service start-only, so binding is not supported.
        return null;
    }

    @Override
    public void onDestroy(){

        super.onDestroy();
        // Accept new requests again; a running task is cancelled without interruption
        isDownloadInProgress = false;

        // The running task also calls onDestroy directly after a response, so this usually cancels
        // that same task. Because cancel(false) does not interrupt, doInBackground still runs on
        // to its return.
        if (networkAsyncTask != null){
            networkAsyncTask.cancel(false);
            networkAsyncTask = null;
        }
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        Log.i("RestWebService", "onStartCommand()");
        // A request that arrives while another is in flight is discarded, not queued, and no
        // callback is sent for it.
        if (!isDownloadInProgress) {
            networkAsyncTask = new NetworkAsyncTask().execute(intent);
        }
        // START_STICKY_COMPATIBILITY is returned whether or not a task was started.
        return Service.START_STICKY_COMPATIBILITY;
    }


    public class NetworkAsyncTask extends AsyncTask<Intent, Void, Void> {
        /**
         * Allows 16000 ms to open a connection and 40000 ms of silence while reading. Exceeding
         * them surfaces as ConnectTimeoutException or SocketTimeoutException in doInBackground.
         */
        public static final int TIME_OUT_CONNECTION = 16 * 1000; // 16 seconds
        public static final int TIME_OUT_SOCKET = 40 * 1000; // 40 seconds
        public HttpClient httpclient;
        public PendingIntent pendingIntent;

        /**
         * Each task builds a new client, so requests share no connections.
         */
        private NetworkAsyncTask() {
            BasicHttpParams httpParameters = new BasicHttpParams();
            // Set the timeout in milliseconds until a connection is established.
            HttpConnectionParams.setConnectionTimeout(httpParameters, TIME_OUT_CONNECTION);
            // Set the default socket timeout (SO_TIMEOUT)
            // in milliseconds which is the timeout for waiting for data.
            HttpConnectionParams.setSoTimeout(httpParameters, TIME_OUT_SOCKET);

            httpclient = new DefaultHttpClient(httpParameters);
        }

        @Override
        public Void doInBackground(Intent... request) {
            Log.i("RestWebService", "doInBackground()");
            // Each early return below resets the flag itself, because those paths never reach
            // onDestroy().
            isDownloadInProgress = true;
            final Intent requestIntent = request[0];
            if (requestIntent == null) {
                Log.wtf("Missing intent with request.");
                isDownloadInProgress = false;
                return null;
            } else {

                final Bundle bundle = requestIntent.getExtras();

                // An intent with no extras, or with an empty extras bundle, ends the request
                // silently: no PendingIntent has been read yet, so no status can be sent.
                if (bundle == null || bundle.keySet().isEmpty()) {
                    Log.wtf("Missing bundle extras with request.");
                    isDownloadInProgress = false;
                    return null;
                }

                // Determine which service call we're going make.
                ServiceCall serviceCall = null;

                try {
                    // A value of another type throws ClassCastException and is handled in the
                    // catch. A missing key yields null, which the next check handles.
                    serviceCall = (ServiceCall) bundle.getSerializable("serviceCall");
                } catch (Exception e) {
                    Log.e("Exception thrown while checking for service call!!!", e);
                    isDownloadInProgress = false;
                    return null;
                }

                if (serviceCall == null) {
                    Log.wtf("There was no service call!!!");
                    isDownloadInProgress = false;
                    return null;
                }


                // Service Call is present, so pull the pending intent from the bundle
                try {
                    // A missing "Intent" extra gives null rather than an exception. The request
                    // then proceeds, and the null checks in the send methods skip every callback;
                    // only a value that is not a PendingIntent reaches the catch.
                    pendingIntent = (PendingIntent) bundle.get("Intent");
                } catch (Exception e) {
                    Log.w("There was no intent in the request");
                    isDownloadInProgress = false;
                    return null;
                }
                String url;
                Log.i("Calling to create URL for service call " + serviceCall.name());
                url = getUrlForServiceCall(serviceCall);
                Log.i("Calling to get valid token.");
                // The token is fetched for every request and goes into the query string as
                // "accessToken" for both GET and POST.
                String currentToken = TokenUtil.getCurrentTokenFromProvider();


                HttpResponse response;
                StatusLine statusLine;
                try {
                    if (ServiceCall.CHECK_ENTITLEMENT_VM.getRequestType().equals(serviceCall.getRequestType())
                            || ServiceCall.VM_SUMMARY.getRequestType().equals(serviceCall.getRequestType())
                            || ServiceCall.ADD_SERVICE_VM.getRequestType().equals(serviceCall.getRequestType())
                            || ServiceCall.VM_DELETE.getRequestType().equals(serviceCall.getRequestType())
                            || ServiceCall.FETCH_VVM_PROMO.getRequestType().equals(serviceCall.getRequestType())) {

                        // This is an unchecked cast of the caller's list. When the extra is
                        // absent, a new list is made so the token and version can still be
                        // appended.
                        List<SerializableNameValuePair> params = (ArrayList<SerializableNameValuePair>) bundle.getSerializable("params");

                        // Pull params and build query string
                        if (params == null) {
                            params = new ArrayList<SerializableNameValuePair>();
                        }

                        params.add(new SerializableNameValuePair("accessToken", currentToken));
                        // The value is "vv." plus the app version name; for version name "2.1" it
                        // is "vv.2.1".
                        params.add(new SerializableNameValuePair("appIdVersion", "vv." + MyUtils.getAppVersionName(RestWebService.this)));

                        // For VM_SUMMARY with no caller params, this gives
                        // ".../api/vm/summary/?accessToken=T&appIdVersion=vv.2.1", where T is the
                        // URL-encoded token.
                        String gotUrl = addParamsToQueryString(url, params);
                        final HttpGet get = new HttpGet(gotUrl);
                        get.addHeader("Accept", "application/json");

                        response = httpclient.execute(get);

                    } else {
                        // Only the token is added here, so the POST URL carries just accessToken
                        // while the caller's params go into the form body.
                        ArrayList<SerializableNameValuePair> paramsArray = new ArrayList<SerializableNameValuePair>(2);
                        SerializableNameValuePair tokenPair = new SerializableNameValuePair("accessToken", currentToken);
                        paramsArray.add(tokenPair);

                        // Grab the URL after adding the accessToken to the query string.
                        url = addParamsToQueryString(url, paramsArray);

                        // Place the data into a list of SerializableNameValuePair's
                        List<SerializableNameValuePair> incomingParams = (ArrayList<SerializableNameValuePair>) bundle.getSerializable("params");

                        List<NameValuePair> params = new ArrayList<NameValuePair>();

                        // Unlike the GET branch, there is no fallback for a missing "params"
                        // extra. This loop then throws, and the Throwable catch reports it as
                        // GENERAL_ERROR.
                        for (SerializableNameValuePair serializableNameValuePair : incomingParams) {
                            NameValuePair pair = new BasicNameValuePair(serializableNameValuePair.getName(), serializableNameValuePair.getValue());
                            params.add(pair);
                        }

                        // Populate the EntityData as an UrlEncodedFormEntity object
                        UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(params);

                        final HttpPost post = new HttpPost(url);
                        post.addHeader("Accept", "application/json");

                        // These set the entity's Content-Encoding and Content-Type header values;
                        // the form body was already encoded when the entity was built above.
                        formEntity.setContentEncoding("UTF-8");
                        formEntity.setContentType("application/x-www-form-urlencoded");

                        // Set the EntityData into the post
                        post.setEntity(formEntity);

                        response = httpclient.execute(post);

                    }
                    statusLine = response.getStatusLine();

                } catch (SocketTimeoutException e) {
                    // A read timeout maps to TIME_OUT_ERROR. A connect timeout and an unknown host
                    // both map to CONNECTION_ERROR, and anything else falls to GENERAL_ERROR.
                    // Every catch calls onDestroy() to release the in-progress flag.
                    Log.w("SocketTimeoutException", e);
                    sendCallbackMessage(pendingIntent, RequestStatus.TIME_OUT_ERROR);
                    onDestroy();
                    return null;
                } catch (ConnectTimeoutException e) {
                    Log.w("ConnectTimeoutException", e);
                    sendCallbackMessage(pendingIntent, RequestStatus.CONNECTION_ERROR);
                    onDestroy();
                    return null;
                } catch (UnknownHostException e) {
                    Log.w("ConnectTimeoutException", e);
                    sendCallbackMessage(pendingIntent, RequestStatus.CONNECTION_ERROR);
                    onDestroy();
                    return null;
                } catch (Throwable t) {
                    // Catching Throwable also covers runtime failures while building the request,
                    // so when a PendingIntent was supplied, any such failure still reaches the
                    // caller as GENERAL_ERROR.
                    Log.w("Throwable", t);
                    sendCallbackMessage(pendingIntent, RequestStatus.GENERAL_ERROR);
                    onDestroy();
                    return null;
                }

                // Only exactly 200 counts as success; other codes such as 201 or 204 take the
                // error branch and report GENERAL_ERROR.
                if (statusLine != null && statusLine.getStatusCode() == 200) {
                    String responseText = null;
                    try {
                        HttpEntity entity = response.getEntity();
                        // If reading the body fails, the connection is released and IO_ERROR is
                        // sent instead of SUCCESS.
                        responseText = EntityUtils.toString(entity);
                        // Releases the entity after its text is read. It is not reached if
                        // toString throws, in which case the catch shuts the connection manager
                        // down instead.
                        entity.consumeContent();
                    } catch (IOException e) {
                        e.printStackTrace();
                        httpclient.getConnectionManager().shutdown();
                        onDestroy();
                        MyUtils.closeProgressBarDialog();
                        sendCallbackMessage(pendingIntent, RequestStatus.IO_ERROR);
                        return null;
                    }

                    Log.i("responseText: " + responseText);

                    // Default the response data type to XML when there is no response text
                    ResponseDataType type = ResponseDataType.XML_STRING;
                    String typeKey = "XML_STRING";
                    try {
                        // responseText comes from EntityUtils.toString, so any text that was read
                        // selects the JSON_STRING key; the XML_STRING key remains only when the
                        // text is null.
                        if (responseText != null) {
                            type = ResponseDataType.JSON_STRING;
                            typeKey = "JSON_STRING";
                        }
                    } catch (Exception e) {
                        Log.i("Exception", e.getMessage());
                    }
                    Intent replyIntent = new Intent();
                    // The extra key is the same string as the ResponseDataType constant's name, so
                    // receivers can look up the body by that name.
                    replyIntent.putExtra(typeKey, responseText);

                    // The reply intent's extras are filled into the PendingIntent's intent.
                    // SUCCESS is sent before onDestroy(), whereas the error paths call onDestroy()
                    // first.
                    sendCallbackMessageWithResponse(pendingIntent, RequestStatus.SUCCESS, replyIntent);
                    onDestroy();
                    MyUtils.closeProgressBarDialog();

                } else {
                    int statusCode;
                    try {
                        // If statusLine is null this line throws and the catch below only logs, so
                        // no callback is sent and onDestroy() is not reached.
                        statusCode = statusLine.getStatusCode();
                        Log.i("Status is: " + statusCode + ": " + statusLine.getReasonPhrase());
                        HttpEntity errorEntity = response.getEntity();
                        if (errorEntity != null) {
                            // Closing the error body's stream releases the connection without
                            // reading the body.
                            errorEntity.getContent().close();
                        }
                        onDestroy();
                        MyUtils.closeProgressBarDialog();
                        // 404 maps to NOT_FOUND_ERROR and 401 to TOKEN_REJECTED; any other code,
                        // such as 403 or 500, maps to GENERAL_ERROR.
                        switch (statusCode) {
                            case 404:
                                sendCallbackMessage(pendingIntent, RequestStatus.NOT_FOUND_ERROR);
                                break;
                            case 401:
                                sendCallbackMessage(pendingIntent, RequestStatus.TOKEN_REJECTED);
                                break;
                            default:
                                sendCallbackMessage(pendingIntent, RequestStatus.GENERAL_ERROR);
                        }
                    } catch (Exception e) {
                        Log.w("Caught Exception while trying to close connection.", e);
                    }
                    return null;
                }
            }
            return null;
        }

        /**
         * Uses the send overload that takes a context and a fill-in Intent, so the reply's extras
         * reach the caller's intent, with the status ordinal as the result code. A null
         * PendingIntent sends nothing, and a canceled one is only logged.
         */
        private void sendCallbackMessageWithResponse(PendingIntent pendingIntent, RequestStatus requestStatus, Intent incomingIntent) {
            if (pendingIntent != null) {
                try {
                    pendingIntent.send(getApplicationContext(), requestStatus.ordinal(), incomingIntent);
                } catch (PendingIntent.CanceledException e) {
                    Log.w("PendingIntent was canceled before sending status message " + requestStatus.name(), e);
                }
            }
        }

        /**
         * In this status-only variant, the ordinal is the only data the caller receives.
         */
        private void sendCallbackMessage(PendingIntent pendingIntent, RequestStatus requestStatus) {
            if (pendingIntent != null) {
                try {
                    pendingIntent.send(requestStatus.ordinal());
                } catch (PendingIntent.CanceledException e) {
                    Log.w("PendingIntent was canceled before sending status message " + requestStatus.name(), e);
                }
            }
        }

        private String getUrlForServiceCall(ServiceCall serviceCall) {
            String url = Constants.PATH_PROTOCOL + ":/";

            switch (serviceCall) {
                case CHECK_ENTITLEMENT_VM:
                    url += createPath(Constants.PATH_BASE_URL, PATH_USER_ENTITLED, PATH_VOICEMAIL);
                    break;

                case ADD_SERVICE_VM:
                    SettingsManager settingsManager = new SettingsManager(RestWebService.this);
                    // The setting is read from "message_db_status" on each request and appended
                    // unchanged to a base with no trailing "/", so the stored value supplies its
                    // own leading "/".
                    String vmPurchaseUrl = settingsManager.getSetting("message_db_status", "vvm_purchase_url");
                    url = PATH_BASE_FP_API + vmPurchaseUrl;
                    break;

                case VM_SUMMARY:
                    url += createPath(Constants.PATH_BASE_URL, PATH_VM_SUMMARY);
                    break;

                case VM_DELETE:
                    url += createPath(Constants.PATH_BASE_URL, PATH_VM_DELETE);
                    break;

                case VM_CUSTOM:
                    url += createPath(Constants.PATH_BASE_URL, PATH_VM_CUSTOM);
                    break;


                case FETCH_VVM_PROMO:
                    url += createPath(Constants.PATH_BASE_URL, PATH_VM_PROMO);
                    break;
            }
            return url;
        }


        /**
         * Appends the given pairs to the url as a query string. The first pair
         * is never prefixed with "&".
         */
        private String addParamsToQueryString(final String url, List<SerializableNameValuePair> queryParams) {
            final StringBuilder builder = new StringBuilder();
            builder.append(url);

            // A URL that already contains "?", such as the entitlement one ending in "Voicemail?",
            // gets its pairs appended directly. Otherwise "/?" or "?" is added first, so
            // ".../vm/delete" becomes ".../vm/delete/?".
            boolean inQueryString = url.contains("?");

            if (!inQueryString) {
                if (!(url.endsWith("/"))) {
                    builder.append("/");
                }
                builder.append("?");
            }
            boolean addingFirstPair = true;
            // Names and values are URL-encoded as UTF-8. An empty list leaves the url ending
            // in "?".
            for (SerializableNameValuePair pair : queryParams) {
                if (addingFirstPair) {
                    builder.append(encodeQueryPart(pair.getName())).append("=").append(encodeQueryPart(pair.getValue()));
                } else {
                    builder.append("&").append(encodeQueryPart(pair.getName())).append("=").append(encodeQueryPart(pair.getValue()));
                }
                addingFirstPair = false;
            }
            return builder.toString();
        }

        private String encodeQueryPart(String part) {
            try {
                // String.valueOf turns a null name or value into the text "null". As an example,
                // "a b&c" encodes to "a+b%26c". UTF-8 is always supported, so the catch only
                // returns the raw text as a fallback.
                return URLEncoder.encode(String.valueOf(part), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                return String.valueOf(part);
            }
        }

        /**
         * Create a path from an array of strings. It is just a wrapper around creating
         * a string builder and appending a "/" then each item of the array.
         *
         * For the parts "this", "is", "STRING" the result is "/this/is/STRING".
         *
         * @param parts - items to append to the builder
         *
         * @return a fully formed path with all elements of the parts array
         */
        private String createPath(String ... parts) {
            StringBuilder builder = new StringBuilder();
            for (String part : parts) {
                builder.append('/').append(part);
            }
            return builder.toString();
        }
    }


}
