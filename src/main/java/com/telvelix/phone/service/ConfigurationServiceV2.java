/*
 * Runs a device's first-time setup as a chain of steps inside a foreground service. The current
 * step is saved under REGISTRATION_STATE in DataStore, so each network callback can store the next
 * step and call continueSetup again. A normal start resets the saved step to the first one
 * (CHECKING_APP_VERSION or CONFIGURING, by app type). The chain then goes through the app-version
 * check, SIP configuration, Firebase token fetch, server push registration, account data, an
 * optional identity upload and the tutorial, ending at SETUP_COMPLETE, which broadcasts success
 * and stops the service. When there is no network, a Handler loop pings every 3 seconds until it
 * connects or a timeout opens a dialog. The static status flag stops a second start from running
 * while one is RUNNING; branches that hand over to an activity or fail set it back to WAITING, and
 * many of them also stop the service.
 */
package com.telvelix.phone.service;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.telvelix.acl2.TelveLix;
import com.telvelix.acl2.common.SharedPreferencesAuthTokenStorage;
import com.telvelix.acl2.model.AccountInfo;
import com.telvelix.acl2.model.Country;
import com.telvelix.acl2.model.Entitlement;
import com.telvelix.acl2.model.Network;
import com.telvelix.acl2.model.PlayStoreVersion;
import com.telvelix.acl2.model.PushDeviceType;
import com.telvelix.acl2.model.SipConfig;
import com.telvelix.acl2.model.UpdateType;
import com.telvelix.acl2.model.UserIdentityConfirmationResponse;
import com.telvelix.acl2.requests.PhoneAccountInfoRequestV2;
import com.telvelix.acl2.requests.PlayStoreVersionRequest;
import com.telvelix.acl2.requests.RegisterPushTokenRequestV2;
import com.telvelix.acl2.requests.SipConfigRequestV2;
import com.telvelix.phone.DataCounter;
import com.telvelix.phone.FpopApp;
import com.telvelix.phone.LinphoneManager;
import com.telvelix.phone.LinphonePreferences;
import com.telvelix.phone.R;
import com.telvelix.phone.ServiceConnectionManager;
import com.telvelix.phone.api.BaseRequestListener;
import com.telvelix.phone.api.TelveLixApiService;
import com.telvelix.phone.apilib.command.FetchAvailableAccountInfo;
import com.telvelix.phone.apilib.scs.ach.AndroidCentralizedCommandHelper;
import com.telvelix.phone.modules.base.StatusBarNotificationManager;
import com.telvelix.phone.modules.base.StatusBarNotificationManagerFactory;
import com.telvelix.phone.setup.dao.RegistrationState;
import com.telvelix.phone.setup.dao.UserDao;
import com.telvelix.phone.setup.dao.mapper.ConfigToSipProfile;
import com.telvelix.phone.setup.domain.AndroidUser;
import com.telvelix.phone.setup.domain.User;
import com.telvelix.phone.ui.login.IdentificationInfoActivity;
import com.telvelix.phone.utils.DataStore;
import com.telvelix.phone.utils.DeviceIdUtil;
import com.telvelix.phone.utils.DialogActivity;
import com.telvelix.phone.utils.Log;
import com.telvelix.phone.utils.NetworkUtils;
import com.telvelix.phone.utils.numbers.PhoneNumberFormatter;
import com.telvelix.phone.utils.tracking.FirebaseTracking;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Static fields hold state shared by every instance and by callbacks that finish after
 * onStartCommand has returned.
 */
public class ConfigurationServiceV2 extends Service {

    /**
     * Shared run flag: onStartCommand drops new starts while it reads RUNNING, start() sets
     * RUNNING, and each branch that ends the run or waits on the user writes WAITING back.
     */
    public static ConfigurationService.Status status = ConfigurationService.Status.WAITING;
    /**
     * Device type sent with the push token in registerPushFpop; it is final, so every registration
     * sends the same value.
     */
    public static final PushDeviceType pushDeviceType = PushDeviceType.FPOP_PHONE;
    public static TelveLix mAcl;
    public static UserDao mUserDao;
    /**
     * Shows setup progress and result notifications. It is created in onCreate and used by
     * start(), configureDevice, registerPushFpop and the polling runnable.
     */
    public static StatusBarNotificationManager mStatusBarNotificationManager;
    /**
     * Set by start() from the SOURCE extra, with BOOT as the default; the polling runnable uses it
     * to choose between the two timeouts.
     */
    public static ConfigurationService.LaunchSource launchSource;

    /**
     * Milliseconds spent waiting for the network. start() resets it to 0 and each failed ping adds
     * 3000; the runnable compares it against MAX_TIMEOUT or MAX_TIMEOUT_BOOT.
     */
    public static int timer = 0;
    /**
     * At 3000 ms per poll, 30000 allows ten failed pings (at 0, 3000, … 27000) before the eleventh
     * tick shows the dialog.
     */
    public final static int MAX_TIMEOUT = 30000;//30 seconds
    /**
     * Boot starts get the longer limit: 1200000 / 3000 = 400 failed pings before the dialog.
     */
    public final static int MAX_TIMEOUT_BOOT = 1200000; //20 min
    /**
     * Application context stored in onCreate; callbacks and the polling runnable use it to start
     * activities, read strings and build requests.
     */
    public static Context mContext;
    /**
     * Last intent accepted by onStartCommand; start() reads its SOURCE and FROM_ID_PAGE extras.
     */
    public Intent intent;
    /**
     * Minimum gap in milliseconds, after a remind-later choice, before the optional update dialog
     * shows again for the same version.
     */
    public static final long TIME_BETWEEN_SUGGEST_UPDATE_NOTIFICATIONS = 86400000L; // 24 hours
    /**
     * Gap for forced updates, half that of optional ones: a remind-later date D hides the forced
     * dialog until D + 43200000.
     */
    public static final long TIME_BETWEEN_FORCE_UPDATE_NOTIFICATIONS = 43200000L; // 12 hours

