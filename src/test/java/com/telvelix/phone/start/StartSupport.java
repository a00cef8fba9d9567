/*
 * Shared steps for the start tests, all static and all acting on the one Robolectric application.
 * serverWithAccount and forgetEarlierStarts reset the server and the statics the app keeps between
 * screens; grantEverything sets the device state the splash checks; startToHome chains logIn and
 * runConfiguration. Robolectric records started activities, services and broadcasts but does not
 * launch them, so the helpers take each intent from the shadow queues and build it themselves with
 * open or buildService. waitFor drives the main looper, where API callbacks and posted steps run,
 * and finishCalls uses it to drain the OkHttp dispatcher before the next test.
 */
package com.telvelix.phone.start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.app.role.RoleManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.Looper;
import android.widget.EditText;

import com.telvelix.phone.R;
import com.telvelix.phone.api.TelveLixApiService;
import com.telvelix.phone.apilib.scs.ccs.BaseCentralizedCommand;
import com.telvelix.phone.apilib.scs.des.DataExchangeCenter;
import com.telvelix.phone.service.ConfigurationServiceV2;
import com.telvelix.phone.ui.login.SplashActivity;
import com.telvelix.phone.ui.menu.MenuDrawerHelper;
import com.telvelix.stubserver.ApiServer;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Steps the start tests share: the stand-in server with one account, the device's grants, the main looper;
 * and startToHome, which other tests use to reach the configured app the way the app reaches it.
 */
public final class StartSupport {
    /**
     * Tests compare the last ten digits of this number with the digits a screen shows.
     */
    static final String NUMBER = "15551230001";
    static final String EMAIL = "ann@example.com";
    static final String PASSWORD = "secret1";
    /**
     * answerTokenRequests puts this token after each request's kid in the registration id it
     * replies with.
     */
    static final String PUSH_TOKEN = "push-token-ann";

    private StartSupport() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A fresh stand-in server holding the one account the tests log in with (an account that has not paid). */
    static void serverWithAccount() {
        ApiServer.start();
        // The reset comes after start and before createAccount, so the account is created on a
        // cleared server.
        ApiServer.reset();
        ApiServer.createAccount(NUMBER, EMAIL, PASSWORD, "Ann", "Lee", "plus");
        // Statics are cleared here as well, because they outlive the previous test in the same
        // process.
        forgetEarlierStarts();
    }

    /**
     * The app started from its launcher as a person does, on a device that grants everything: the splash opens
     * LoginActivity, the login with these credentials (an account of the stand-in server) goes back to the
     * splash, and the configuration service it starts runs until the app opens its home screen. Returns that
     * HOME_GLOBAL intent (SipHome is not opened); the screens and services started on the way are consumed.
     */
    public static Intent startToHome(String user, String password) throws Exception {
        logIn(user, password);
        Intent home = runConfiguration();
        // Both queues are emptied so the caller sees only what happens after home was reached.
        shadowOf(app()).clearNextStartedActivities();
        shadowOf(app()).clearStartedServices();
        return home;
    }

    /**
     * The first part of startToHome: the app started from its launcher, logged in through LoginActivity, back on
     * the splash, which has started the configuration service (not run yet).
     */
    static void logIn(String user, String password) throws Exception {
        // The statics are cleared again because other tests call startToHome without running
        // serverWithAccount.
        forgetEarlierStarts();
        grantEverything();
        Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        // The splash's next started activity is taken to be the login screen, and open builds it
        // from the recorded intent.
        Activity login = open(nextActivity()).get();
        // nothing else that the splash asked to start is followed
        shadowOf(app()).clearNextStartedActivities();
        ((EditText) login.findViewById(R.id.phone_et)).setText(user);
        ((EditText) login.findViewById(R.id.password_et)).setText(password);
        login.findViewById(R.id.login_btn).performClick();
        // The login finishes itself only after a successful answer. A failed login leaves it open,
        // so the timeout becomes an error naming the user.
        if (!waitFor(login::isFinishing)) {
            throw new AssertionError("login as " + user + " failed");
        }
        // The finished login started the splash again. Opening it starts the configuration
        // service, which runConfiguration then runs.
        open(nextActivity());
    }

