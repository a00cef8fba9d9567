/*
 * Orders the phone number passed in the "phoneNumber" extra as soon as the screen is created, and
 * enables the next button only when that order call succeeds. Pressing next registers a receiver
 * for the configuration-done broadcast and then starts the configuration service. When the
 * broadcast arrives, the receiver unregisters itself and either opens the home screen for the
 * current app type or shows an error dialog. The progressDialog field is shared by the order call,
 * the configuration wait and onPause, and the back button is blocked throughout.
 */
package com.telvelix.phone.ui.login;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telvelix.acl2.TelveLix;
import com.telvelix.acl2.TelveLixException;
import com.telvelix.acl2.common.SharedPreferencesAuthTokenStorage;
import com.telvelix.acl2.model.Phone;
import com.telvelix.acl2.requests.OrderPhoneNumberRequest;
import com.telvelix.phone.DataCounter;
import com.telvelix.phone.FpopApp;
import com.telvelix.phone.R;
import com.telvelix.phone.api.BaseRequestListener;
import com.telvelix.phone.api.TelveLixApiActivity;
import com.telvelix.phone.api.TelveLixApiService;
import com.telvelix.phone.service.ConfigurationService;
import com.telvelix.phone.service.ConfigurationServiceV2;
import com.telvelix.phone.setup.dao.RegistrationState;
import com.telvelix.phone.utils.CallsUtils;
import com.telvelix.phone.utils.DataStore;
import com.telvelix.phone.utils.ErrorUtils;
import com.telvelix.phone.utils.Log;
import com.telvelix.phone.utils.MyUtils;
import com.telvelix.phone.utils.NetworkUtils;
import com.telvelix.phone.utils.numbers.PhoneNumberFormatter;
import com.telvelix.phone.utils.tracking.FirebaseTracking;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import retrofit2.Call;
import retrofit2.Response;

public class OrderPhoneNumberCompleteActivity extends TelveLixApiActivity implements View.OnClickListener {

    public Button nextBtn;
    public ProgressDialog progressDialog;
    /**
     * Static, so the value is shared by every instance and outlives this activity; onCreate always
     * resets it to false.
     */
    public static boolean goToSipHome = true;
    /**
     * Keeps a reference to the receiver so unregisterReceivers can remove it; each click on next
     * replaces it with a new one.
     */
    public BroadcastReceiver mConfigReceiver;

    @Override
    public void onBackPressed() {
        // Does not call super, so back never closes the screen; it only shows a dialog that the
        // user must acknowledge.
        MyUtils.showNonCancellableOKDialog(this, getResources().getString(R.string.process_not_complete_dialog_title), getResources().getString(R.string.back_button_not_allowed));
    }
    
    @Override
    public void onClick(View view) {
        // Falls back to CONFIGURING when DataStore holds no registration state.
        RegistrationState registrationState = RegistrationState.CONFIGURING;
        
        RegistrationState regState = (RegistrationState) DataStore.get(DataStore.Key.REGISTRATION_STATE);
        if(regState != null) {
            registrationState = regState;
        }

        switch (view.getId()) {
            case R.id.msging_next_btn:
                // Replaces the dialog created in onCreate, so onPause and the receiver dismiss
                // this new instance.
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.configuring_device));
                progressDialog.setCancelable(false);
                progressDialog.show();
                Log.i("Starting the config service for CONFIG_USER");
                // The receiver is registered before the service starts, so a result broadcast sent
                // right away is not missed.
                setupConfigReceiver();
                
