/*
 * Shows a premium-voice purchase offer before a call and, once bought, waits for the purchase to
 * finish. onCreate first checks the stored offer, the account data and the entitlement, and may
 * place or forward the call and close without showing anything. Tapping continue sends an
 * add-service request; on success a one-second timer counts down from 45, showing a progress
 * dialog and asking for the order status every fifth tick. The timer, countdown, progress dialog
 * and top progress bar are static fields shared by the timer thread and the UI thread. A COMPLETE
 * status opens the ready-to-call dialog and closes; running out of time offers to check again,
 * call anyway or leave.
 */
package com.telvelix.phone.ui.outgoingcall;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.telvelix.acl2.TelveLix;
import com.telvelix.acl2.TelveLixException;
import com.telvelix.acl2.common.SharedPreferencesAuthTokenStorage;
import com.telvelix.acl2.model.AccountInfo;
import com.telvelix.acl2.model.Entitlement;
import com.telvelix.acl2.model.PromoOffer;
import com.telvelix.acl2.model.Purchase;
import com.telvelix.acl2.model.ServiceOrderStatus;
import com.telvelix.acl2.requests.AddServiceRequest;
import com.telvelix.acl2.requests.AddServiceRequestStatus;
import com.telvelix.phone.DataCounter;
import com.telvelix.phone.FpopApp;
import com.telvelix.phone.R;
import com.telvelix.phone.ServiceConnectionManager;
import com.telvelix.phone.api.BaseRequestListener;
import com.telvelix.phone.api.TelveLixApiActivity;
import com.telvelix.phone.api.TelveLixApiService;
import com.telvelix.phone.service.ConfigurationService;
import com.telvelix.phone.service.ConfigurationServiceV2;
import com.telvelix.phone.service.PromoSyncService;
import com.telvelix.phone.utils.DataStore;
import com.telvelix.phone.utils.DialogActivity;
import com.telvelix.phone.utils.ErrorUtils;
import com.telvelix.phone.utils.Log;
import com.telvelix.phone.utils.NetworkUtils;
import com.telvelix.phone.utils.tracking.FirebaseTracking;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Response;

public class PremiumCallActivity extends TelveLixApiActivity implements View.OnClickListener {
    /**
     * Number of one-second ticks the polling loop runs before giving up; it is also the
     * countdown's starting value, which MyTimerTask compares against to detect a loop's first
     * tick.
     */
    public static final int MAX_TIME_TO_WAIT = 45;
    /**
     * Static, so every instance shares it; initTheLoop and a COMPLETE status both reset it to the
     * starting value.
     */
    public static int numChecksRemaining = MAX_TIME_TO_WAIT;
    /**
     * Created on the UI thread at a loop's first tick, but only if the activity is not finishing;
     * dismissed on COMPLETE or when the countdown runs out.
     */
    public static ProgressDialog progressBarDialog;
    /**
     * Non-null only while a polling loop is scheduled; stopTimer cancels it and clears the
     * reference.
     */
    public static Timer mTimer;
    /**
     * Set in initLayoutItems; made visible while the add-service request is pending and hidden
     * again on success or completion.
     */
    public static ProgressBar topProgressBar;

    public String phoneNumber = "";
    public PromoOffer mPvOfferData;
    public TelveLix mAcl;

    /**
     * The API client is taken from the service singleton when the object is constructed, before
     * onCreate runs.
     */
    public PremiumCallActivity() {
        mAcl = TelveLixApiService.instance.getService();
    }

