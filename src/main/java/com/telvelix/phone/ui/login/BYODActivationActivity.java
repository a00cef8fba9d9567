/*
 * Shows the bring-your-own-device page in a WebView, passing the device id and, when readable, the
 * contact email. Navigations with the same scheme and host as WEB_BASE_URL are intercepted and
 * reloaded with a Basic Authorization header. For the MESSAGING type, the client id and secret are
 * produced by AES-decrypting resource strings with a key derived by setKey. Other types read them
 * from plain resources. The page closes the activity through the FP_Android finish bridge.
 */
package com.telvelix.phone.ui.login;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.content.ContextCompat;

import com.telvelix.phone.FpopApp;
import com.telvelix.phone.R;
import com.telvelix.phone.setup.domain.AndroidUser;
import com.telvelix.phone.utils.DeviceIdUtil;
import com.telvelix.phone.utils.Log;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.Header;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.impl.auth.BasicScheme;

public class BYODActivationActivity extends Activity {

    // URL stuff
    public static final String PATH_BYOD_LANDING = "/mobile/byod?ga_filter=mobilebyod";
    public String WEB_BASE_URL = "";
    /**
     * Null until setKey runs. decrypt with a null key fails in Cipher.init and returns null.
     */
    public SecretKey secretKey = null;

    /**
     * Base64-decodes the input, decrypts it with secretKey, and builds a String from the bytes
     * with the platform default charset. Any failure, such as bad Base64, a wrong key or bad
     * padding, is logged and yields null.
     */
    public String decrypt(String secret){
        try {
            Cipher cipher;
            cipher = Cipher.getInstance("AES/ECB/PKCS5PADDING");
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            return new String(cipher.doFinal(Base64.decode(secret, Base64.DEFAULT)));
        } catch (Exception e){
            Log.e("TelveLixApiService", "AES decryption error");
            e.printStackTrace();
        }
        return null;
    }

    public void finishThis() {
        finish();
    }

    private boolean isWebBaseUrl(String url) {
        if (url == null) {
            return false;
        }
        Uri base = Uri.parse(WEB_BASE_URL);
        Uri target = Uri.parse(url);
        return base.getHost() != null
                && base.getHost().equalsIgnoreCase(target.getHost())
                && base.getScheme() != null
                && base.getScheme().equalsIgnoreCase(target.getScheme());
    }

    @SuppressLint({"SetJavaScriptEnabled"})
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_blank);


        final WebView mWebView = (WebView) findViewById(R.id.webView);

        WEB_BASE_URL = getApplicationContext().getString(R.string.PROTOCOL) + "://" + getApplicationContext().getString(R.string.WEB_URL);

        String email = null;
        if (ContextCompat.checkSelfPermission(FpopApp.getAppContext(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            AndroidUser user = new AndroidUser(this);
            email = user.getEmail();
        }

        // PATH_BYOD_LANDING already holds a "?" query, so deviceId and email are added with "&".
        String url = WEB_BASE_URL + PATH_BYOD_LANDING + "&deviceId=" + DeviceIdUtil.getDeviceId(this);

        if (email != null) {
            url += "&email=" + email;
        }

        Log.e(String.format("Loading url => %s", url));
        mWebView.loadUrl(url);
        mWebView.getSettings().setJavaScriptEnabled(true);

        mWebView.setWebViewClient(new WebViewClient() {
                                      public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                                          // URLs on other hosts return false, so the WebView loads
                                          // them itself without the extra header.
                                          if (!isWebBaseUrl(url)) {
                                              return false;
                                          }
                                          final HashMap<String, String> additionalHttpHeaders = new HashMap<String, String>();
                                          String clientId;
                                          String secret;
                                          if(FpopApp.appType == FpopApp.AppType.MESSAGING)
                                          {
                                              // The key must be stored in secretKey before decrypt
                                              // runs, because decrypt reads that field. It is
                                              // rebuilt on every intercepted navigation.
                                              secretKey = setKey(getString(R.string.TELVELIX_PHONE));
                                              clientId = decrypt(getString(R.string.A));
                                              // The four resource parts are joined into one Base64
                                              // string before a single decryption.
                                              secret = decrypt(getString(R.string.B) + getString(R.string.C) + getString(R.string.D) + getString(R.string.E));
                                          }else{
                                              clientId = getApplicationContext().getString(R.string.OTT_CLIENT_ID);
                                              secret = getApplicationContext().getString(R.string.OTT_SECRET);
                                          }
                                          // The credentials are built from "id:secret", and
                                          // BasicScheme.authenticate turns them into an
                                          // Authorization header of the form "Basic " plus the
                                          // Base64 of the UTF-8 bytes. The false argument selects
                                          // the server header rather than the proxy one.
                                          Credentials basicCredentials = new UsernamePasswordCredentials(String.format("%s:%s", clientId, secret));
                                          Header header = BasicScheme.authenticate(basicCredentials, "UTF-8", false);
                                          additionalHttpHeaders.put(header.getName(), header.getValue());
                                          // Returns true because this view now performs the load
                                          // itself with the header attached.
                                          view.loadUrl(url, additionalHttpHeaders);
                                          return true;
                                      }
                                  }
        );

        mWebView.addJavascriptInterface(new BYODWebAppInterface(this), "FP_Android");
    }

    /**
     * Exposed to the page as FP_Android. Its finish simply closes the activity.
     */
    public class BYODWebAppInterface {
        public Context mContext;

        /** Instantiate the interface and set the context */
        public BYODWebAppInterface(Context c) {
            mContext = c;
        }

        /** Finish the activation from the web page */
        @JavascriptInterface
        public void finish() {
            finishThis();
        }
    }

    /**
     * Hashes the UTF-8 bytes of myKey with SHA-1 and keeps the first 16 of the 20 digest bytes as
     * an AES-128 key. The printed lengths are the input length and then 16. The key is stored in
     * secretKey and returned. On an exception, including a null myKey, the previous secretKey is
     * returned unchanged.
     */
    public SecretKey setKey(String myKey){
        MessageDigest sha = null;
        try {
            byte[] key = myKey.getBytes("UTF-8");
            System.out.println(key.length);
            sha = MessageDigest.getInstance("SHA-1");
            key = sha.digest(key);
            key = Arrays.copyOf(key, 16);
            System.out.println(key.length);

            return secretKey = new SecretKeySpec(key, "AES");
        }

        catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return secretKey;
    }
}
