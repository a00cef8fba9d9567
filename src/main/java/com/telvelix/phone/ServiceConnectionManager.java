/*
 * Places outgoing calls and sends text and media messages through a mostly static API built on an
 * Android Service. A call request enters through the three-argument placeCall, which records the
 * number and requesting context in static fields. If Linphone is not ready or registered it goes
 * to wakeUpTheService, whose ServiceWaitThread polls readiness and then posts onServiceReady to
 * the main looper. onServiceReady replays the pending number into the two-argument placeCall,
 * which chooses a VoIP call through call() or a native dial intent, or shows a dialog. sendSMS
 * enqueues an API request and records the outcome in the message database and preference counters.
 */
package com.telvelix.phone;

import android.Manifest;
import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.telvelix.acl2.TelveLix;
import com.telvelix.acl2.TelveLixException;
import com.telvelix.acl2.common.SharedPreferencesAuthTokenStorage;
import com.telvelix.acl2.exceptions.NoActivePhoneOnAccountException;
import com.telvelix.acl2.exceptions.OutOfCreditException;
import com.telvelix.acl2.model.Country;
import com.telvelix.acl2.model.Network;
import com.telvelix.acl2.model.PromoOffer;
import com.telvelix.acl2.model.SendSmsResponse;
import com.telvelix.acl2.model.SipConfig;
import com.telvelix.acl2.requests.SendSmsRequest;
import com.telvelix.phone.api.BaseRequestListener;
import com.telvelix.phone.api.TelveLixApiService;
import com.telvelix.phone.db.MessageDBHelper;
import com.telvelix.phone.modules.base.StatusBarNotificationManager;
import com.telvelix.phone.modules.base.StatusBarNotificationManagerFactory;
import com.telvelix.phone.service.OutgoingCall;
import com.telvelix.phone.ui.incall.InCallActivity;
import com.telvelix.phone.ui.messages.MessageFragment;
import com.telvelix.phone.utils.Connectivity;
import com.telvelix.phone.utils.DataStore;
import com.telvelix.phone.utils.DeviceIdUtil;
import com.telvelix.phone.utils.DialogActivity;
import com.telvelix.phone.utils.ErrorUtils;
import com.telvelix.phone.utils.Log;
import com.telvelix.phone.utils.NetworkUtils;
import com.telvelix.phone.utils.PreferencesProviderWrapper;
import com.telvelix.phone.utils.PreferencesWrapper;
import com.telvelix.phone.utils.SignalStrengthSaver;
import com.telvelix.phone.utils.tracking.FirebaseTracking;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;
import org.linphone.core.Core;
import org.linphone.core.CoreException;
import org.linphone.core.ProxyConfig;
import org.linphone.core.RegistrationState;
import org.linphone.core.TransportType;
import org.linphone.mediastream.Version;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Started rather than bound, since onBind returns null. Almost all behaviour lives in static
 * methods and fields, so other code can use them without holding an instance, and any thread that
 * calls them shares the same pending-call state.
 */
@SuppressWarnings("CanBeFinal")
public class ServiceConnectionManager extends Service {
    /**
     * Registered in onServiceReady and unregistered in onDestroy; it stays null until the service
     * has become ready at least once.
     */
    public static PhoneSignalStrengthListener phoneSignalStrengthListener;
    public static TelephonyManager telephonyManager;

    /**
     * Reset to false by the three-argument placeCall; the only other use in this class is a log
     * line.
     */
    public static boolean waitingToStartCall = false;
    /**
     * Set by placeCall and wakeUpTheService and read by onServiceReady to decide whether to replay
     * the pending number once Linphone is ready. The native-dial branches clear it so that a later
     * onServiceReady does not also start a VoIP call.
     */
    public static boolean isWakingServiceForCall;
    /**
     * The pending destination shared by placeCall, call and onServiceReady. call() returns early
     * while it is empty, and clears it after starting an outgoing call.
     */
    public static String phoneNumber = "";
    /**
     * Fallback context that wakeUpTheService uses when it is passed null; only setContext assigns
     * it.
     */
    public static Context context;

    /**
     * Created lazily, either by onRegistrationStateChanged or at the end of each non-returning
     * pass through wakeUpTheService.
     */
    public static PreferencesProviderWrapper preferencesProviderWrapper;
    /**
     * Starts as the application context when the class loads and is reassigned on many paths.
     * Toasts, dialog intents and onWrongDestinationAddress read it, so it must be non-null before
     * those run.
     */
    public static Context appContext = FpopApp.getAppContext();
    /**
     * Holds the caller's context across the asynchronous wake-up, so onServiceReady can hand it to
     * placeCall; call() clears it after a successful outgoing call.
     */
    public static Context requestingActivity = null;
    /**
     * Built in wakeUpTheService. It stays null until then, which is why onServiceReady and
     * cancelVoicemails check it first.
     */
    public static StatusBarNotificationManager mStatusBarNotificationManager;
    /**
     * When true, the mobile-data branch of placeCall skips the premium voice and promo checks and
     * goes straight to the provider check.
     */
    public static boolean callStartedInApp;
    /**
     * Set to true whenever a native dial is scheduled. While it is true, placeCall only closes the
     * progress dialog and starts no call.
     */
    public static boolean pvCall = false;
    /**
     * The most recent wait thread started by wakeUpTheService; each wake-up that starts Linphone
     * replaces it.
     */
    public static ServiceWaitThread mThread;

