/*
 * Shows a web page inside the app and closes the flow when the page or the Back key asks it to.
 * The URL is built from the intent's "path" extra, plus the stored access token, the account id,
 * the referrer string and an optional "next" parameter. onCreate copies the intent flags into the
 * public fields, clears all browser state, builds and loads the URL, and registers a JavaScript
 * bridge. finishThis is reached from that bridge or from Back. It reads the same fields and then
 * either just closes, or logs the user out and restarts the app, or opens a home screen chosen by
 * the app type.
 */
package com.telvelix.phone.ui.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telvelix.acl2.common.SharedPreferencesAuthTokenStorage;
import com.telvelix.acl2.model.AccountInfo;
import com.telvelix.acl2.model.TokenInfo;
import com.telvelix.phone.FpopApp;
import com.telvelix.phone.R;
import com.telvelix.phone.ServiceConnectionManager;
import com.telvelix.phone.api.TelveLixApiService;
import com.telvelix.phone.api.SipProfile;
import com.telvelix.phone.setup.dao.UserDao;
import com.telvelix.phone.utils.DataStore;
import com.telvelix.phone.utils.DataUtils;
import com.telvelix.phone.utils.Log;
import com.telvelix.phone.utils.NetworkUtils;
import com.telvelix.phone.utils.tracking.FirebaseTracking;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.IOException;
import java.util.HashMap;

public class WebViewActivity extends Activity {

    /**
     * These flags are copied from the launching intent in onCreate and read later by finishThis
     * and onKeyDown. The defaults here apply whenever the intent leaves a key out.
     */
    public boolean resetAndRestart = false;
    public boolean creatingAccount = false;
    public boolean returnToSamePage = false;
    /**
     * While this stays empty, finishing an OTT account creation goes to the normal home screen
     * instead of the order-complete screen.
     */
    public String selectedNumber = "";
    public boolean backButtonEnabled = true;