    /**
     * Writes the shared flag that onStartCommand checks; it neither starts nor stops anything.
     */
    public static void setStatus(ConfigurationService.Status status) {
        ConfigurationServiceV2.status = status;
    }

    /**
     * Binding is not supported, so the service runs only through start requests.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Enters the foreground before any other work, then fills in the static context, API client
     * and notification manager that the setup steps use.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        myStartForeground();
        mContext = FpopApp.getAppContext();
        mAcl = TelveLixApiService.instance.getService();
        mStatusBarNotificationManager = StatusBarNotificationManagerFactory.getStatusBarNotificationManager(FpopApp.appType, mContext);

    }

    /**
     * On Android O and later, creates a default-importance channel and posts an empty foreground
     * notification with id 1. Below O it does nothing, and the service runs as a plain background
     * service.
     */
    public void myStartForeground() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String NOTIFICATION_CHANNEL_ID = "my_channel_01";
            String channelName = "config_channel";
            // The channel id is fixed, so creating it again on a later call reuses the same
            // channel.
            NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                manager.createNotificationChannel(chan);
            }

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
            Notification notification = notificationBuilder.setContentTitle("")
                    .setContentText("").build();
            // Id 1 is used on every call, so repeated calls replace the same notification instead
            // of adding another.
            startForeground(1, notification);
        }
    }

    /**
     * Called for each start request. Paths that accept or ignore a start return
     * START_REDELIVER_INTENT, so if the process is killed the system restarts the service with the
     * last intent; a null intent or an unreadable extra returns START_NOT_STICKY.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // onCreate runs once per instance but this runs on every start request, so each start
        // posts the foreground notification again.
        myStartForeground();

        // A run already in progress keeps going; this start only logs a warning and is dropped.
        if (status != null && status.equals(ConfigurationService.Status.RUNNING)) {
            Log.w("ConfigurationServiceV2 already running.");
            return START_REDELIVER_INTENT;
        }

        // Without an intent there is no SOURCE to read, so nothing is started.
        if(intent == null) {
            return START_NOT_STICKY;
        }

        // Stored on the instance so that start(), which may run later from the boot timer, can
        // still read its extras.
        this.intent = intent;

        String source;
        try {
            source = intent.getStringExtra("SOURCE");
        } catch (Exception e) {
            e.printStackTrace();
            return START_NOT_STICKY;
        }

        AndroidUser androidUser = null;
        String userEmail = null;
        // The account email is read only when READ_CONTACTS is granted; otherwise both variables
        // stay null.
        if (ContextCompat.checkSelfPermission(FpopApp.getAppContext(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            androidUser = new AndroidUser(mContext);
            userEmail = androidUser.getEmail();
        }

        // Equals androidUser.getEmail() when the permission was granted, and null otherwise.
        String accountEmail = androidUser != null ? androidUser.getEmail() : userEmail;

        // A boot start with no account email waits 3 minutes (3 * 60000 = 180000 ms) before
        // calling start(); every other start, including a boot with an email, calls start() now.
        // The isEmpty check runs first, so equals is never called on a null source.
        if (!TextUtils.isEmpty(source) && source.equals("BOOT") && TextUtils.isEmpty(accountEmail)) {
            // This local java.util.Timer hides the static int timer; its task runs start() on the
            // Timer's own thread, not the main thread.
            Timer timer = new Timer();
            timer.schedule(new WaitingForUserToCompleteRegistration(), 3 * 60000L);
        } else {
            try {
                start();
            } catch (Exception e) {
                e.printStackTrace();
                status = ConfigurationService.Status.WAITING;
            }
        }

        return START_REDELIVER_INTENT;
    }


    /**
     * Marks the run as RUNNING and resolves the launch source. It then takes one of three paths:
     * wait for the network, resume a finished setup coming back from the identity page, or restart
     * the chain from its first step.
     */
    private void start() {

        // Set first, so a start request that arrives while this run waits on a network callback is
        // ignored by onStartCommand.
        status = ConfigurationService.Status.RUNNING;
        Log.i("Starting the service!");

        // valueOf needs the exact enum constant name, e.g. "BOOT"; a missing or empty extra falls
        // back to BOOT.
        if (!TextUtils.isEmpty(intent.getStringExtra("SOURCE"))) {
            launchSource = ConfigurationService.LaunchSource.valueOf(intent.getStringExtra("SOURCE"));
        } else {
            launchSource = ConfigurationService.LaunchSource.BOOT;
        }
        Log.i(String.format("Source is %s", launchSource.name()));

        Log.e("onStartCommand: Calling NetworkUtils.isNetworkAvailablePing()");
        // With no network, shows a waiting notification and runs the polling loop. The saved step
        // is left unchanged, so when the network returns continueSetup resumes from it.
        if (!NetworkUtils.isNetworkAvailablePing()) {
            Log.i("Network not available, entering wait state..");
            mStatusBarNotificationManager.showNotificationForConfig(getString(R.string.telvelix_setup), getString(R.string.waiting_for_connection), R.drawable.spin_0);
            timer = 0;
            // The first poll runs right here on the calling thread; later polls are posted to
            // mHandler 3 seconds apart.
            runnable.run();
        } else if(DataStore.get(DataStore.Key.REGISTRATION_STATE) == RegistrationState.SETUP_COMPLETE && intent.hasExtra("FROM_ID_PAGE") && intent.getBooleanExtra("FROM_ID_PAGE", true)) {
            continueSetup();
        } else {
            Log.i("Network available, starting registration process...");
            // Any other start with network overwrites the saved step with the first one. The chain
            // then reruns from the version check, or from CONFIGURING when isMyType() is false.
            DataStore.put(DataStore.Key.REGISTRATION_STATE,
                    FpopApp.appType.isMyType() ? RegistrationState.CHECKING_APP_VERSION : RegistrationState.CONFIGURING);
            continueSetup();
        }
    }

    /**
     * Dispatches on the saved step. Each step's callback stores the next step and calls back in
     * here, so a full run is a chain of calls: CHECKING_APP_VERSION, CONFIGURING,
     * REGISTERING_GOOGLE_PUSH, REGISTERING_FP_PUSH, INIT_ACCOUNT_DATA, UPLOAD_ID_INFO (Country.ES
     * only) or SHOW_TUTORIAL, then SETUP_COMPLETE. A step that stops without storing a next step
     * leaves the chain there until a later start.
     */
    private void continueSetup() {

        // A null saved step is treated as the first step, chosen the same way as in start().
        RegistrationState registrationState = (RegistrationState) DataStore.get(DataStore.Key.REGISTRATION_STATE);
        if(registrationState == null) {
            registrationState = FpopApp.appType.isMyType() ? RegistrationState.CHECKING_APP_VERSION : RegistrationState.CONFIGURING;
        }
        Log.i(String.format("continuing based on registrationState: %s [source = %s]", registrationState, launchSource.name()));

        switch (registrationState) {
            case REGISTERING_GOOGLE_PUSH:
                registerPushGoogle();
                break;
            case CHECKING_APP_VERSION:
                checkAppVersion();
                break;
            case CONFIGURING:
                configureDevice();
                break;
            case REGISTERING_FP_PUSH:
                registerPushFpop();
                break;
            case INIT_ACCOUNT_DATA:
                // The temporary entitlement values are reset before the account request, so none
                // carry over from an earlier run.
                clearTempValues();
                initializeAccountData();
                break;
            case UPLOAD_ID_INFO:
                openIdentificationInfoActivity();
                break;
            // The tutorial shows only while the default-preferences flag tutorialFirstStart is
            // true. Showing it clears the flag but leaves the step at SHOW_TUTORIAL, so the next
            // pass through here finds the flag false and moves on to SETUP_COMPLETE.
            case SHOW_TUTORIAL:
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                boolean firstStart = preferences.getBoolean("tutorialFirstStart", true);
                if (firstStart) {
                    showTutorial();
                    SharedPreferences.Editor e = preferences.edit();
                    e.putBoolean("tutorialFirstStart", false);
                    e.apply();
                } else {
                    DataStore.put(DataStore.Key.REGISTRATION_STATE, RegistrationState.SETUP_COMPLETE);
                    continueSetup();
                }
                break;
            // Last step: broadcast success, wake the connection service, clear the run flag and
            // stop.
            case SETUP_COMPLETE:
                notifyCaller();
                ServiceConnectionManager.wakeUpTheService(ConfigurationServiceV2.this, false);
                status = ConfigurationService.Status.WAITING;
                stopSelf();
                break;
        }
    }

    /**
     * Broadcasts the config-data-available action with ConfigResult set to the name SUCCESS; only
     * the SETUP_COMPLETE branch calls it.
     */
    private void notifyCaller() {
        Log.i(String.format("Sending broadcast 'CONFIG_DATA_AVAILABLE [%s]'", ConfigurationService.ConfigResult.SUCCESS.name()));
        Intent intent = new Intent("telvelix.CONFIG_DATA_AVAILABLE");
        sendBroadcast(intent.putExtra("ConfigResult", ConfigurationService.ConfigResult.SUCCESS.name()));
    }

    /**
     * The four TEMP values go back to false or 0, so if the account request fails they stay at
     * these defaults.
     */
    private void clearTempValues() {
        DataStore.put(DataStore.Key.TEMP_HAS_MMS, false);
        DataStore.put(DataStore.Key.TEMP_HAS_PREMIUM_VOICE, false);
        DataStore.put(DataStore.Key.TEMP_PREMIUM_VOICE_MINUTES, 0L);
        DataStore.put(DataStore.Key.TEMP_HAS_VVM, false);
    }

    /**
     * Clears the run flag and opens the tutorial activity in a new task; the service is not
     * stopped here.
     */
    private void showTutorial() {
        status = ConfigurationService.Status.WAITING;
        Intent intent = new Intent("com.telvelix.TUTORIALS");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /**
     * Fetches account info using the saved GUID and the access token. Both success and failure
     * move on: failure picks the next step from the saved SipConfig, success picks it from the
     * response, and both call continueSetup.
     */
    private void initializeAccountData() {
        PhoneAccountInfoRequestV2 request = new PhoneAccountInfoRequestV2(mContext, (String) DataStore.getFromLongerSavedDataStore(DataStore.Key.GUID));
        SharedPreferencesAuthTokenStorage tokenStorage = new SharedPreferencesAuthTokenStorage(this);

        mAcl.getPhoneAccountInfoV2(false, 0, tokenStorage.getAccessToken(), request.getGUID()).
                enqueue(new BaseRequestListener<AccountInfo>(this) {
                    // A failure does not stop setup. The data counter is queued, the base
                    // listener's handling runs, and the step still advances.
                    @Override
                    public void onFailure(@NotNull Call<AccountInfo> call, Throwable t) {
                        // Each network callback in this service queues DataCounter work, labelled
                        // with the request and its outcome.
                        DataCounter.enqueueWork(FpopApp.getAppContext(), new Intent(ConfigurationServiceV2.this, DataCounter.class), "ConfigurationService_PhoneAccountInfoRequest_failure");
                        super.onFailure(call, t);
                        // With no response, the country comes from the SipConfig saved by
                        // configureDevice; a missing config counts as not Country.ES and leads to
                        // the tutorial.
                        SipConfig sipConfig = (SipConfig) DataStore.get(DataStore.Key.SIP_CONFIG);
                        if(sipConfig != null && sipConfig.getCountry() == Country.ES) {
                            DataStore.put(DataStore.Key.REGISTRATION_STATE, RegistrationState.UPLOAD_ID_INFO);
                        } else {
                            DataStore.put(DataStore.Key.REGISTRATION_STATE, RegistrationState.SHOW_TUTORIAL);
                        }
                        Log.w("Could not initialize Account data, but registration is complete.");
                        continueSetup();
                    }

                    @Override
                    public void onSuccess(Call<AccountInfo> call, Response<AccountInfo> response) {
                        DataCounter.enqueueWork(FpopApp.getAppContext(), new Intent(ConfigurationServiceV2.this, DataCounter.class), "ConfigurationService_PhoneAccountInfoRequest_success");
                        if (response.body() != null) {
                            DataStore.put(DataStore.Key.ACCOUNT_INFO, response.body());
                            // The sim provider saved here is the value configureDevice compares
                            // with Network.FOGG, so that check sees what an earlier run stored.
                            DataStore.put(DataStore.Key.TELVELIX_SIM_PROVIDER, response.body().getNetwork());
                            DataStore.put(DataStore.Key.BRAND, response.body().getBrand());
                            AndroidCentralizedCommandHelper helper = new AndroidCentralizedCommandHelper(mContext);
                            FetchAvailableAccountInfo fetchAvailableAccountInfo = new FetchAvailableAccountInfo();
                            fetchAvailableAccountInfo.setHelper(helper);
                            fetchAvailableAccountInfo.processAccountInfo(response.body());

                            // Country.ES accounts go to the identity-upload step; all others go
                            // straight to the tutorial step.
                            if(response.body().getCountry() == Country.ES) {
                                DataStore.put(DataStore.Key.REGISTRATION_STATE, RegistrationState.UPLOAD_ID_INFO);
                            } else {
                                DataStore.put(DataStore.Key.REGISTRATION_STATE, RegistrationState.SHOW_TUTORIAL);
                            }
                            Log.w("Account data sync'd.");

                            // Analytics is initialized here when the shared instance is still
                            // null, so the calls below have an instance to write to.
                            if (FpopApp.mFirebaseAnalytics == null) {
                                FirebaseApp.initializeApp(FpopApp.getAppContext());
                                FpopApp.mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
                            }
                            FpopApp.mFirebaseAnalytics.setUserId(response.body().getAccountId());
                            // The three entitlement properties are set only for the MESSAGING app
                            // type, each as the string "true" or "false".
                            if(FpopApp.appType.equals(FpopApp.AppType.MESSAGING)) {
                                FpopApp.mFirebaseAnalytics.setUserProperty("MMS", response.body().getEntitlements().contains(Entitlement.MMS) ? "true" : "false");
                                FpopApp.mFirebaseAnalytics.setUserProperty("Premium_Voice", response.body().getEntitlements().contains(Entitlement.PREMIUM_VOICE) ? "true" : "false");
                                FpopApp.mFirebaseAnalytics.setUserProperty("Voicemail", response.body().getEntitlements().contains(Entitlement.VOICEMAIL) ? "true" : "false");
                            }
                            FpopApp.mFirebaseAnalytics.setUserProperty("Plan", response.body().getVoiceplan() == null ? "" : response.body().getVoiceplan().getName());
                            // Joins use type and country with an underscore; e.g. use type U and
                            // country ES give "U_ES".
                            FpopApp.mFirebaseAnalytics.setUserProperty("BU", response.body().getUseType() + "_" + response.body().getCountry());
                            FpopApp.mFirebaseAnalytics.setUserProperty("GUID", (String) DataStore.getFromLongerSavedDataStore(DataStore.Key.GUID));
                            FpopApp.mFirebaseAnalytics.setUserProperty("referrer", (String) DataStore.getFromLongerSavedDataStore(DataStore.Key.REFERRER_STRING));
                        }

                        // SubscriptionManager exists from API 22 (LOLLIPOP_MR1); below it the
                        // device is reported as single SIM.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                            SubscriptionManager subscriptionManager = SubscriptionManager.from(mContext);
                            if (ContextCompat.checkSelfPermission(ConfigurationServiceV2.this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                                List<SubscriptionInfo> subscriptionInfoList = subscriptionManager.getActiveSubscriptionInfoList();
                                // Two or more active subscriptions count as dual SIM: a list of 2
                                // gives "true", while a list of 1 or a null list gives "false".
                                if (subscriptionInfoList != null && subscriptionInfoList.size() > 1) {
                                    FpopApp.mFirebaseAnalytics.setUserProperty("Dual_Sim", "true");
                                } else {
                                    FpopApp.mFirebaseAnalytics.setUserProperty("Dual_Sim", "false");
                                }
                            } else {
                                // Without READ_PHONE_STATE the run stops here, after the next step
                                // has already been saved, and continueSetup is not called.
                                status = ConfigurationService.Status.WAITING;
                                stopSelf();
                                return;
                            }
                        } else {
                            FpopApp.mFirebaseAnalytics.setUserProperty("Dual_Sim", "false");
                        }

                        continueSetup();
                    }
                });
    }

    /**
     * Fetches the Firebase instance-id token and stores it with the current app version code. It
     * then moves on to REGISTERING_FP_PUSH, which sends this stored token to the server.
     */
    private void registerPushGoogle() {

        Log.i("-----  registerPushGoogle()   ----");
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener(instanceIdResult -> {
                    String token =  instanceIdResult.getToken();
                    DataStore.put(DataStore.Key.PUSH_TOKEN, token);
                    int version = DeviceIdUtil.getAppVersionCode(mContext);
                    Log.i(String.format("Saving push token and current app version %s", version));
                    DataStore.put(DataStore.Key.APP_VERSION, version);

                    // The state is advanced only on success. A failed token fetch leaves the state
                    // at REGISTERING_GOOGLE_PUSH and stops this run, so the next start retries it.
                    DataStore.put(DataStore.Key.REGISTRATION_STATE, RegistrationState.REGISTERING_FP_PUSH);
                    FirebaseTracking.reportButtonClick(mContext, "push_token_renewed");
                    continueSetup();
                }).addOnFailureListener(e -> {
                    Log.e("registerPushGoogle.onFailure()", e);
                    status = ConfigurationService.Status.WAITING;
                    stopSelf();
                });
    }

    /**
     * Registers the stored Firebase token with the server. On API 22 and up it needs
     * READ_PHONE_STATE; without it the chain resets to its first step, the splash screen opens and
     * the service stops.
     */
    private void registerPushFpop() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            if (ContextCompat.checkSelfPermission(FpopApp.getAppContext(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                Log.e("Missing Required Permissions, returning to splashActivity.");
                DataStore.put(DataStore.Key.REGISTRATION_STATE,
                        FpopApp.appType.isMyType() ? RegistrationState.CHECKING_APP_VERSION : RegistrationState.CONFIGURING);
                Intent intent = new Intent("com.telvelix.phone.ui.action.HOME_SPLASH");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                mContext.startActivity(intent);
                status = ConfigurationService.Status.WAITING;
                stopSelf();
                return;
            }
        }

        // The push token comes from registerPushGoogle and the GUID from the longer-lived store;
        // both are read when the request is built.
        RegisterPushTokenRequestV2 registerPushTokenRequest = new RegisterPushTokenRequestV2(FpopApp.getAppContext(),
                (String) DataStore.get(DataStore.Key.PUSH_TOKEN), pushDeviceType, (String) DataStore.getFromLongerSavedDataStore(DataStore.Key.GUID));
        SharedPreferencesAuthTokenStorage tokenStorage = new SharedPreferencesAuthTokenStorage(this);

        mAcl.registerPushTokenV2(tokenStorage.getAccessToken(), registerPushTokenRequest.getPushToken(), registerPushTokenRequest.getGUID(), registerPushTokenRequest.getPushDeviceType()).
                enqueue(new BaseRequestListener<Void>(this) {
                    // A successful request alone does not advance the step. It moves to
                    // INIT_ACCOUNT_DATA only if the saved SipConfig holds a phone number; that
                    // number also goes into the completion notification, formatted for display for
                    // its country.
                    @Override
                    public void onSuccess(Call<Void> call, Response<Void> response) {
                        DataCounter.enqueueWork(FpopApp.getAppContext(), new Intent(ConfigurationServiceV2.this, DataCounter.class), "ConfigurationService_RegisterPushTokenRequest_success");
                        SipConfig sipConfig = (SipConfig) DataStore.get(DataStore.Key.SIP_CONFIG);
                        String phoneNumber = null;
                        if (sipConfig != null) {
                            phoneNumber = sipConfig.getPhoneNumber();
                        }

                        // isEmpty covers both a null SipConfig and a null or empty number, so
                        // sipConfig is non-null inside this branch.
                        if (!TextUtils.isEmpty(phoneNumber)) {
                            String uiPhoneNumber = PhoneNumberFormatter.formatForUI(phoneNumber, sipConfig.getCountry());
                            DataStore.put(DataStore.Key.IS_PUSH_REGISTERED, true);
                            Log.e("Updating reg state to INIT_ACCOUNT_DATA");
                            DataStore.put(DataStore.Key.REGISTRATION_STATE, RegistrationState.INIT_ACCOUNT_DATA);
                            mStatusBarNotificationManager.showNotificationForConfig(mContext.getString(R.string.telvelix_setup_complete), mContext.getString(
                                    R.string.phone_number_is) + " " + uiPhoneNumber, R.drawable.config_ok);
                            continueSetup();
                        } else {
                            Log.e("Could not get phone number");
                        }
                    }

                    // A failed request keeps the step at REGISTERING_FP_PUSH, clears the run flag
                    // and stops the service.
                    @Override
                    public void onFailure(@NotNull Call<Void> call, Throwable t) {
                        DataCounter.enqueueWork(FpopApp.getAppContext(), new Intent(ConfigurationServiceV2.this, DataCounter.class), "ConfigurationService_RegisterPushTokenRequest_failure");
                        Log.e("registerPushFpop.onRequestFailure()", t);
                        status = ConfigurationService.Status.WAITING;
                        stopSelf();
                    }
                });
    }

    /**
     * Asks the server whether the identity upload is done. If it is not, or there is no response
     * body, it opens IdentificationInfoActivity and leaves the step at UPLOAD_ID_INFO; if it is
     * done, it moves to SHOW_TUTORIAL. Only onSuccess is overridden, so failures are handled by
     * BaseRequestListener.
     */
    private void openIdentificationInfoActivity() {

        SharedPreferencesAuthTokenStorage tokenStorage = new SharedPreferencesAuthTokenStorage(this);
        mAcl.getUserIdentityConfirmation(tokenStorage.getAccessToken()).
                enqueue(new BaseRequestListener<UserIdentityConfirmationResponse>(this) {
                    @Override
                    public void onSuccess(Call<UserIdentityConfirmationResponse> call, Response<UserIdentityConfirmationResponse> response) {
                        DataCounter.enqueueWork(FpopApp.getAppContext(), new Intent(ConfigurationServiceV2.this, DataCounter.class), "ConfigurationService_UserIdentityConfirmationResponse_success");
                        if (response.body() == null || !response.body().isIdentityUploadComplete()) {
                            // The run flag is cleared, but the service keeps running while the
                            // activity is shown.
                            status = ConfigurationService.Status.WAITING;
                            Intent intent = new Intent(mContext, IdentificationInfoActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            ConfigurationServiceV2.this.startActivity(intent);
                        } else {
                            DataStore.put(DataStore.Key.REGISTRATION_STATE, RegistrationState.SHOW_TUTORIAL);
                            continueSetup();
                        }
                    }
                }
                );
    }

    /**
     * Fetches the SIP configuration using the saved GUID. A null access token sends the user back
     * to the splash screen with the chain reset to its first step. An OK response saves the
     * profile and user and moves on to REGISTERING_GOOGLE_PUSH; any other response opens a
     * missing-phone-number dialog chosen by app type, network and country.
     */
    private void configureDevice() {

        SipConfigRequestV2 request = new SipConfigRequestV2(this, (String) DataStore.getFromLongerSavedDataStore(DataStore.Key.GUID));
        SharedPreferencesAuthTokenStorage tokenStorage = new SharedPreferencesAuthTokenStorage(this);
        if (tokenStorage.getAccessToken() == null) {
            DataStore.put(DataStore.Key.REGISTRATION_STATE,
                    FpopApp.appType.isMyType() ? RegistrationState.CHECKING_APP_VERSION : RegistrationState.CONFIGURING);
            Intent intent = new Intent("com.telvelix.phone.ui.action.HOME_SPLASH");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            mContext.startActivity(intent);
            status = ConfigurationService.Status.WAITING;
            stopSelf();
            return;
        }

        mAcl.sipConfigV2(tokenStorage.getAccessToken(), request.getGuid()).
                enqueue(new BaseRequestListener<SipConfig>(this) {

                    // On failure the run flag is cleared and the step stays CONFIGURING; this
                    // override does not stop the service itself.
                    @Override
                    public void onFailure(@NotNull Call<SipConfig> call, Throwable t) {
                        DataCounter.enqueueWork(FpopApp.getAppContext(), new Intent(ConfigurationServiceV2.this, DataCounter.class), "ConfigurationService_SipConfigRequest_failure");
                        Log.e("configureDevice.onRequestFailure... Calling identifyDevice()");
                        super.onFailure(call, t);
                        status = ConfigurationService.Status.WAITING;
                    }

                    @Override
                    public void onSuccess(Call<SipConfig> call, Response<SipConfig> response) {

                        Log.i("------ configureDevice() - onRequestSuccess");
                        DataCounter.enqueueWork(FpopApp.getAppContext(), new Intent(ConfigurationServiceV2.this, DataCounter.class), "ConfigurationService_SipConfigRequest_success");
                        mStatusBarNotificationManager.showNotificationForConfig(mContext.getString(R.string.telvelix_setup), mContext.getString(R.string.registering_push), R.drawable.spinner);

                        Log.i(String.format("Incoming config status: %s", response.body() != null ? response.body().getStatus() : null));
                        // Only a status that is exactly "OK" counts as success; a null body or any
                        // other status goes to the dialog branch.
                        if (response.body() != null && "OK".equals(response.body().getStatus())) {
                            ConfigToSipProfile.convertAndSave(mContext, response.body());
                            DataStore.put(DataStore.Key.SIP_CONFIG, response.body());
                            Log.i("Saving updated user with isSipRegistered flag.");
                            // The saved user gets id 0, the access and refresh tokens from storage
                            // and the server's external id, and is marked SIP-registered.
                            User user = new User();
                            user.setId(0L);
                            user.setToken(tokenStorage.getAccessToken());
                            user.setRefreshToken(tokenStorage.getRefreshToken());
                            user.setExternalId(response.body().getExternalId());
                            user.setExpiresIn(604800L);
                            user.setSipRegistered(true); //if we are here, our credentials be good.
                            mUserDao = new UserDao(mContext);
                            mUserDao.saveUser(user);

                            Log.i("-- FORCING IT IN HERE ::::");
                            // New credentials are pushed, and the connection service woken, only
                            // when a Linphone core already exists; otherwise only the saved
                            // profile changes.
                            if (LinphoneManager.getLcIfManagerNotDestroyedOrNull() != null) {
                                Log.i("-- Linphone running, force new credentials ::::");
                                LinphonePreferences.instance().useRandomPort(true);
                                ServiceConnectionManager.saveCreatedAccount(FpopApp.getAppContext(), response.body());
                                ServiceConnectionManager.wakeUpTheService(FpopApp.getAppContext(), false);
                            }

                            DataStore.put(DataStore.Key.REGISTRATION_STATE, RegistrationState.REGISTERING_GOOGLE_PUSH);
                            continueSetup();
                        }
                        else {

                            // In every branch below, the non-OK response is stored as SIP_CONFIG,
                            // even when it is null, before a dialog opens and the service stops.
                            if (FpopApp.appType.isMyType()) {
                                Log.w("Missing phone number for UNREAL");
                                DataStore.put(DataStore.Key.SIP_CONFIG, response.body());
                                Intent intent = new Intent(mContext, DialogActivity.class)
                                        .putExtra(DialogActivity.DialogType.class.getName(), "SHOW_MISSING_PHONE_NUMBER_DIALOG_FOR_UNREAL")
                                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                mContext.startActivity(intent);
                                status = ConfigurationService.Status.WAITING;
                                stopSelf();
                            } else {
                                // The FOGG dialog needs three things: a stored sim provider equal
                                // to Network.FOGG, a non-null body, and that body's country equal
                                // to Country.ES. The provider is the value saved by
                                // initializeAccountData; if no earlier run saved it, it is null
                                // and the generic dialog is used.
                                if (DataStore.get(DataStore.Key.TELVELIX_SIM_PROVIDER) != null && (Network.FOGG == (Network) DataStore.get(DataStore.Key.TELVELIX_SIM_PROVIDER) && !(response.body() == null || !response.body().getCountry().equals(Country.ES)))) {
                                    Log.w("Missing phone number for FOGG");
                                    DataStore.put(DataStore.Key.SIP_CONFIG, response.body());
                                    Intent intent = new Intent(mContext, DialogActivity.class)
                                            .putExtra(DialogActivity.DialogType.class.getName(), "SHOW_MISSING_MESSAGING_PHONE_NUMBER_DIALOG_FOR_FOGG")
                                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    mContext.startActivity(intent);
                                    status = ConfigurationService.Status.WAITING;
                                    stopSelf();
                                } else {
                                    Log.w("Missing phone number");
                                    DataStore.put(DataStore.Key.SIP_CONFIG, response.body());
                                    Intent intent = new Intent(mContext, DialogActivity.class)
                                            .putExtra(DialogActivity.DialogType.class.getName(), "SHOW_MISSING_MESSAGING_PHONE_NUMBER_DIALOG")
                                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    mContext.startActivity(intent);
                                    status = ConfigurationService.Status.WAITING;
                                    stopSelf();
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Asks the server for the latest store version and its update type. FORCE and SUGGEST open an
     * update dialog and stop the run, unless a remind-later or skip choice for that same version
     * still applies. NONE, a skipped dialog or a missing body moves on to CONFIGURING.
     */
    private void checkAppVersion() {

        PlayStoreVersionRequest playStoreVersionRequest = new PlayStoreVersionRequest();
        TelveLixApiService.instance.addRequest(playStoreVersionRequest, mContext);
        SharedPreferencesAuthTokenStorage tokenStorage = new SharedPreferencesAuthTokenStorage(this);

        mAcl.getPlayStoreVersion(tokenStorage.getAccessToken()).
                enqueue(new BaseRequestListener<PlayStoreVersion>(this) {

                    @Override
                    public void onSuccess(Call<PlayStoreVersion> call, Response<PlayStoreVersion> response) {

                        DataCounter.enqueueWork(FpopApp.getAppContext(), new Intent(ConfigurationServiceV2.this, DataCounter.class), "ConfigurationService_PlayStoreVersionRequest_success");
                        Log.i("updateType = " + (response.body() != null ? response.body().getUpdateType() : null));
                        if (response.body() != null) {
                            List<String> features = response.body().getFeatures();
                            // Builds the dialog's feature text: the new_features header, then "\n-
                            // " and each feature. So ["A", "B"] gives header + "\n- A\n- B", and a
                            // null or empty list leaves only the header.
                            StringBuilder newFeatures = new StringBuilder(ConfigurationServiceV2.this.getString(R.string.new_features));
                            if (features != null && features.size() > 0) {
                                for (int i = 0; i < features.size(); i++) {
                                    newFeatures.append("\n- ").append(features.get(i));
                                }
                            }
                            if (response.body().getUpdateType() == UpdateType.FORCE) {

                                // A remind-later choice counts only for the exact version string;
                                // this comparison is case-sensitive, unlike the SUGGEST branch.
                                String remindMeLaterVersion = (String) DataStore.get(DataStore.Key.REMIND_ME_LATER_VERSION);
                                if (!TextUtils.isEmpty(remindMeLaterVersion) && remindMeLaterVersion.equals(response.body().getVersion())) {
                                    Long remindMeLaterDate = (Long) DataStore.get(DataStore.Key.REMIND_ME_LATER_DATE);
                                    if (remindMeLaterDate == null) {
                                        remindMeLaterDate = 0L;
                                    }
                                    // The forced dialog is held back for 12 hours: a remind date
                                    // of D ms hides it while now < D + 43200000. A missing date
                                    // becomes 0, so nextDate is 43200000 ms after the epoch, which
                                    // any current clock has passed, and the dialog shows.
                                    long nextDate = remindMeLaterDate + TIME_BETWEEN_FORCE_UPDATE_NOTIFICATIONS;
                                    if (System.currentTimeMillis() < nextDate) {
                                        Log.i("** There is an update, but user requested to be reminded later.");
                                        //Skip update process and keep going..
                                        DataStore.put(DataStore.Key.REGISTRATION_STATE, RegistrationState.CONFIGURING);
                                        continueSetup();
                                        return;
                                    }
                                }

                                // The forced dialog gets the store version and feature text as
                                // extras. The run then stops with the step still at
                                // CHECKING_APP_VERSION, so the next start checks again.
                                Intent updateIntent = new Intent(mContext, DialogActivity.class)
                                        .putExtra(DialogActivity.DialogType.class.getName(), "FORCED_UPDATE_DIALOG")
                                        .putExtra("PLAY_STORE_VERSION", response.body().getVersion())
                                        .putExtra("NEW_FEATURES", newFeatures.toString())
                                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                mContext.startActivity(updateIntent);
                                status = ConfigurationService.Status.WAITING;
                                stopSelf();
                            } else if (response.body().getUpdateType() == UpdateType.SUGGEST) {

                                String skippedVersion = (String) DataStore.get(DataStore.Key.SKIPPED_VERSION);
                                if (!TextUtils.isEmpty(skippedVersion) && skippedVersion.equalsIgnoreCase(response.body().getVersion())) {
                                    //Skip, user asked not to be reminded.
                                    Log.i("** There is an update, but user requested NOT to be reminded");
                                    //Skip update process and keep going..
                                    DataStore.put(DataStore.Key.REGISTRATION_STATE, RegistrationState.CONFIGURING);
                                    continueSetup();
                                    return;
                                }

                                String remindMeLaterVersion = (String) DataStore.get(DataStore.Key.REMIND_ME_LATER_VERSION);
                                if (!TextUtils.isEmpty(remindMeLaterVersion) && remindMeLaterVersion.equalsIgnoreCase(response.body().getVersion())) {
                                    Long remindMeLaterDate = (Long) DataStore.get(DataStore.Key.REMIND_ME_LATER_DATE);
                                    if (remindMeLaterDate == null) {
                                        remindMeLaterDate = 0L;
                                    }
                                    long nextDate = remindMeLaterDate + TIME_BETWEEN_SUGGEST_UPDATE_NOTIFICATIONS;
                                    if (System.currentTimeMillis() < nextDate) {
                                        Log.i("** There is an update, but user requested to be reminded later.");
                                        //Skip update process and keep going..
                                        DataStore.put(DataStore.Key.REGISTRATION_STATE, RegistrationState.CONFIGURING);
                                        continueSetup();
                                        return;
                                    }
                                }

                                // The optional dialog gets the same extras, and the step likewise
                                // stays at CHECKING_APP_VERSION after the service stops.
                                Intent updateIntent = new Intent(mContext, DialogActivity.class)
                                        .putExtra(DialogActivity.DialogType.class.getName(), "OPTIONAL_UPDATE_DIALOG")
                                        .putExtra("PLAY_STORE_VERSION", response.body().getVersion())
                                        .putExtra("NEW_FEATURES", newFeatures.toString())
                                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                mContext.startActivity(updateIntent);
                                status = ConfigurationService.Status.WAITING;
                                stopSelf();
                            } else if (response.body().getUpdateType() == UpdateType.NONE) {
                                DataStore.put(DataStore.Key.REGISTRATION_STATE, RegistrationState.CONFIGURING);
                                continueSetup();
                            }

                        } else {
                            // A missing body is handled like NONE.
                            DataStore.put(DataStore.Key.REGISTRATION_STATE, RegistrationState.CONFIGURING);
                            continueSetup();
                        }
                    }
                });
    }

    /**
     * Timer task for the delayed boot start; onStartCommand schedules it once, 3 minutes after a
     * boot start with no account email.
     */
    public class WaitingForUserToCompleteRegistration extends TimerTask {
        private WaitingForUserToCompleteRegistration() {}

        /**
         * Runs on the Timer's background thread and reruns the whole start() decision, including
         * the network check.
         */
        @Override
        public void run() {
            Log.i("--------------------  Run config setup after 3 minutes of booting");
            start();
        }
    }

    /**
     * Created with no Looper argument, so it binds to the looper of the thread that constructs the
     * service; the poll's delayed reruns are posted to it.
     */
    public Handler mHandler = new Handler();
    /**
     * Network poll. Each tick first checks the time limit for the launch source, then pings. On
     * success it clears the setup notifications and resumes continueSetup; on failure it adds 3000
     * ms and posts itself again.
     */
    public Runnable runnable = new Runnable() {
        @Override
        public void run() {
            Log.i("Poll: [" + timer + "/" + MAX_TIMEOUT + "]");
            // Boot starts use MAX_TIMEOUT_BOOT and all others use MAX_TIMEOUT; e.g. a non-boot
            // start reaches 30000 on the eleventh tick, after ten failed pings.
            if ((launchSource == ConfigurationService.LaunchSource.BOOT && timer >= MAX_TIMEOUT_BOOT)
                    || (launchSource != ConfigurationService.LaunchSource.BOOT && timer >= MAX_TIMEOUT)) {
                // An activity started from a service context needs FLAG_ACTIVITY_NEW_TASK.
                Intent internetIsRequiredDialog = new Intent(ConfigurationServiceV2.this, DialogActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra(DialogActivity.DialogType.class.getName(), "INTERNET_CONNECTION_REQUIRED");
                startActivity(internetIsRequiredDialog);
                // Removing pending callbacks means no queued tick runs after the dialog is shown
                // and the service stops.
                mHandler.removeCallbacks(runnable);
                status = ConfigurationService.Status.WAITING;
                stopSelf();
                return;
            } else {
                Log.e("Calling NetworkUtils.isNetworkAvailablePing()");
                if (NetworkUtils.isNetworkAvailablePing()) {
                    Log.i("Network is connected");
                    // Removes any queued tick of this loop before setup resumes, so no further
                    // poll runs after continueSetup.
                    mHandler.removeCallbacks(runnable);
                    mStatusBarNotificationManager.cancelMessages();
                    mStatusBarNotificationManager.clearNotifications();
                    continueSetup();
                } else {
                    //Add 3 seconds to the elapsed wait time
                    timer += 3000;
                    // The counter adds a fixed 3000 per failed ping; time spent inside each ping
                    // is not added.
                    Log.w("Waiting another 3 sec");
                    mHandler.postDelayed(this, 3000);
                }
            }
        }
    };
}