    /** What an earlier test's start left in the app's statics. */
    private static void forgetEarlierStarts() {
        // an earlier test's API calls still running would answer into the drawer's statics cleared below
        TelveLixApiService.instance.getService(app());
        // finishCalls waits while the statics below still hold their old values. It reads the
        // dispatcher of the service fetched on the line above.
        finishCalls();
        SplashActivity.permissionRequestVisible = false;
        // a splash an earlier test left resumed keeps these set, and a new splash then registers no receivers
        SplashActivity.configReceiverRegistered = false;
        SplashActivity.promoReceiversRegistered = false;
        ConfigurationServiceV2.setStatus(null);
        // the account screens an earlier test opened stay enrolled in the command system's data exchangers
        DataExchangeCenter.ourInstance = new DataExchangeCenter();
        BaseCentralizedCommand.resetAllProcessesCount();
        // an earlier test's home screen leaves the drawer its activity and token storage, with which a menu
        // refresh (the promo sync's, say) would call the server with that test's token: the 401 wipes the DataStore
        MenuDrawerHelper.mParentActivity = null;
        MenuDrawerHelper.mDrawerLayout = null;
        MenuDrawerHelper.mDrawerLeft = null;
        MenuDrawerHelper.authTokenStorage = null;
        MenuDrawerHelper.mTelveLixApi = null;
    }

    /** What the user grants on the splash's permission chain (runtime permissions, DND access, SMS role). */
    static void grantEverything() {
        Application app = app();
        shadowOf(app).grantPermissions(Manifest.permission.PROCESS_OUTGOING_CALLS, Manifest.permission.READ_CONTACTS,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_CALL_LOG, Manifest.permission.READ_CALL_LOG);
        // Notification policy (Do Not Disturb) access is part of the splash's chain, alongside the
        // runtime permissions above.
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationPolicyAccessGranted(true);
        holdSmsRole();
        // Without this package, the push library would find no Play services to ask for a token.
        installPlayServices();
    }

    /**
     * Google Play services as the device has them: the package the app's push library asks for an
     * instance-ID token (a TOKEN_REQUEST broadcast carrying a reply Messenger). answerTokenRequests
     * replies to those requests with a token, as Play services does.
     */
    static void installPlayServices() {
        // Robolectric's package manager knows only the packages installed into it. This one
        // carries just a package name, version and the C2DM send permission marked granted.
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        gms.versionCode = 11910000;
        gms.requestedPermissions = new String[]{"com.google.android.c2dm.permission.SEND"};
        gms.requestedPermissionsFlags = new int[]{PackageInfo.REQUESTED_PERMISSION_GRANTED};
        gms.applicationInfo = new ApplicationInfo();
        gms.applicationInfo.packageName = gms.packageName;
        shadowOf(app().getPackageManager()).installPackage(gms);
    }

    /**
     * Goes through every broadcast the app has sent so far; getBroadcastIntents keeps earlier
     * broadcasts, so the "answered" extra marks a request already replied to. Each pending
     * TOKEN_REQUEST gets one Message on its google.messenger, whose obj is a REGISTRATION intent.
     * Its registration_id is the request's kid, a colon and the token, so kid "k1" gives
     * "k1:push-token-ann". Returns how many requests were answered in this call, zero when none
     * are pending.
     */
    static int answerTokenRequests(String token) {
        int answered = 0;
        for (Intent sent : shadowOf(app()).getBroadcastIntents()) {
            if ("com.google.iid.TOKEN_REQUEST".equals(sent.getAction()) && !sent.hasExtra("answered")) {
                sent.putExtra("answered", true);
                Messenger reply = sent.getParcelableExtra("google.messenger");
                Message message = Message.obtain();
                message.obj = new Intent("com.google.android.c2dm.intent.REGISTRATION")
                        .putExtra("registration_id", sent.getStringExtra("kid") + ":" + token);
                try {
                    reply.send(message);
                } catch (RemoteException e) {
                    // A failed send becomes a test failure, not a token that silently never
                    // arrives.
                    throw new AssertionError(e);
                }
                answered++;
            }
        }
        return answered;
    }

    static void holdSmsRole() {
        shadowOf(app().getSystemService(RoleManager.class)).addHeldRole(RoleManager.ROLE_SMS);
    }

