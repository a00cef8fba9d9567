/*
 * Runs device setup as a started Android service. It first waits for a network connection, then
 * walks a registration state machine stored in DataStore under REGISTRATION_STATE. Most steps
 * enqueue one API call through mAcl, and their success callback stores the next state and calls
 * continueSetup again, which reads that state and starts the matching step. The chain covers
 * device authentication, SIM identification, SIP configuration, Firebase and server push
 * registration, account data, identity upload and the tutorial, and ends with a SUCCESS broadcast.
 * Static fields such as status, launchSource, SKIP_AUTH, mContext and mAcl carry state between the
 * asynchronous callbacks and across service instances, so onCreate must run before any step and
 * start must set launchSource before continueSetup is called.
 */
package com.telvelix.phone.service;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;

import com.crashlytics.android.Crashlytics;
import com.telvelix.acl2.TelveLix;
import com.telvelix.acl2.common.SharedPreferencesAuthTokenStorage;
import com.telvelix.acl2.exceptions.InvalidGrantException;
import com.telvelix.acl2.model.AccountInfo;
import com.telvelix.acl2.model.Country;
import com.telvelix.acl2.model.Entitlement;
import com.telvelix.acl2.model.GrantType;
import com.telvelix.acl2.model.Network;
import com.telvelix.acl2.model.OAuthToken;
import com.telvelix.acl2.model.PhoneIdentification;
import com.telvelix.acl2.model.PhoneRadioType;
import com.telvelix.acl2.model.PhoneSimIdentification;
import com.telvelix.acl2.model.PlayStoreVersion;
import com.telvelix.acl2.model.PushDeviceType;
import com.telvelix.acl2.model.SimInfo;
import com.telvelix.acl2.model.SipConfig;
import com.telvelix.acl2.model.UpdateType;
import com.telvelix.acl2.model.UserIdentityConfirmationResponse;
import com.telvelix.acl2.requests.DeviceIdAuthRequest;
import com.telvelix.acl2.requests.IdentificationRequest;
import com.telvelix.acl2.requests.IdentificationRequestSim;
import com.telvelix.acl2.requests.IdentificationRequestSimSingle;
import com.telvelix.acl2.requests.PhoneAccountInfoRequest;
import com.telvelix.acl2.requests.PlayStoreVersionRequest;
import com.telvelix.acl2.requests.RegisterPushTokenRequest;
import com.telvelix.acl2.requests.SipConfigRequest;
import com.telvelix.phone.DataCounter;
import com.telvelix.phone.FpopApp;
import com.telvelix.phone.LinphoneManager;
import com.telvelix.phone.LinphonePreferences;
import com.telvelix.phone.R;
import com.telvelix.phone.ServiceConnectionManager;
import com.telvelix.phone.SimStateListener;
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
import com.telvelix.phone.ui.login.AccountActivationActivity;
import com.telvelix.phone.ui.login.BYODActivationActivity;
import com.telvelix.phone.ui.login.IdentificationInfoActivity;
import com.telvelix.phone.ui.menu.MenuDrawerHelper;
import com.telvelix.phone.utils.DataStore;
import com.telvelix.phone.utils.DeviceIdUtil;
import com.telvelix.phone.utils.DialogActivity;
import com.telvelix.phone.utils.ErrorUtils;
import com.telvelix.phone.utils.Log;
import com.telvelix.phone.utils.NetworkUtils;
import com.telvelix.phone.utils.numbers.PhoneNumberFormatter;
import com.telvelix.phone.utils.tracking.FirebaseTracking;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Only one setup run is accepted at a time, because status is static. onStartCommand ignores new
 * start commands while any instance has status set to RUNNING, so every path that ends a run has
 * to set it back to WAITING.
 */
public class ConfigurationService extends Service {

    /**
     * Minimum gap, in milliseconds, before the FORCE update dialog is shown again for a version
     * the user asked to be reminded about: 1000 * 60 * 60 * 12 = 43,200,000. checkAppVersion adds
     * this to the stored REMIND_ME_LATER_DATE and compares the sum with the current time.
     */
    public static final long TIME_BETWEEN_FORCE_UPDATE_NOTIFICATIONS = 1000L * 60 * 60 * 12; // 12 hours
    /**
     * The same gap for SUGGEST updates: 1000 * 60 * 60 * 24 = 86,400,000 ms. It is checked against
     * the same REMIND_ME_LATER_DATE key as the FORCE gap, so only the update type decides which
     * window applies.
     */
    public static final long TIME_BETWEEN_SUGGEST_UPDATE_NOTIFICATIONS = 1000L * 60 * 60 * 24; // 24 hours

    public static final String TAG = ConfigurationService.class.getName();
    /**
     * Poll limit, in milliseconds, for launches other than BOOT. The runnable adds 3000 to timer
     * after each failed ping. Traced from timer = 0: runs at 0, 3000, …, 27000 fail and each waits
     * 3 s. The eleventh run sees 30,000 >= 30,000 and shows the connection dialog, roughly 30
     * seconds after start.
     */
    public static final int MAX_TIMEOUT = 1000 * 30;
    /**
     * Poll limit for BOOT launches: 1000 * 60 * 20 = 1,200,000 ms. At 3000 ms per failed poll that
     * allows 400 waits, about 20 minutes, before the connection dialog appears.
     */
    public static final int MAX_TIMEOUT_BOOT = 1000 * 60 * 20;
    /**
     * Device type sent with every push-token registration, in both registerPushFpop and
     * registerPushFpopWithSpecificSIM.
     */
    public static final PushDeviceType pushDeviceType = PushDeviceType.FPOP_PHONE;

    /**
     * API client taken from TelveLixApiService in onCreate. Every step method enqueues its calls
     * on it, so none of them may run before onCreate has assigned it.
     */
    public static TelveLix mAcl;
    /**
     * Application context from FpopApp, not the service itself. Strings, notifications and dialogs
     * go through it. Activities started from a non-Activity context need FLAG_ACTIVITY_NEW_TASK,
     * which is why the intents started here add that flag.
     */
    public static Context mContext;
    /**
     * Shared run status. start sets RUNNING, and the terminal branches of the steps set WAITING.
     * onStartCommand drops new start commands while it reads RUNNING.
     */
    public static Status status = ConfigurationService.Status.WAITING;
    /**
     * Replaced with a fresh UserDao each time an OK SIP configuration is saved. It is static, so
     * other classes see the instance created by the most recent configuration.
     */
    public static UserDao mUserDao;
    /**
     * Set true after a successful token fetch when FpopApp.appType.isMyType() is true, before the
     * version check runs. The identification steps read it, reset it to false and call
     * configureDeviceForSingleSimPhone or configureDeviceForDualSimPhone directly instead of
     * requesting a token again. In continueSetup it selects checkAppVersion over getAuthToken.
     */
    public static boolean SKIP_AUTH = false;

    /**
     * BOOT or USER, set by start from the SOURCE extra. BOOT selects the 20-minute poll limit and
     * suppresses most dialogs in the identification results. continueSetup logs its name, so it
     * must be set before the first step runs.
     */
    public static LaunchSource launchSource;
    /**
     * Created in onCreate for the current app type. Every step uses it to update the single
     * progress or warning notification.
     */
    public static StatusBarNotificationManager mStatusBarNotificationManager;
    /**
     * Milliseconds counted in the network wait loop. start resets it to 0 before the first poll.
     * Because it is static, it is shared by every instance of the service.
     */
    public static int timer;