    public WebView mWebView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.webview_container);

        // Portrait is locked only below Android O; newer versions keep the default orientation.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        mWebView = findViewById(R.id.webView);
        // Runs after mWebView is assigned and before any URL is loaded, so every session starts
        // with no cache, history or cookies left over.
        initializeBrowser();

        Bundle extras = getIntent().getExtras();
        String path = null;
        if(extras != null){
            path = extras.getString("path");
            try {
                // getBoolean returns false for a missing key, so an absent flag leaves these at
                // false.
                resetAndRestart = extras.getBoolean("resetAndRestart");
                creatingAccount = extras.getBoolean("CREATING_ACCOUNT");
            }catch (Exception e) {e.printStackTrace();}
            if (extras.containsKey("selectedNumber")) {
                selectedNumber = extras.getString("selectedNumber");
            }
        }

        // A null path also covers a missing extras bundle, so extras is never null past this
        // check. On this early return the view stays blank and no screen view is sent.
        if(path == null){
            Log.e("No path found for WebViewActivity");
            return;
        }
        else {
            if (extras.containsKey("returnToSamePage"))
                returnToSamePage = extras.getBoolean("returnToSamePage");

            if (extras.containsKey("backButtonEnabled"))
                backButtonEnabled = extras.getBoolean("backButtonEnabled");
        }


        StringBuilder urlBuilder = new StringBuilder();

        // Paths naming a full host are loaded directly instead of being appended to WEB_URL
        AccountInfo accountInfo = (AccountInfo) DataStore.get(DataStore.Key.ACCOUNT_INFO);
        String referrerParams = (String) DataStore.getFromLongerSavedDataStore(DataStore.Key.REFERRER_STRING);
        // Matching uses a prefix or substring of the raw path, so a path taking this branch must
        // begin with the host itself, with no scheme. The scheme comes from the PROTOCOL resource.
        if(path.startsWith("my") || path.startsWith("staging") || path.contains("unreal") || path.contains("v-tell") || path.startsWith("support") || path.startsWith("es.support") || path.startsWith("www.fonusmobile")) {
            SharedPreferencesAuthTokenStorage storage = new SharedPreferencesAuthTokenStorage(getApplicationContext());
            urlBuilder.append(getApplicationContext().getString(R.string.PROTOCOL));
            urlBuilder.append("://").append(path);


            // The separator depends on whether the path already has a query. For example, "a/b"
            // becomes "a/b?accessToken=T", while "a/b?x=1" becomes "a/b?x=1&accessToken=T". An
            // empty token adds nothing.
            urlBuilder.append(!TextUtils.isEmpty(storage.getAccessToken())
                    ? (path.contains("?")
                    ? String.format("&accessToken=%s", storage.getAccessToken())
                    : String.format("?accessToken=%s", storage.getAccessToken()))
                    : "");
            // The account id is always joined with "&" whenever account info is cached, whatever
            // came before it.
            urlBuilder.append(accountInfo != null ? "&ai=" + accountInfo.getAccountId() : "");
            // The referrer string is appended verbatim, so it must carry its own leading
            // separator.
            urlBuilder.append(TextUtils.isEmpty(referrerParams) ? "" : referrerParams);
            Log.d("test_tag", " WebViewActivity - built url " + DataUtils.escapeTokenInUrl(urlBuilder.toString()));
        }
        else if(!path.startsWith("http")) {
            SharedPreferencesAuthTokenStorage storage = new SharedPreferencesAuthTokenStorage(getApplicationContext());
            HashMap<String, String> tmpParams = null;
            if (extras.containsKey("queryParams")) {
                tmpParams = (HashMap<String, String>) extras.getSerializable("queryParams");
            }
            urlBuilder.append(getApplicationContext().getString(R.string.PROTOCOL));
            urlBuilder.append("://").append(getApplicationContext().getString(R.string.WEB_URL)).append(path);

            urlBuilder.append(!TextUtils.isEmpty(storage.getAccessToken()) ? (path.contains("?") ? String.format("&accessToken=%s", storage.getAccessToken()) : String.format("?accessToken=%s", storage.getAccessToken())) : "");
            // Here the separator is chosen from the URL built so far, not from the path. For
            // example, with no token and path "signup", "?next=" is added; once a token is
            // present, "&next=" is added. The value is URI-encoded.
            urlBuilder.append(tmpParams != null && tmpParams.size() > 0 && tmpParams.containsKey("next") ? (urlBuilder.indexOf("?") >= 0 ? "&next=" : "?next=") + Uri.encode(tmpParams.get("next")) : "");

            urlBuilder.append(TextUtils.isEmpty(referrerParams) ? "" : referrerParams);
        }
        else {
            // A path that already starts with http is loaded unchanged, with no token or extra
            // parameters.
            urlBuilder.append(path);
        }

        mWebView.getSettings().setJavaScriptEnabled(true);
        // The host is taken from the final URL so that the auth handler below can compare against
        // it.
        final String loadedHost = Uri.parse(urlBuilder.toString()).getHost();
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
                // Site credentials from resources are given only when the host challenging for
                // auth matches the first loaded host, ignoring case. Any other host's challenge is
                // cancelled.
                if (loadedHost != null && loadedHost.equalsIgnoreCase(host)) {
                    handler.proceed(getString(R.string.SITE_USERNAME), getString(R.string.SITE_PASSWORD));
                } else {
                    handler.cancel();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false makes the WebView itself load every link the page follows,
                // keeping navigation inside this activity.
                return false;
            }

        });

        String pathToLoad = urlBuilder.toString();
        Log.i(String.format("Loading path => %s", DataUtils.escapeTokenInUrl(pathToLoad)));
        // The bridge is registered before loadUrl so the page can call FP_Android.finish() as soon
        // as it runs.
        mWebView.addJavascriptInterface(new webViewAppInterface(this), "FP_Android");
        mWebView.loadUrl(pathToLoad);

        Tracker mTracker = NetworkUtils.getTracker(NetworkUtils.TrackerName.APP_TRACKER, this);
        mTracker.setScreenName("WebViewActivity");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Empties the cache, history and all cookies, then turns on app cache, database and DOM
     * storage, which the loaded pages may depend on.
     */
    private void initializeBrowser(){
        Log.i("Initializing browser...");
        mWebView.clearCache(true);
        mWebView.clearHistory();

        CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(this);
        cookieSyncManager.startSync();

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        cookieManager.removeSessionCookie();

        cookieSyncManager.stopSync();
        mWebView.clearHistory();
        mWebView.getSettings().setAppCacheEnabled(true);
        mWebView.getSettings().setDatabaseEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.setWebChromeClient(new WebChromeClient());
    }

    public class webViewAppInterface {
        public Context mContext;

        public webViewAppInterface(Context c) {
            this.mContext = c;
        }

        @JavascriptInterface
        public void finish(){
            finishThis();
        }
    }

    /**
     * Based on the appType the intent to open the associated Activity is determined.
     * If no intent action can be determined, the WebViewActivity just finishes
     * without starting a new Activity.
     */
    public void finishThis(){
        // This check comes before any tracking, so an activity that returns to the same page sends
        // no signup event.
        if(returnToSamePage){
            finish();
            return;
        }

        // Report the completed signup transaction
        if(creatingAccount) {
            // The same completion is reported twice, once as a Firebase screen-view bundle and
            // once as an Analytics event.
            Tracker mTracker = NetworkUtils.getTracker(NetworkUtils.TrackerName.APP_TRACKER, this);
            Bundle params=new Bundle();
            params.putString("item_category", "SIGNUP_TRACKING");
            params.putString("item_name", "CREDIT_CARD_TRANSACTION_COMPLETE");
            params.putString("item_action", "ON_START");
            FirebaseTracking.reportScreenView(getApplicationContext(), params);
            mTracker.send(new HitBuilders.EventBuilder().setAction("CREDIT_CARD_TRANSACTION_COMPLETE").setCategory("SIGNUP_TRACKING").setLabel("ON_START").build());
        }

        Intent next = null;
        if(resetAndRestart){
            // Overwriting the stored tokens with nulls and a zero value is what logs the user out.
            new SharedPreferencesAuthTokenStorage(this).updateTokens(new TokenInfo(null, null, 0, null));
            Log.i("-- Successfully log out of the ACL");

            try {
                // An IOException here is only printed, so the rest of the cleanup still runs.
                TelveLixApiService.instance.getCache().evictAll();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Clear db
            UserDao userDao = new UserDao(this);
            // The table must be opened before truncate and closed afterwards.
            userDao.open();
            userDao.truncate();
            userDao.close();
            // A null selection deletes every row at this URI.
            getContentResolver().delete(SipProfile.ACCOUNT_URI, null, null);

            // Clear preferences
            DataStore.wipeDataStore(false);

            // Stop the connection service (ignore any exception)
            try{
                stopService(new Intent(this, ServiceConnectionManager.class));
            }catch (Exception e) {}
            Log.i("-- Successfully cleared the data, cache and stopped services");

            // Restart the app from its launcher activity
            Log.i("-- Killing and restarting the app");
            // The launcher intent with CLEAR_TOP restarts the app from its entry activity after
            // all stored data has been wiped.
            Intent mStartActivity = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
            mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(mStartActivity);
        }
        else {
            // Only these four app types are mapped. Any other type leaves next null, and the
            // activity just finishes.
            switch(FpopApp.appType){
                case MESSAGING:
                    next = new Intent("com.telvelix.phone.ui.action.HOME_GLOBAL").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    break;
                case OTT:
                    next = new Intent("com.telvelix.phone.ui.action.HOME_GLOBAL_OTT").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    if(creatingAccount && !TextUtils.isEmpty(selectedNumber)){
                        // This replaces the OTT home intent for a signup that picked a number.
                        // Unlike the home intents, it carries the number and sets only CLEAR_TOP.
                        next = new Intent("com.telvelix.phone.ui.action.ORDER_PHONE_NUMBER_COMPLETE");
                        next.putExtra("phoneNumber", selectedNumber);
                        next.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    }
                    break;
                case UNREAL:
                    next = new Intent("com.telvelix.phone.ui.action.HOME_GLOBAL_UNREAL").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    break;
                case VTELL:
                    next = new Intent("com.telvelix.phone.ui.action.HOME_GLOBAL_VTELL").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    break;
            }

            if(next != null){
                startActivity(next);
            }
            else{
                Log.i("Could not determine intent action for appType " + FpopApp.appType);
            }
        }

        // Every path that does not return to the same page ends here, after any reset or home
        // launch has been started.
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        // Check if the key event was the Back button
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
            try {
                String cur = mWebView.getUrl();
                String orig = mWebView.getOriginalUrl();
                Log.i(String.format("Back button disabled\ncurrent => %s\noriginal => %s", cur, orig));
                // The checkout check comes first, so on a checkout URL Back does nothing even when
                // backButtonEnabled is true.
                if (cur.contains("checkout")) {
                    return false;
                }
                else if (!backButtonEnabled) {
                    return false;
                }
                else {
                    Log.i("Exit the webview (don't go back to payment)");
                    finishThis();
                }

            }catch(Exception e) {}
            // Back is reported as handled after finishThis, and also when an exception inside the
            // try has been swallowed.
            return true;
        }

        // If it wasn't the Back key, bubble up to the default system behavior
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
