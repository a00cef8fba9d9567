/*
 * Runs account activation as a web page inside a WebView. On create and on every resume it checks
 * runtime permissions against the app type; if one is missing, it resets the registration state
 * and sends the user to a splash screen, sometimes with an extra naming the permission to request.
 * Otherwise it wipes browser state and builds the activation URL from a device identifier, the app
 * version, the tracking parameters and an optional zip code and email. It then loads the page with
 * a JavaScript bridge. The page calls the bridge either to end activation, which clears app data,
 * or to have the page reloaded with the stored access token, fetching the SIP configuration first
 * when there is no usable token.
 */
package com.telvelix.phone.ui.login;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.content.ContextCompat;

import com.telvelix.acl2.TelveLix;
import com.telvelix.acl2.common.SharedPreferencesAuthTokenStorage;
import com.telvelix.acl2.model.PhoneRadioType;
import com.telvelix.acl2.model.SipConfig;
import com.telvelix.acl2.requests.SipConfigRequest;
import com.telvelix.phone.DataCounter;
import com.telvelix.phone.FpopApp;
import com.telvelix.phone.R;
import com.telvelix.phone.api.BaseRequestListener;
import com.telvelix.phone.api.TelveLixApiService;
import com.telvelix.phone.setup.dao.RegistrationState;
import com.telvelix.phone.setup.domain.AndroidUser;
import com.telvelix.phone.ui.prefs.PrefsTelveLixUpdate;
import com.telvelix.phone.utils.DataStore;
import com.telvelix.phone.utils.DeviceIdUtil;
import com.telvelix.phone.utils.Locator;
import com.telvelix.phone.utils.Log;
import com.telvelix.phone.utils.MyUtils;

