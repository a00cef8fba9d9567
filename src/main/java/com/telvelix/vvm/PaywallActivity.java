/*
 * Shows a subscription paywall that first makes sure the user is signed in, then asks a background
 * REST service for promo offer data and displays the offer image. Sign-in either uses a stored
 * access token or runs the device-ID login flow, whose callback hands itself back to that flow
 * through a Redirect holder on each failure. Both the promo fetch and the service order start
 * RestWebService with a PendingIntent from createPendingResult. Their results therefore arrive in
 * onActivityResult, with the request type's ordinal as requestCode and a RequestStatus ordinal as
 * resultCode. Promo fields are saved to SettingsManager preferences, and the later order step
 * reads them back to choose between an API order and the purchase-disabled dialog.
 */
package com.telvelix.vvm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.telvelix.acl2.TelveLix;
import com.telvelix.acl2.common.SharedPreferencesAuthTokenStorage;
import com.telvelix.acl2.util.AndroidUtil;
import com.telvelix.vvm.acl.AclServicer;
import com.telvelix.vvm.fpvoicemailsystem.Passable;
import com.telvelix.vvm.fpvoicemailsystem.Redirect;
import com.telvelix.vvm.fpvoicemailsystem.TokenUtil;
import com.telvelix.vvm.fpvoicemailsystem.interaction.DialogUtil;
import com.telvelix.vvm.network.RestWebService;
import com.telvelix.vvm.utils.Log;
import com.telvelix.vvm.utils.MyUtils;
import com.telvelix.vvm.utils.NetworkUtils;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class PaywallActivity extends Activity implements View.OnClickListener
{
    /**
     * Overlay shown while the promo image loads; FileDownloadTask hides it once a bitmap arrives.
     */
    public FrameLayout progressBarLayout;
    /**
     * Receives the downloaded promo bitmap as its background.
     */
    public FrameLayout promoImage;
    /**
     * The user ID is set on this only after the login callback reports success.
     */
    public FirebaseAnalytics firebaseAnalytics;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        setContentView(R.layout.paywall_activity);

        // The top view starts the subscribe dialog and the bottom view calls exit(), as dispatched
        // in onClick.
        findViewById(R.id.top).setOnClickListener(this);
        findViewById(R.id.bottom).setOnClickListener(this);

        progressBarLayout = (FrameLayout) findViewById(R.id.progressBarLayout);
        promoImage = (FrameLayout) findViewById(R.id.promoImage);

        Log.i("Start PaywallActivity");
        // The holder lets the callback refer to itself. On failure it passes redirect.getVal(),
        // which is the same lambda, back into the login flow, so each failed attempt leads into
        // another login prompt.
        Redirect<Passable<Void, Boolean>> redirect = new Redirect<>();
        redirect.setVal(isLoggedIn -> {
            if (isLoggedIn) {
                // Runs only on the login path; when a stored token already exists, fetchPromoInfo
                // is called directly and no user ID is set.
                firebaseAnalytics.setUserId(TokenUtil.loadUserName(PaywallActivity.this));
                fetchPromoInfo();
            } else {
                // handleFailure
                DialogUtil.authWithDeviceIdFallbackToUsernamePasswordLogin(PaywallActivity.this, mySpiceManager, redirect.getVal());
            }
            return null;
        });
        SharedPreferencesAuthTokenStorage storage = new SharedPreferencesAuthTokenStorage(this);
        // A null access token means no earlier login, so the login flow runs first and fetches the
        // promo only after it succeeds.
        if (storage.getAccessToken() == null) {
            DialogUtil.authWithDeviceIdFallbackToUsernamePasswordLogin(PaywallActivity.this, mySpiceManager, redirect.getVal());
        } else {
            fetchPromoInfo();
        }
        // Registers a supplier that returns this activity with AclServicer.
        AclServicer.setActivity(()->this);

        MyUtils.SendReport(this, "vvm_int_display");
    }

    /**
     * The service reads the "serviceCall" extra to know what to fetch and sends its status through
     * the "Intent" PendingIntent. The request code is FETCH_VVM_PROMO's ordinal, which
     * onActivityResult turns back into an enum with values()[requestCode], so both sides must use
     * the same enum order.
     */
    private void fetchPromoInfo(){
        Intent intent = new Intent(PaywallActivity.this, RestWebService.class);
        intent.putExtra("serviceCall", RestWebService.ServiceCall.FETCH_VVM_PROMO);
        PendingIntent pendingResult = createPendingResult(
                MainActivity.RequestType.FETCH_VVM_PROMO.ordinal(), new Intent(), 0);
        intent.putExtra("Intent", pendingResult);
        startService(intent);
    }

    /**
     * Parses the JSON_STRING extra and uses only the first offer. A missing key or an empty
     * "offers" array throws JSONException and leads to the companion-app dialog. A null string
     * does nothing, which leaves the progress overlay showing.
     */
    private void fetchVVMPromo(Bundle data)
    {
        String jsonString = data.getString("JSON_STRING");

        if (jsonString != null)
        {
            try
            {
                JSONTokener jsonTokener = new JSONTokener(jsonString);
                JSONObject jsonObj = new JSONObject(jsonTokener);
                JSONArray offers = jsonObj.getJSONArray("offers");
                JSONObject promoObj = offers.getJSONObject(0);

                // All four values are stored as strings in the MESSAGE_DB_STATUS file.
                // startServiceToAddVVMService later reads the purchase type and the enabled flag
                // back from it.
                SettingsManager sm = new SettingsManager(this);
                sm.putSetting(SettingsManager.MESSAGE_DB_STATUS, SettingsManager.VVM_PURCHASE_URL, promoObj.getString("purchasePath"));
                sm.putSetting(SettingsManager.MESSAGE_DB_STATUS, SettingsManager.VVM_PURCHASE_TYPE, promoObj.getString("purchaseType"));
                sm.putSetting(SettingsManager.MESSAGE_DB_STATUS, SettingsManager.VVM_PURCHASE_PARAMS, promoObj.getString("queryParams"));
                sm.putSetting(SettingsManager.MESSAGE_DB_STATUS, SettingsManager.VVM_PURCHASE_ENABLED, promoObj.getString("enabled"));

                // The offer's imagePath is appended to a fixed host, and the download runs off the
                // main thread in FileDownloadTask.
                String imagePath = "http://www.provider.example" + promoObj.getString("imagePath");
                new FileDownloadTask().execute(imagePath);
            }
            catch(JSONException ex)
            {
                Log.d("JSONException", ex.getMessage());
                // appType is filled in here when null, because the equals call below would
                // otherwise throw NullPointerException.
                if (FpopApp.appType == null) {
                    FpopApp.setAppType(VVMInitProvider.getVVMContext());
                }

                // Only the VVM app type gets the dialog; other types only log the parse error.
                if (FpopApp.appType.equals(FpopApp.AppType.VVM)) {
                    // Check if the OTT app is installed and present user the dialog
                    new AlertDialog.Builder(PaywallActivity.this).setCancelable(false)
                            .setPositiveButton(android.R.string.ok, (dialogInterface, i) -> {
                                // The OK button opens the companion app if it is installed and its
                                // store page otherwise. Either way this activity finishes.
                                if (AndroidUtil.CheckApp(PaywallActivity.this, "com.telvelix.ott")) {
                                    // Open the OTT app
                                    AndroidUtil.OpenApp(PaywallActivity.this, "com.telvelix.ott");
                                    MyUtils.SendReport(PaywallActivity.this, "vvm_dlg_ott-upsell_display");
                                    finish();
                                } else {
                                    // Open the app in the store
                                    AndroidUtil.OpenInStore(PaywallActivity.this, "com.telvelix.ott");
                                    finish();
                                }
                            }).setMessage(R.string.get_voicemail_via_ott).show();
                    MyUtils.SendReport(this, "vvm_dlg_ott-upsell_display");
                }
            }
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    @Override
    public void onClick(View view) {
        // Only the two views registered in onCreate reach this method.
        if(view.getId() == R.id.top) {
            Log.i("Subscribe button was clicked");

            AlertDialog.Builder builder = new AlertDialog.Builder(PaywallActivity.this);
            builder.setTitle(getString(R.string.activate_vvm_dialog_title))
                    .setMessage(getString(R.string.activate_vvm_dialog_text))
                    .setCancelable(true)
                    .setPositiveButton(getString(R.string.ok), (dialog, which) -> {
                        dialog.cancel();
                        MyUtils.showProgressBarDialog(PaywallActivity.this, getString(R.string.processing));
                        Log.i("OK clicked on subscribe notification, checking if phone is activated, getting token.");

                        MyUtils.SendReport(PaywallActivity.this, "vvm_int_try_tap");
                        DialogUtil.doCheckTryDeviceIdThenLogin(getApplicationContext(), mySpiceManager,
                                b -> PaywallActivity.this.process(b));
                    })
                    .setNegativeButton(getString(R.string.cancel), (dialog, which) -> {
                        MyUtils.SendReport(PaywallActivity.this, "vvm_int_cancel_tap");
                        dialog.cancel();
                        exit();
                    });
            builder.create().show();
        } else  if(view.getId() == R.id.bottom) {
            exit();
        }
    }

    /**
     * Set in the field initializer during construction, before onCreate uses it for the login
     * calls.
     */
    public TelveLix mySpiceManager = AclServicer.instance.getService();

    /**
     * Callback for the device-ID check: TRUE checks for a provider token and orders the service,
     * FALSE clears the stored tokens and shows the missing-account dialog, and null calls exit().
     * It returns null because the callback type's result is Void.
     */
    private Void process(Boolean b) {
        if(b == null) {
            exit();
        }

        if(b != null && b) {
            String token = TokenUtil.getCurrentTokenFromProvider();
            // TextUtils.isEmpty treats both null and "" as no token, and either one leads to the
            // activation hint dialog.
            if (!TextUtils.isEmpty(token)) {
                Log.i("Got the token, calling startServiceToAddVVMService");

                // The progress dialog stays open here; it is closed when the ORDER_VVM_SERVICE
                // result reaches handleSuccessCases.
                startServiceToAddVVMService();
            } else {
                MyUtils.closeProgressBarDialog();
                Log.i("Token was null, assuming phone not activated.");

                MyUtils.showOKDialog(PaywallActivity.this,
                        getString(R.string.missing_account_info),
                        Html.fromHtml(getString(R.string.launch_messaging_app_to_activate_account)).toString());
            }
        } else {
            MyUtils.closeProgressBarDialog();
            Log.i("Token was null, assuming phone not activated.");

            // Clearing the tokens makes the next onCreate find no access token and run the login
            // flow again.
            SharedPreferencesAuthTokenStorage storage = new SharedPreferencesAuthTokenStorage(this);
            storage.clearTokens();
            MyUtils.showOKDialog(PaywallActivity.this,
                    getString(R.string.missing_account_info),
                    Html.fromHtml(getString(R.string.launch_messaging_app_to_activate_account)).toString());
        }
        return null;
    }

    /**
     * START OF VM ADD SERVICE SECTION
     */
    private void startServiceToAddVVMService() {
        Log.i("Sending request to order VVM service.");

        SettingsManager sm = new SettingsManager(PaywallActivity.this);
        String purchaseType = sm.getSetting(SettingsManager.MESSAGE_DB_STATUS, SettingsManager.VVM_PURCHASE_TYPE);
        boolean enabled = sm.getSetting(SettingsManager.MESSAGE_DB_STATUS, SettingsManager.VVM_PURCHASE_ENABLED).equals("false") ? false : true;
        if (enabled == false) {
            unsupportInstanceProtocol(this);
        } else if (purchaseType.equals(SettingsManager.VVM_PURCHASE_TYPE_API_DIRECT)) {
            Intent intent = new Intent(PaywallActivity.this, RestWebService.class);
            intent.putExtra("serviceCall", RestWebService.ServiceCall.ADD_SERVICE_VM);
            // The order result comes back under ORDER_VVM_SERVICE's ordinal and is handled in
            // handleSuccessCases.
            PendingIntent pendingResult = createPendingResult(
                    MainActivity.RequestType.ORDER_VVM_SERVICE.ordinal(), new Intent(), 0);
            intent.putExtra("Intent", pendingResult);
            startService(intent);
        } else {
            unsupportInstanceProtocol(this);
        }
    }

    /**
     * Static, so any Context can show the purchase-disabled dialog. OK opens a web page in the
     * browser, and Cancel only dismisses the dialog.
     */
    public static void unsupportInstanceProtocol(final Context ctx) {
        DialogInterface.OnClickListener callButtonListener = (dialog, which) -> {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                String url = "https://provider.example";
                String token = TokenUtil.getCurrentTokenFromProvider();
                // The access token is added as a query parameter only when the provider returns
                // one; otherwise the bare URL is opened.
                if (token != null) {
                    url += "?accessToken=" + token;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                ctx.startActivity(intent);
            }
        };
        AlertDialog alertDialog = new AlertDialog.Builder(ctx)
                .setTitle(R.string.vvm_purchase_title_disabled)
                .setMessage(R.string.vvm_purchase_disabled)
                .setPositiveButton(android.R.string.ok, callButtonListener)
                .setNegativeButton(android.R.string.cancel, null).create();
        // Exceptions from show() are caught and printed, so a dialog that cannot be shown does not
        // crash the caller.
        try {
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the stored tokens before finishing, so the next visit starts with the login flow.
     */
    public void exit(){
        SharedPreferencesAuthTokenStorage storage = new SharedPreferencesAuthTokenStorage(PaywallActivity.this);
        storage.clearTokens();
        finish();
    }
    /**
     * ENDS VM ADD SERVICE SECTION
     */

    /**
     * START OF RESPONSE SECTION
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result, success or error, resets the shared download-in-progress flag.
        RestWebService.isDownloadInProgress = false;
        setProgressBarIndeterminateVisibility(false);
        setProgressBarVisibility(false);
        Log.d("onActivityResult");

        // Both codes are used as ordinals; a value outside either enum's range throws
        // ArrayIndexOutOfBoundsException.
        MainActivity.RequestType requestType = MainActivity.RequestType.values()[requestCode];
        RestWebService.RequestStatus requestStatus = RestWebService.RequestStatus.values()[resultCode];

        Log.d("requestType: " + requestType.name());
        Log.d("requestStatus is: " + requestStatus.name());

        // Most error dialogs append the request type in braces, for example
        // "...\n{FETCH_VVM_PROMO}". The connection, SD card and memory-full cases show fixed text
        // only.
        switch (requestStatus)
        {
            case SUCCESS:
                handleSuccessCases(requestType, data);
                break;
            case URL_ERROR:
                MyUtils.showOKDialog(this, getString(R.string.URL_error_dialog_title), getString(R.string.URL_error_dialog_text) + "\n{" + requestType + "}");
                break;
            case IO_ERROR:
                MyUtils.showOKDialog(this, getString(R.string.IO_error_dialog_title), getString(R.string.IO_error_dialog_text) + "\n{" + requestType + "}");
                break;
            case JSON_ERROR:
                MyUtils.showOKDialog(this, getString(R.string.parse_error_dialog_title), getString(R.string.parse_error_dialog_text) + "\n{" + requestType + "}");
                break;
            case TIME_OUT_ERROR:
                MyUtils.showOKDialog(this, getString(R.string.timeout_error_dialog_title), getString(R.string.timeout_error_dialog_text) + "\n{" + requestType + "}");
                break;
            case CONNECTION_ERROR:
                MyUtils.showOKDialog(this, getString(R.string.connection_error_dialog_title), getResources().getString(R.string.network_connection_error));
                break;
            case NOT_FOUND_ERROR:
                MyUtils.showOKDialog(this, getString(R.string.error_dialog_title), getString(R.string.not_available_resource_text) + "\n{" + requestType + "}");
                break;
            case DOWNLOAD_ERROR:
                MyUtils.showOKDialog(this, getString(R.string.download_error_dialog_title), getString(R.string.network_connection_error) + "\n{" + requestType + "}");
                break;
            // A rejected token clears the stored tokens and returns to MainActivity, with
            // FLAG_ACTIVITY_CLEAR_TOP removing activities above it, then finishes this one.
            case TOKEN_REJECTED:
                SharedPreferencesAuthTokenStorage storage = new SharedPreferencesAuthTokenStorage(PaywallActivity.this);
                storage.clearTokens();
                Intent intent = new Intent(this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;
            case GENERAL_ERROR:
                MyUtils.showOKDialog(this, getString(R.string.general_error_dialog_title), getString(R.string.general_error_dialog_text) + "\n{" + requestType + "}");
                break;
            case PERMISSION_ERROR:
                MyUtils.showOKDialog(this, getString(R.string.write_perm_error_dialog_title), getString(R.string.write_perm_error_dialog_text) + "\n{" + requestType + "}");
                break;
            case MISSING_SD_CARD_ERROR:
                MyUtils.showOKDialog(this, getString(R.string.missing_sd_card_error_dialog_title), getString(R.string.missing_sd_card_error_dialog_text));
                break;
            case MEMORY_FULL_ERROR:
                MyUtils.showOKDialog(this, getString(R.string.memory_full_error_dialog_title), getString(R.string.memory_full_error_dialog_text));
                break;
        }
    }

    /**
     * Sends a promo result to parsing, or confirms a completed order and hands control to
     * MainActivity. Other request types are ignored.
     */
    private void handleSuccessCases(MainActivity.RequestType requestType, Intent data)
    {
        Log.d("requestType: " + requestType);

        switch (requestType)
        {
            case FETCH_VVM_PROMO:
                Log.d("data.getData(): " + data.getData());
                // The extras are expected to hold the JSON_STRING that fetchVVMPromo reads.
                Bundle extras = data.getExtras();
                assert extras != null;
                fetchVVMPromo(extras);
                break;
            case ORDER_VVM_SERVICE:
                // Closes the progress dialog opened by the subscribe OK button.
                MyUtils.closeProgressBarDialog();
                AlertDialog.Builder builder = new AlertDialog.Builder(PaywallActivity.this);
                builder.setMessage(getString(R.string.setup_complete_dialog_text))
                        .setCancelable(true)
                        .setPositiveButton(getString(R.string.ok), (dialog, which) -> {
                            dialog.cancel();
                            Intent intent = new Intent(PaywallActivity.this, MainActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            finish();
                        });
                builder.setTitle(getString(R.string.setup_complete_dialog_title));
                AlertDialog alert = builder.create();
                alert.show();
                break;
        }
    }

    /**
     * Inner class, so it can reach the activity's views and getResources(). It downloads only
     * paths[0]. When the bitmap is non-null, it posts the view update to the UI thread because
     * doInBackground runs on a worker thread. Any exception is printed and the overlay stays
     * visible. It always returns null, and no onPostExecute is defined.
     */
    public class FileDownloadTask extends AsyncTask<String, Void, Object> {
        /**
         * The private constructor limits creation to PaywallActivity, as in fetchVVMPromo.
         */
        private FileDownloadTask() {}

        @Override
        public Object doInBackground(String... paths) {
            try {
                Bitmap bitmap = NetworkUtils.downloadImageFile(paths[0]);
                if (bitmap != null) {
                    Drawable drawable = new BitmapDrawable(getResources(), bitmap);
                    runOnUiThread(() -> {
                        promoImage.setBackground(drawable);
                        progressBarLayout.setVisibility(View.GONE);
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

}