    /**
     * Asks the server for the order status of the offer's SKU using the stored access token; the
     * answer arrives later in onSuccess. The try covers only building and enqueueing the request,
     * because the callback runs afterwards, outside it.
     */
    private void checkPurchaseStatus() {
        try {
            Log.i("-- Checking Purchase Status");
            AddServiceRequestStatus addPremiumVoiceRequest = new AddServiceRequestStatus(this.mPvOfferData.getProductSku());
            SharedPreferencesAuthTokenStorage auth = new SharedPreferencesAuthTokenStorage(this);

            mAcl.addServiceStatus(addPremiumVoiceRequest.getSku(), auth.getAccessToken()).enqueue(new BaseRequestListener<ServiceOrderStatus>(this) {
                public void onSuccess(Call<ServiceOrderStatus> call, Response<ServiceOrderStatus> response) {
                    Context appContext = FpopApp.getAppContext();

                    // Work is queued to DataCounter on every successful response, whatever status
                    // it carries.
                    DataCounter.enqueueWork(appContext, new Intent(PremiumCallActivity.this, DataCounter.class), "PremiumCallActivity_AddServiceRequestStatus_success");

                    ServiceOrderStatus serviceOrderStatus = response.body();
                    Log.i("--------------------------------------");
                    Log.i(String.format("-- onRequestSuccess AddServiceRequestStatus %s", serviceOrderStatus != null ? serviceOrderStatus.getStatus() : "Unknown"));
                    Log.i("--------------------------------------");

                    if (serviceOrderStatus != null) {
                        // Only COMPLETE acts; any other status leaves the timer running, so the
                        // status is asked for again five ticks later.
                        switch (serviceOrderStatus.getStatus()) {
                            case COMPLETE:
                                numChecksRemaining = MAX_TIME_TO_WAIT;

                                // Dismissing first and then stopping the timer stops later ticks
                                // from updating the closed dialog or starting more status checks.
                                progressBarDialog.dismiss();
                                stopTimer();

                                Bundle bundle_item = new Bundle();

                                bundle_item.putString("item_category", "PREMIUM_VOICE");
                                bundle_item.putString("item_name", "PV_SUBSCRIPTION");
                                bundle_item.putString("item_action", "SUCCESS");
                                FirebaseTracking.reportPresentOffer(getApplicationContext(), bundle_item);
                                FirebaseTracking.reportButtonClick(getApplicationContext(), "pv_subscription_success");

                                Tracker mTracker = NetworkUtils.getTracker(NetworkUtils.TrackerName.APP_TRACKER, PremiumCallActivity.this);

                                mTracker.send(new HitBuilders.EventBuilder().setCategory("PREMIUM_VOICE").setAction("PV_SUBSCRIPTION_SUCCESS").build());

                                // Show the ready-to-call dialog
                                Intent dialogIntent = new Intent(PremiumCallActivity.this, DialogActivity.class);

                                // The extra's key is the DialogType class name and its value is a
                                // plain string.
                                dialogIntent.putExtra(DialogActivity.DialogType.class.getName(), "READY_TO_MAKE_CALL");
                                PremiumCallActivity.this.startActivity(dialogIntent);

                                topProgressBar.setVisibility(View.GONE);
                                // Closing leaves only the ready-to-call dialog on screen.
                                PremiumCallActivity.this.finish();
                                break;
                            default:
                                break;
                        }
                    } else {
                        Log.w("serviceOrderStatus is null!");
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            String errorMessage = getString(R.string.oops_message);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            // The error dialog's OK button also closes the activity, because the offer cannot
            // continue without a status request.
            builder.setMessage(errorMessage).setCancelable(true).setPositiveButton(getString(R.string.ok), (DialogInterface.OnClickListener) (d, id) -> {
                d.cancel();
                finish();
            });

            builder.setTitle(getString(R.string.general_error));
            AlertDialog alert = builder.create();

            alert.show();
        }
    }

    /**
     * Shown once the countdown passes zero. Check again starts a new timer with a full countdown,
     * which shows the progress dialog again. Call anyway places the call with the number from the
     * launch intent. OK closes the activity.
     */
    private void displayLongWaitDialog() {
        Log.i("-- displayLongWaitDialog() --");

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.still_processing_dialog_text)).setCancelable(true)
                .setNeutralButton(getString(R.string.check_again), (dialog, id) -> {
                    dialog.cancel();
                    initTheLoop();
                }).setNegativeButton(getString(R.string.call_anyway_button), (d, id) -> {
                    d.cancel();
                    ServiceConnectionManager.placeCall(phoneNumber, this, true);
                }).setPositiveButton(getString(R.string.ok), (d, id) -> {
                    d.cancel();
                    finish();
                });

        builder.setTitle(getString(R.string.still_processing_dialog_title));
        builder.create().show();
    }

    /**
     * Builds a tel: URI, so 123 becomes tel:123. It calls directly when CALL_PHONE is granted;
     * otherwise it opens the dialer, and the user must press call. The activity closes after the
     * intent starts.
     */
    private void forwardToNativeDialer(String number) {
        Toast.makeText(this, "Forward To Native Dialer...", Toast.LENGTH_LONG).show();

        String uriString = String.format("tel:%s", new Object[] { number });

        Uri callURI;
        try {
            callURI = Uri.parse(uriString);
        } catch (Throwable th) {
            Toast.makeText(this, "Failed to parse call URI", Toast.LENGTH_LONG).show();
            return;
        }

        if (callURI == null) {
            Toast.makeText(this, "Failed to create call URI", Toast.LENGTH_LONG).show();
            return;
        }

        Intent callIntent = new Intent("android.intent.action.CALL");
        callIntent.setData(callURI);

        // Set before either intent starts, so the flag is raised even when the dialer fallback is
        // used.
        ServiceConnectionManager.pvCall = true;

        if (ContextCompat.checkSelfPermission(this, "android.permission.CALL_PHONE") != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(this, "Missing Call Permission. Dial instead.", Toast.LENGTH_LONG).show();
            callIntent = new Intent("android.intent.action.DIAL", callURI);
        }

        startActivity(callIntent);
        finish();
    }

    /**
     * Routes taps on all three click areas to onClick. The details area has no case there, so its
     * taps reach the default branch.
     */
    private void initLayoutItems() {
        topProgressBar = findViewById(R.id.topProgressBar);

        LinearLayout clickAreaContinue = findViewById(R.id.clickAreaContinue);
        LinearLayout clickAreaSkip = findViewById(R.id.clickAreaSkip);
        LinearLayout clickAreaDetails = findViewById(R.id.clickAreaDetails);

        clickAreaContinue.setOnClickListener(this);
        clickAreaDetails.setOnClickListener(this);
        clickAreaSkip.setOnClickListener(this);

        LinearLayout backgroundLayout = findViewById(R.id.BackgroundImageLayout);
        Bitmap bitmapImage = null;

        try {
            // decodeFile yields null when the file is missing or can't be decoded; the layout then
            // keeps its default background.
            bitmapImage = BitmapFactory.decodeFile(this.mPvOfferData.getImagePath());
            if (bitmapImage != null) {
                backgroundLayout.setBackground(new BitmapDrawable(getResources(), bitmapImage));
            } else {
                Log.e("Launching PremiumCallActivity when promo data background image not set");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Resets the countdown and creates a timer whose thread is a daemon (second argument true).
     * The task runs at once and then every 1000 ms. A new Timer is built on each call.
     */
    private void initTheLoop() {
        numChecksRemaining = MAX_TIME_TO_WAIT;
        mTimer = new Timer("Purchase State Checker", true);
        MyTimerTask timerTask = new MyTimerTask();

        mTimer.schedule(timerTask, 0, 1000);
    }

    /**
     * Does nothing when no timer is running.
     */
    private void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    public void onClick(View v) {
        Bundle bundle_item;
        Tracker mTracker;

        switch (v.getId()) {
        case R.id.clickAreaContinue:
            bundle_item = new Bundle();

            bundle_item.putString("item_category", "PREMIUM_VOICE");
            bundle_item.putString("item_name", "PV_INTERSTITIAL");
            bundle_item.putString("item_action", "TRYIT");
            FirebaseTracking.reportPresentOffer(getApplicationContext(), bundle_item);
            FirebaseTracking.reportButtonClick(getApplicationContext(), "pv_int_try_tap", this, "PV_Interstitial");

            mTracker = NetworkUtils.getTracker(NetworkUtils.TrackerName.APP_TRACKER, this);
            mTracker.send(new HitBuilders.EventBuilder().setCategory("PREMIUM_VOICE").setAction("PV_INTERSTITIAL_TRYIT_CLICK").build());

            // Stays visible until the purchase callback hides it in onSuccess.
            topProgressBar.setVisibility(View.VISIBLE);
            String productSku = this.mPvOfferData.getProductSku();

            Log.i(String.format("purchasing %s", productSku));
            AddServiceRequest addPremiumVoiceRequest = new AddServiceRequest(productSku);
            SharedPreferencesAuthTokenStorage auth = new SharedPreferencesAuthTokenStorage(this);

            // addService runs asynchronously; the listener below gets either the parsed server
            // error or the purchase.
            mAcl.addService(addPremiumVoiceRequest.getSku(), auth.getAccessToken()).enqueue(new BaseRequestListener<Purchase>(this) {
                public void onTelveLixException(Call<Purchase> call, Response<Purchase> response) {
                    Context appContext = FpopApp.getAppContext();

                    DataCounter.enqueueWork(appContext, new Intent(PremiumCallActivity.this, DataCounter.class), "PremiumCallActivity_AddServiceRequest_failure");
                    TelveLixException fe = ErrorUtils.parseError(response);

                    Log.e("AddServiceRequest.onTelveLixException()");

                    // A FORBIDDEN error message gets the coming-soon dialog. Any other error gets
                    // the generic one. In both cases OK closes the activity.
                    if (fe.getMessage() != null && fe.getMessage().equalsIgnoreCase("FORBIDDEN")) {
                        // SHOW DIALOG that feature is coming soon

                        AlertDialog.Builder builder = new AlertDialog.Builder(PremiumCallActivity.this);
                        builder.setMessage(getString(R.string.feature_coming_soon_dialog_text)).setCancelable(true)
                                .setPositiveButton(getString(R.string.ok), (DialogInterface.OnClickListener) (dialog, id) -> {
                                    dialog.cancel();
                                    PremiumCallActivity.this.finish();
                                });
                        builder.setTitle(getString(R.string.feature_coming_soon_dialog_title));
                        builder.create().show();
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(PremiumCallActivity.this);
                        builder.setMessage(BaseRequestListener.OOPS_MESSAGE).setCancelable(true)
                                .setPositiveButton(getString(R.string.ok), (DialogInterface.OnClickListener) (dialog, id) -> {
                                    dialog.cancel();
                                    PremiumCallActivity.this.finish();
                                });
                        builder.setTitle(getString(R.string.general_error_fp));
                        builder.create().show();
                    }
                }

                public void onSuccess(Call<Purchase> call, Response<Purchase> response) {
                    Log.i("AddServiceRequest.onRequestSuccess()");
                    Context appContext = FpopApp.getAppContext();

                    DataCounter.enqueueWork(appContext, new Intent(PremiumCallActivity.this, DataCounter.class), "PremiumCallActivity_AddServiceRequest_success");
                    // The temporary premium-voice flag and minute count are stored as soon as the
                    // purchase call succeeds, before polling has seen COMPLETE.
                    DataStore.put(DataStore.Key.TEMP_HAS_PREMIUM_VOICE, Boolean.valueOf(true));
                    DataStore.put(DataStore.Key.TEMP_PREMIUM_VOICE_MINUTES, Long.valueOf(200));
                    topProgressBar.setVisibility(View.GONE);

                    // Polling starts only after a successful purchase call; errors end in a dialog
                    // instead.
                    PremiumCallActivity.this.initTheLoop();
                }
            });
            return;
        case R.id.clickAreaSkip:
            bundle_item = new Bundle();

            bundle_item.putString("item_category", "PREMIUM_VOICE");
            bundle_item.putString("item_name", "PV_INTERSTITIAL");
            bundle_item.putString("item_action", "CANCEL");
            FirebaseTracking.reportPresentOffer(getApplicationContext(), bundle_item);
            FirebaseTracking.reportButtonClick(getApplicationContext(), "pv_int_cancel_tap", this, "PV_Interstitial");
            mTracker = NetworkUtils.getTracker(NetworkUtils.TrackerName.APP_TRACKER, this);
            // The cancel tap is sent as a social hit with network, action and target, unlike the
            // event hits used elsewhere.
            mTracker.send(new HitBuilders.SocialBuilder().setNetwork("FP_phone").setAction("PV_INTERSTITIAL_CANCEL_CLICK").setTarget("PREMIUM_VOICE").build());
            PremiumCallActivity.this.finish();
            return;
        default:
            return;
        }
    }

    /**
     * The checks run in order: stored offer, stored account data, then entitlement. Tracking and
     * the layout follow only when all three pass. Each early exit closes the activity before any
     * view is set.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.i("PremiumCallActivity.onCreate()");

        Bundle extras = getIntent().getExtras();

        // With no extras the number stays empty. With extras but no phoneNumber key, getString
        // returns null.
        if (extras != null)
            this.phoneNumber = extras.getString("phoneNumber");
        this.mPvOfferData = (PromoOffer) DataStore.get(DataStore.Key.PROMO_OFFER_PREMIUM_VOICE);

        if (this.mPvOfferData == null) {
            Log.e("Launching PremiumCallActivity when promo data not stored");

            // The call is still placed when a number was passed in, so opening the offer never
            // blocks dialling.
            if (!TextUtils.isEmpty(this.phoneNumber)) {
                ServiceConnectionManager.placeCall(this.phoneNumber, this, true);
            }
            PromoSyncService.enqueueWork(this, new Intent(this, PromoSyncService.class));

            finish();

            return;
        }

        AccountInfo accountInfo = (AccountInfo) DataStore.get(DataStore.Key.ACCOUNT_INFO);

        if (accountInfo == null) {
            Log.e("Launching PremiumCallActivity when account data not stored");

            if (!TextUtils.isEmpty(this.phoneNumber)) {
                ServiceConnectionManager.placeCall(this.phoneNumber, this, true);
            }
            // Picks the configuration service by OS level: ConfigurationServiceV2 as a foreground
            // service on Q and later, ConfigurationService as a foreground service on O through P,
            // and a plain startService below O.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                this.startForegroundService(new Intent(this, ConfigurationServiceV2.class));
            } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                this.startForegroundService(new Intent(this, ConfigurationService.class));
            } else {
                this.startService(new Intent(this, ConfigurationService.class));
            }

            finish();

            return;
        }

        // Already-entitled users skip the offer and go straight to the native dialer.
        if (accountInfo.getEntitlements().contains(Entitlement.PREMIUM_VOICE)) {
            // User already Entitled, so do not present interstitial
            Log.i("User already has premium voice");
            forwardToNativeDialer(this.phoneNumber);
            finish();

            return;
        }

        Log.i(String.format("User does not already have premium voice, setting up interstitial display for sku => %s", new Object[] { mPvOfferData.getProductSku() }));

        Bundle bundle_item = new Bundle();

        bundle_item.putString("item_category", "PREMIUM_VOICE");
        bundle_item.putString("item_name", "PV_INTERSTITIAL");
        bundle_item.putString("item_action", "DISPLAY");
        FirebaseTracking.reportPresentOffer(getApplicationContext(), bundle_item);
        FirebaseTracking.reportButtonClick(getApplicationContext(), "pv_int_display", this, "PV_Interstitial");

        Tracker mTracker = NetworkUtils.getTracker(NetworkUtils.TrackerName.APP_TRACKER, this);

        mTracker.send(new HitBuilders.EventBuilder().setCategory("PREMIUM_VOICE").setAction("PV_INTERSTITIAL_DISPLAY").build());

        setContentView(R.layout.login_promo);

        // Portrait is locked only below API 26.
        if (android.os.Build.VERSION.SDK_INT < 26) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        initLayoutItems();
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.promo_menu, menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The settings item is consumed with no action.
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs on the timer's background thread, so all dialog and view work is posted with
     * runOnUiThread. The posted code reads the shared countdown when it runs, not when it is
     * posted. Trace: the first tick sees 45, shows the dialog and drops the count to 44. Checks
     * run at 40, 35, and so on down to 0, nine in all. The tick that reaches -1, about 45 seconds
     * in, dismisses the dialog and shows the long-wait dialog.
     */
    public class MyTimerTask extends TimerTask {
        private MyTimerTask() {}

        public void run() {
            // The count drops on every tick straight after this test, so only a loop's first tick
            // matches.
            if (numChecksRemaining == MAX_TIME_TO_WAIT) {
                PremiumCallActivity.this.runOnUiThread(() -> {
                    String dialogText = String.format(PremiumCallActivity.this.getString(R.string.after_processing_dialog_text), new Object[] { Integer.valueOf(numChecksRemaining) });

                    try {
                        if (!PremiumCallActivity.this.isFinishing()) {
                            progressBarDialog = ProgressDialog.show(PremiumCallActivity.this, "", Html.fromHtml(dialogText), true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });

            }

            numChecksRemaining--;

            // This branch covers counts 44 down to 0; the count reaches -1 only once, on the final
            // tick.
            if (numChecksRemaining > -1) {
                PremiumCallActivity.this.runOnUiThread(() -> {
                    String dialogText = String.format(PremiumCallActivity.this.getString(R.string.after_processing_dialog_text), new Object[] { Integer.valueOf(numChecksRemaining) });

                    if (progressBarDialog != null && progressBarDialog.isShowing())
                        progressBarDialog.setMessage(Html.fromHtml(dialogText));
                });
                // Limits status requests to one every five seconds, on counts that are multiples
                // of 5.
                if (numChecksRemaining % 5 == 0)
                    PremiumCallActivity.this.runOnUiThread(() -> PremiumCallActivity.this.checkPurchaseStatus());
            } else {
                PremiumCallActivity.this.runOnUiThread(() -> {
                    try {
                        if (progressBarDialog != null && progressBarDialog.isShowing())
                            progressBarDialog.dismiss();
                        // Any throwable from dismissing or showing is discarded, so in that case
                        // the timeout ends with no dialog.
                        displayLongWaitDialog();
                    } catch (Throwable localThrowable) {
                    }
                });
                // Cancelling from inside the task's own run lets this run finish and prevents
                // further ticks.
                PremiumCallActivity.this.stopTimer();
            }
        }
    }
}