    /** Runs the main looper (where the API's callbacks arrive) until the condition holds. */
    static boolean waitFor(BooleanSupplier condition) {
        // The deadline is 20 seconds of wall-clock time, because API answers come from OkHttp's
        // own threads and not from the looper. Each pass idles the looper and checks the
        // condition. On failure it sleeps 20 ms for those threads, then advances the looper clock
        // 20 ms so delayed posts run too. An interrupt returns false and keeps the thread's
        // interrupt flag set.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // One last check after the deadline, so a condition that became true during the final pass
        // still counts.
        return condition.getAsBoolean();
    }

    /**
     * Runs the main looper until the app's API calls in flight have answered and their callbacks have run, so
     * that none lands in a later test (the home screen's drawer chains several).
     */
    public static void finishCalls() {
        Dispatcher calls = ((OkHttpClient) TelveLixApiService.instance.getRestAdapter().callFactory()).dispatcher();
        // Both conditions must hold together: no running OkHttp call and an idle looper, so the
        // callbacks posted by the last answers have also run.
        if (!waitFor(() -> calls.runningCallsCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle())) {
            throw new AssertionError("API calls still running");
        }
    }

    /** Runs the configuration services the app starts until the app opens its home screen; returns that intent. */
    static Intent runConfiguration() throws ClassNotFoundException {
        // At most six screens may open before home. Each one that is not home is printed and
        // passed over.
        for (int round = 0; round < 6; round++) {
            Intent next = nextScreen();
            if ("com.telvelix.phone.ui.action.HOME_GLOBAL".equals(next.getAction())) {
                return next;
            }
            System.out.println("opened on the way: " + next);
        }
        throw new AssertionError("no home screen");
    }

    /**
     * Runs the configuration services the app starts, as the system would, skipping the tutorial it
     * opens on the way, until the app opens another screen; returns it.
     */
    static Intent nextScreen() throws ClassNotFoundException {
        // Each round drains the started-service queue. Every ConfigurationServiceV2 start is run
        // with create and startCommand (flags 0, startId 1); other services are dropped. Then it
        // waits until some activity has started.
        for (int round = 0; round < 6; round++) {
            Intent service;
            while ((service = shadowOf(app()).getNextStartedService()) != null) {
                if (ConfigurationServiceV2.class.getName().equals(service.getComponent().getClassName())) {
                    Robolectric.buildService(ConfigurationServiceV2.class, service).create().startCommand(0, 1);
                }
            }
            // answerTokenRequests never returns less than zero, so only the started activity
            // decides when to stop; token requests are answered on every poll as a side effect.
            waitFor(() -> answerTokenRequests(PUSH_TOKEN) >= 0 && shadowOf(app()).peekNextStartedActivity() != null);
            Intent next = nextActivity();
            // If no activity started within waitFor's 20 seconds, the failure reports the
            // registration state the configuration had reached.
            if (next == null) {
                throw new AssertionError("configuration stopped at " + com.telvelix.phone.utils.DataStore.get(
                        com.telvelix.phone.utils.DataStore.Key.REGISTRATION_STATE));
            }
            if (!"com.telvelix.TUTORIALS".equals(next.getAction())) {
                return next;
            }
            // Skipping a tutorial opened during setup starts ConfigurationServiceV2 again, as
            // TutorialAndShareTest checks, so the next round runs it once more.
            Activity tutorial = open(next).get();
            tutorial.findViewById(R.id.tutorial_skip_btn).performClick();
        }
        throw new AssertionError("no screen opened");
    }

    /** The next activity the app started, or null. */
    static Intent nextActivity() {
        // getNextStartedActivity removes the intent from the queue, so every intent is read only
        // once. nextScreen uses peek where it must only look.
        return shadowOf(app()).getNextStartedActivity();
    }

    /** Starts the activity an implicit intent resolves to, as the system would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> ActivityController<T> open(Intent intent) throws ClassNotFoundException {
        // An explicit component names the class directly; an implicit intent is resolved through
        // the manifest.
        String name = intent.getComponent() != null ? intent.getComponent().getClassName() : resolve(intent);
        // setup takes the activity through create, start and resume. The unchecked cast lets the
        // caller choose T, and a wrong choice fails only where the activity is used.
        return Robolectric.buildActivity((Class<T>) Class.forName(name), intent).setup();
    }

    private static String resolve(Intent intent) {
        ResolveInfo info = app().getPackageManager().resolveActivity(intent, 0);
        // A null result means no manifest entry matches the action and data of the intent.
        if (info == null) {
            throw new AssertionError("No activity for " + intent);
        }
        return info.activityInfo.name;
    }
}
