/*
 * Small HTTP helpers: turning a flat JSON object into an unencoded query string, saving a URL's
 * body to a file, and decoding a URL's body into a Bitmap. Both downloads wrap the connection with
 * Firebase Performance instrumentation, use 30-second connect and read timeouts, and return null
 * instead of throwing on failure. downloadFile also keeps its connection and input stream in the
 * shared static fields, which each call overwrites.
 */
package com.telvelix.vvm.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkUtils {
    /**
     * Set by every downloadFile call and not cleared afterwards, so they refer to the latest
     * download. downloadImageFile uses a local connection instead.
     */
    public static  HttpURLConnection conn;
    public static InputStream is;
    /**
     * Joins every JSON key and value as key=value pairs separated by '&', without URL-encoding.
     * For example {"a":"1","b":"x"} gives a=1&b=x. For input that is not valid JSON it returns
     * null. An empty object also gives null.
     */
    public static String parseParams(String content){
        String urlParameters = null;
        try {
            //CONVERTING STRING TO JSON OBJECT
            JSONObject json = new JSONObject(content);
            Iterator<?> keys = json.keys();
            //PARSING THE JSON OBJECT
            while( keys.hasNext() ){
                String key = (String) keys.next();
                String value = json.getString(key);
                // Each pair is followed by '&', and the final one is cut off below. Starting from
                // null is what keeps an empty object null.
                urlParameters = (urlParameters == null ? "" : urlParameters) + key+"="+value+'&';
            }
            if (urlParameters != null) {
                urlParameters = urlParameters.substring(0, urlParameters.length() - 1);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return urlParameters;
    }
    /**
     * Returns the file on success and null on any failure, including a failure while writing.
     * A malformed URL leaves url null, and the
     * NullPointerException that follows is caught and returns null.
     */
    public static File downloadFile(File fileToWriteTo, String urlAddress) {
        URL url;
        try {
            url = new URL(urlAddress);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            url = null;
        }
        try {
            URLConnection conn = (URLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            NetworkUtils.conn = (HttpURLConnection)conn;
            // Timeouts must be set before getInputStream, which is where the connection is made
            // and the request sent.
            NetworkUtils.conn.setConnectTimeout(30000);
            NetworkUtils.conn.setReadTimeout(30000);
            if(conn == null) return null;
            is = NetworkUtils.conn.getInputStream();
            try {
                // Makes the target readable by all users, not just the owner, before writing.
                fileToWriteTo.setReadable(true, false);
                OutputStream output = new FileOutputStream(fileToWriteTo);
                try {
                    try {
                        int read;
                        byte[] bytes = new byte[1024];
                        // Copies in 1 KB chunks until the end of the stream. If writing fails, the
                        // method returns null, but whatever was already written stays in the file.
                        while ((read = is.read(bytes)) != -1) {
                            output.write(bytes, 0, read);
                        }
                        output.flush();
                    }
                    finally {
                        output.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
            finally {
                // Runs on both success and write failure, so the input stream is closed even when
                // the null return above is taken.
                is.close();
            }
            return fileToWriteTo;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } catch (Throwable t) {
            t.printStackTrace();
            return null;
        }
    }
    public static Bitmap downloadImageFile(String urlAddress) {
        try {
            URL url = new URL(urlAddress);
            HttpURLConnection conn = (HttpURLConnection) (URLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());

            if(conn == null) return null;
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);

            // decodeStream returns null when the bytes are not a decodable image, so a null result
            // can mean either a network failure or bad image data.
            return BitmapFactory.decodeStream(conn.getInputStream());
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } catch (Throwable th) {
            th.printStackTrace();
            return null;
        }
    }

}