    /**
     * A Handler built with no arguments binds to the looper of the thread that constructs the
     * service, so delayed polls posted here run on that thread.
     */
    public Handler mHandler = new Handler();
    /**
     * Timer used to delay a BOOT start when no email is found. Its task calls start on the Timer's
     * own background thread, so that run of the setup chain begins off the main thread.
     */
    public Timer timerTask;
    /**
     * Network wait loop. start calls run directly once with timer = 0, and each failed ping
     * reposts this runnable 3000 ms later. The loop ends in one of two ways: a successful ping,
     * which clears the notifications and continues setup, or reaching the limit, which shows the
     * connection dialog and stops the service.
     */
    public Runnable runnable = new Runnable() {
        @Override
        public void run() {
            Log.i("Poll: [" + timer + "/" + MAX_TIMEOUT + "]");

            // The limit depends on the launch source. For example, a BOOT run at timer = 1,197,000
            // keeps polling, while one at 1,200,000 gives up. A USER run gives up as soon as timer
            // reaches 30,000.
            if (((launchSource == ConfigurationService.LaunchSource.BOOT) && (timer >= MAX_TIMEOUT_BOOT)) ||
                    ((launchSource != ConfigurationService.LaunchSource.BOOT) && (timer >= MAX_TIMEOUT))) {
                // The dialog type travels as the enum's name() under a key that is the DialogType
                // class name. DialogActivity reads the type back from that key.
                Intent errorDialog = new Intent(ConfigurationService.this, DialogActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra(DialogActivity.DialogType.class.getName(), DialogActivity.DialogType.INTERNET_CONNECTION_REQUIRED.name());

                startActivity(errorDialog);

                // Removes any queued copy of this runnable so that no poll fires after the service
                // has stopped.
                mHandler.removeCallbacks(runnable);
                // Status is set to WAITING before stopSelf so that a later start command is
                // accepted instead of being dropped as already running.
                status = ConfigurationService.Status.WAITING;
                ConfigurationService.this.stopSelf();
                return;
            }

            Log.e("Calling NetworkUtils.isNetworkAvailablePing()");
            if (NetworkUtils.isNetworkAvailablePing()) {
                Log.i("Network is connected");
                // Clears the "waiting for connection" notification that start posted before
                // entering the loop.
                mHandler.removeCallbacks(runnable);
                mStatusBarNotificationManager.cancelMessages();
                mStatusBarNotificationManager.clearNotifications();

                // Resumes from whatever REGISTRATION_STATE start stored, exactly as if the network
                // had been up from the beginning.
                continueSetup();
            } else {
                // timer advances by the same 3000 as the post delay below. It therefore counts
                // only the waits, not the time each ping takes.
                timer += 3000;
                Log.w("Waiting another 3 sec");
                mHandler.postDelayed(this, 3000);
            }
        }
    };

    /**
     * Writes the shared static status. Setting WAITING from outside lets the next onStartCommand
     * begin a new run, and setting RUNNING makes it ignore new starts.
     */
    public static void setStatus(Status status) {
        ConfigurationService.status = status;
    }

    /**
     * Resets the four TEMP_ account flags to false and the minutes value to 0L. continueSetup
     * calls this just before fetching account data, so that step starts from these defaults.
     */
    private void clearTempValues() {
        DataStore.put(DataStore.Key.TEMP_HAS_MMS, false);
        DataStore.put(DataStore.Key.TEMP_HAS_PREMIUM_VOICE, false);
        DataStore.put(DataStore.Key.TEMP_PREMIUM_VOICE_MINUTES, 0L);
        DataStore.put(DataStore.Key.TEMP_HAS_VVM, false);
    }

    /**
     * Requests the SIP configuration for the SIM chosen on a dual-SIM phone. It expects
     * TELVELIX_SIM_ICCID to be stored already, as configureDeviceStep1 does; a missing value makes
     * the cast-and-replace below throw NullPointerException. An OK result moves the state to
     * REGISTERING_GOOGLE_PUSH, any other status ends the run with a dialog, and a failure falls
     * back to identifyDualSimDevice.
     */
    private void configureDeviceForDualSimPhone() {
        // The pattern "[^\\d.]" drops every character that is not a digit or a dot. For example,
        // "8934-0712 3F" becomes "893407123". The same cleanup is applied wherever an ICCID is
        // sent to or matched against the server.
        final SipConfigRequest sipConfigRequest = new SipConfigRequest(this, ((String) DataStore.get(DataStore.Key.TELVELIX_SIM_ICCID)).replaceAll("[^\\d.]", ""));
        SharedPreferencesAuthTokenStorage tokenStorage = new SharedPreferencesAuthTokenStorage(this);
        // With no stored access token, the request is also handed to TelveLixApiService. The
        // sipConfig call below is enqueued in either case, and it reads the token again at that
        // moment.
        if (tokenStorage.getAccessToken() == null) {
            TelveLixApiService.instance.addRequest(sipConfigRequest, mContext);
        }

        mAcl.sipConfig(tokenStorage.getAccessToken(), sipConfigRequest.getDeviceId(), sipConfigRequest.getDeviceSid(), sipConfigRequest.getPhoneRadioType())
                .enqueue(new BaseRequestListener<SipConfig>(ConfigurationService.this) {
                    @Override
                    public void onFailure(@NotNull Call<SipConfig> call, Throwable ex) {
                        // Each callback queues a DataCounter job tagged with the class simple name
                        // plus a suffix, here
                        // "ConfigurationService_SipConfigRequestForDualSimPhone_failure".
                        DataCounter.enqueueWork(FpopApp.getAppContext(),
                                new Intent(ConfigurationService.this, DataCounter.class),
                                ConfigurationService.class.getSimpleName() + "_SipConfigRequestForDualSimPhone_failure");

                        Log.e("configureDevice.onRequestFailure... Calling identifyDevice()");

                        // Identification tells the user why configuration failed, such as missing
                        // activation or wrong app, and ends the run there.
                        identifyDualSimDevice(); // Call "identification" api for error handling
                    }

                    @Override
                    public void onSuccess(final Call<SipConfig> call, final Response<SipConfig> response) {
                        Log.i("------ configureDevice() - onRequestSuccess");

                        DataCounter.enqueueWork(FpopApp.getAppContext(),
                                new Intent(ConfigurationService.this, DataCounter.class),
                                ConfigurationService.class.getSimpleName() + "_SipConfigRequestForDualSimPhone_success");

                        // The progress notification is switched to the push-registration text
                        // before the status is checked, on both the OK and non-OK paths.
                        mStatusBarNotificationManager.showNotificationForConfig(mContext.getString(R.string.telvelix_setup),
                                mContext.getString(R.string.registering_push), R.drawable.spinner);
                        // response.body() is dereferenced without a null check here and in every
                        // branch below.
                        Log.i(String.format("Incoming config status: %s", response.body().getStatus()));

                        SharedPreferencesAuthTokenStorage tokenStorage = new SharedPreferencesAuthTokenStorage(mContext);

                        // Device configuration finished successfully.
                        if ("OK".equals(response.body().getStatus())) {
                            // Saves both the converted SIP profile and the raw config.
                            // registerPushFpop later reads the phone number from SIP_CONFIG, and
                            // initializeAccountData's failure path reads its country.
                            ConfigToSipProfile.convertAndSave(mContext, response.body());
                            DataStore.put(DataStore.Key.SIP_CONFIG, response.body());

                            Log.i("Saving updated user with isSipRegistered flag.");
                            // The saved user always has id 0, expiry 604800 and isSipRegistered
                            // true. Its tokens come from the token storage, not from this
                            // response.
                            User u = new User();
                            u.setId(0L);
                            u.setToken(tokenStorage.getAccessToken());
                            u.setRefreshToken(tokenStorage.getRefreshToken());
                            u.setExternalId(response.body().getExternalId());
                            u.setExpiresIn(604800L);
                            u.setSipRegistered(true);

                            // A new DAO is created from the application context for each save and
                            // kept in the static field.
                            ConfigurationService.mUserDao = new UserDao(mContext);
                            ConfigurationService.mUserDao.saveUser(u);

                            Log.i("-- FORCING IT IN HERE ::::");
                            // Only when a Linphone core already exists is the new account written
                            // and the running service woken with it.
                            if (LinphoneManager.getLcIfManagerNotDestroyedOrNull() != null) {
                                Log.i("-- Linphone running, force new credentials ::::");
                                // Linphone is already running
                                ServiceConnectionManager.saveCreatedAccount(FpopApp.getAppContext(), response.body());
                                // Notify the service of the new account
                                ServiceConnectionManager.wakeUpTheService(FpopApp.getAppContext(), false);
                            }

                            // The next state must be stored before continueSetup, because
                            // continueSetup reads it back to choose registerPushGoogle.
                            DataStore.put(DataStore.Key.REGISTRATION_STATE, RegistrationState.REGISTERING_GOOGLE_PUSH);
                            continueSetup();
                        } else {
                            // Not OK: each of three branches stores the body under SIP_CONFIG,
                            // opens a dialog and ends the run. Order matters here: isMyType is
                            // tested first, so the FOGG check applies only to other app types.
                            if (FpopApp.appType.isMyType()) {
                                Log.w("Missing phone number for UNREAL");
                                DataStore.put(DataStore.Key.SIP_CONFIG, response.body());
                                Intent oopsDialog = new Intent(mContext, DialogActivity.class)
                                        .putExtra(DialogActivity.DialogType.class.getName(), DialogActivity.DialogType.SHOW_MISSING_PHONE_NUMBER_DIALOG_FOR_UNREAL.name())
                                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                mContext.startActivity(oopsDialog);
                                status = ConfigurationService.Status.WAITING;
                                ConfigurationService.this.stopSelf();
                            } else if (DataStore.get(DataStore.Key.TELVELIX_SIM_PROVIDER) != null &&
                                    Network.FOGG.equals(DataStore.get(DataStore.Key.TELVELIX_SIM_PROVIDER)) && response.body().getCountry().equals(Country.ES)) {
                                // This branch needs a stored provider equal to Network.FOGG and a
                                // config country of Country.ES. getCountry() is called without a
                                // null check.
                                Log.w("Missing phone number for FOGG");
                                DataStore.put(DataStore.Key.SIP_CONFIG, response.body());
                                Intent oopsDialog = new Intent(mContext, DialogActivity.class)
                                        .putExtra(DialogActivity.DialogType.class.getName(), DialogActivity.DialogType.SHOW_MISSING_MESSAGING_PHONE_NUMBER_DIALOG_FOR_FOGG.name())
                                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                mContext.startActivity(oopsDialog);
                                status = ConfigurationService.Status.WAITING;
                                ConfigurationService.this.stopSelf();
                            } else {
                                // missing phone number
                                Log.w("Missing phone number");
                                // The fallback for every other non-OK status shows the generic
                                // missing-messaging-number dialog.
                                DataStore.put(DataStore.Key.SIP_CONFIG, response.body());
                                Intent oopsDialog = new Intent(mContext, DialogActivity.class)
                                        .putExtra(DialogActivity.DialogType.class.getName(), DialogActivity.DialogType.SHOW_MISSING_MESSAGING_PHONE_NUMBER_DIALOG.name())
                                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                mContext.startActivity(oopsDialog);
                                status = ConfigurationService.Status.WAITING;
                                ConfigurationService.this.stopSelf();
                            }
                        }
                    }
                });
    }

    /**
     * Single-SIM counterpart of configureDeviceForDualSimPhone. The device's current ICCID is
     * stored first, so later steps that read TELVELIX_SIM_ICCID see this SIM. Its failure path
     * calls identifyDevice instead of the dual-SIM identification.
     */
    private void configureDeviceForSingleSimPhone() {
        DataStore.put(DataStore.Key.TELVELIX_SIM_ICCID, DeviceIdUtil.getDeviceICCID(this));

        // The request is built without an ICCID, leaving device identification to SipConfigRequest
        // itself.
        final SipConfigRequest sipConfigRequest = new SipConfigRequest(this);
        SharedPreferencesAuthTokenStorage tokenStorage = new SharedPreferencesAuthTokenStorage(this);
        if (tokenStorage.getAccessToken() == null) {
            TelveLixApiService.instance.addRequest(sipConfigRequest, mContext);
        }

        mAcl.sipConfig(tokenStorage.getAccessToken(), sipConfigRequest.getDeviceId(), sipConfigRequest.getDeviceSid(), sipConfigRequest.getPhoneRadioType())
                .enqueue(new BaseRequestListener<SipConfig>(ConfigurationService.this) {
                    @Override
                    public void onFailure(@NotNull Call<SipConfig> call, Throwable ex) {
                        // Counter tag: "ConfigurationService_SipConfigRequest_failure".
                        DataCounter.enqueueWork(FpopApp.getAppContext(),
                                new Intent(ConfigurationService.this, DataCounter.class),
                                ConfigurationService.class.getSimpleName() + "_SipConfigRequest_failure");

                        Log.e("configureDevice.onRequestFailure... Calling identifyDevice()");

                        identifyDevice(); // Call "identification" api for error handling
                    }

                    @Override
                    public void onSuccess(final Call<SipConfig> call, final Response<SipConfig> response) {
                        Log.i("------ configureDevice() - onRequestSuccess");

                        DataCounter.enqueueWork(FpopApp.getAppContext(),
                                new Intent(ConfigurationService.this, DataCounter.class),
                                ConfigurationService.class.getSimpleName() + "_SipConfigRequest_success");

                        mStatusBarNotificationManager.showNotificationForConfig(mContext.getString(R.string.telvelix_setup),
                                mContext.getString(R.string.registering_push), R.drawable.spinner);
                        Log.i(String.format("Incoming config status: %s", response.body().getStatus()));

                        SharedPreferencesAuthTokenStorage tokenStorage = new SharedPreferencesAuthTokenStorage(mContext);

                        // Device configuration finished successfully.
                        if ("OK".equals(response.body().getStatus())) {
                            // Same save sequence as the dual-SIM path. SIP_CONFIG must hold the
                            // latest body before the push steps read its phone number.
                            ConfigToSipProfile.convertAndSave(mContext, response.body());
                            DataStore.put(DataStore.Key.SIP_CONFIG, response.body());

                            Log.i("Saving updated user with isSipRegistered flag.");
                            User u = new User();
                            u.setId(0L);
                            u.setToken(tokenStorage.getAccessToken());
                            u.setRefreshToken(tokenStorage.getRefreshToken());
                            u.setExternalId(response.body().getExternalId());
                            u.setExpiresIn(604800L);
                            u.setSipRegistered(true);

                            ConfigurationService.mUserDao = new UserDao(mContext);
                            ConfigurationService.mUserDao.saveUser(u);

                            Log.i("-- FORCING IT IN HERE ::::");
                            if (LinphoneManager.getLcIfManagerNotDestroyedOrNull() != null) {
                                Log.i("-- Linphone running, force new credentials ::::");
                                // Linphone is already running
                                LinphonePreferences.instance().useRandomPort(true);
                                ServiceConnectionManager.saveCreatedAccount(FpopApp.getAppContext(), response.body());
                                // Notify the service of the new account
                                ServiceConnectionManager.wakeUpTheService(FpopApp.getAppContext(), false);
                            }

                            // Stored before continueSetup so that the dispatch picks the Firebase
                            // push step next.
                            DataStore.put(DataStore.Key.REGISTRATION_STATE, RegistrationState.REGISTERING_GOOGLE_PUSH);
                            continueSetup();
                        } else {
                            // Same three-way dialog choice as the dual-SIM path, checked in the
                            // same order.
                            if (FpopApp.appType.isMyType()) {
                                Log.w("Missing phone number for UNREAL");
                                DataStore.put(DataStore.Key.SIP_CONFIG, response.body());
                                Intent oopsDialog = new Intent(mContext, DialogActivity.class)
                                        .putExtra(DialogActivity.DialogType.class.getName(), DialogActivity.DialogType.SHOW_MISSING_PHONE_NUMBER_DIALOG_FOR_UNREAL.name())
                                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                mContext.startActivity(oopsDialog);
                                status = ConfigurationService.Status.WAITING;
                                ConfigurationService.this.stopSelf();
                            } else if (DataStore.get(DataStore.Key.TELVELIX_SIM_PROVIDER) != null &&
                                    Network.FOGG.equals(DataStore.get(DataStore.Key.TELVELIX_SIM_PROVIDER)) && response.body().getCountry().equals(Country.ES)) {
                                Log.w("Missing phone number for FOGG");
                                DataStore.put(DataStore.Key.SIP_CONFIG, response.body());
                                Intent oopsDialog = new Intent(mContext, DialogActivity.class)
                                        .putExtra(DialogActivity.DialogType.class.getName(), DialogActivity.DialogType.SHOW_MISSING_MESSAGING_PHONE_NUMBER_DIALOG_FOR_FOGG.name())
                                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                mContext.startActivity(oopsDialog);
                                status = ConfigurationService.Status.WAITING;
                                ConfigurationService.this.stopSelf();
                            } else {
                                // missing phone number
                                Log.w("Missing phone number");
                                DataStore.put(DataStore.Key.SIP_CONFIG, response.body());
                                Intent oopsDialog = new Intent(mContext, DialogActivity.class)
                                        .putExtra(DialogActivity.DialogType.class.getName(), DialogActivity.DialogType.SHOW_MISSING_MESSAGING_PHONE_NUMBER_DIALOG.name())
                                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                mContext.startActivity(oopsDialog);
                                status = ConfigurationService.Status.WAITING;
                                ConfigurationService.this.stopSelf();
                            }
                        }
                    }
                });
    }

    /**
     * First identification step. It checks the phone-state permission, counts active SIMs, asks
     * the server which SIM belongs to the service on dual-SIM phones, stores that SIM's ICCID,
     * slot and provider, and then either fetches a token or, when SKIP_AUTH is set, configures the
     * device directly.
     */
    private void configureDeviceStep1() {
        Log.i("------ configureDevice()");
        mStatusBarNotificationManager.showNotificationForConfig(getString(R.string.telvelix_setup), getString(R.string.locating_user_for_device), R.drawable.spinner);

        // Clears the static HFA flag on SimStateListener at the start of every identification
        // attempt.
        SimStateListener.hfaStarted = false; // Reset HFA

        // Without READ_PHONE_STATE, no SIM or device data can be read. The state is reset to
        // CONFIGURING, the splash screen opens and the run ends.
        if (ContextCompat.checkSelfPermission(FpopApp.getAppContext(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {

            Log.e("Missing Required Permissions, returning to splashActivity.");

            DataStore.put(DataStore.Key.REGISTRATION_STATE, RegistrationState.CONFIGURING);

            Intent i = new Intent("com.telvelix.phone.ui.action.HOME_SPLASH");
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            mContext.startActivity(i);

            status = ConfigurationService.Status.WAITING;
            ConfigurationService.this.stopSelf();

            return;
        }

        // SubscriptionManager's subscription list needs API 22. Older devices always take the
        // single-SIM path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {

            List<SubscriptionInfo> subscriptionInfoList = SubscriptionManager.from(mContext).getActiveSubscriptionInfoList();
            // A null list or a single subscription is treated as single SIM. Only two or more
            // active subscriptions take the server lookup, and only the first two are used.
            if (subscriptionInfoList != null && subscriptionInfoList.size() > 1) {

                // Both ICCIDs are sent after digit cleanup, for example "89 34-01" → "893401".
                IdentificationRequestSim identificationRequestSim = new IdentificationRequestSim(this,
                        subscriptionInfoList.get(0).getIccId().replaceAll("[^\\d.]", ""),
                        subscriptionInfoList.get(1).getIccId().replaceAll("[^\\d.]", ""));
                mAcl.identifySim(identificationRequestSim.getIccid1(), identificationRequestSim.getIccid2())
                        .enqueue(new BaseRequestListener<PhoneSimIdentification>(ConfigurationService.this) {
                            @Override
                            public void onFailure(@NotNull Call<PhoneSimIdentification> call, Throwable ex) {
                                DataCounter.enqueueWork(FpopApp.getAppContext(),
                                        new Intent(ConfigurationService.this, DataCounter.class),
                                        ConfigurationService.class.getSimpleName() + "_IdentificationRequestSim_failure");
                                // On failure, handling is left to BaseRequestListener after
                                // counting. Nothing here changes status or the registration state.
                                super.onFailure(call, ex);
                            }

                            @Override
                            @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
                            public void onSuccess(Call<PhoneSimIdentification> call, final Response<PhoneSimIdentification> response) {

                                DataCounter.enqueueWork(FpopApp.getAppContext(),
                                        new Intent(ConfigurationService.this, DataCounter.class),
                                        ConfigurationService.class.getSimpleName() + "_IdentificationRequestSim_success");

                                // The dual-SIM dialog flag is set on every successful response,
                                // before the SIM results are checked.
                                MenuDrawerHelper.showDualSimDialog = true;

                                // The result map is keyed by cleaned ICCID, so the lookup must
                                // apply the same cleanup. An ICCID the server did not return
                                // yields null.
                                SimInfo simInfo1 = response.body().getResult().get(subscriptionInfoList.get(0).getIccId().replaceAll("[^\\d.]", ""));
                                SimInfo simInfo2 = response.body().getResult().get(subscriptionInfoList.get(1).getIccId().replaceAll("[^\\d.]", ""));

                                // Slot 0's entry is checked first, so when both SIMs are reported
                                // as the service's SIM, the first subscription wins.
                                if (simInfo1 != null && simInfo1.isFpop()) {

                                    // The raw ICCID, still including non-digits, is stored. Every
                                    // consumer cleans it again before use.
                                    DataStore.put(DataStore.Key.TELVELIX_SIM_ICCID, subscriptionInfoList.get(0).getIccId());
                                    DataStore.put(DataStore.Key.TELVELIX_SIM_SLOT, subscriptionInfoList.get(0).getSimSlotIndex());

                                    if (simInfo1.getNetworks() != null && simInfo1.getNetworks().size() > 0) {
                                        // The first listed network becomes the provider. A null or
                                        // empty list leaves any previously stored provider in
                                        // place.
                                        DataStore.put(DataStore.Key.TELVELIX_SIM_PROVIDER, simInfo1.getNetworks().get(0));
                                    }

                                    // SKIP_AUTH is consumed here: a token was already fetched in
                                    // this run, so configuration goes ahead without another auth
                                    // call.
                                    if (ConfigurationService.SKIP_AUTH) {
                                        ConfigurationService.SKIP_AUTH = false;
                                        // configure device as before
                                        configureDeviceForDualSimPhone();
                                    } else {
                                        getAuthToken();
                                    }
                                } else if (simInfo2 != null && simInfo2.isFpop()) {

                                    DataStore.put(DataStore.Key.TELVELIX_SIM_ICCID, subscriptionInfoList.get(1).getIccId());
                                    DataStore.put(DataStore.Key.TELVELIX_SIM_SLOT, subscriptionInfoList.get(1).getSimSlotIndex());

                                    if (simInfo2.getNetworks() != null && simInfo2.getNetworks().size() > 0) {
                                        DataStore.put(DataStore.Key.TELVELIX_SIM_PROVIDER, simInfo2.getNetworks().get(0));
                                    }

                                    if (ConfigurationService.SKIP_AUTH) {
                                        ConfigurationService.SKIP_AUTH = false;
                                        // configure device as before
                                        configureDeviceForDualSimPhone();
                                    } else {
                                        getAuthToken();
                                    }
                                } else {
                                    // Neither SIM matched. The user is asked to install a SIM
                                    // card, SKIP_AUTH is cleared and the run ends.
                                    Intent simDialog = new Intent(mContext, DialogActivity.class);

                                    // Starting an activity from a non-Activity context requires
                                    // FLAG_ACTIVITY_NEW_TASK.
                                    if (!(mContext instanceof Activity)) {
                                        simDialog.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    }
                                    simDialog.putExtra(DialogActivity.DialogType.class.getName(), DialogActivity.DialogType.INSTALL_SIM_CARD.name());
                                    startActivity(simDialog);

                                    status = ConfigurationService.Status.WAITING;
                                    ConfigurationService.SKIP_AUTH = false;
                                    ConfigurationService.this.stopSelf();
                                }
                            }
                        });
            } else {
                // One active subscription, or a null list, on API 22 and later.
                identifySimSingleSimDevice();
            }
        } else {
            identifySimSingleSimDevice();
        }
    }

    /**
     * Central dispatcher: it reads REGISTRATION_STATE and starts the step for that state. Steps
     * call it again after storing their next state, so setup advances one state per call and stops
     * when a step ends the run or leaves the state unchanged without calling back.
     */
    private void continueSetup() {
        RegistrationState registrationState = (RegistrationState) DataStore.get(DataStore.Key.REGISTRATION_STATE);
        // No stored state, for example on a fresh install, is treated as CONFIGURING.
        if (registrationState == null) {
            registrationState = RegistrationState.CONFIGURING;
        }

        // launchSource.name() requires start to have set launchSource. Calling this before start
        // throws NullPointerException.
        Log.i(String.format("continuing based on registrationState: %s [source = %s]", registrationState, launchSource.name()));

        // Cases follow the declaration order of RegistrationState
        switch (registrationState.ordinal()) {
            // Because the switch uses ordinals, reordering or inserting RegistrationState
            // constants changes which step runs for a stored value.
            case 1:
                // Once a token was fetched in this run, this state goes to the version check
                // instead of authenticating again.
                if (!SKIP_AUTH) {
                    getAuthToken();
                } else {
                    checkAppVersion();
                }
                break;
            case 2:
                configureDeviceStep1();
                break;
            case 3:
                registerPushGoogle();
                break;
            case 4:
                registerPushFpopWithSpecificSIM();
                break;
            case 5:
                // The temporary flags are reset just before account data is requested.
                clearTempValues();
                initializeAccountDataWithSpecificSim();
                break;
            case 6:
                // check if there is identity info to be uploaded
                openIdentificationInfoActivity();
                break;
            case 7:
                // launch tutorial one-time only
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                // The preference defaults to true, so the tutorial shows on the first pass through
                // this state and the flag is then written as false.
                if (sharedPreferences.getBoolean("tutorialFirstStart", true)) {
                    // showTutorial sets WAITING without stopping the service and does not store a
                    // new state, so the chain pauses here.
                    showTutorial();

                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean("tutorialFirstStart", false);
                    editor.apply();
                } else {
                    // Later passes skip the tutorial and jump to SETUP_COMPLETE, handled
                    // immediately by the recursive call.
                    DataStore.put(DataStore.Key.REGISTRATION_STATE, RegistrationState.SETUP_COMPLETE);
                    continueSetup();
                }
                break;
            case 8:
                // Final state: a SUCCESS broadcast goes out, the main service is woken, and the
                // run ends.
                notifyCaller(ConfigResult.SUCCESS);
                ServiceConnectionManager.wakeUpTheService(this, false);
                status = ConfigurationService.Status.WAITING;
                stopSelf();
                break;
            // Ordinal 0, or any value above 8, lands here. No step starts, and neither status nor
            // the service is changed.
            default:
                break;
        }
    }

    /**
     * Authenticates the device against the API and stores the resulting tokens. On dual-SIM phones
     * on API 22 and later, the stored ICCID selects which SIM's identifiers are sent. An
     * InvalidGrantException reroutes to device identification, and other API errors end the run.
     * On success, the next step depends on the app type.
     */
    private void getAuthToken() {
        // The same permission guard as configureDeviceStep1, because the device identifiers below
        // need READ_PHONE_STATE.
        if (ContextCompat.checkSelfPermission(FpopApp.getAppContext(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {

            Log.e("Missing Required Permissions, returning to splashActivity.");

            DataStore.put(DataStore.Key.REGISTRATION_STATE, RegistrationState.CONFIGURING);

            Intent i = new Intent("com.telvelix.phone.ui.action.HOME_SPLASH");
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            mContext.startActivity(i);

            status = ConfigurationService.Status.WAITING;
            ConfigurationService.this.stopSelf();

            return;
        }

        // All three branches build a DeviceIdAuthRequest, register it with TelveLixApiService and
        // issue the same authWithDeviceId call with GrantType.device_meid_only. They differ only
        // in whether a stored ICCID is passed.
        Call<OAuthToken> call;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            List<SubscriptionInfo> subscriptionInfoList = SubscriptionManager.from(mContext).getActiveSubscriptionInfoList();

            if (subscriptionInfoList != null && subscriptionInfoList.size() > 1) {
                // The stored ICCID is passed as stored, without the digit cleanup used elsewhere.
                // It may be null if no SIM was chosen yet.
                DeviceIdAuthRequest deviceIdAuthRequest = new DeviceIdAuthRequest(mContext, (String) DataStore.get(DataStore.Key.TELVELIX_SIM_ICCID));
                // The request is registered with the service before its properties are applied and
                // read for the call below.
                TelveLixApiService.instance.addRequest(deviceIdAuthRequest, mContext);

                deviceIdAuthRequest.applyProperties(deviceIdAuthRequest);
                call = mAcl.authWithDeviceId(deviceIdAuthRequest.getAuthHeaderValue(),
                        deviceIdAuthRequest.getDeviceId(),
                        deviceIdAuthRequest.getDeviceId2(),
                        deviceIdAuthRequest.getDeviceSid(),
                        deviceIdAuthRequest.getDeviceSid2(),
                        deviceIdAuthRequest.getPhoneRadioType(),
                        GrantType.device_meid_only);
            } else {
                DeviceIdAuthRequest deviceIdAuthRequest = new DeviceIdAuthRequest(mContext);
                TelveLixApiService.instance.addRequest(deviceIdAuthRequest, mContext);

                deviceIdAuthRequest.applyProperties(deviceIdAuthRequest);
                call = mAcl.authWithDeviceId(deviceIdAuthRequest.getAuthHeaderValue(),
                        deviceIdAuthRequest.getDeviceId(),
                        deviceIdAuthRequest.getDeviceId2(),
                        deviceIdAuthRequest.getDeviceSid(),
                        deviceIdAuthRequest.getDeviceSid2(),
                        deviceIdAuthRequest.getPhoneRadioType(),
                        GrantType.device_meid_only);
            }

        } else {
            DeviceIdAuthRequest deviceIdAuthRequest = new DeviceIdAuthRequest(mContext);
            TelveLixApiService.instance.addRequest(deviceIdAuthRequest, mContext);

            deviceIdAuthRequest.applyProperties(deviceIdAuthRequest);
            call = mAcl.authWithDeviceId(deviceIdAuthRequest.getAuthHeaderValue(),
                    deviceIdAuthRequest.getDeviceId(),
                    deviceIdAuthRequest.getDeviceId2(),
                    deviceIdAuthRequest.getDeviceSid(),
                    deviceIdAuthRequest.getDeviceSid2(),
                    deviceIdAuthRequest.getPhoneRadioType(),
                    GrantType.device_meid_only);
        }

        call.enqueue(
                new BaseRequestListener<OAuthToken>(mContext) {
                    @Override
                    public void onTelveLixException(Call<OAuthToken> call, Response<OAuthToken> response) {
                        // The error body is parsed into an exception. Only InvalidGrantException,
                        // meaning the device was not accepted, leads to identification, which
                        // explains the cause to the user.
                        RuntimeException e = ErrorUtils.parseError(response);
                        if (e instanceof InvalidGrantException) {
                            Log.e("Invalid grant Exception", e.getCause());

                            // The SIM count is checked again here to choose the dual-SIM or
                            // single-SIM identification call.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                                List<SubscriptionInfo> subscriptionInfoList = SubscriptionManager.from(mContext).getActiveSubscriptionInfoList();
                                if (subscriptionInfoList != null && subscriptionInfoList.size() > 1) {
                                    identifyDualSimDevice();
                                } else {
                                    identifyDevice();
                                }
                            } else {
                                identifyDevice();
                            }
                        } else {
                            // Any other API error ends the run silently apart from the log line
                            // below.
                            status = ConfigurationService.Status.WAITING;
                            ConfigurationService.this.stopSelf();
                        }

                        Log.i("OAuthFailed");
                    }

                    @Override
                    public void onSuccess(final Call<OAuthToken> call, final Response<OAuthToken> response) {
                        Log.i("OAuth is successful");
                        // The new tokens are written to shared-preference storage. Later steps
                        // create fresh storage instances and read them from there.
                        SharedPreferencesAuthTokenStorage storage = new SharedPreferencesAuthTokenStorage(FpopApp.getAppContext());
                        storage.updateTokens(response.body().getTokenInfo());

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                            List<SubscriptionInfo> subscriptionInfoList = SubscriptionManager.from(mContext).getActiveSubscriptionInfoList();

                            if (subscriptionInfoList != null && subscriptionInfoList.size() > 1) {
                                // For app types where isMyType is true, SKIP_AUTH is set and the
                                // version check runs first. The identification step reached later
                                // then configures the device without a second token request. Other
                                // app types configure the device immediately.
                                if (FpopApp.appType.isMyType()) {
                                    ConfigurationService.SKIP_AUTH = true;
                                    checkAppVersion();
                                } else {
                                    configureDeviceForDualSimPhone();
                                }
                            } else {
                                if (FpopApp.appType.isMyType()) {
                                    ConfigurationService.SKIP_AUTH = true;
                                    checkAppVersion();
                                } else {
                                    configureDeviceForSingleSimPhone();
                                }
                            }
                        } else {
                            if (FpopApp.appType.isMyType()) {
                                ConfigurationService.SKIP_AUTH = true;
                                checkAppVersion();
                            } else {
                                configureDeviceForSingleSimPhone();
                            }
                        }
                    }
                });
    }

    /**
     * Identifies the device on a dual-SIM phone and turns the server's device category into a
     * notification, a dialog or a hand-off to another app. Each handled category ends the run, and
     * nothing here advances the registration state.
     */
    private void identifyDualSimDevice() {
        IdentificationRequest identificationRequest;

        // With a stored ICCID, the request targets that SIM after digit cleanup. Otherwise
        // IdentificationRequest picks its own device identifiers.
        if ((String) DataStore.get(DataStore.Key.TELVELIX_SIM_ICCID) != null) {
            identificationRequest = new IdentificationRequest(FpopApp.getAppContext(), ((String) DataStore.get(DataStore.Key.TELVELIX_SIM_ICCID)).replaceAll("[^\\d.]", ""));
        } else {
            identificationRequest = new IdentificationRequest(FpopApp.getAppContext());
        }

        mAcl.identify(identificationRequest.getDeviceId(), identificationRequest.getDeviceSid(), identificationRequest.getPhoneRadioType())
                .enqueue(new BaseRequestListener<PhoneIdentification>(ConfigurationService.this) {
                    @Override
                    public void onFailure(@NotNull Call<PhoneIdentification> call, Throwable ex) {
                        DataCounter.enqueueWork(FpopApp.getAppContext(),
                                new Intent(ConfigurationService.this, DataCounter.class),
                                ConfigurationService.class.getSimpleName() + "_IdentificationRequestDualSim_failure");
                        super.onFailure(call, ex);
                        // Failure returns status to WAITING so a later start command is accepted.
                        // stopSelf is not called here.
                        status = ConfigurationService.Status.WAITING;
                    }

                    @Override
                    public void onSuccess(Call<PhoneIdentification> call, final Response<PhoneIdentification> response) {
                        DataCounter.enqueueWork(FpopApp.getAppContext(),
                                new Intent(ConfigurationService.this, DataCounter.class),
                                ConfigurationService.class.getSimpleName() + "_IdentificationRequestDualSim_success");

                        // One dialog intent is built up front and filled in by whichever case
                        // needs it. The OTT case may replace it.
                        Intent dialog = new Intent(mContext, DialogActivity.class);
                        // PHONE_ACCOUNT has no break, so it logs and then runs the
                        // PHONE_ACCOUNT_BYOD handling.
                        switch (response.body().getDeviceInfo()) {
                            case PHONE_ACCOUNT:
                                Log.i("case PHONE_ACCOUNT");
                            case PHONE_ACCOUNT_BYOD:
                                Log.i("case PHONE_ACCOUNT_BYOD");
                                notifyCaller(ConfigResult.NEEDS_ACTIVATION);
                                mStatusBarNotificationManager.showNotificationForConfig(mContext.getString(R.string.activation_step_required),
                                        mContext.getString(R.string.contact_customer_support_to_activate), R.drawable.config_warn);

                                // BOOT launches get only the notification. Dialogs are shown only
                                // when the user started setup.
                                if (ConfigurationService.launchSource != ConfigurationService.LaunchSource.BOOT) {
                                    dialog.putExtra(DialogActivity.DialogType.class.getName(), DialogActivity.DialogType.SHOW_DIALOG_WITH_2_BUTTONS.name())
                                            .putExtra("TITLE", mContext.getString(R.string.activation_step_required))
                                            .putExtra("MESSAGE", mContext.getString(R.string.contact_customer_support_to_activate))
                                            .putExtra("BUTTON", mContext.getString(R.string.ok))
                                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    mContext.startActivity(dialog);
                                }

                                status = ConfigurationService.Status.WAITING;
                                ConfigurationService.this.stopSelf();
                                break;
                            case PHONE_NO_ACCOUNT:
                                Log.i("case PHONE_NO_ACCOUNT");
                                notifyCaller(ConfigResult.NEEDS_ACTIVATION);

                                // The notification link opens AccountActivationActivity through
                                // getPendingIntent(0).
                                mStatusBarNotificationManager.showNotificationForConfigWithLink(mContext.getString(R.string.activation_step_required),
                                        mContext.getString(R.string.click_here_to_activate), R.drawable.config_warn, getPendingIntent(0));

                                if (ConfigurationService.launchSource != ConfigurationService.LaunchSource.BOOT) {
                                    dialog.putExtra(DialogActivity.DialogType.class.getName(), DialogActivity.DialogType.SHOW_DIALOG_WITH_3_BUTTONS.name())
                                            .putExtra("TITLE", mContext.getString(R.string.activation_step_required))
                                            .putExtra("MESSAGE", mContext.getString(R.string.activation_step_required_dialog_text))
                                            .putExtra("BUTTON_3", mContext.getString(R.string.activate))
                                            .putExtra("BUTTON_2", mContext.getString(R.string.retry))
                                            .putExtra("BUTTON_1", mContext.getString(R.string.emergency_text))
                                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    mContext.startActivity(dialog);
                                }
                                status = ConfigurationService.Status.WAITING;
                                ConfigurationService.this.stopSelf();
                                break;
                            case DATA_ONLY_SIM:
                                Log.i("case DATA_ONLY_SIM");
                                notifyCaller(ConfigResult.NEEDS_ACTIVATION);
                                mStatusBarNotificationManager.showNotificationForConfigWithLink(mContext.getString(R.string.activation_step_required),
                                        mContext.getString(R.string.click_here_to_activate), R.drawable.config_warn, getPendingIntent(0));

                                if (ConfigurationService.launchSource != ConfigurationService.LaunchSource.BOOT) {
                                    // The data-only-SIM case reuses the general error dialog with
                                    // a specific message and one OK button.
                                    dialog.putExtra(DialogActivity.DialogType.class.getName(), DialogActivity.DialogType.GENERAL_ERROR.name())
                                            .putExtra("MESSAGE", getString(R.string.data_only_sim))
                                            .putExtra("BUTTON", mContext.getString(R.string.ok))
                                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    mContext.startActivity(dialog);
                                }
                                status = ConfigurationService.Status.WAITING;
                                ConfigurationService.this.stopSelf();
                                break;
                            case OTT:
                                Log.i("case OTT");
                                // WRONG_APP is broadcast first. The device is then routed one of
                                // three ways: to the welcome screen of the matching app type, to
                                // an install-SIM dialog on GSM phones, or to an error dialog.
                                notifyCaller(ConfigResult.WRONG_APP);
                                PhoneRadioType phoneType = DeviceIdUtil.getDevicePhoneType();
                                if (FpopApp.appType.isMyType()) {
                                    Intent wrongApp;
                                    // Only UNREAL, VTELL and FONUS map to a welcome action. Any
                                    // other app type reaching this point throws RuntimeException
                                    // inside the callback.
                                    switch (FpopApp.appType) {
                                        case UNREAL:
                                            wrongApp = new Intent("com.unrealmobile.unreal.ui.action.WELCOME_UNREAL");
                                            break;
                                        case VTELL:
                                            wrongApp = new Intent("com.glotell.vtell.ui.action.WELCOME_VTELL");
                                            break;
                                        case FONUS:
                                            wrongApp = new Intent("me.fonus.ui.action.WELCOME_FONUS");
                                            break;
                                        default:
                                            throw new RuntimeException("Cannot generate Intent for " + FpopApp.appType);
                                    }

                                    wrongApp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    mContext.startActivity(wrongApp);
                                } else if (phoneType == PhoneRadioType.PHONE_TYPE_GSM) {
                                    // GSM phones get the install-SIM dialog even on BOOT launches.
                                    // A fresh intent replaces the one prepared above.
                                    dialog = new Intent(mContext, DialogActivity.class);

                                    if (!(mContext instanceof Activity)) {
                                        dialog.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    }

                                    dialog.putExtra(DialogActivity.DialogType.class.getName(), DialogActivity.DialogType.INSTALL_SIM_CARD.name());
                                    startActivity(dialog);
                                } else {
                                    // Remaining phone types see the account-locating error, and
                                    // only on non-BOOT launches.
                                    if (ConfigurationService.launchSource != ConfigurationService.LaunchSource.BOOT) {
                                        dialog.putExtra(DialogActivity.DialogType.class.getName(), DialogActivity.DialogType.ERROR_LOCATING_ACCOUNT.name())
                                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                        mContext.startActivity(dialog);
                                    }
                                }
                                status = ConfigurationService.Status.WAITING;
                                ConfigurationService.this.stopSelf();
                                break;
                            // Device categories not listed above leave status, notification and
                            // service unchanged.
                            default:
                                break;
                        }
                    }
                });
    }

    /**
     * Single-SIM counterpart of identifyDualSimDevice. It has the same category handling and
     * always lets IdentificationRequest choose the device identifiers.
     */
    private void identifyDevice() {
        IdentificationRequest identificationRequest = new IdentificationRequest(FpopApp.getAppContext());
        mAcl.identify(identificationRequest.getDeviceId(), identificationRequest.getDeviceSid(), identificationRequest.getPhoneRadioType())
                .enqueue(new BaseRequestListener<PhoneIdentification>(ConfigurationService.this) {
                    @Override
                    public void onFailure(@NotNull Call<PhoneIdentification> call, Throwable ex) {
                        DataCounter.enqueueWork(FpopApp.getAppContext(),
                                new Intent(ConfigurationService.this, DataCounter.class),
                                ConfigurationService.class.getSimpleName() + "_IdentificationRequest_failure");
                        super.onFailure(call, ex);
                        // Status becomes WAITING without stopSelf, so a later start command can
                        // run setup again.
                        status = ConfigurationService.Status.WAITING;
                    }

                    @Override
                    public void onSuccess(Call<PhoneIdentification> call, final Response<PhoneIdentification> response) {
                        DataCounter.enqueueWork(FpopApp.getAppContext(),
                                new Intent(ConfigurationService.this, DataCounter.class),
                                ConfigurationService.class.getSimpleName() + "_IdentificationRequest_success");

                        Intent dialog = new Intent(mContext, DialogActivity.class);
                        // Same fall-through from PHONE_ACCOUNT into PHONE_ACCOUNT_BYOD as in the
                        // dual-SIM version.
                        switch (response.body().getDeviceInfo()) {
                            case PHONE_ACCOUNT:
                                Log.i("case PHONE_ACCOUNT");
                            case PHONE_ACCOUNT_BYOD:
                                Log.i("case PHONE_ACCOUNT_BYOD");
                                notifyCaller(ConfigResult.NEEDS_ACTIVATION);
                                mStatusBarNotificationManager.showNotificationForConfig(mContext.getString(R.string.activation_step_required),
                                        mContext.getString(R.string.contact_customer_support_to_activate), R.drawable.config_warn);

                                if (ConfigurationService.launchSource != ConfigurationService.LaunchSource.BOOT) {
                                    dialog.putExtra(DialogActivity.DialogType.class.getName(), DialogActivity.DialogType.SHOW_DIALOG_WITH_2_BUTTONS.name())
                                            .putExtra("TITLE", mContext.getString(R.string.activation_step_required))
                                            .putExtra("MESSAGE", mContext.getString(R.string.contact_customer_support_to_activate))
                                            .putExtra("BUTTON", mContext.getString(R.string.ok))
                                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    mContext.startActivity(dialog);
                                }

                                status = ConfigurationService.Status.WAITING;
                                ConfigurationService.this.stopSelf();
                                break;
                            case PHONE_NO_ACCOUNT:
                                Log.i("case PHONE_NO_ACCOUNT");
                                notifyCaller(ConfigResult.NEEDS_ACTIVATION);

                                mStatusBarNotificationManager.showNotificationForConfigWithLink(mContext.getString(R.string.activation_step_required),
                                        mContext.getString(R.string.click_here_to_activate), R.drawable.config_warn, getPendingIntent(0));

                                // Outside BOOT, the user is offered activate, retry and emergency
                                // options.
                                if (ConfigurationService.launchSource != ConfigurationService.LaunchSource.BOOT) {
                                    dialog.putExtra(DialogActivity.DialogType.class.getName(), DialogActivity.DialogType.SHOW_DIALOG_WITH_3_BUTTONS.name())
                                            .putExtra("TITLE", mContext.getString(R.string.activation_step_required))
                                            .putExtra("MESSAGE", String.format(mContext.getString(R.string.activation_step_required_dialog_text)))
                                            .putExtra("BUTTON_3", mContext.getString(R.string.activate))
                                            .putExtra("BUTTON_2", mContext.getString(R.string.retry))
                                            .putExtra("BUTTON_1", mContext.getString(R.string.emergency_text))
                                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    mContext.startActivity(dialog);
                                }
                                status = ConfigurationService.Status.WAITING;
                                ConfigurationService.this.stopSelf();
                                break;
                            case DATA_ONLY_SIM:
                                Log.i("case DATA_ONLY_SIM");
                                notifyCaller(ConfigResult.NEEDS_ACTIVATION);
                                mStatusBarNotificationManager.showNotificationForConfigWithLink(mContext.getString(R.string.activation_step_required),
                                        mContext.getString(R.string.click_here_to_activate), R.drawable.config_warn, getPendingIntent(0));

                                if (ConfigurationService.launchSource != ConfigurationService.LaunchSource.BOOT) {
                                    dialog.putExtra(DialogActivity.DialogType.class.getName(), DialogActivity.DialogType.GENERAL_ERROR.name())
                                            .putExtra("MESSAGE", getString(R.string.data_only_sim))
                                            .putExtra("BUTTON", mContext.getString(R.string.ok))
                                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    mContext.startActivity(dialog);
                                }
                                status = ConfigurationService.Status.WAITING;
                                ConfigurationService.this.stopSelf();
                                break;
                            case OTT:
                                Log.i("case OTT");
                                notifyCaller(ConfigResult.WRONG_APP);
                                PhoneRadioType phoneType = DeviceIdUtil.getDevicePhoneType();
                                // Only UNREAL, VTELL and FONUS are mapped. Other app types with
                                // isMyType true throw RuntimeException here.
                                if (FpopApp.appType.isMyType()) {
                                    Intent wrongApp;
                                    switch (FpopApp.appType) {
                                        case UNREAL:
                                            wrongApp = new Intent("com.unrealmobile.unreal.ui.action.WELCOME_UNREAL");
                                            break;
                                        case VTELL:
                                            wrongApp = new Intent("com.glotell.vtell.ui.action.WELCOME_VTELL");
                                            break;
                                        case FONUS:
                                            wrongApp = new Intent("me.fonus.ui.action.WELCOME_FONUS");
                                            break;
                                        default:
                                            throw new RuntimeException("Cannot generate Intent for " + FpopApp.appType);
                                    }

                                    wrongApp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    mContext.startActivity(wrongApp);
                                } else if (phoneType == PhoneRadioType.PHONE_TYPE_GSM) {
                                    dialog = new Intent(mContext, DialogActivity.class);

                                    if (!(mContext instanceof Activity)) {
                                        dialog.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    }

                                    dialog.putExtra(DialogActivity.DialogType.class.getName(), DialogActivity.DialogType.INSTALL_SIM_CARD.name());
                                    startActivity(dialog);
                                } else {
                                    if (ConfigurationService.launchSource != ConfigurationService.LaunchSource.BOOT) {
                                        dialog.putExtra(DialogActivity.DialogType.class.getName(), DialogActivity.DialogType.ERROR_LOCATING_ACCOUNT.name())
                                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                        mContext.startActivity(dialog);
                                    }
                                }
                                status = ConfigurationService.Status.WAITING;
                                ConfigurationService.this.stopSelf();
                                break;
                            default:
                                break;
                        }
                    }
                });
    }

    /**
     * Records the SIM provider on single-SIM or pre-API-22 devices, then either configures the
     * device (when SKIP_AUTH is set) or fetches a token. CDMA phones are assigned Network.SPRINT
     * without a server call. Other phones query the server with the device ICCID, and a missing
     * ICCID or an unrecognised SIM is recorded as Network.UNSUPPORTED.
     */
    private void identifySimSingleSimDevice() {
        PhoneRadioType phoneType = DeviceIdUtil.getDevicePhoneType();
        // CDMA devices skip the SIM lookup entirely.
        if (phoneType.equals(PhoneRadioType.PHONE_TYPE_CDMA)) {
            DataStore.put(DataStore.Key.TELVELIX_SIM_PROVIDER, Network.SPRINT);

            // SKIP_AUTH is consumed: the token was already fetched earlier in this run.
            if (ConfigurationService.SKIP_AUTH) {
                ConfigurationService.SKIP_AUTH = false;
                // configure device as before
                configureDeviceForSingleSimPhone();
            } else {
                getAuthToken();
            }
        } else {
            // Use IdentificationRequest with ICCID
            if (!TextUtils.isEmpty(DeviceIdUtil.getDeviceICCID(mContext))) {
                // The ICCID is read from the device rather than from DataStore and is sent after
                // digit cleanup.
                String deviceIccId = DeviceIdUtil.getDeviceICCID(mContext);
                IdentificationRequestSimSingle simRequest = new IdentificationRequestSimSingle(this, deviceIccId.replaceAll("[^\\d.]", ""));
                mAcl.identifySimSingle(simRequest.getIccid1())
                        .enqueue(new BaseRequestListener<PhoneSimIdentification>(ConfigurationService.this) {
                            @Override
                            public void onFailure(@NotNull Call<PhoneSimIdentification> call, Throwable ex) {
                                DataCounter.enqueueWork(FpopApp.getAppContext(),
                                        new Intent(ConfigurationService.this, DataCounter.class),
                                        ConfigurationService.class.getSimpleName() + "_IdentificationRequestSimSingle_failure");

                                // Failure clears SKIP_AUTH and leaves further handling to
                                // BaseRequestListener. No next step is started from here.
                                ConfigurationService.SKIP_AUTH = false;
                                super.onFailure(call, ex);
                            }

                            @Override
                            public void onSuccess(Call<PhoneSimIdentification> call, final Response<PhoneSimIdentification> response) {
                                DataCounter.enqueueWork(FpopApp.getAppContext(),
                                        new Intent(ConfigurationService.this, DataCounter.class),
                                        ConfigurationService.class.getSimpleName() + "_IdentificationRequestSimSingle_success");

                                SimInfo simInfo = null;
                                // A null body leaves simInfo null, which is recorded as
                                // UNSUPPORTED below.
                                if (response.body() != null) {
                                    // The lookup key is the device ICCID read again and cleaned in
                                    // the same way as the request value.
                                    simInfo = response.body().getResult().get(DeviceIdUtil.getDeviceICCID(mContext).replaceAll("[^\\d.]", ""));
                                }
                                if (simInfo != null && simInfo.isFpop()) {
                                    // getNetworks() is assumed non-null here. An empty list leaves
                                    // the previously stored provider unchanged.
                                    if (simInfo.getNetworks().size() > 0) {
                                        DataStore.put(DataStore.Key.TELVELIX_SIM_PROVIDER, simInfo.getNetworks().get(0));
                                    }
                                } else {
                                    DataStore.put(DataStore.Key.TELVELIX_SIM_PROVIDER, Network.UNSUPPORTED);
                                }

                                if (ConfigurationService.SKIP_AUTH) {
                                    ConfigurationService.SKIP_AUTH = false;
                                    // configure device as before
                                    configureDeviceForSingleSimPhone();
                                } else {
                                    getAuthToken();
                                }
                            }
                        });
            } else {
                // An empty device ICCID is recorded as UNSUPPORTED, and setup still continues to
                // configuration or authentication.
                DataStore.put(DataStore.Key.TELVELIX_SIM_PROVIDER, Network.UNSUPPORTED);

                if (ConfigurationService.SKIP_AUTH) {
                    ConfigurationService.SKIP_AUTH = false;
                    // configure device as before
                    configureDeviceForSingleSimPhone();
                } else {
                    getAuthToken();
                }
            }
        }
    }

    /**
     * Fetches account data without selecting a SIM, stores it, feeds it to the command helper and
     * records analytics user properties. Both success and failure pick the next state from the
     * country, with Spain going to identity upload and everything else to the tutorial, and then
     * continue setup.
     */
    private void initializeAccountData() {
        PhoneAccountInfoRequest accountInfoRequest = new PhoneAccountInfoRequest(mContext);
        SharedPreferencesAuthTokenStorage tokenStorage = new SharedPreferencesAuthTokenStorage(this);
        // The request uses the stored access token and the identifiers chosen by
        // PhoneAccountInfoRequest.
        mAcl.getPhoneAccountInfo(false, 0, tokenStorage.getAccessToken(), accountInfoRequest.getDeviceId(), accountInfoRequest.getDeviceSid(), accountInfoRequest.getPhoneRadioType())
                .enqueue(new BaseRequestListener<AccountInfo>(ConfigurationService.this) {
                    @Override
                    public void onFailure(@NotNull Call<AccountInfo> call, Throwable ex) {
                        DataCounter.enqueueWork(FpopApp.getAppContext(),
                                new Intent(ConfigurationService.this, DataCounter.class),
                                ConfigurationService.class.getSimpleName() + "_PhoneAccountInfoRequest_failure");

                        super.onFailure(call, ex);

                        // Even when the fetch fails, setup still advances. The country then comes
                        // from the stored SIP config, and a missing config counts as not Spain, so
                        // the next state is SHOW_TUTORIAL.
                        SipConfig config = (SipConfig) DataStore.get(DataStore.Key.SIP_CONFIG);
                        if (config != null && config.getCountry() == Country.ES) {
                            DataStore.put(DataStore.Key.REGISTRATION_STATE, RegistrationState.UPLOAD_ID_INFO);
                        } else {
                            DataStore.put(DataStore.Key.REGISTRATION_STATE, RegistrationState.SHOW_TUTORIAL);
                        }

                        Log.w("Could not initialize Account data, but registration is complete.");
                        continueSetup();
                    }

                    @Override
                    public void onSuccess(Call<AccountInfo> call, final Response<AccountInfo> response) {
                        DataCounter.enqueueWork(FpopApp.getAppContext(),
                                new Intent(ConfigurationService.this, DataCounter.class),
                                ConfigurationService.class.getSimpleName() + "_PhoneAccountInfoRequest_success");

                        // The full AccountInfo is kept in DataStore for later screens.
                        DataStore.put(DataStore.Key.ACCOUNT_INFO, response.body());

                        // The same account info is passed through FetchAvailableAccountInfo with a
                        // helper built on the application context.
                        AndroidCentralizedCommandHelper commandHelper = new AndroidCentralizedCommandHelper(mContext);
                        FetchAvailableAccountInfo fetchAccountInfo = new FetchAvailableAccountInfo();
                        fetchAccountInfo.setHelper(commandHelper);
                        fetchAccountInfo.processAccountInfo(response.body());

                        // Spanish accounts go on to the identity upload check; all others go
                        // straight to the tutorial state.
                        if (response.body().getCountry() == Country.ES) {
                            DataStore.put(DataStore.Key.REGISTRATION_STATE, RegistrationState.UPLOAD_ID_INFO);
                        } else {
                            DataStore.put(DataStore.Key.REGISTRATION_STATE, RegistrationState.SHOW_TUTORIAL);
                        }

                        Log.w("Account data sync'd.");

                        // Firebase is initialised lazily if the app has not created the analytics
                        // instance yet.
                        if (FpopApp.mFirebaseAnalytics == null) {
                            FirebaseApp.initializeApp(FpopApp.getAppContext());
                            FpopApp.mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
                        }

                        FpopApp.mFirebaseAnalytics.setUserId(response.body().getAccountId());
                        // Entitlement properties are sent only for the MESSAGING app type, each as
                        // the string "true" or "false".
                        if (FpopApp.appType.equals(FpopApp.AppType.MESSAGING)) {
                            FpopApp.mFirebaseAnalytics.setUserProperty("MMS",
                                    response.body().getEntitlements().contains(Entitlement.MMS) ? "true" : "false");
                            FpopApp.mFirebaseAnalytics.setUserProperty("Premium_Voice",
                                    response.body().getEntitlements().contains(Entitlement.PREMIUM_VOICE) ? "true" : "false");
                            FpopApp.mFirebaseAnalytics.setUserProperty("Voicemail",
                                    response.body().getEntitlements().contains(Entitlement.VOICEMAIL) ? "true" : "false");
                        }
                        // A missing voice plan is reported as an empty string instead of null.
                        FpopApp.mFirebaseAnalytics.setUserProperty("Plan", response.body().getVoiceplan() == null ? "" : response.body().getVoiceplan().getName());
                        // Use type and country are joined with an underscore. For example, a use
                        // type printing as A with Country.ES gives "A_ES".
                        FpopApp.mFirebaseAnalytics.setUserProperty("BU", response.body().getUseType() + "_" + response.body().getCountry());
                        // GUID and referrer come from the longer-lived DataStore area, not the
                        // regular keys.
                        FpopApp.mFirebaseAnalytics.setUserProperty("GUID", (String) DataStore.getFromLongerSavedDataStore(DataStore.Key.GUID));
                        FpopApp.mFirebaseAnalytics.setUserProperty("referrer", (String) DataStore.getFromLongerSavedDataStore(DataStore.Key.REFERRER_STRING));

                        // The same test as elsewhere: only two or more active subscriptions on API
                        // 22 and later count as dual SIM.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                            List<SubscriptionInfo> subscriptionInfoList = SubscriptionManager.from(mContext).getActiveSubscriptionInfoList();
                            if (subscriptionInfoList != null && subscriptionInfoList.size() > 1) {
                                FpopApp.mFirebaseAnalytics.setUserProperty("Dual_Sim", "true");
                            } else {
                                FpopApp.mFirebaseAnalytics.setUserProperty("Dual_Sim", "false");
                            }
                        } else {
                            FpopApp.mFirebaseAnalytics.setUserProperty("Dual_Sim", "false");
                        }

                        continueSetup();
                    }
                });
    }

    /**
     * Fetches account data for the chosen SIM on dual-SIM phones. It falls back to
     * initializeAccountData on single-SIM phones, before API 22, or when no cleaned ICCID is
     * stored.
     */
    private void initializeAccountDataWithSpecificSim() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            List<SubscriptionInfo> subscriptionInfoList = SubscriptionManager.from(mContext).getActiveSubscriptionInfoList();
            if (subscriptionInfoList != null && subscriptionInfoList.size() > 1) {
                String simIccId = "";
                // An unset TELVELIX_SIM_ICCID makes the cast-and-replace throw
                // NullPointerException. The catch leaves simIccId empty, which selects the
                // fallback below.
                try {
                    simIccId = ((String) DataStore.get(DataStore.Key.TELVELIX_SIM_ICCID)).replaceAll("[^\\d.]", "");
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

                if (TextUtils.isEmpty(simIccId)) {
                    initializeAccountData();
                } else {
                    // The account request is built for the chosen SIM's cleaned ICCID.
                    PhoneAccountInfoRequest accountInfoRequest = new PhoneAccountInfoRequest(mContext, simIccId);
                    SharedPreferencesAuthTokenStorage tokenStorage = new SharedPreferencesAuthTokenStorage(this);
                    mAcl.getPhoneAccountInfo(false, 0, tokenStorage.getAccessToken(), accountInfoRequest.getDeviceId(), accountInfoRequest.getDeviceSid(), accountInfoRequest.getPhoneRadioType())
                            .enqueue(new BaseRequestListener<AccountInfo>(ConfigurationService.this) {
                                @Override
                                public void onFailure(@NotNull Call<AccountInfo> call, Throwable ex) {
                                    DataCounter.enqueueWork(FpopApp.getAppContext(),
                                            new Intent(ConfigurationService.this, DataCounter.class),
                                            ConfigurationService.class.getSimpleName() + "_PhoneAccountInfoSpecificSimRequest_failure");

                                    super.onFailure(call, ex);

                                    SipConfig config = (SipConfig) DataStore.get(DataStore.Key.SIP_CONFIG);
                                    // The stored SIP config decides the next state, as in the
                                    // no-SIM variant.
                                    if (config.getCountry() == Country.ES) {
                                        DataStore.put(DataStore.Key.REGISTRATION_STATE, RegistrationState.UPLOAD_ID_INFO);
                                    } else {
                                        DataStore.put(DataStore.Key.REGISTRATION_STATE, RegistrationState.SHOW_TUTORIAL);
                                    }

                                    Log.w("Could not initialize Account data, but registration is complete.");

                                    continueSetup();
                                }

                                @Override
                                public void onSuccess(Call<AccountInfo> call, final Response<AccountInfo> response) {
                                    DataCounter.enqueueWork(FpopApp.getAppContext(),
                                            new Intent(ConfigurationService.this, DataCounter.class),
                                            ConfigurationService.class.getSimpleName() + "_PhoneAccountInfoSpecificSimRequest_success");

                                    // Success stores the account info and picks the next state
                                    // from its country, just as initializeAccountData does.
                                    DataStore.put(DataStore.Key.ACCOUNT_INFO, response.body());

                                    if (response.body().getCountry() == Country.ES) {
                                        DataStore.put(DataStore.Key.REGISTRATION_STATE, RegistrationState.UPLOAD_ID_INFO);
                                    } else {
                                        DataStore.put(DataStore.Key.REGISTRATION_STATE, RegistrationState.SHOW_TUTORIAL);
                                    }

                                    Log.w("Account data sync'd.");

                                    if (FpopApp.mFirebaseAnalytics == null) {
                                        FirebaseApp.initializeApp(FpopApp.getAppContext());
                                        FpopApp.mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
                                    }

                                    FpopApp.mFirebaseAnalytics.setUserId(response.body().getAccountId());
                                    if (FpopApp.appType.equals(FpopApp.AppType.MESSAGING)) {
                                        FpopApp.mFirebaseAnalytics.setUserProperty("MMS",
                                                response.body().getEntitlements().contains(Entitlement.MMS) ? "true" : "false");
                                        FpopApp.mFirebaseAnalytics.setUserProperty("Premium_Voice",
                                                response.body().getEntitlements().contains(Entitlement.PREMIUM_VOICE) ? "true" : "false");
                                        FpopApp.mFirebaseAnalytics.setUserProperty("Voicemail",
                                                response.body().getEntitlements().contains(Entitlement.VOICEMAIL) ? "true" : "false");
                                    }
                                    FpopApp.mFirebaseAnalytics.setUserProperty("Plan", response.body().getVoiceplan() == null ? "" : response.body().getVoiceplan().getName());
                                    FpopApp.mFirebaseAnalytics.setUserProperty("BU", response.body().getUseType() + "_" + response.body().getCountry());
                                    FpopApp.mFirebaseAnalytics.setUserProperty("GUID", (String) DataStore.getFromLongerSavedDataStore(DataStore.Key.GUID));
                                    FpopApp.mFirebaseAnalytics.setUserProperty("referrer", (String) DataStore.getFromLongerSavedDataStore(DataStore.Key.REFERRER_STRING));

                                    // The account id is also set as the Crashlytics user
                                    // identifier.
                                    Crashlytics.setUserIdentifier(response.body().getAccountId());

                                    // The subscription list is read again inside the callback, at
                                    // response time, to set the Dual_Sim property.
                                    List<SubscriptionInfo> subscriptionInfoList = SubscriptionManager.from(mContext).getActiveSubscriptionInfoList();
                                    if (subscriptionInfoList != null && subscriptionInfoList.size() > 1) {
                                        FpopApp.mFirebaseAnalytics.setUserProperty("Dual_Sim", "true");
                                    } else {
                                        FpopApp.mFirebaseAnalytics.setUserProperty("Dual_Sim", "false");
                                    }

                                    continueSetup();
                                }
                            });
                }
            } else {
                initializeAccountData();
            }
        } else {
            initializeAccountData();
        }
    }

    /**
     * Broadcasts the outcome under action "telvelix.CONFIG_DATA_AVAILABLE" with the enum name as
     * the "ConfigResult" extra, so receivers compare strings such as "SUCCESS".
     */
    private void notifyCaller(ConfigResult state) {
        Log.i(String.format("Sending broadcast 'CONFIG_DATA_AVAILABLE [%s]'", state.name()));
        sendBroadcast(new Intent("telvelix.CONFIG_DATA_AVAILABLE").putExtra("ConfigResult", state.name()));

    }

    /**
     * Asks the server whether the identity documents are complete. If they are, setup moves to the
     * tutorial. Otherwise the upload screen opens and the service is left waiting. Only onSuccess
     * is overridden, so failures are handled by BaseRequestListener alone.
     */
    private void openIdentificationInfoActivity() {

        //check if there is identity info to be uploaded
        SharedPreferencesAuthTokenStorage tokenStorage = new SharedPreferencesAuthTokenStorage(this);
        mAcl.getUserIdentityConfirmation(tokenStorage.getAccessToken())
                .enqueue(new BaseRequestListener<UserIdentityConfirmationResponse>(this) {
                    @Override
                    public void onSuccess(Call<UserIdentityConfirmationResponse> call, Response<UserIdentityConfirmationResponse> response) {
                        DataCounter.enqueueWork(FpopApp.getAppContext(),
                                new Intent(ConfigurationService.this, DataCounter.class),
                                ConfigurationService.class.getSimpleName() + "_UserIdentityConfirmationResponse_success");

                        // The body is assumed non-null.
                        if (response.body().isIdentityUploadComplete()) {
                            DataStore.put(DataStore.Key.REGISTRATION_STATE, RegistrationState.SHOW_TUTORIAL);
                            continueSetup();
                        } else {
                            // The run is paused rather than stopped: status becomes WAITING and
                            // REGISTRATION_STATE is left unchanged.
                            status = ConfigurationService.Status.WAITING;
                            Intent upload = new Intent(mContext, IdentificationInfoActivity.class);
                            upload.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(upload);
                        }
                    }
                });
    }

    /**
     * Registers the Firebase push token with the server for the default device identifiers.
     * Success needs a phone number in the stored SIP config to advance to INIT_ACCOUNT_DATA. A
     * failure ends the run.
     */
    private void registerPushFpop() {
        // The push token is the one registerPushGoogle stored under PUSH_TOKEN earlier in the
        // chain.
        final RegisterPushTokenRequest request = new RegisterPushTokenRequest(FpopApp.getAppContext(), (String) DataStore.get(DataStore.Key.PUSH_TOKEN), pushDeviceType);
        SharedPreferencesAuthTokenStorage tokenStorage = new SharedPreferencesAuthTokenStorage(this);

        mAcl.registerPushToken(tokenStorage.getAccessToken(), request.getPushToken(), request.getDeviceId(), request.getDeviceSid(), request.getPushDeviceType(), request.getPhoneRadioType())
                .enqueue(new BaseRequestListener<Void>(ConfigurationService.this) {
                    @Override
                    public void onFailure(@NotNull Call<Void> call, Throwable ex) {
                        DataCounter.enqueueWork(FpopApp.getAppContext(),
                                new Intent(ConfigurationService.this, DataCounter.class),
                                ConfigurationService.class.getSimpleName() + "_RegisterPushTokenRequest_failure");
                        Log.e("registerPushFpop.onRequestFailure()", ex);
                        status = ConfigurationService.Status.WAITING;
                        ConfigurationService.this.stopSelf();
                    }

                    @Override
                    public void onSuccess(Call<Void> call, final Response<Void> response) {
                        DataCounter.enqueueWork(FpopApp.getAppContext(),
                                new Intent(ConfigurationService.this, DataCounter.class),
                                ConfigurationService.class.getSimpleName() + "_RegisterPushTokenRequest_success");

                        // A missing SIP config is treated like a missing phone number.
                        SipConfig config = (SipConfig) DataStore.get(DataStore.Key.SIP_CONFIG);
                        String informalPhoneNumber = config != null ? config.getPhoneNumber() : null;

                        if (!TextUtils.isEmpty(informalPhoneNumber)) {

                            // The number is formatted for display using the config's country. The
                            // formatted text is used only in the notification.
                            informalPhoneNumber = PhoneNumberFormatter.formatForUI(informalPhoneNumber, config.getCountry());

                            // The push-registered flag and the next state are stored before
                            // continueSetup reads them.
                            DataStore.put(DataStore.Key.IS_PUSH_REGISTERED, true);

                            Log.e("Updating reg state to INIT_ACCOUNT_DATA");
                            DataStore.put(DataStore.Key.REGISTRATION_STATE, RegistrationState.INIT_ACCOUNT_DATA);

                            mStatusBarNotificationManager.showNotificationForConfig(mContext.getString(R.string.telvelix_setup_complete), mContext.getString(R.string.phone_number_is) + " " + informalPhoneNumber, R.drawable.config_ok);

                            continueSetup();
                        } else {
                            // Without a phone number, only an error is logged. The state stays as
                            // it was, no further step is started, and status is not reset.
                            Log.e("Could not get phone number");
                        }
                    }
                });
    }

    /**
     * Registers the push token for the chosen SIM on dual-SIM phones, and uses registerPushFpop on
     * single-SIM phones, before API 22, or when no cleaned ICCID is stored.
     */
    private void registerPushFpopWithSpecificSIM() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {

            // Reading subscriptions needs READ_PHONE_STATE. Without it, the state is reset to
            // CONFIGURING and the splash screen opens. This guard runs only on API 22 and later.
            if (ContextCompat.checkSelfPermission(FpopApp.getAppContext(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {

                Log.e("Missing Required Permissions, returning to splashActivity.");

                DataStore.put(DataStore.Key.REGISTRATION_STATE, RegistrationState.CONFIGURING);

                Intent i = new Intent("com.telvelix.phone.ui.action.HOME_SPLASH");
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                mContext.startActivity(i);

                status = ConfigurationService.Status.WAITING;
                ConfigurationService.this.stopSelf();

                return;
            }
            List<SubscriptionInfo> subscriptionInfoList = SubscriptionManager.from(mContext).getActiveSubscriptionInfoList();
            if (subscriptionInfoList != null && subscriptionInfoList.size() > 1) {
                String simIccId = "";
                // An unset ICCID throws NullPointerException in the cast-and-replace. The catch
                // leaves simIccId empty, which selects the default registration.
                try {
                    simIccId = ((String) DataStore.get(DataStore.Key.TELVELIX_SIM_ICCID)).replaceAll("[^\\d.]", "");
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

                if (TextUtils.isEmpty(simIccId)) {
                    registerPushFpop();
                } else {

                    // Same request as registerPushFpop, plus the chosen SIM's cleaned ICCID.
                    final RegisterPushTokenRequest request = new RegisterPushTokenRequest(FpopApp.getAppContext(), (String) DataStore.get(DataStore.Key.PUSH_TOKEN), pushDeviceType, simIccId);
                    SharedPreferencesAuthTokenStorage tokenStorage = new SharedPreferencesAuthTokenStorage(this);

                    mAcl.registerPushToken(tokenStorage.getAccessToken(), request.getPushToken(), request.getDeviceId(), request.getDeviceSid(), request.getPushDeviceType(), request.getPhoneRadioType())
                            .enqueue(new BaseRequestListener<Void>(ConfigurationService.this) {
                                @Override
                                public void onFailure(@NotNull Call<Void> call, Throwable ex) {
                                    DataCounter.enqueueWork(FpopApp.getAppContext(),
                                            new Intent(ConfigurationService.this, DataCounter.class),
                                            ConfigurationService.class.getSimpleName() + "_RegisterPushTokenSpecificSimRequest_failure");
                                    Log.e("registerPushFpop.onRequestFailure()", ex);
                                    status = ConfigurationService.Status.WAITING;
                                    ConfigurationService.this.stopSelf();
                                }

                                @Override
                                public void onSuccess(Call<Void> call, final Response<Void> response) {
                                    DataCounter.enqueueWork(FpopApp.getAppContext(),
                                            new Intent(ConfigurationService.this, DataCounter.class),
                                            ConfigurationService.class.getSimpleName() + "_RegisterPushTokenSpecificSimRequest_success");

                                    // The same phone-number requirement as registerPushFpop
                                    // decides whether setup moves to INIT_ACCOUNT_DATA.
                                    SipConfig config = (SipConfig) DataStore.get(DataStore.Key.SIP_CONFIG);
                                    String informalPhoneNumber = config != null ? config.getPhoneNumber() : null;

                                    if (!TextUtils.isEmpty(informalPhoneNumber)) {

                                        informalPhoneNumber = PhoneNumberFormatter.formatForUI(informalPhoneNumber, config.getCountry());

                                        DataStore.put(DataStore.Key.IS_PUSH_REGISTERED, true);

                                        Log.e("Updating reg state to INIT_ACCOUNT_DATA");
                                        DataStore.put(DataStore.Key.REGISTRATION_STATE, RegistrationState.INIT_ACCOUNT_DATA);

                                        mStatusBarNotificationManager.showNotificationForConfig(mContext.getString(R.string.telvelix_setup_complete), mContext.getString(R.string.phone_number_is) + " " + informalPhoneNumber, R.drawable.config_ok);

                                        continueSetup();
                                    } else {
                                        Log.e("Could not get phone number");
                                    }
                                }
                            });
                }
            } else {
                registerPushFpop();
            }
        } else {
            registerPushFpop();
        }
    }

    /**
     * Fetches the Firebase instance token, stores it with the current app version code, moves to
     * REGISTERING_FP_PUSH and continues setup.
     */
    private void registerPushGoogle() {

        Log.i("-----  registerPushGoogle()   ----");

        // If the token fetch fails, setup stops and the status returns to WAITING.
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(instanceIdResult -> {
            String newToken = instanceIdResult.getToken();

            // Stored under PUSH_TOKEN for the server registration steps that follow.
            DataStore.put(DataStore.Key.PUSH_TOKEN, newToken);

            // Save current version code together with the push token.
            int versionCode = DeviceIdUtil.getAppVersionCode(mContext);
            Log.i(String.format("Saving push token and current app version %d", versionCode));
            // The version code is saved alongside the token.
            DataStore.put(DataStore.Key.APP_VERSION, versionCode);
            DataStore.put(DataStore.Key.REGISTRATION_STATE, RegistrationState.REGISTERING_FP_PUSH);
            FirebaseTracking.reportButtonClick(mContext, "push_token_renewed");
            continueSetup();
        }).addOnFailureListener(e -> {
            Log.e("registerPushGoogle.onFailure()", e);
            status = ConfigurationService.Status.WAITING;
            ConfigurationService.this.stopSelf();
        });
    }

    /**
     * Pauses the chain by setting WAITING without stopSelf or a state change, then opens the
     * tutorial screen through an implicit action.
     */
    private void showTutorial() {
        status = ConfigurationService.Status.WAITING;

        Intent tutorials = new Intent("com.telvelix.TUTORIALS");
        tutorials.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(tutorials);
    }

    /**
     * Asks the server for the store version and update type, then either shows a forced or
     * optional update dialog (ending the run) or resets the state to CONFIGURING and continues. A
     * stored reminder inside its 12- or 24-hour window, or a skipped SUGGEST version, lets setup
     * continue without the dialog.
     */
    private void checkAppVersion() {
        final PlayStoreVersionRequest appVersionRequest = new PlayStoreVersionRequest();
        // The request is registered with TelveLixApiService before the call is enqueued.
        TelveLixApiService.instance.addRequest(appVersionRequest, mContext);
        SharedPreferencesAuthTokenStorage tokenStorage = new SharedPreferencesAuthTokenStorage(this);

        mAcl.getPlayStoreVersion(tokenStorage.getAccessToken())
                .enqueue(new BaseRequestListener<PlayStoreVersion>(ConfigurationService.this) {
                    @Override
                    public void onSuccess(Call<PlayStoreVersion> call, final Response<PlayStoreVersion> response) {
                        // A null response or body returns without counting, without changing
                        // status and without continuing setup.
                        if (response == null || response.body() == null) {
                            return;
                        }

                        DataCounter.enqueueWork(FpopApp.getAppContext(),
                                new Intent(ConfigurationService.this, DataCounter.class),
                                ConfigurationService.class.getSimpleName() + "_PlayStoreVersionRequest_success");

                        Log.i("updateType = " + response.body().getUpdateType());

                        // Build the list of new features
                        List<String> features = response.body().getFeatures();
                        // The feature text starts with the localised heading, and each feature
                        // adds a line. For example, features ["A", "B"] give heading + "\n- A\n-
                        // B".
                        StringBuilder strFeatures = new StringBuilder(ConfigurationService.this.getString(R.string.new_features));
                        if (features != null && features.size() > 0) {
                            for (int i = 0; i < features.size(); i++) {
                                strFeatures.append("\n- ").append(features.get(i));
                            }
                        }

                        // Open dialog for FORCE update
                        if (response.body().getUpdateType() == UpdateType.FORCE) {
                            // Check if user asked to be reminded later for this version
                            String storedVersion = (String) DataStore.get(DataStore.Key.REMIND_ME_LATER_VERSION);
                            // For FORCE updates, the remembered version must match exactly,
                            // including case.
                            if (!TextUtils.isEmpty(storedVersion) && storedVersion.equals(response.body().getVersion())) {
                                // check if we're in the waiting period
                                long lastNotificationDate = 0;
                                // A missing date is left at 0, so the window check below always
                                // fails and the dialog is shown.
                                Long lastNotificationDateLong = (Long) DataStore.get(DataStore.Key.REMIND_ME_LATER_DATE);
                                if (lastNotificationDateLong != null) {
                                    lastNotificationDate = lastNotificationDateLong;
                                }

                                long currentDate = System.currentTimeMillis();
                                // Worked example: a date stored at 1,000,000 gives a window ending
                                // at 44,200,000. At current time 40,000,000 the dialog is skipped,
                                // and at 50,000,000 it is shown.
                                if (currentDate < (lastNotificationDate + TIME_BETWEEN_FORCE_UPDATE_NOTIFICATIONS)) {
                                    Log.i("** There is an update, but user requested to be reminded later.");
                                    // Inside the window, setup restarts from CONFIGURING as if no
                                    // update existed.
                                    DataStore.put(DataStore.Key.REGISTRATION_STATE, RegistrationState.CONFIGURING);
                                    continueSetup();
                                    return;
                                }
                            }

                            // The store version and feature text travel as extras so the dialog
                            // can display them.
                            Intent dialog = new Intent(mContext, DialogActivity.class)
                                    .putExtra(DialogActivity.DialogType.class.getName(), DialogActivity.DialogType.FORCED_UPDATE_DIALOG.name())
                                    .putExtra("PLAY_STORE_VERSION", response.body().getVersion())
                                    .putExtra("NEW_FEATURES", strFeatures.toString())
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            mContext.startActivity(dialog);

                            status = ConfigurationService.Status.WAITING;
                            ConfigurationService.this.stopSelf();
                            return;

                            // Open dialog for SUGGESTED update
                        } else if (response.body().getUpdateType() == UpdateType.SUGGEST) {
                            // Check if user requested to not be warned again
                            String storedVersion = (String) DataStore.get(DataStore.Key.SKIPPED_VERSION);
                            // A skipped SUGGEST version, compared ignoring case, goes straight to
                            // SIM identification without changing the stored state.
                            if (!TextUtils.isEmpty(storedVersion) && storedVersion.equalsIgnoreCase(response.body().getVersion())) {
                                Log.i("** There is an update, but user requested NOT to be reminded");
                                configureDeviceStep1();
                                return;
                            }

                            // Check if user requested to be reminded later
                            storedVersion = (String) DataStore.get(DataStore.Key.REMIND_ME_LATER_VERSION);
                            // The remind-later match for SUGGEST also ignores case, unlike the
                            // FORCE check.
                            if (!TextUtils.isEmpty(storedVersion) && storedVersion.equalsIgnoreCase(response.body().getVersion())) {
                                // check if we're in the waiting period
                                long lastNotificationDate = 0; // if we have no last value, then this will be less than the current time
                                Long lastNotificationDateLong = (Long) DataStore.get(DataStore.Key.REMIND_ME_LATER_DATE);
                                if (lastNotificationDateLong != null) {
                                    lastNotificationDate = lastNotificationDateLong;
                                }

                                long currentDate = System.currentTimeMillis();
                                // Worked example: a date stored at 1,000,000 suppresses the dialog
                                // until 87,400,000 (1,000,000 + 86,400,000).
                                if (currentDate < (lastNotificationDate + TIME_BETWEEN_SUGGEST_UPDATE_NOTIFICATIONS)) {
                                    Log.i("** There is an update, but user requested to be reminded later.");
                                    DataStore.put(DataStore.Key.REGISTRATION_STATE, RegistrationState.CONFIGURING);
                                    continueSetup();
                                    return;
                                }
                            }

                            Intent dialog = new Intent(mContext, DialogActivity.class)
                                    .putExtra(DialogActivity.DialogType.class.getName(), DialogActivity.DialogType.OPTIONAL_UPDATE_DIALOG.name())
                                    .putExtra("PLAY_STORE_VERSION", response.body().getVersion())
                                    .putExtra("NEW_FEATURES", strFeatures.toString())
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            mContext.startActivity(dialog);

                            status = ConfigurationService.Status.WAITING;
                            ConfigurationService.this.stopSelf();
                            return;

                        } else if (response.body().getUpdateType() == UpdateType.NONE) {
                            // Other update types, if any, reach no branch: setup neither continues
                            // nor stops.
                            DataStore.put(DataStore.Key.REGISTRATION_STATE, RegistrationState.CONFIGURING);
                            continueSetup();
                        }
                    }
                });
    }

    /**
     * Builds the activation link used by setup notifications. Flag 0 opens
     * AccountActivationActivity, and any other value opens BYODActivationActivity. It uses the
     * static mContext, so onCreate must have run first.
     */
    public static PendingIntent getPendingIntent(int flag) {
        Intent intent;
        if (flag == 0) {
            intent = new Intent(mContext, AccountActivationActivity.class);
        } else {
            intent = new Intent(mContext, BYODActivationActivity.class);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(mContext);
        stackBuilder.addNextIntent(intent);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses a matching pending intent and replaces
        // its extras instead of creating a second one.
        return stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Builds the pending intent for a notification tap. A null link opens the home screen action,
     * and any other string is parsed as a URI and opened with ACTION_VIEW.
     */
    public static PendingIntent getResultPendingIntent(String link) {

        Log.i("-- processing getResultPendingIntent() --");

        final Intent resultIntent;

        // A null link opens the home screen. Otherwise the string is parsed as a URI and
        // viewed.
        if (link == null) {
            resultIntent = new Intent("com.telvelix.phone.ui.action.HOME_GLOBAL");

        } else {
            // Uri.parse does not validate the string, so a malformed link fails only when the view
            // intent is resolved.
            resultIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        }

        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        final TaskStackBuilder stackBuilder = TaskStackBuilder.create(mContext);
        stackBuilder.addNextIntent(resultIntent);

        // The same request code 0 and FLAG_UPDATE_CURRENT as getPendingIntent, on a task stack
        // holding the single result intent.
        return stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Sets up the foreground state on API 26 and later and fills the static context, API client
     * and notification manager that every setup step uses.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel is created on every onCreate. Creating an existing channel again with
            // the same id is allowed.
            String CHANNEL_ID = "my_channel_01";
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "config_channel", NotificationManager.IMPORTANCE_DEFAULT);
            Objects.requireNonNull((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
            Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setContentTitle("")
                    .setContentText("").build();

            // Foreground notification id 1 with empty title and text keeps the service in the
            // foreground for the whole run.
            startForeground(1, notification);
        }

        mContext = FpopApp.getAppContext();
        mAcl = TelveLixApiService.instance.getService();
        // The notification manager is chosen by the current app type.
        mStatusBarNotificationManager = StatusBarNotificationManagerFactory.getStatusBarNotificationManager(FpopApp.appType, mContext);
    }

    /**
     * The service is start-only: returning null refuses binding.
     */
    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    /**
     * The last start intent that was accepted. start reads SOURCE and FROM_ID_PAGE from this field
     * when it runs, so a delayed BOOT start sees whatever intent was stored most recently.
     */
    public Intent intent;

    /**
     * Accepts a start command only when no run is RUNNING and the intent is non-null. BOOT
     * launches with no account email wait three minutes on a Timer before starting, and all others
     * start at once.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A duplicate start while running is only logged, and the method still returns
        // START_REDELIVER_INTENT.
        if (status != null && status.equals(ConfigurationService.Status.RUNNING)) {
            Log.w("ConfigurationService already running.");

        } else {
            // A null intent happens when the system restarts the service without one. Nothing runs
            // and no restart is requested.
            if (intent == null) {
                return START_NOT_STICKY;
            }
            this.intent = intent;

            String source = "";
            try {
                source = intent.getStringExtra("SOURCE");
            } catch (Exception e) {
                e.printStackTrace();
                return START_NOT_STICKY;
            }

            String email = null;
            AndroidUser androidUser = null;
            // The email is read only when READ_CONTACTS is granted. Otherwise it stays null and
            // counts as empty below.
            if (ContextCompat.checkSelfPermission(FpopApp.getAppContext(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                androidUser = new AndroidUser(mContext);
                email = androidUser.getEmail();
            }


            if (androidUser != null) {
                email = androidUser.getEmail();
            }

            // BOOT plus an empty email delays start by 1000 * 60 * 3 = 180,000 ms. An empty or
            // different SOURCE, or a known email, starts immediately.
            if (!TextUtils.isEmpty(source) && source.equals("BOOT") && TextUtils.isEmpty(email)) {
                timerTask = new Timer();
                timerTask.schedule(new WaitingForUserToCompleteRegistration(), (1000 * 60 * 3));
            } else {
                // Exceptions from start, such as an unknown SOURCE value, are printed and
                // otherwise ignored.
                try {
                    start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Asks the system to restart the service with the same intent if it is killed.
        return START_REDELIVER_INTENT;
    }

    /**
     * Delayed BOOT start. run executes on the Timer's background thread, so the network ping and
     * the first step begin there.
     */
    public class WaitingForUserToCompleteRegistration extends TimerTask {
        private WaitingForUserToCompleteRegistration() {
        }

        @Override
        public void run() {
            Log.i("--------------------  Run config setup after 3 minutes of booting");

            ConfigurationService.this.start();
        }
    }

    /**
     * Marks the run RUNNING, sets the static launch source, and either enters the network wait
     * loop or continues setup from the appropriate state. The intent field must be set before this
     * is called.
     */
    private void start() {
        status = ConfigurationService.Status.RUNNING;
        Log.i("Starting the service!");

        // An empty SOURCE is treated as BOOT. Otherwise valueOf accepts only "BOOT" or "USER" and
        // throws IllegalArgumentException for any other text.
        ConfigurationService.LaunchSource launchSource = ConfigurationService.LaunchSource.BOOT;
        boolean hasSource = !TextUtils.isEmpty(intent.getStringExtra("SOURCE"));
        if (hasSource) {
            launchSource = ConfigurationService.LaunchSource.valueOf(intent.getStringExtra("SOURCE"));
        }

        ConfigurationService.launchSource = launchSource;

        Log.i(String.format("Source is %s", launchSource.name()));

        Log.e("onStartCommand: Calling NetworkUtils.isNetworkAvailablePing()");
        // Without a reachable network, the waiting notification is shown and the poll loop starts
        // at timer = 0.
        if (!NetworkUtils.isNetworkAvailablePing()) {
            Log.i("Network not available, entering wait state..");
            mStatusBarNotificationManager.showNotificationForConfig(getString(R.string.telvelix_setup), getString(R.string.waiting_for_connection), R.drawable.spin_0);

            timer = 0;
            // Called directly, so the first poll runs synchronously on this thread. Only the
            // retries go through mHandler.
            runnable.run();

        } else {
            Log.i("Network available, starting registration process...");

            // The stored state is kept only when setup is already complete and the intent's
            // FROM_ID_PAGE extra is true. Every other start resets the chain to CONFIGURING.
            if (DataStore.get(DataStore.Key.REGISTRATION_STATE) == RegistrationState.SETUP_COMPLETE &&
                    intent.hasExtra("FROM_ID_PAGE") &&
                    intent.getBooleanExtra("FROM_ID_PAGE", false)) {
                continueSetup();
            } else {
                DataStore.put(DataStore.Key.REGISTRATION_STATE, RegistrationState.CONFIGURING);
            }

            continueSetup();
        }
    }

    /**
     * Outcome values sent by notifyCaller. Receivers get them as name() strings, so renaming a
     * constant changes the broadcast text.
     */
    public enum ConfigResult {
        SUCCESS, NEEDS_ACTIVATION, WRONG_APP
    }


    /**
     * Shared run flag values. RUNNING blocks new start commands, and WAITING lets them through.
     */
    public enum Status {
        WAITING, RUNNING
    }

    /**
     * Launch sources. The names must match the SOURCE extra exactly, because start converts it
     * with valueOf.
     */
    public enum LaunchSource {
        BOOT, USER
    }

}