                // From Q the V2 service is started in the foreground, from API 26 the older
                // service is started in the foreground, and below 26 it uses plain startService
                // because startForegroundService exists only from API 26. All three branches pass
                // SOURCE set to "BOOT".
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    startForegroundService(new Intent(this, ConfigurationServiceV2.class).putExtra("SOURCE", "BOOT"));
                } else if(Build.VERSION.SDK_INT >= 26){
                    startForegroundService(new Intent(this, ConfigurationService.class).putExtra("SOURCE", "BOOT"));
                }else{
                    startService(new Intent(this, ConfigurationService.class).putExtra("SOURCE", "BOOT"));
                }
                
                break;

        }
        
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_screen_complete);

        // The screen is locked to portrait only on versions before O.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Created here so that onPause and the order callbacks can call isShowing without a null
        // check, even before next is pressed.
        progressDialog = new ProgressDialog(this);

        goToSipHome = false;

        nextBtn = (Button) findViewById(R.id.msging_next_btn);
        nextBtn.setOnClickListener(this);
        // Stays disabled until the order call's onSuccess enables it.
        nextBtn.setEnabled(false);

        Bundle bundle = getIntent().getExtras();
        // The label and the order call further down depend on the extras; without them neither
        // runs and the next button stays disabled.
        if(bundle != null) {

            TextView tv = (TextView)findViewById(R.id.phoneNumber);
            // Formats the number for display using the country from CallsUtils.
            String formattedPhoneNumber = PhoneNumberFormatter.formatForUI(bundle.getString("phoneNumber"), CallsUtils.getCountry());
            tv.setText(formattedPhoneNumber);
        }
        // Get tracker.
        Tracker t = NetworkUtils.getTracker(
                NetworkUtils.TrackerName.APP_TRACKER, this);

        t.setScreenName("WizardView-SignUpComplete");
        t.send(new HitBuilders.ScreenViewBuilder().build());

        Bundle args = new Bundle();
        args.putString("item_category", "SIGNUP_TRACKING");
        args.putString("item_name", "PHONE_NUMBER_SELECTION_COMPLETE");
        args.putString("item_action", "ON_START");
        FirebaseTracking.reportScreenView(FpopApp.getAppContext(), args);

        t.send(new HitBuilders.EventBuilder()
                .setAction("PHONE_NUMBER_SELECTION_COMPLETE")
                .setCategory("SIGNUP_TRACKING")
                .setLabel("ON_START")
                .build());

        if (bundle != null) {
            completePhoneNumberOrder(bundle.getString("phoneNumber"));
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Because the dialog may already be gone by the time a callback runs, each callback checks
        // isShowing before dismissing it.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Shows the blocking dialog, builds the request, reads the access token from
     * shared-preferences storage and enqueues the call asynchronously. The result arrives on one
     * of the two listener callbacks below.
     */
    private void completePhoneNumberOrder(String selectedNumber) {

        progressDialog.setMessage(getString(R.string.completing_your_number_order));
        progressDialog.setCancelable(false);
        progressDialog.show();


        TelveLix telveLix = TelveLixApiService.instance.getService();
        OrderPhoneNumberRequest request = new OrderPhoneNumberRequest(selectedNumber);
        SharedPreferencesAuthTokenStorage storage = new SharedPreferencesAuthTokenStorage(OrderPhoneNumberCompleteActivity.this);

        Call<Phone> call = telveLix.orderPhoneNumber(request.getPhoneNumber(), storage.getAccessToken());

        call.enqueue(new BaseRequestListener<Phone>(this) {
            @Override
            public void onTelveLixException(Call<Phone> call, Response<Phone> response) {
                Context appContext = FpopApp.getAppContext();
                // Both outcomes first enqueue DataCounter work, with a tag that names this request
                // and whether it succeeded or failed.
                Intent caller = new Intent(OrderPhoneNumberCompleteActivity.this, DataCounter.class);
                String jobTag = "OrderPhoneNumberCompleteActivity_OrderPhoneNumberRequest_failure";
                DataCounter.enqueueWork(appContext, caller, jobTag);
                // parseError builds a TelveLixException from the error response; its message and
                // description become the two texts of the dialog.
                final TelveLixException error = ErrorUtils.parseError(response);

                Log.i("-- getError=" + error.getMessage());
                Log.i("-- getLocalizedMessage=" + error.getLocalizedMessage());
                Log.i("-- getMessage=" + error.getMessage());
                Log.i("-- getDescription=" + error.getDescription());
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                // After a failure the next button stays disabled, and nothing in this class
                // repeats the order.
                MyUtils.showOKDialog(OrderPhoneNumberCompleteActivity.this, error.getMessage(), error.getDescription());
            }

            @Override
            public void onSuccess(Call<Phone> call, Response<Phone> response) {

                Context appContext = FpopApp.getAppContext();
                Intent caller = new Intent(OrderPhoneNumberCompleteActivity.this, DataCounter.class);
                String jobTag = "OrderPhoneNumberCompleteActivity_OrderPhoneNumberRequest_success";
                DataCounter.enqueueWork(appContext, caller, jobTag);
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                // This is the only place that enables next, so configuration can start only after
                // a successful order.
                nextBtn.setEnabled(true);
            }
        });
    }

    /**
     * Builds and registers a receiver for the "telvelix.CONFIG_DATA_AVAILABLE" broadcast. Each
     * call creates a new receiver and stores it in mConfigReceiver.
     */
    public void setupConfigReceiver() {
        Log.i("---- Setting up receiver...");

        //setup filter for events we want to receive
        IntentFilter intentFilter = new IntentFilter("telvelix.CONFIG_DATA_AVAILABLE");
        
        mConfigReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.i("setupConfigReceiver.onReceive()");
                // The receiver unregisters itself before doing anything else, so each click
                // handles at most one result broadcast.
                unregisterReceivers();
                String rString = intent.getStringExtra("ConfigResult");
                // A missing or empty ConfigResult extra counts as SUCCESS. Any other string must
                // match an enum constant name, or valueOf throws IllegalArgumentException.
                ConfigurationService.ConfigResult result = ConfigurationService.ConfigResult.SUCCESS;
                if (!TextUtils.isEmpty(rString)) {
                    result = ConfigurationService.ConfigResult.valueOf(rString);
                }
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                final Intent newIntent;

                // A result not listed in this switch only dismisses the dialog and leaves the user
                // on this screen.
                switch (result) {
                    case SUCCESS:
                        String globalHomeAction;

                        // Each app type maps to its own home intent action; any other type throws
                        // a RuntimeException.
                        switch (FpopApp.appType) {
                            case VTELL :
                                globalHomeAction = "com.telvelix.phone.ui.action.HOME_GLOBAL_VTELL";
                                break;
                            case MESSAGING:
                                globalHomeAction = "com.telvelix.phone.ui.action.HOME_GLOBAL";
                                break;
                            case OTT:
                                globalHomeAction = "com.telvelix.phone.ui.action.HOME_GLOBAL_OTT";
                                break;
                            case UNREAL:
                                globalHomeAction = "com.telvelix.phone.ui.action.HOME_GLOBAL_UNREAL";
                                break;
                            case FONUS:
                                globalHomeAction = "com.telvelix.phone.ui.action.HOME_GLOBAL_FONUS";
                                break;
                            default:
                                throw new RuntimeException("Cannot determine action for " + FpopApp.appType);
                        }

                        // CLEAR_TASK together with NEW_TASK starts home in a fresh task, which
                        // removes the signup screens from the back stack; finish also closes this
                        // one.
                        newIntent = new Intent(globalHomeAction).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(newIntent);
                        finish();

                        break;
                    case NEEDS_ACTIVATION:
                    case WRONG_APP:
                        // The screen stays open with next still enabled, so pressing next again
                        // registers a new receiver and restarts the service.
                        MyUtils.showNonCancellableOKDialog(OrderPhoneNumberCompleteActivity.this,
                                getResources().getString(R.string.log_in_error_title),
                                getResources().getString(R.string.unable_to_complete));
                        break;
                }
            }


        };

        // From API 33, RECEIVER_NOT_EXPORTED keeps other apps from delivering to this receiver;
        // older versions use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mConfigReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mConfigReceiver, intentFilter);
        }
    }
    
    public void unregisterReceivers() {
        try {
            Log.i("Un-registering config receiver.");
            // In this class it is called only from onReceive.
            unregisterReceiver(mConfigReceiver);

        } catch (Exception e) {
            // ignore error that receiver is not registered
        }
    }
}