import org.jetbrains.annotations.NotNull;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class AccountActivationActivity extends Activity {

    // URL stuff
    public static final String PATH_ACTIVATE_LANDING = "/activate";

    // And the appropriate tracking parameters.
    public static final String TRACKING_PARAMS = FpopApp.appType.isMyType()
            ? "&utm_source=UNREAL&utm_medium=mobileactivate"
            : "&utm_source=telvelix&utm_medium=mobileactivate";

    /**
     * Assigned only on the branch of onCreate that loads the page; every redirect branch leaves it
     * unset.
     */
    public WebView mWebView;

    /**
     * Wipes the cache, history and every cookie so nothing from an earlier web session carries
     * into activation. It then enables DOM, database and app cache storage for the page. Cookie
     * removal happens between startSync and stopSync of the legacy sync manager.
     */
    private void initializeBrowser() {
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

    private boolean reloadUrlWithToken(String url) {
        String token = new SharedPreferencesAuthTokenStorage(this).getAccessToken();
        // Built from the same resources as the URL in onCreate, so the token is only ever attached
        // to the activation site's own host.
        String webHost = Uri.parse(getString(R.string.PROTOCOL) + "://" + getString(R.string.WEB_URL)).getHost();
        if (!TextUtils.isEmpty(token) && webHost != null && webHost.equalsIgnoreCase(Uri.parse(url).getHost())) {
            String urlWithToken;
            if (url.contains("?")) {
                urlWithToken = String.format("%s&accessToken=%s&stop=true", url, token);
            } else {
                urlWithToken = String.format("%s?accessToken=%s&stop=true", url, token);
            }

            // Logs the URL without the token.
            Log.i(String.format("Loading URL => %s", url));
            // the bridge calls this off the UI thread, where the WebView may not be used
            runOnUiThread(() -> mWebView.loadUrl(urlWithToken));
            return true;
        }
        return false;
    }

    /**
     * Reached from the back key at the start of the web history, from the page's finish call and
     * from either SIP request outcome when no reload is possible. It clears stored data before
     * closing the activity.
     */
    public void finishThis() {
        Log.i("Activation finished; clear and restart app.");
        // Clear all data and restart the app.
        PrefsTelveLixUpdate.clearData(FpopApp.getAppContext(), false, true);
        finish();
    }

    @SuppressLint({"SetJavaScriptEnabled"})
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_blank);
        // Below API 26 the screen is locked to portrait.
        if (Build.VERSION.SDK_INT < 26) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Redirects when any of these hold: contacts or phone-state permission is missing; the
        // microphone permission is missing for messaging or isMyType apps; or write-settings
        // permission is missing for apps that are neither isMyType nor OTT. Because && binds
        // tighter than ||, each app-type test only guards the permission paired with it.
        if (ContextCompat.checkSelfPermission(FpopApp.getAppContext(), Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(FpopApp.getAppContext(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED
                || (FpopApp.appType.equals(FpopApp.AppType.MESSAGING) || FpopApp.appType.isMyType())
                && (ContextCompat.checkSelfPermission(FpopApp.getAppContext(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) ||
                ((!FpopApp.appType.isMyType() && !FpopApp.appType.equals(FpopApp.AppType.OTT)) && !MyUtils.checkWriteSettingsPermissionStatus(FpopApp.getAppContext()))) {

            Log.e("Missing Required Permissions, returning to splashActivity.");
            // Resetting the state makes the splash flow restart from the account-data step.
            DataStore.put(DataStore.Key.REGISTRATION_STATE, RegistrationState.INIT_ACCOUNT_DATA);
            Intent intentNotDefault = new Intent("com.telvelix.phone.ui.action.HOME_SPLASH");

            // CLEAR_TOP with SINGLE_TOP reuses an existing splash instance and drops activities
            // above it, and NEW_TASK allows the start from this context.
            intentNotDefault.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intentNotDefault);
            finish();
        } else if ((FpopApp.appType.equals(FpopApp.AppType.OTT) && (ContextCompat.checkSelfPermission(FpopApp.getAppContext(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED))) {

            Log.e("Missing Required Permissions, returning to splashActivity.");
            DataStore.put(DataStore.Key.REGISTRATION_STATE, RegistrationState.INIT_ACCOUNT_DATA);
            Intent intentOTT = new Intent("com.telvelix.phone.ui.action.HOME_SPLASH");
            intentOTT.putExtra("request_microphone_permission", true);
            intentOTT.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intentOTT);
            finish();
        } else if ((FpopApp.appType.equals(FpopApp.AppType.OTT) &&
                !MyUtils.checkWriteSettingsPermissionStatus(FpopApp.getAppContext()))) {

            Log.e("Missing Required Permissions, returning to splashActivity.");
            DataStore.put(DataStore.Key.REGISTRATION_STATE, RegistrationState.INIT_ACCOUNT_DATA);
            Intent intentOTT = new Intent("com.telvelix.ott.ui.action.HOME_SPLASH_OTT");
            intentOTT.putExtra("request_write_settings_permission", true);
            intentOTT.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intentOTT);
            finish();
        } else {
            mWebView = (WebView) findViewById(R.id.webView);
            initializeBrowser();

            // The first branch redirects whenever READ_CONTACTS is missing, so on this path the
            // check always passes and the account email is read.
            String email = null;
            if (ContextCompat.checkSelfPermission(FpopApp.getAppContext(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                AndroidUser user = new AndroidUser(this);
                email = user.getEmail();
            }

            // The zip code is appended only when the locator returns one.
            String zipCode = new Locator().getZipCode(this);

            StringBuilder url = new StringBuilder(getApplicationContext().getString(R.string.PROTOCOL));
            url.append("://");
            url.append(getApplicationContext().getString(R.string.WEB_URL));
            url.append(PATH_ACTIVATE_LANDING);

            // On API 22 and above, a device with more than one active SIM gets no macId, only the
            // campaign and tracking parameters. READ_PHONE_STATE, which this list needs, is
            // guaranteed granted here.
            if (Build.VERSION.SDK_INT >= 22) {
                // Devices with more than one active SIM get no device identifier
                List<SubscriptionInfo> mSIList = SubscriptionManager.from(this).getActiveSubscriptionInfoList();
                if (mSIList!= null && mSIList.size() > 1) {
                    url.append("?utm_campaign=" + DeviceIdUtil.getAppVersionName(this));
                    url.append(TRACKING_PARAMS); //uses pre-built tracking params
                } else if (DeviceIdUtil.getDevicePhoneType() == PhoneRadioType.PHONE_TYPE_CDMA) {
                    String deviceId = DeviceIdUtil.getDeviceId(this);
                    url.append("?macId=" + deviceId);

                    url.append("&utm_campaign=" + DeviceIdUtil.getAppVersionName(this));
                    url.append(TRACKING_PARAMS); //uses pre-built tracking params
                } else if (DeviceIdUtil.getDevicePhoneType() == PhoneRadioType.PHONE_TYPE_GSM) {
                    String iccidBundle = DeviceIdUtil.getDeviceICCID(this);
                    if (iccidBundle != null) {
                        url.append("?macId=" + iccidBundle);
                    }
                    url.append((iccidBundle != null ? "&" : "?") + "utm_campaign=" + DeviceIdUtil.getAppVersionName(this));
                    url.append(TRACKING_PARAMS); //uses pre-built tracking params
                } else {
                    url.append("?utm_campaign=" + DeviceIdUtil.getAppVersionName(this));
                    url.append(TRACKING_PARAMS); //uses pre-built tracking params
                }
            }
            else if (DeviceIdUtil.getDevicePhoneType() == PhoneRadioType.PHONE_TYPE_CDMA) {
                String deviceId = DeviceIdUtil.getDeviceId(this);
                url.append("?macId=" + deviceId);

                url.append("&utm_campaign=" + DeviceIdUtil.getAppVersionName(this));
                url.append(TRACKING_PARAMS); //uses pre-built tracking params
            } else if (DeviceIdUtil.getDevicePhoneType() == PhoneRadioType.PHONE_TYPE_GSM) {
                String iccidBundle = DeviceIdUtil.getDeviceICCID(this);
                if (iccidBundle != null) {
                    url.append("?macId=" + iccidBundle);
                }
                url.append((iccidBundle != null ? "&" : "?") + "utm_campaign=" + DeviceIdUtil.getAppVersionName(this));
                url.append(TRACKING_PARAMS); //uses pre-built tracking params
            } else {
                url.append("?utm_campaign=" + DeviceIdUtil.getAppVersionName(this));
                url.append(TRACKING_PARAMS); //uses pre-built tracking params
            }

            // Both optional values start with "&". This works because every branch above has
            // already opened the query string.
            if (zipCode != null) {
                url.append("&zipCode=" + zipCode);
            }

            if (email != null) {
                url.append("&email=" + email);
            }

            // JavaScript must be on for the page to reach the FP_Android bridge.
            mWebView.getSettings().setJavaScriptEnabled(true);
            // Captured once from the built URL; the auth handler compares challenge hosts against
            // it.
            final String loadedHost = Uri.parse(url.toString()).getHost();
            mWebView.setWebViewClient(new WebViewClient() {
                                          // Returning false keeps every navigation inside this
                                          // WebView instead of handing it to another app.
                                          public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                              return false;
                                          }

                                          public void onReceivedHttpAuthRequest(final WebView view,
                                                                                final HttpAuthHandler handler, final String host,
                                                                                final String realm) {
                                              // HTTP auth challenges are answered with the site
                                              // credentials from string resources only for the
                                              // activation host. A challenge from any other host
                                              // is cancelled.
                                              if (loadedHost != null && loadedHost.equalsIgnoreCase(host)) {
                                                  handler.proceed(getString(R.string.SITE_USERNAME),
                                                          getString(R.string.SITE_PASSWORD));
                                              } else {
                                                  handler.cancel();
                                              }
                                          }
                                      }
            );

            String registerUrl = url.toString();
            Log.i(String.format("Loading url => %s", registerUrl));
            // The bridge is registered before the first load so that the page's script can call
            // it. Only the @JavascriptInterface methods are reachable from the page.
            mWebView.addJavascriptInterface(new AccountWebAppInterface(this), "FP_Android");
            mWebView.loadUrl(registerUrl);
        }
    }

    /**
     * Back first walks the WebView history. At the first page it ends activation, which clears app
     * data. Either way the event is consumed.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
            if (mWebView.canGoBack()) {
                mWebView.goBack();
            } else {
                finishThis();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Repeats the checks from onCreate, so a permission lost while the activity was paused sends
     * the user back to the splash screen. When all permissions are held, nothing else happens on
     * resume.
     */
    public void onResume() {
        super.onResume();
        if (ContextCompat.checkSelfPermission(FpopApp.getAppContext(), Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(FpopApp.getAppContext(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED
                || (FpopApp.appType.equals(FpopApp.AppType.MESSAGING) || FpopApp.appType.isMyType())
                && (ContextCompat.checkSelfPermission(FpopApp.getAppContext(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) ||
                ((!FpopApp.appType.isMyType() && !FpopApp.appType.equals(FpopApp.AppType.OTT)) && !MyUtils.checkWriteSettingsPermissionStatus(FpopApp.getAppContext()))) {

            Log.e("Missing Required Permissions, returning to splashActivity.");
            DataStore.put(DataStore.Key.REGISTRATION_STATE, RegistrationState.INIT_ACCOUNT_DATA);
            Intent intentNotDefault = new Intent("com.telvelix.phone.ui.action.HOME_SPLASH");

            intentNotDefault.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intentNotDefault);
            finish();
        } else if ((FpopApp.appType.equals(FpopApp.AppType.OTT) && (ContextCompat.checkSelfPermission(FpopApp.getAppContext(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED))) {

            Log.e("Missing Required Permissions, returning to splashActivity.");
            DataStore.put(DataStore.Key.REGISTRATION_STATE, RegistrationState.INIT_ACCOUNT_DATA);
            Intent intentOTT = new Intent("com.telvelix.phone.ui.action.HOME_SPLASH");
            intentOTT.putExtra("request_microphone_permission", true);
            intentOTT.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intentOTT);
            finish();
        } else if ((FpopApp.appType.equals(FpopApp.AppType.OTT) &&
                !MyUtils.checkWriteSettingsPermissionStatus(FpopApp.getAppContext()))) {

            Log.e("Missing Required Permissions, returning to splashActivity.");
            DataStore.put(DataStore.Key.REGISTRATION_STATE, RegistrationState.INIT_ACCOUNT_DATA);
            Intent intentOTT = new Intent("com.telvelix.ott.ui.action.HOME_SPLASH_OTT");
            intentOTT.putExtra("request_write_settings_permission", true);
            intentOTT.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intentOTT);
            finish();
        }
    }

    /**
     * An inner, non-static class, so its methods can call the activity's finishThis and
     * reloadUrlWithToken directly.
     */
    public class AccountWebAppInterface {
        public Context mContext;

        /**
         * Instantiate the interface and set the context
         */
        public AccountWebAppInterface(Context c) {
            mContext = c;
        }

        /**
         * Finish the activation from the web page
         */
        @JavascriptInterface
        public void finish() {
            // Called by the page script when activation is done.
            finishThis();
        }

        @JavascriptInterface
        public void missingUser(final String url) {
            Log.i("Missing user detected on choose number page, appending token and reloading page.");
            if (reloadUrlWithToken(url)) {
                Log.i("Successfully reloaded page with accessToken.");
            } else {
                Log.i("No accessToken available to reload page, initiating request to trigger token storage.");
                // Without a usable token, the SIP configuration is requested; either outcome then
                // leads to a reload or to finishThis.
                TelveLix service = TelveLixApiService.instance.getService();
                SipConfigRequest sipConfigRequest = new SipConfigRequest(
                        AccountActivationActivity.this);

                SharedPreferencesAuthTokenStorage authTokenStorage = new SharedPreferencesAuthTokenStorage(AccountActivationActivity.this);
                // From API 29 the V2 call sends the token and the GUID from the longer-saved
                // store. Older versions send the device id, SID and radio type gathered by
                // SipConfigRequest.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    service.sipConfigV2(authTokenStorage.getAccessToken(),(String)DataStore.getFromLongerSavedDataStore(DataStore.Key.GUID))
                            .enqueue(new BaseRequestListener<SipConfig>(
                                    AccountActivationActivity.this) {
                                @Override
                                public void onFailure(@NotNull Call<SipConfig> call,
                                        Throwable error) {
                                    // Failure enqueues a DataCounter job tagged with the outcome,
                                    // runs the base listener's handling, then ends activation.
                                    DataCounter.enqueueWork(FpopApp.getAppContext(), new Intent(AccountActivationActivity.this, DataCounter.class), "AccountActivationActivity_SipConfig_failure");
                                    super.onFailure(call, error);
                                    finishThis();
                                }

                                @Override
                                public void onSuccess(Call<SipConfig> call,
                                        Response<SipConfig> response) {
                                    DataCounter.enqueueWork(FpopApp.getAppContext(), new Intent(AccountActivationActivity.this, DataCounter.class), "AccountActivationActivity_SipConfig_success");
                                    // Success retries the reload. If there is still no token, or
                                    // the host does not match, activation ends instead of leaving
                                    // the page stuck.
                                    if (!reloadUrlWithToken(url)) {
                                        finishThis();
                                    }
                                }
                            });
                }
                else {
                    service.sipConfig(authTokenStorage.getAccessToken(), sipConfigRequest.getDeviceId(), sipConfigRequest.getDeviceSid(), sipConfigRequest.getPhoneRadioType())
                            .enqueue(new BaseRequestListener<SipConfig>(
                                    AccountActivationActivity.this) {
                                @Override
                                public void onFailure(@NotNull Call<SipConfig> call,
                                        Throwable error) {
                                    // Same failure handling as the V2 call: enqueue the tagged
                                    // job, run the base handling, end activation.
                                    DataCounter.enqueueWork(FpopApp.getAppContext(), new Intent(AccountActivationActivity.this, DataCounter.class), "AccountActivationActivity_SipConfig_failure");
                                    super.onFailure(call, error);
                                    finishThis();
                                }

                                @Override
                                public void onSuccess(Call<SipConfig> call,
                                        Response<SipConfig> response) {
                                    DataCounter.enqueueWork(FpopApp.getAppContext(), new Intent(AccountActivationActivity.this, DataCounter.class), "AccountActivationActivity_SipConfig_success");
                                    // Same as the V2 success path: retry the reload with the token
                                    // and end activation if it cannot be done.
                                    if (!reloadUrlWithToken(url)) {
                                        finishThis();
                                    }
                                }
                            });

                }
            }
        }
    }
}