    /**
     * API client used by sendSMS, fetched in onCreate and fetched again by sendSMS if it is still
     * null.
     */
    public static TelveLix mAcl;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is used only through startService.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Gets the client as soon as the service exists, so sendSMS rarely needs its own lazy
        // fetch.
        mAcl = TelveLixApiService.instance.getService();
    }

    @Override
    public void onDestroy() {
        try {
            // Passing LISTEN_NONE stops signal-strength callbacks to the shared listener. Errors
            // are only logged so that super.onDestroy still runs.
            if(null != telephonyManager) {
                telephonyManager.listen(phoneSignalStrengthListener, PhoneStateListener.LISTEN_NONE);
            }
        } catch (Exception exception) {
            Log.w("Signal Strength listener error.", exception);
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Refreshes the static application context on every start.
        super.onStartCommand(intent, flags, startId);
        appContext = getApplicationContext();
        // START_STICKY_COMPATIBILITY asks the system to recreate the service after it is killed,
        // without the guarantee that onStartCommand is called again.
        return Service.START_STICKY_COMPATIBILITY;
    }

    /**
     * onRegistrationStateChanged() stores the new sip registration state in the preferences.
     */
    public static void onRegistrationStateChanged(RegistrationState state, Context context) {
        // Converts the registration enum to a string with toString and stores it under the
        // preference key currentRegState.
        Log.i(String.format("onRegistrationStateChanged state => [%s].", state.toString()));
        // Creates the wrapper on first use, preferring the static appContext and falling back to
        // the context argument. A later wakeUpTheService replaces it.
        if (preferencesProviderWrapper == null) {
            Log.i(String.format("preferencesProviderWrapper is null while saving registration state [%s], retrieving from appContext.", state.toString()));
            if (appContext != null){
                preferencesProviderWrapper = new PreferencesProviderWrapper(appContext);
            } else {
                Log.i(String.format("preferencesProviderWrapper is null while saving registration state [%s], retrieving from context.", state.toString()));
                preferencesProviderWrapper = new PreferencesProviderWrapper(context);
            }
        }
        preferencesProviderWrapper.setPreferenceStringValue("currentRegState", state.toString());
    }

    /**
     * call() places the outgoing call once the service is up and running.
     *
     * @param requestingActivityContext Context of the activity when service is waked up.
     */
    public static void call(Context requestingActivityContext) {
        Log.i("----- call() ----------------------");

        // When Linphone is ready, the method rejects an empty number and rejects a second call
        // while one is active. When it is not ready, it starts the service and stores the context,
        // and in both cases execution continues into the try block below.
        if (LinphoneService.isReady()) {
            // if something went wrong phoneNumber can be blank
            if (0 == phoneNumber.length()) return;
            // we check if there is an in call at this point
            Core mLinphoneCore = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
            // Only one call at a time: if the core reports an active call, a toast is shown and
            // nothing is dialled.
            if (mLinphoneCore != null && mLinphoneCore.inCall()) {
                // if an active call is found, we prompt user that current request is not allowed
                Toast.makeText(appContext, requestingActivityContext.getString(R.string.multiple_calls_not_allowed_now), Toast.LENGTH_LONG).show();
                return;
            }
        } else {
            // if at this point the linphone service is not up yet, we have to start it
            wakeUpTheService(requestingActivityContext, true);
            // keep the requesting context for when the service is ready
            ServiceConnectionManager.requestingActivity = requestingActivityContext;
        }
        // acceptCallIfIncomingPending returning true means an incoming call was answered instead,
        // and then no outgoing call is made. Otherwise the method closes the progress dialog,
        // resolves a contact name for the number, starts the call, sets InCallActivity as the
        // screen for incoming calls and then opens it.
        try {

            // if there is an incoming call pending, we accept it.
            // if not, we place a new call at this point
            if (!LinphoneManager.getInstance().acceptCallIfIncomingPending()) {
                // close the progress bar dialog
                Intent intent = new Intent(appContext, DialogActivity.class).putExtra(DialogActivity.DialogType.class.getName(), "PROGRESS_BAR_CLOSE").setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                appContext.startActivity(intent);
                String cName = StatusBarNotificationManager.getContactName(appContext, phoneNumber);
                LinphoneManager.getInstance().newOutgoingCall(phoneNumber, cName);
                LinphoneService.instance().setActivityToLaunchOnIncomingReceived(InCallActivity.class.getName());

                intent = new Intent(appContext, InCallActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                appContext.startActivity(intent);

                // Clearing the pending state here is what stops onServiceReady or a later call()
                // from dialling the same number again.
                phoneNumber = "";
                requestingActivity = null;
            }
        } catch (CoreException e) {
            // The number has not been cleared yet on this path, so the warning toast can show the
            // address that failed.
            LinphoneManager.getInstance().terminateCall();
            onWrongDestinationAddress(phoneNumber);
        }
    }

    /**
     * Formats the warning resource with the number as its argument and shows it as a long toast
     * through appContext.
     */
    public static void onWrongDestinationAddress(String number) {
        Toast.makeText(appContext,
                String.format(appContext.getResources().getString(R.string.warning_wrong_destination_address), number),
                Toast.LENGTH_LONG).show();
    }

    /**
     * onServiceReady() is called once the Linphone service is ready.
     * If the Linphone core has no proxy config yet, an account is created from the sip config.
     */
    public static void onServiceReady(Context context) {
        Log.i("-------------------------------------");
        Log.i("---LinService is running -----");
        Log.i("-------------------------------------");

        // Everything below needs the stored SIP config; without it the method returns before
        // Bluetooth setup, account creation, signal listening or the pending-call replay.
        SipConfig config = DataStore.get(DataStore.Key.SIP_CONFIG);
        if (config == null) {
            Log.e("No config data, cannot proceed.");
            return;
        }

        // The same Bluetooth initialisation also runs in placeCall, so it happens again on each
        // call attempt.
        if (Version.sdkAboveOrEqual(11))
            BluetoothManager.getInstance().initBluetooth();

        // The threshold defaults to -94 and is replaced by the integer resource when it exists.
        // Either way it is stored as PREMIUM_VOICE_THRESHOLD.
        int threshold = -94;
        try {
            threshold = appContext.getResources().getInteger(R.integer.weak_signal_threashold);
        } catch (Resources.NotFoundException e) {
            Log.e("Resources.NotFoundException, setting to default -94");
        }
        DataStore.put(DataStore.Key.PREMIUM_VOICE_THRESHOLD, threshold);

        Core linphoneCore = LinphoneManager.getLcIfManagerNotDestroyedOrNull();

        // An account is built only when the core has no proxy config, so an existing registration
        // is left alone. The restart path in wakeUpTheService also comes through here.
        if (linphoneCore != null && linphoneCore.getProxyConfigList().length < 1) {
            saveCreatedAccount(context, config);
        }

        try {
            // Guarded because the notification manager exists only after wakeUpTheService has run.
            if (null != mStatusBarNotificationManager) mStatusBarNotificationManager.onServiceCreate();
			/* Phone State Listeners */
            telephonyManager = (TelephonyManager) appContext.getSystemService(TELEPHONY_SERVICE);
            // A new listener is created on each ready event and replaces the static one. onDestroy
            // unregisters only the newest.
            phoneSignalStrengthListener = new PhoneSignalStrengthListener();
            telephonyManager.listen(phoneSignalStrengthListener, PhoneStateListener.LISTEN_NONE);
            telephonyManager.listen(phoneSignalStrengthListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        Log.i("-- isWakingServiceForCall? " + isWakingServiceForCall);
        // Replays the number stored by placeCall, handing over the saved requestingActivity. An
        // empty number or a cleared flag means the wake-up was not for a call.
        if (isWakingServiceForCall) {
            if (!TextUtils.isEmpty(phoneNumber)) {
                placeCall(phoneNumber, requestingActivity);
            }
        }
    }

    /**
     * Forwards each signal-strength update to SignalStrengthSaver. The private constructor means
     * only this class creates it, in onServiceReady.
     */
    public static class PhoneSignalStrengthListener extends PhoneStateListener {

        private PhoneSignalStrengthListener() {}

        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            super.onSignalStrengthsChanged(signalStrength);
            SignalStrengthSaver.save(signalStrength);
        }
    }

    /**
     * saveCreatedAccount() creates a Linphone account from the sip config and saves it.
     */
    public static void saveCreatedAccount(Context context, SipConfig config) {
        Log.i(".. saveCreateAccount()");
        String username = config.getUsername();
        // Domain precedence: the server from the config wins, then the fallback registration
        // domain resource, and it stays null when the config has no server and the context is
        // null.
        String domain = null;
        if (context != null) {
            domain = context.getString(R.string.sip_fallback_registration_domain);
        }
        if(config.getServer() != null) {
            domain = config.getServer();
        }
        String password = config.getPassword();

        // With no usable domain nothing is changed, so existing accounts survive.
        if (domain != null && !domain.isEmpty()) {
            Core mLinphoneCore = LinphoneManager.getLcIfManagerNotDestroyedOrNull();

            if (mLinphoneCore == null) {
                Log.w("LinphoneCore cannot be accessed.");
                return;
            }

            // Clears all auth info and proxy configs first, so the core ends up with only the
            // account built below.
            mLinphoneCore.clearAllAuthInfo();
            mLinphoneCore.clearProxyConfig();
            LinphonePreferences.AccountBuilder builder = new LinphonePreferences.AccountBuilder(mLinphoneCore).setUsername(username).setDomain(domain).setPassword(password);
            Log.i(".. saveCreateAccount()- inside if statement");

            // Fpop specifics default
            builder.setExpires("604800")
                    .setOutboundProxyEnabled(true)
                    .setAvpfEnabled(false)
                    .setQualityReportingEnabled(false);
            // The builder sets an expiry of 604800 seconds, which is seven days, enables the
            // outbound proxy and disables AVPF and quality reporting. A domain whose lower-case
            // form contains the literal in this check gets port 5061 over TLS. Any other domain
            // gets port 5090 over UDP, so for example "sip.example.org" becomes
            // "sip.example.org:5090".
            if ((domain.toLowerCase()).contains("signalwire")) {
                builder.setServerAddr(domain + ":5061").setTransport(TransportType.Tls);
            } else {
                builder.setServerAddr(domain + ":5090").setTransport(TransportType.Udp);
            }

            try {
                // Failures are printed and not rethrown, so callers cannot tell whether the
                // account was saved.
                builder.saveNewAccount();
                Log.i(".. saveCreateAccount() - done");
            } catch (CoreException e) {
                e.printStackTrace();
            }
        } else {
            Log.w("No SIP registration domain, cannot save account.");
        }
    }

    /**
     * Entry point for a new call request. It records the number, context and wake flag in the
     * static fields, then picks one of four routes. With no network it goes straight to the
     * two-argument overload, which handles the offline cases. With registration Ok it either
     * places the call or wakes the service. With registration not Ok and the service ready, it
     * re-enables registration and places the call. Otherwise it wakes the service.
     */
    public static void placeCall(String number, Activity requestingActivity, boolean isWakingServiceForCall) {
        Log.d("test_tag", " ServiceConnectionManager.placeCall() - phone number argument: " + number);
        Log.i(String.format("placeCall, number => %s, isOutgoingCall => %b", number, isWakingServiceForCall));
        ServiceConnectionManager.isWakingServiceForCall = isWakingServiceForCall;
        ServiceConnectionManager.requestingActivity = requestingActivity;
        // Always resets appContext to the application context, so later branches do not depend on
        // an earlier caller's context.
        ServiceConnectionManager.appContext = FpopApp.getAppContext();
        ServiceConnectionManager.phoneNumber = number;
        waitingToStartCall = false;

        // The state is read from the first proxy config only, and it stays null when the core or
        // any config is missing.
        Core mLinphoneCore = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
        String currentRegistrationState = null;
        if (mLinphoneCore != null) {
            ProxyConfig[] proxyConfigList = mLinphoneCore.getProxyConfigList();
            if (proxyConfigList.length > 0) {
                currentRegistrationState = proxyConfigList[0].getState().toString();
            }
        }
        Log.i("--- currentRegistrationState: " + currentRegistrationState);
        // The restart flag defaults to false when it has never been stored. wakeUpTheService
        // clears it after acting on it.
        boolean restartService = DataStore.get(DataStore.Key.RESTART_LINPHONE_SERVICE, false);

        // Offline routing such as native dial or the no-connection dialog lives in the other
        // overload, so Linphone is not woken here.
        if (!NetworkUtils.isNetworkAvailable()) {
            placeCall(number, requestingActivity);
            return;
        } else {
            // A registered account still goes through wakeUpTheService when a restart is requested
            // or the service is not ready. The wake-up then reaches placeCall through
            // onServiceReady.
            if (currentRegistrationState != null && currentRegistrationState.equals("Ok")) {
                if (restartService || !LinphoneService.isReady()) {
                    Log.i("-- LinphoneService is NOT ready. Wake it up..");
                    wakeUpTheService(requestingActivity, true);
                } else {
                    Log.i("-- LinphoneService is ready. Place the call..");
                    placeCall(number, requestingActivity);
                }
                return;
            }

            Log.i("-- Reg is not OK. Start from the top...");

            // With the service up and no restart requested, the default proxy config is edited to
            // turn registration back on, and refreshRegisters re-sends registration before the
            // call is routed. edit and done must bracket the change.
            if (!restartService && mLinphoneCore != null && LinphoneService.isReady()) {
                // re-enable registration on the default proxy config
                if (mLinphoneCore.getDefaultProxyConfig() != null) {
                    mLinphoneCore.getDefaultProxyConfig().edit();
                    mLinphoneCore.getDefaultProxyConfig().enableRegister(true);
                    mLinphoneCore.getDefaultProxyConfig().done();
                }
                mLinphoneCore.refreshRegisters();
                placeCall(ServiceConnectionManager.phoneNumber, requestingActivity);
            } else {
                // Uses the static appContext rather than the activity and passes the wake flag
                // recorded above.
                wakeUpTheService(appContext, ServiceConnectionManager.isWakingServiceForCall);
            }
        }
    }


    /**
     * Gets invoked from the above placeCall() function and from onServiceReady().
     * Decides whether the call goes over VoIP, premium voice or ends in a dialog.
     */

    public static void placeCall(String number, Context requestingActivity) {

        // The whole routing step is wrapped, so any exception is printed and the call silently
        // does not happen.
        try {
            SipConfig config = DataStore.get(DataStore.Key.SIP_CONFIG);

            // A null context is replaced with the application context at once, so the fallback
            // chain further down only runs if that also returns null.
            if (requestingActivity == null)
                requestingActivity = FpopApp.getAppContext();

            // On API 22 and later, more than one active subscription counts as dual SIM, which
            // later keeps the call off the premium voice route. Without READ_PHONE_STATE the
            // method returns with no dialog and no call.
            boolean dualSim = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                SubscriptionManager manager = SubscriptionManager.from(FpopApp.getAppContext());
                if (ContextCompat.checkSelfPermission(FpopApp.getAppContext(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    Log.e("Missing permission to read phone state.");
                    return;
                }

                List<SubscriptionInfo> subscriptionHandles = manager.getActiveSubscriptionInfoList();
                if (subscriptionHandles != null) {
                    if (subscriptionHandles.size() > 1) {
                        dualSim = true;
                    }
                }
            }

            // Without a core there is nothing to register or dial, so the request is dropped after
            // logging.
            Core mLinphoneCore = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
            if (mLinphoneCore == null) {
                Log.e("LinPhoneCore is null!");
                return;
            }
            // refreshing register with sip server with associated telvelix credential
            mLinphoneCore.refreshRegisters();

            //get linphoneproxyconfig
            ProxyConfig[] proxyConfigList = mLinphoneCore.getProxyConfigList();
            // When the stored config's country is Country.ES, the current thread blocks for two
            // seconds before the registration state is read. When reached through onServiceReady,
            // that is the main thread.
            if ((config != null) && config.getCountry().equals(Country.ES)) {
                TimeUnit.SECONDS.sleep(2);
            }
            RegistrationState currentRegState = null;

            // As in the other overload, only the first proxy config's state is used, and the state
            // is null when there are no configs.
            if ((proxyConfigList != null) && proxyConfigList.length > 0)
                currentRegState = proxyConfigList[0].getState();

            //this log statement is used to validate if sip registration is done
            String currentRegistrationState = null;
            if (currentRegState != null) {
                currentRegistrationState = currentRegState.toString();
            }
            Log.i("--- currentRegistrationState: " + currentRegistrationState);

            // Fallback order is the argument, then the stored requestingActivity's application
            // context, then appContext.
            if (requestingActivity == null) {
                Log.w("placeCall(), context is null, trying requestingActivity...");
                if (ServiceConnectionManager.requestingActivity == null) {
                    Log.w("placeCall(), requestingActivity is also null, trying appContext...");
                    if (appContext == null) {
                        Log.w("placeCall(), appContext is also null...");
                        Intent intent = new Intent(appContext, DialogActivity.class).putExtra(DialogActivity.DialogType.class.getName(), "PROGRESS_BAR_CLOSE").setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        appContext.startActivity(intent);
                        return;
                    }
                    requestingActivity = appContext;
                } else {
                    requestingActivity = ServiceConnectionManager.requestingActivity.getApplicationContext();
                }
            }

            if (Version.sdkAboveOrEqual(11)) {
                BluetoothManager.getInstance().initBluetooth();
            }

            // From here on appContext is the application context of whichever context survived the
            // fallbacks.
            appContext = requestingActivity.getApplicationContext();
            phoneNumber = number;

            Log.i("-- placeCall() - isLinphoneServiceReady: " + LinphoneService.isReady());
            Log.i("-- placeCall() - number: " + number);

            // A missing registration with the network up starts a wake-up, but routing still
            // continues below in the same pass.
            if (currentRegistrationState == null) {
                if (NetworkUtils.isNetworkAvailable()) {
                    wakeUpTheService(requestingActivity, true);
                }
            }

            // Once a native dial has been scheduled, later passes only close the progress dialog
            // and start no VoIP call.
            if (pvCall) {
                Intent intent = new Intent(appContext, DialogActivity.class).putExtra(DialogActivity.DialogType.class.getName(), "PROGRESS_BAR_CLOSE").setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                appContext.startActivity(intent);
            } else {
                Log.i("--- waitingToStartCall: " + waitingToStartCall);
                // HIDE_PV_DIALOG holds a time in epoch milliseconds, and the timer counts as
                // active while the current time is before it. A missing value becomes 0, so the
                // timer is inactive.
                boolean isTablet = requestingActivity.getResources().getBoolean(R.bool.isTablet);
                Long v = DataStore.get(DataStore.Key.HIDE_PV_DIALOG);
                long hidePvDialogTime = v == null ? 0 : v;
                boolean pvDialogTimerActive = System.currentTimeMillis() < hidePvDialogTime;
                boolean hasTempPremiumVoice = DataStore.get(DataStore.Key.TEMP_HAS_PREMIUM_VOICE, false);
                Log.i("------------- TEMP_HAS_PREMIUM_VOICE? " + hasTempPremiumVoice);

                boolean hasPremiumVoicePlan = DataStore.get(DataStore.Key.HAS_PREMIUM_VOICE_PLAN, false);
                Log.i("------------- HAS_PREMIUM_VOICE_PLAN? " + hasPremiumVoicePlan);

                // A temporary premium voice grant counts as a plan, and a tablet never counts as
                // having one, whatever was stored.
                if (hasTempPremiumVoice) {
                    hasPremiumVoicePlan = true;
                }

                if (isTablet) {
                    hasPremiumVoicePlan = false;
                }

                Log.i("------------- HAS_PREMIUM_VOICE_PLAN? " + hasPremiumVoicePlan);

                Long pvMinutes = DataStore.get(DataStore.Key.PREMIUM_VOICE_MINUTES);
                if (pvMinutes == null) pvMinutes = 0L;

                Long tempPvMinutes = DataStore.get(DataStore.Key.TEMP_PREMIUM_VOICE_MINUTES);
                if (tempPvMinutes == null) tempPvMinutes = 0L;

                Log.i("------------- PREMIUM_VOICE_MINUTES = " + pvMinutes);
                Log.i("------------- TEMP_PREMIUM_VOICE_MINUTES = " + tempPvMinutes);

                // Temporary minutes take priority whenever they are positive. For example, temp 5
                // and regular 30 gives 5, while temp 0 and regular 30 gives 30.
                pvMinutes = tempPvMinutes > 0 ? tempPvMinutes : pvMinutes;

                Log.i("------------- pvMinutesLeft = " + pvMinutes);

                //network unavailable
                if (!NetworkUtils.isNetworkAvailable()) {
                    Log.i("*************************** No Network Connection ******************************");
                    if (hasPremiumVoicePlan) {
                        Log.i("*************************** No Network Connection ---- Directing to Premium Voice ******************************");
                        if (pvMinutes > 0) {
                            Intent intent = new Intent(appContext, DialogActivity.class).putExtra(DialogActivity.DialogType.class.getName(), "PROGRESS_BAR_CLOSE").setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            appContext.startActivity(intent);

                            if (!FpopApp.appType.isMyType()) {
                                Toast.makeText(appContext, appContext.getString(R.string.directing_call_to_premium_voice), Toast.LENGTH_LONG).show();
                            }

                            // Clearing the wake flag stops onServiceReady from also starting a
                            // VoIP call. OutgoingCall.ignoreNext receives the number, and the
                            // "ignore" extra is put on the dial intent.
                            ServiceConnectionManager.isWakingServiceForCall = false;
                            OutgoingCall.ignoreNext = phoneNumber;
                            Intent intentPv = new Intent(Intent.ACTION_CALL);
                            String deviceName = DeviceIdUtil.getDeviceName();
                            Log.i("----- device name = " + deviceName);
                            // Both branches set the same tel: URI. The only difference is that the
                            // matched device name leaves pvCall unchanged.
                            if ("motorola XT897".equals(deviceName)) {
                                intentPv.setData(Uri.parse("tel:" + phoneNumber));
                            } else {
                                ServiceConnectionManager.pvCall = true;
                                intentPv.setData(Uri.parse("tel:" + phoneNumber));
                            }
                            // A context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK to
                            // start an activity, so the flag is added only in that case.
                            if (!(requestingActivity instanceof Activity))
                                intentPv.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            intentPv.putExtra("ignore", true);
                            // requestingActivity is reassigned earlier in the method, so the
                            // lambda needs this effectively final copy.
                            Context _requestingActivity = requestingActivity;
                            Handler handler = new Handler(Looper.getMainLooper());
                            // The dial starts 1100 ms later on the main looper, after the
                            // progress-dialog close request has been issued.
                            handler.postDelayed(() -> {
                                Log.i("invoke_action_call", "no network");
                                _requestingActivity.startActivity(intentPv);
                            }, 1100);
                        } else {

                            FirebaseTracking.reportButtonClick(requestingActivity, "pv_limit_reached");
                            Log.i("-- displaying  Out of Minutes dialog");
                            Intent dialog = new Intent(requestingActivity, DialogActivity.class);
                            if (!(requestingActivity instanceof Activity))
                                dialog.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            dialog.putExtra(DialogActivity.DialogType.class.getName(), "OUT_OF_MINUTES");
                            requestingActivity.startActivity(dialog);
                        }

                    } else if ((DataStore.get(DataStore.Key.TELVELIX_SIM_PROVIDER) != null) && Network.MASMOVILC.equals(DataStore.get(DataStore.Key.TELVELIX_SIM_PROVIDER))) {
                        Intent intent = new Intent(appContext, DialogActivity.class).putExtra(DialogActivity.DialogType.class.getName(), "PROGRESS_BAR_CLOSE").setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        appContext.startActivity(intent);

                        ServiceConnectionManager.isWakingServiceForCall = false;
                        OutgoingCall.ignoreNext = phoneNumber;
                        Intent intentPv = new Intent(Intent.ACTION_CALL);
                        Log.i("----- device name = " + DeviceIdUtil.getDeviceName());
                        ServiceConnectionManager.pvCall = true;
                        intentPv.setData(Uri.parse("tel:" + phoneNumber));
                        if (!(requestingActivity instanceof Activity))
                            intentPv.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intentPv.putExtra("ignore", true);
                        Context _requestingActivity = requestingActivity;
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.postDelayed(() -> {
                            Log.i("invoke_action_call", "WIFI OFF");
                            _requestingActivity.startActivity(intentPv);
                        }, 1100);
                    } else {
                        Log.i("*************************** No Network Connection ---- displaying  No Connection dialog ******************************");
                        Intent dialog = new Intent(requestingActivity, DialogActivity.class);
                        dialog.putExtra(DialogActivity.DialogType.class.getName(), "NO_CONNECTION").setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        requestingActivity.startActivity(dialog);
                        // After the NO_CONNECTION dialog is shown, a calling Activity is also
                        // finished.
                        if (requestingActivity instanceof Activity)
                            ((Activity) requestingActivity).finish();
                    }

                } else if (Connectivity.isConnectedWifi(requestingActivity)) {

                    Log.i("Bypassing weak signal blocker since connection type is WiFi or LTE");
                    Log.i("Starting Linphone iteration");
                    Intent intent = new Intent(appContext, DialogActivity.class).putExtra(DialogActivity.DialogType.class.getName(), "PROGRESS_BAR_CLOSE").setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    appContext.startActivity(intent);
                    LinphoneManager.enableIteration(true);
                    phoneNumber = number;
                    Context _requestingActivity = requestingActivity;

                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(() -> Toast.makeText(_requestingActivity, R.string.call, Toast.LENGTH_SHORT).show(), 125);

                    handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(() -> call(_requestingActivity), 1100);
                } else {
                    Log.i("-- Dealing with a mobile connection");

                    Log.i("-- Connectivity.isConnectedGSMFast(context) = " + Connectivity.isConnectedGSMFast(requestingActivity));
                    // A stored premium voice promo sends a single-SIM mobile user through the
                    // premium voice checks even without a plan.
                    PromoOffer promoPv = DataStore.get(DataStore.Key.PROMO_OFFER_PREMIUM_VOICE);
                    if (promoPv == null) {
                        Log.i("There is no PV promo to offer ...");
                    }

                    // For calls not started in the app, single-SIM users with a plan or promo are
                    // routed by minutes and signal, and everyone else gets VoIP.
                    if (!ServiceConnectionManager.callStartedInApp) {
                        //SIP Client user with premium voice or promo, on a single SIM
                        if ((hasPremiumVoicePlan || promoPv != null) && !dualSim) {
                            Log.i("Has Premium Voice or Premium Voice Promo");
                            if (hasPremiumVoicePlan) {
                                Log.i("Account has premium voice");
                                // Positive minutes schedule a native dial in the same way as the
                                // offline branch. Zero minutes show the WEAK_SIGNAL dialog with
                                // the number as the NUMBER extra.
                                if (pvMinutes > 0) {
                                    Intent intent = new Intent(appContext, DialogActivity.class).putExtra(DialogActivity.DialogType.class.getName(), "PROGRESS_BAR_CLOSE").setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    appContext.startActivity(intent);
                                    ServiceConnectionManager.isWakingServiceForCall = false;
                                    OutgoingCall.ignoreNext = phoneNumber;
                                    Intent intentPv = new Intent(Intent.ACTION_CALL);
                                    Log.i("----- device name = " + DeviceIdUtil.getDeviceName());
                                    ServiceConnectionManager.pvCall = true;
                                    intentPv.setData(Uri.parse("tel:" + phoneNumber));
                                    if (!(requestingActivity instanceof Activity))
                                        intentPv.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intentPv.putExtra("ignore", true);
                                    Context _requestingActivity = requestingActivity;
                                    Handler handler = new Handler(Looper.getMainLooper());
                                    handler.postDelayed(() -> {
                                        Log.i("invoke_action_call", "WIFI OFF");
                                        _requestingActivity.startActivity(intentPv);

                                    }, 1100);
                                } else {
                                    FirebaseTracking.reportButtonClick(requestingActivity, "pv_limit_reached");
                                    Log.i("-- displaying Out of PV minutes dialog");
                                    Intent dialog = new Intent(requestingActivity, DialogActivity.class);
                                    dialog.putExtra(DialogActivity.DialogType.class.getName(), "WEAK_SIGNAL");
                                    dialog.putExtra("NUMBER", phoneNumber);
                                    if (!(requestingActivity instanceof Activity))
                                        dialog.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    requestingActivity.startActivity(dialog);
                                }
                            } else {
                                // This branch means a promo without a plan. Tablets were already
                                // forced to have no plan, so a tablet with a promo always ends in
                                // the Weak Signal dialog here.
                                if (!isTablet) {
                                    Log.i("NO PV ENTITLEMENT AND NOT A TABLET");
                                    // A fast mobile connection gets VoIP. The core's network
                                    // reachability is set off and then on before iteration is
                                    // enabled and call() is scheduled 1100 ms later.
                                    if (Connectivity.isConnectedGSMFast(requestingActivity)) {

                                        Log.i("Signal is NOT weak.  Placing VOIP call...");
                                        Intent intent = new Intent(appContext, DialogActivity.class).putExtra(DialogActivity.DialogType.class.getName(), "PROGRESS_BAR_CLOSE").setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                        appContext.startActivity(intent);

                                        Log.i("Starting Linphone iteration on a strong signal");
                                        mLinphoneCore.setNetworkReachable(false);
                                        mLinphoneCore.setNetworkReachable(true);
                                        LinphoneManager.enableIteration(true);
                                        phoneNumber = number;
                                        Context _requestingActivity = requestingActivity;

                                        Handler handler = new Handler(Looper.getMainLooper());
                                        handler.postDelayed(() -> Toast.makeText(_requestingActivity, R.string.call, Toast.LENGTH_SHORT).show(), 125);

                                        handler = new Handler(Looper.getMainLooper());
                                        handler.postDelayed(() -> call(_requestingActivity), 1100);
                                    } else {
                                        Log.i("-- displaying  Premium Voice dialog");
                                        Intent dialog = new Intent(requestingActivity, DialogActivity.class);
                                        // The premium voice offer, SHOW_PV_DIALOG, appears only
                                        // while the hide timer is inactive; otherwise WEAK_SIGNAL
                                        // is shown. Both carry the number as NUMBER.
                                        if (!pvDialogTimerActive) {
                                            Log.i("-- displaying  Premium Voice dialog - SHOW_PV_DIALOG");
                                            dialog.putExtra(DialogActivity.DialogType.class.getName(), "SHOW_PV_DIALOG");
                                        } else {
                                            Log.i("-- displaying  Premium Voice dialog - WEAK_SIGNAL");
                                            dialog.putExtra(DialogActivity.DialogType.class.getName(), "WEAK_SIGNAL");
                                        }
                                        dialog.putExtra("NUMBER", phoneNumber);
                                        if (!(requestingActivity instanceof Activity))
                                            dialog.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                        requestingActivity.startActivity(dialog);
                                    }
                                } else {
                                    Log.i("-- displaying  Weak Signal dialog");
                                    Intent intent = new Intent(requestingActivity, DialogActivity.class);
                                    if (!(requestingActivity instanceof Activity))
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.putExtra(DialogActivity.DialogType.class.getName(), "WEAK_SIGNAL");
                                    requestingActivity.startActivity(intent);
                                }
                            }
                        } else {
                            //SIP Client user who does not have premium voice or promo offer, or has a dual SIM
                            if (!hasPremiumVoicePlan && (DataStore.get(DataStore.Key.TELVELIX_SIM_PROVIDER) != null) && Network.ZOOM.equals(DataStore.get(DataStore.Key.TELVELIX_SIM_PROVIDER))) {
                                Log.i("Signal is NOT weak.  Placing VOIP call...");
                                Intent intent = new Intent(appContext, DialogActivity.class).putExtra(DialogActivity.DialogType.class.getName(), "PROGRESS_BAR_CLOSE").setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                appContext.startActivity(intent);


                                Log.i("Starting Linphone iteration on a strong signal");
                                mLinphoneCore.setNetworkReachable(false);
                                mLinphoneCore.setNetworkReachable(true);
                                LinphoneManager.enableIteration(true);
                                phoneNumber = number;
                                Context _requestingActivity = requestingActivity;

                                Handler handler = new Handler(Looper.getMainLooper());
                                handler.postDelayed(() -> Toast.makeText(_requestingActivity, R.string.call, Toast.LENGTH_SHORT).show(), 125);

                                handler = new Handler(Looper.getMainLooper());
                                handler.postDelayed(() -> call(_requestingActivity), 1100);

                            } else {
                                Log.i("Signal is NOT weak.  Placing VOIP call...");
                                Intent intent = new Intent(appContext, DialogActivity.class).putExtra(DialogActivity.DialogType.class.getName(), "PROGRESS_BAR_CLOSE").setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                appContext.startActivity(intent);


                                Log.i("Starting Linphone iteration on a strong signal");
                                mLinphoneCore.setNetworkReachable(false);
                                mLinphoneCore.setNetworkReachable(true);
                                LinphoneManager.enableIteration(true);
                                phoneNumber = number;
                                Context _requestingActivity = requestingActivity;

                                Handler handler = new Handler(Looper.getMainLooper());
                                handler.postDelayed(() -> Toast.makeText(_requestingActivity, R.string.call, Toast.LENGTH_SHORT).show(), 125);

                                handler = new Handler(Looper.getMainLooper());
                                handler.postDelayed(() -> call(_requestingActivity), 1100);
                            }
                        }
                    } else {
                        //call started from the app
                        if ((DataStore.get(DataStore.Key.TELVELIX_SIM_PROVIDER) != null) && Network.MASMOVILC.equals(DataStore.get(DataStore.Key.TELVELIX_SIM_PROVIDER))) {
                            Intent intent = new Intent(appContext, DialogActivity.class).putExtra(DialogActivity.DialogType.class.getName(), "PROGRESS_BAR_CLOSE").setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            appContext.startActivity(intent);

                            ServiceConnectionManager.isWakingServiceForCall = false;
                            OutgoingCall.ignoreNext = phoneNumber;
                            Intent intentPv = new Intent(Intent.ACTION_CALL);
                            Log.i("----- device name = " + DeviceIdUtil.getDeviceName());
                            ServiceConnectionManager.pvCall = true;
                            intentPv.setData(Uri.parse("tel:" + phoneNumber));
                            if (!(requestingActivity instanceof Activity))
                                intentPv.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intentPv.putExtra("ignore", true);
                            Context _requestingActivity = requestingActivity;
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.postDelayed(() -> {
                                Log.i("invoke_action_call", "WIFI OFF");
                                // CALL_PHONE is checked only when the delayed dial fires. A
                                // missing permission then just logs, after pvCall and ignoreNext
                                // have already been set.
                                if (ContextCompat.checkSelfPermission(FpopApp.getAppContext(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                    Log.e("Phone call permissions not granted!");
                                } else {
                                    _requestingActivity.startActivity(intentPv);
                                }
                            }, 1100);

                        } else {
                            //GSM user call all others
                            if (dualSim) {
                                Log.i("Dual SIM.  Placing VOIP call...");
                            } else {
                                Log.i("Signal is NOT weak.  Placing call...");
                            }

                            Intent intent = new Intent(appContext, DialogActivity.class).putExtra(DialogActivity.DialogType.class.getName(), "PROGRESS_BAR_CLOSE").setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            appContext.startActivity(intent);

                            Log.i("Starting Linphone iteration on a strong signal");
                            mLinphoneCore.setNetworkReachable(false);
                            mLinphoneCore.setNetworkReachable(true);
                            LinphoneManager.enableIteration(true);
                            phoneNumber = number;
                            Context _requestingActivity = requestingActivity;

                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.postDelayed(() -> Toast.makeText(_requestingActivity, R.string.call, Toast.LENGTH_SHORT).show(), 125);

                            handler = new Handler(Looper.getMainLooper());
                            handler.postDelayed(() -> call(_requestingActivity), 1100);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * wakeUpTheService() is invoked when call needs attempted and the service is NOT up yet.
     * At the end of this method an asynch thread is launched that is waiting on the Linphone service to be ready.
     * Then onServiceReady() will be invoked and initilization takes place. After that placeCall() will be the method from here.
     *
     * @param mContext Context from the source, the caller of context
     */
    public static void wakeUpTheService(Context mContext, boolean isOutgoingCallTrue) {
        Log.i("-- WakeUpTheService()");
        // The flag is recorded first so that onServiceReady, possibly reached from this very call,
        // knows whether to replay the pending number.
        isWakingServiceForCall = isOutgoingCallTrue;

        Context requestingActivityContext;

        // A null argument falls back to the static context from setContext. If that is null too,
        // the start branches below throw, and the exception is caught and printed.
        requestingActivityContext = mContext != null ? mContext : context;

        Core mLinphoneCore = LinphoneManager.getLcIfManagerNotDestroyedOrNull();

        String currentRegistrationState = null;
        if (mLinphoneCore != null) {
            ProxyConfig[] proxyConfigList = mLinphoneCore.getProxyConfigList();
            if (proxyConfigList.length > 0) {
                currentRegistrationState = proxyConfigList[0].getState().toString();
            }
        }

        Log.i("-- currentRegistrationState: " + currentRegistrationState);

        try {
            // A pending restart request is cleared and onServiceReady runs at once on the current
            // thread. That can place the pending call without starting the service again.
            Boolean restartService = DataStore.get(DataStore.Key.RESTART_LINPHONE_SERVICE);
            if (restartService != null && restartService) {
                DataStore.put(DataStore.Key.RESTART_LINPHONE_SERVICE, false);
                Log.i("resetting Linphone accounts...");
                onServiceReady(FpopApp.getAppContext());
            } else if (LinphoneService.isReady()) {
                LinphoneManager.enableIteration(true);
                if (currentRegistrationState != null && currentRegistrationState.equals(RegistrationState.Ok.toString())) {
                    if (LinphoneManager.isInstantiated() && mLinphoneCore.inCall()) {
                        return;
                    }
                } else {
                    Log.i("-- Linphone is ready, but not OK.");

                    // Linphone is restarted only when the manager instance is null: the service is
                    // destroyed, started again, and a new wait thread is started.
                    if (LinphoneManager.getInstance() == null) {
                        Log.i("-- LinphoneManager is null --");
                        Log.i("-- killing LinphoneService --");
                        LinphoneService.instance().onDestroy();
                        requestingActivityContext.startService(new Intent(Intent.ACTION_MAIN).setClass(requestingActivityContext, LinphoneService.class));
                        mThread = new ServiceWaitThread();
                        mThread.start();
                    }
                }


            } else {
                // First start: startService returns at once, so ServiceWaitThread polls until the
                // service reports ready.
                Log.i("-- start linphone for the first time...");
                requestingActivityContext.startService(new Intent(Intent.ACTION_MAIN).setClass(requestingActivityContext, LinphoneService.class));
                mThread = new ServiceWaitThread();
                mThread.start();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs after every branch except the early return, including after a caught exception. It
        // refreshes appContext and recreates the notification manager and the preferences wrapper.
        if (requestingActivityContext != null) {
            appContext = requestingActivityContext.getApplicationContext();
            mStatusBarNotificationManager = StatusBarNotificationManagerFactory.getStatusBarNotificationManager(FpopApp.appType, requestingActivityContext);
            preferencesProviderWrapper = new PreferencesProviderWrapper(requestingActivityContext.getApplicationContext());
        } else {
            Context defaultContext = FpopApp.getAppContext();
            mStatusBarNotificationManager = StatusBarNotificationManagerFactory.getStatusBarNotificationManager(FpopApp.appType, defaultContext);
            preferencesProviderWrapper = new PreferencesProviderWrapper(defaultContext);
        }
    }

    public static void cancelVoicemails() {
        // Does nothing until wakeUpTheService has created the notification manager.
        if (mStatusBarNotificationManager == null) return;
        mStatusBarNotificationManager.cancelVoicemails();
    }

    public static void setContext(Context mContext) {
        // Stored for wakeUpTheService to use when a caller passes a null context.
        context = mContext;
    }

    /**
     * Background poller that turns the asynchronous service start into an onServiceReady callback.
     * A new thread is created for each start; the private constructor limits creation to this
     * class.
     */
    public static class ServiceWaitThread extends Thread {

        private ServiceWaitThread() {}

        @Override
        public void run() {
            // Checks readiness every 30 ms with no upper limit. An interrupt ends the thread with
            // a RuntimeException, and then onServiceReady never runs for that wake-up.
            while (!LinphoneService.isReady()) {
                try {
                    sleep(30);
                    Log.i("wait...");
                } catch (InterruptedException e) {
                    throw new RuntimeException("waiting thread sleep() has been interrupted");
                }
            }
            // as soon as the service is lunched, let's finish the ready function...
            try {
                // try to post the ready callback through a handler, else call it directly
                Handler handler = new Handler(Looper.getMainLooper());
                // Posting to the main looper runs onServiceReady, and any call it places, on the
                // UI thread, which the toasts and activity starts need.
                handler.post(() -> onServiceReady(FpopApp.getAppContext()));

                // Removes only pending posts whose Runnable is the current mThread object; the
                // onServiceReady lambda posted above is a different Runnable and stays queued.
                handler.removeCallbacks(mThread);
            } catch (Exception e) {
                Log.e("Exception caught when trying to post to handler.");
                // If posting throws, onServiceReady runs directly on this background thread
                // instead.
                onServiceReady(FpopApp.getAppContext());
            }

        }
    }

    /**
     * Sends one text or media message asynchronously and records the result against the caller's
     * dateSent. Success stores the server's message id and group id; failures store an empty id
     * with the caller's groupId and a failed flag. Only the API exception path may show a dialog.
     */
    public static void sendSMS(final String destination, final String sms, final File mediaFile, final Context context, long dateSent, String groupId) {
        Log.i("--- sending SMS");

        if (null != mediaFile) {
            // Only the file-name suffix is checked; a media file ending in .gif is reported as
            // gif_sent.
            if (mediaFile.getName().endsWith(".gif")) {
                FirebaseTracking.reportButtonClick(context, "gif_sent");
            }
        }

        final SendSmsRequest request = new SendSmsRequest(destination, sms, mediaFile);

        // The access token is read from shared preferences through the given context and sent with
        // each request.
        SharedPreferencesAuthTokenStorage storage = new SharedPreferencesAuthTokenStorage(context);

        // Covers calls made before the service's onCreate has set the client.
        if (mAcl == null) {
            mAcl = TelveLixApiService.instance.getService();
        }

        Call<SendSmsResponse> callback = mAcl.sendSms(storage.getAccessToken(), request.getNumbers(), request.getMessage(), request.getMediaFile(mediaFile));
        // enqueue returns at once, and exactly one of the overridden callbacks handles the result.
        callback.enqueue(new BaseRequestListener<SendSmsResponse>(context) {
            @Override
            public void onSuccess(Call<SendSmsResponse> call, Response<SendSmsResponse> response) {
                Log.i("--- sendSMS.onRequestSuccess() ---");
                //uses an intent object to schedule a service and enqueue the work to tally the bytes transmitted
                Intent intentDataCounter = new Intent(context, DataCounter.class);
                DataCounter.enqueueWork(context, intentDataCounter, "ServiceConnectionManager_SendSMS_success");

                // A missing body or an empty group id both become "", so the database update below
                // never receives null.
                String groupID = response.body() != null ? response.body().getGroupId() : null;
                Log.i("----------- groupID = " + groupID);

                if (TextUtils.isEmpty(groupID)) {
                    groupID = "";
                }

                // The database row is updated only when a body exists, with the media URL for
                // media messages and "" otherwise. The null-group-id updates still run without a
                // body.
                if (response.body() != null) {
                    if (null != mediaFile) {
                        MessageDBHelper.updateMessageDB(FpopApp.getAppContext(), response.body().getMessageId(), destination, sms, dateSent, groupID, response.body().getMediaFileUrl(), true);
                    } else {
                        MessageDBHelper.updateMessageDB(FpopApp.getAppContext(), response.body().getMessageId(), destination, sms, dateSent, groupID, "", true);
                    }
                }

                // Rows for this destination that still have a null group id get the returned id,
                // and the message fragment is told too. Content is reloaded only while the
                // fragment is active.
                MessageDBHelper.updateMessageDBForNullGroupID(FpopApp.getAppContext(), destination, groupID);
                MessageFragment.getInstance().updateNullGroupID(groupID);

                if (MessageFragment.active) {
                    MessageFragment.getInstance().loadMessageContent();
                }

                // Uses the static appContext, not the callback's context, so it relies on
                // appContext having been set.
                PreferencesWrapper pr = new PreferencesWrapper(ServiceConnectionManager.appContext);
                // Counts successful sends; the count is read back only for logging here.
                int i = pr.getPreferenceIntegerValue("successful_messages_counter");
                pr.setPreferenceIntegerValue("successful_messages_counter", i + 1);

                Log.i("ServiceConnectionManager:APP REVIEW-------SUCCESSFUL_MSGS_COUNTER = ", pr.getPreferenceIntegerValue("successful_messages_counter").toString());
                Log.i("ServiceConnectionManager:APP REVIEW-------REVIEW_SUBMITTED = ", pr.getPreferenceBooleanValue("review_submitted").toString());
                Log.i("ServiceConnectionManager:APP REVIEW-------ASK_FOR_REVIEW_AGAIN = ", pr.getPreferenceBooleanValue("ask_for_review_again").toString());

                // A stored -1 is written back unchanged, so the emoji counter stays at -1 and
                // never triggers the help again. Any other value is increased by one.
                int emojiCounter = pr.getPreferenceIntegerValue("successful_msgs_counter_for_emojis");
                if (emojiCounter == -1) {
                    pr.setPreferenceIntegerValue("successful_msgs_counter_for_emojis", pr.getPreferenceIntegerValue("successful_msgs_counter_for_emojis"));
                } else {
                    pr.setPreferenceIntegerValue("successful_msgs_counter_for_emojis", pr.getPreferenceIntegerValue("successful_msgs_counter_for_emojis") + 1);
                }

                // The emoji help flag is set when the counter reaches exactly 1 or 40. For
                // example, 0 becomes 1 and sets it, 39 becomes 40 and sets it again, and 41 does
                // not.
                if (pr.getPreferenceIntegerValue("successful_msgs_counter_for_emojis") == 1 || pr.getPreferenceIntegerValue("successful_msgs_counter_for_emojis") == 40) {
                    pr.setPreferenceBooleanValue("display_emoji_help", true);
                }
                Log.i("ServiceConnectionManager:APP REVIEW-------SUCCESSFUL_MSGS_COUNTER_FOR_EMOJIS = ", pr.getPreferenceIntegerValue("successful_msgs_counter_for_emojis").toString());
                Log.i("ServiceConnectionManager:APP REVIEW-------DISPLAY_EMOJI_HELP = ", pr.getPreferenceBooleanValue("display_emoji_help").toString());

            }

            @Override
            public void onFailure(@NotNull Call<SendSmsResponse> call, Throwable t) {
                Intent intentDataCounter = new Intent(context, DataCounter.class);
                DataCounter.enqueueWork(context, intentDataCounter, "ServiceConnectionManager_SendSMS_failure");

                // A transport failure marks the message as failed under the groupId the caller
                // passed, then the base class handles the error.
                MessageDBHelper.updateMessageDB(FpopApp.getAppContext(), "", destination, sms, dateSent, groupId, "", false);
                super.onFailure(call, t);
            }

            @Override
            public void onTelveLixException(Call<SendSmsResponse> call, Response<SendSmsResponse> response) {
                Intent intentDataCounter = new Intent(context, DataCounter.class);
                DataCounter.enqueueWork(context, intentDataCounter, "ServiceConnectionManager_SendSMS_failure");

                // The error body is parsed into a typed exception, and the message is marked
                // failed before any dialog is chosen.
                TelveLixException ex = ErrorUtils.parseError(response);
                MessageDBHelper.updateMessageDB(FpopApp.getAppContext(), "", destination, sms, dateSent, groupId, "", false);
                if (ex instanceof OutOfCreditException) {
                    // An out-of-credit error whose message is "missing_entitlement" and whose
                    // description mentions MMS shows MISSING_MMS_ENTITLEMENT. Any other
                    // out-of-credit error shows OUT_OF_SMS.
                    if ("missing_entitlement".equals(ex.getMessage()) && ex.getDescription() != null && ex.getDescription().contains("MMS")) {
                        // user has not subscribed to an MMS enabled plan
                        Log.i("-- displaying  MMS paywall");
                        Intent dialog = new Intent(context, DialogActivity.class);
                        if (!(context instanceof Activity))
                            dialog.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        dialog.putExtra(DialogActivity.DialogType.class.getName(), "MISSING_MMS_ENTITLEMENT");
                        context.startActivity(dialog);
                    } else {
                        // Display the Out Of Minutes dialog
                        Log.i("-- displaying  Out of Minutes dialog");
                        Intent intent = new Intent(context, DialogActivity.class);
                        if (!(context instanceof Activity))
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra(DialogActivity.DialogType.class.getName(), "OUT_OF_SMS");
                        context.startActivity(intent);
                    }
                } else if (ex instanceof NoActivePhoneOnAccountException) {
                    Log.i("-- displaying No Active Phone Dialog");
                    // A missing active phone shows NO_ACTIVE_PHONE with a LINK extra for the
                    // dialog. Errors of any other type go to the base handler.
                    Intent intent = new Intent(context, DialogActivity.class).putExtra(DialogActivity.DialogType.class.getName(), "NO_ACTIVE_PHONE").putExtra("LINK", "/mobile/webapi/acct_choose_phone_number");
                    if (!(context instanceof Activity))
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } else {
                    super.onTelveLixException(ex);
                }
            }
        });
    }
}
