/*
 * Sends HTTP requests whose query string is built from alternating key and value arguments, and
 * packs the outcome into a Response. An instance made by of() keeps the static default timeout
 * current at that moment and uses it for both connect and read, so setDefaultTimeout affects only
 * instances made afterwards. forResult records just the status code. textBodyMethod also records
 * the built URL, the status message and, for status 200, the body. Both catch their errors and
 * return whatever the Response held by then.
 */
package com.telvelix.phone.LibraryDomain.Utilites;

import android.support.annotation.Nullable;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkUtils {
    /**
     * 60 000 milliseconds, the starting value of the shared default.
     */
    private static final int DEFAULT_TIMEOUT = 60 * 1000;
    /**
     * This initial value is always overwritten by the constructor argument.
     */
    private int myDefaultTimeout = NetworkUtils.ourDefaultTimeout;
    private static int ourDefaultTimeout = DEFAULT_TIMEOUT;

    private NetworkUtils(int defaultTimeout){
        myDefaultTimeout = defaultTimeout;
    }
    public static int getDefaultTimeout() {
        return ourDefaultTimeout;
    }

    public static NetworkUtils of(){
        return new NetworkUtils(ourDefaultTimeout);
    }
    public static void setDefaultTimeout(int defaultTimeout) {
        NetworkUtils.ourDefaultTimeout = defaultTimeout;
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
    public Response forResult(String url, String ...arguments){

        Response response = new Response();
        // Arguments are URL-encoded and appended after "?" as alternating key=value pairs.
        url = url + "?";
        // An odd last argument has no value and is skipped, and each pair ends with "&":
        // ("h","a","1","b") gives h?a=1&. With no arguments the URL still ends with "?".
        for (int i = 0; i + 1 < arguments.length; i += 2)
            url = url + encode(arguments[i]) + "=" + encode(arguments[i + 1]) + "&";

        // The body is never read. A failure before getResponseCode leaves the code at -1.
        try {
            URL response_url = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) response_url.openConnection();
            conn.setConnectTimeout(myDefaultTimeout);
            conn.setReadTimeout(myDefaultTimeout);
            conn.setRequestMethod("GET");
            conn.connect();

            response.setResponseCode(conn.getResponseCode());

        } catch (IOException e) {
            e.printStackTrace();
        }

        return response;
    }
    /**
     * EXAMPLE: textBody("url",foo1,bar1) => url?foo1=bar1
     * @param url inject url
     * @param arguments list of alternating keys and values
     * @return Response object that contains the HTTP response of the called URL
     */
    public Response textBody(String url,String ...arguments){
        return textBodyMethod(url,"GET",arguments);
    }
    public Response textBodyMethod(String url,String method,String ...arguments){

        boolean addition = true;
        Response response = new Response();

        // With no arguments, the URL is used exactly as given.
        if(arguments.length>0){
            // When the URL already has a query, parameters are added with "&" rather than starting
            // a second "?".
            if(url.contains("?"))
                url = url + "&";
            else
                url = url + "?";

            // With one or two arguments, no "&" follows the value: ("u","a","1") gives u?a=1. An
            // odd last key is appended without "=", so ("u","a","1","b") gives u?a=1&b.
            for(String addendum : arguments){

                // Even-position arguments are keys and odd-position ones are values, each
                // URL-encoded: ("u","a","1","b","2") gives u?a=1&b=2&.
                if(addition)
                    url = url + encode(addendum);
                else
                    url = url + "="  + encode(addendum) + ((arguments.length <= 2)? "" : "&");

                addition = !addition;
            }
        }

        try {
            URL response_url = new URL(url);
            // createdUrl is set only after the URL parses, so a malformed URL leaves it null along
            // with code -1.
            response.setCreatedUrl(url);
            HttpURLConnection conn = (HttpURLConnection) response_url.openConnection();
            conn.setConnectTimeout(myDefaultTimeout);
            conn.setReadTimeout(myDefaultTimeout);
            conn.setRequestMethod(method);
            conn.connect();

            response.setResponseCode(conn.getResponseCode());
            response.setMessageBody(conn.getResponseMessage());

            // Only status 200 has its body read; any other code leaves responseBody null.
            if(conn.getResponseCode() == 200) {
                InputStream is = conn.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));

                String response_str = "";
                String response_S;
                while ((response_S = reader.readLine()) != null) {
                    // Lines are joined with their line breaks dropped, so a body of "a" and "b" on
                    // two lines becomes "ab".
                    response_str = response_str + response_S;
                }

                response.setResponseBody(response_str);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        return response;
    }
    /**
     * This is an inner, non-static class, so creating one outside NetworkUtils needs an enclosing
     * instance. A responseCode of -1 means no status was received.
     */
    public class Response {
        private String messageBody=null;
        private String responseBody=null;
        private int responseCode=-1;
        private String createdUrl;
        public Response(){};

        public Response(String responseBody,int responseCode){
            this.responseBody=responseBody;
            this.responseCode=responseCode;
        }

        /**
         * Builds a tag for logs: ("net") with code 404 gives net-rc:404, and null gives -rc:404.
         */
        public String ResponseCodeStr(@Nullable String indicator){
            if (indicator == null)
                indicator = "";
            return indicator + "-rc:" + getResponseCode();
        }

        public String getCreatedUrl() {
            return createdUrl;
        }

        public JSONObject getJSONObject(){
            try {
                // Returns null when the body is missing or is not valid JSON.
                if (getResponseBody() == null)
                    return null;
                return new JSONObject(getResponseBody());
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }
        public String getMessageBody() {
            return messageBody;
        }
        public String getResponseBody() {
            return responseBody;
        }

        public int getResponseCode() {
            return responseCode;
        }

        /**
         * Only exactly 200 counts; other 2xx codes return false.
         */
        public boolean isOK() {
            return responseCode == 200;
        }


        public void setCreatedUrl(String url) {
            this.createdUrl = url;
        }

        public void setMessageBody(String messageBody) {
            this.messageBody = messageBody;
        }

        public void setResponseBody(String responseBody) {
            this.responseBody = responseBody;
        }

        public void setResponseCode(int responseCode) {
            this.responseCode = responseCode;
        }
    }

}
