/*
 * Sends blocking HTTP requests through HttpURLConnection, wrapped by Firebase Performance
 * monitoring, and gathers the outcome in the inner Response rather than throwing. Query parameters
 * arrive as alternating key and value varargs and are URL-encoded as UTF-8 before being appended.
 * Each instance holds its own timeout, used for both connecting and reading, and of() copies the
 * static default at creation time. Errors are printed, so callers detect failure by a response
 * code left at -1 or a null body.
 */
package com.telvelix.phone.apilib.utilites;

import androidx.annotation.Nullable;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkUtils {
    /**
     * 60 000 ms, that is 60 seconds.
     */
    public static final int DEFAULT_TIMEOUT = 60000;

    /**
     * The initializer copies the static default, but the only constructor overwrites it with its
     * argument.
     */
    public int myDefaultTimeout = ourDefaultTimeout;

    public static int ourDefaultTimeout = DEFAULT_TIMEOUT;

    public static int getDefaultTimeout() {
        return ourDefaultTimeout;
    }

    /**
     * Affects only instances made later through of(); existing ones keep their copy.
     */
    public static void setDefaultTimeout(int milliseconds) {
        NetworkUtils.ourDefaultTimeout = milliseconds;
    }

    public NetworkUtils(int timeout) {
        myDefaultTimeout = timeout;
    }

    public static NetworkUtils of() {
        return new NetworkUtils(ourDefaultTimeout);
    }

    /**
     * URL-encodes one query key or value as UTF-8; null is sent as "null", as before.
     */
    private static String encode(String part) {
        try {
            return URLEncoder.encode(String.valueOf(part), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not expected to run.
            throw new AssertionError(e);
        }
    }

    /**
     * Inner, not static, so it is created with an enclosing NetworkUtils instance. A code of -1
     * means no status line was received.
     */
    public class Response {
        public String responseBody = null;
        public String messageBody = null;
        public int responseCode = -1;
        public String createdUrl;

        public Response() {
        }

        public Response(String body, int responseCode) {
            responseBody = body;
            this.responseCode = responseCode;
        }

        /**
         * For example "login" with code 404 gives "login-rc:404", and null gives "-rc:404".
         */
        public String ResponseCodeStr(@Nullable String identifier) {
            identifier = identifier == null ? "" : identifier;
            return identifier + "-rc:" + String.valueOf(getResponseCode());
        }

        public void setCreatedUrl(String createdUrl) {
            this.createdUrl = createdUrl;
        }

        public String getCreatedUrl() {
            return createdUrl;
        }

        /**
         * Returns null when no body was read or when the body is not a JSON object; the parse
         * error is printed.
         */
        public JSONObject getJSONObject() {
            JSONObject returnedCode = null;
            if (getResponseBody() == null)
                return returnedCode;
            try {
                returnedCode = new JSONObject(getResponseBody());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return returnedCode;
        }

        public void setMessageBody(String body) {
            messageBody = body;
        }

        public String getMessageBody() {
            return messageBody;
        }

        public void setResponseBody(String body) {
            responseBody = body;
        }

        public String getResponseBody() {
            return responseBody;
        }

        public void setResponseCode(int code) {
            this.responseCode = code;
        }

        public int getResponseCode() {
            return responseCode;
        }

        /**
         * Only 200 counts, so 201 or 204 give false.
         */
        public boolean isOK() {
            return getResponseCode() == HttpURLConnection.HTTP_OK;
        }


    }

    /**
     * Query keys and values are URL-encoded and joined. A trailing "&" is added after
     * each pair only when more than one pair is given, so "a","1","b","2" gives "?a=1&b=2&" while
     * a single pair gives "?a=1". Failures are printed and leave the response code at -1; the body
     * is read only on HTTP 200.
     */
    public Response textBodyMethod(String urlString, String method, String... params) {
        Response returnedResponse = new Response();
        String strCreatedUrl = "";

        if (params.length > 0) {
            // When the URL already has a query, the new pairs follow an "&" instead of "?".
            if (!urlString.contains("?"))
                strCreatedUrl = urlString + "?";
            else
                strCreatedUrl = urlString + "&";

            // params alternate between key and value
            boolean which = false;
            for (String param : params) {
                if (!which) {
                    // With an odd number of params the last key is appended with no "=":
                    // "a","1","b" gives "?a=1&b".
                    strCreatedUrl += encode(param);

                } else {
                    strCreatedUrl += "=" + encode(param);

                    if (params.length > 2)
                        strCreatedUrl += "&";
                }
                which = !which;
            }

        } else {
            strCreatedUrl = urlString;
        }
        try {
            URL url = new URL(strCreatedUrl);
            // Recorded only after the URL parses, so a malformed URL leaves createdUrl null.
            returnedResponse.setCreatedUrl(strCreatedUrl);
            URLConnection urlConnection = (URLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            // A non-HTTP URL fails this cast; the catch below prints it and the code stays -1.
            HttpURLConnection connection = (HttpURLConnection) urlConnection;

            connection.setConnectTimeout(myDefaultTimeout);
            connection.setReadTimeout(myDefaultTimeout);
            connection.setRequestMethod(method);
            connection.connect();
            // Code and message are kept even if reading the body later fails.
            returnedResponse.setResponseCode(connection.getResponseCode());
            returnedResponse.setMessageBody(connection.getResponseMessage());
            InputStream inputStream;
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                inputStream = connection.getInputStream();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                String line;
                String result = "";
                // readLine() drops line terminators, so a multi-line body comes back as one joined
                // line.
                while ((line = bufferedReader.readLine()) != null)
                    result += line;

                returnedResponse.setResponseBody(result);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return returnedResponse;
    }

    public Response textBody(String urlString, String... params) {
        return textBodyMethod(urlString, "GET", params);
    }

    /**
     * The params are URL-encoded and appended after "?" as alternating key=value pairs; only the
     * response code is recorded, and the body is not read.
     */
    public Response forResult(String urlString, String... params) {
        Response returnedResponse = new Response();
        // "?" is always added, even with no params; the loop condition i + 1 < length skips an
        // unpaired last key, so "a","1","b" gives "?a=1&".
        String strCreatedUrl = urlString + "?";
        for (int i = 0; i + 1 < params.length; i += 2)
            strCreatedUrl += encode(params[i]) + "=" + encode(params[i + 1]) + "&";


        try {
            URL url = new URL(strCreatedUrl);
            URLConnection urlConnection = (URLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            HttpURLConnection connection = (HttpURLConnection) urlConnection;
            connection.setConnectTimeout(myDefaultTimeout);
            connection.setReadTimeout(myDefaultTimeout);
            connection.setRequestMethod("GET");

            connection.connect();
            returnedResponse.setResponseCode(connection.getResponseCode());
        } catch (IOException e) {
            e.printStackTrace();
        }

        return returnedResponse;
    }
}
