package com.telvelix.phone;

import static com.telvelix.phone.CallingTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.telvelix.acl2.model.SipConfig;
import com.telvelix.phone.service.OutgoingCall;
import com.telvelix.phone.start.StartSupport;
import com.telvelix.phone.ui.SipHome;
import com.telvelix.phone.ui.messages.MessagingTestSupport;
import com.telvelix.phone.utils.DataStore;
import com.telvelix.phone.utils.DialogActivity;
import com.telvelix.stubserver.ApiServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.core.Call;
import org.linphone.core.Core;
import org.linphone.core.ProxyConfig;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The rules that choose how a call is made: no network, Premium Voice, the system dialer hand-over, the SIP transport. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CallingShadowWallpaperManager.class)
public class CallingRoutingTest {
    private static final String CALLEE = "5551234567";

    private final Application app = RuntimeEnvironment.getApplication();
    private Core core;

    /** The configured app (the account holding the entitlements given) on wifi; returns its home screen's intent. */
    private Intent start(String... entitlements) throws Exception {
        Intent home = CallingTestSupport.configuredAccount(app, entitlements);
        CallingTestSupport.network(app, ConnectivityManager.TYPE_WIFI);
        // the VoIP service runs from setup on, as after the configuration service woke it
        ServiceConnectionManager.wakeUpTheService(app, false);
        core = CallingTestSupport.runStartedLinphoneService(app);
        return home;
    }

    /**
     * A Premium Voice account whose outgoing calls took the given seconds, on its home screen, whose drawer
     * stores the plan (from the account info) and the minutes left (from the server's balance).
     */
    private void premiumVoiceHome(long secondsCalled) throws Exception {
        // Only a PREMIUM_VOICE account can fall back to the system dialer.
        Intent home = start("PREMIUM_VOICE");
        // Records a past outgoing call of that many seconds; the server's balance follows from it.
        ApiServer.addCall(CallingTestSupport.NUMBER, CALLEE, true, secondsCalled);
        Robolectric.buildActivity(SipHome.class, home).setup();
        // The drawer fetches in the background, so this waits up to 20 s for the minutes to be
        // stored.
        assertTrue("no minutes stored", MessagingTestSupport.waitFor(() ->
                DataStore.get(DataStore.Key.PREMIUM_VOICE_MINUTES) != null, 20000));
        assertTrue(DataStore.get(DataStore.Key.HAS_PREMIUM_VOICE_PLAN, false));
        // Ends the start's pending work and drops the starts recorded so far, so the test's
        // lookups see only its own.
        StartSupport.finishCalls();
        shadowOf(app).clearNextStartedActivities();
    }

    @After
    public void tearDown() {
        CallingTestSupport.stopCalling();
    }

    private String dialogType(Intent dialog) {
        return dialog.getStringExtra(DialogActivity.DialogType.class.getName());
    }

    @Test
    public void withoutNetworkTheNoConnectionDialogShowsAndNoVoipCallStarts() throws Exception {
        start();
        CallingTestSupport.network(app, null);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();

        ServiceConnectionManager.placeCall(CALLEE, caller, true);
        idle(2000);

        Intent dialog = CallingTestSupport.nextStarted(app, DialogActivity.class, true);
        assertNotNull(dialog);
        assertEquals("NO_CONNECTION", dialogType(dialog));
        assertEquals(0, core.getCallsNb());
        assertTrue(caller.isFinishing());
    }

    @Test
    public void withoutNetworkPremiumVoiceMinutesGoToTheSystemDialerWhichLetsThatNumberThroughOnce() throws Exception {
        // 30 minutes called still leaves minutes, while the 60 minutes in the out-of-minutes test
        // leave none.
        premiumVoiceHome(30 * 60);
        CallingTestSupport.network(app, null);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();

        ServiceConnectionManager.placeCall(CALLEE, caller, true);
        idle(2000);

        Intent dial = shadowOf(app).getNextStartedActivity();
        while (dial != null && !Intent.ACTION_CALL.equals(dial.getAction())) dial = shadowOf(app).getNextStartedActivity();
        assertNotNull("no call was handed to the system dialer", dial);
        assertEquals("tel:" + CALLEE, dial.getDataString());
        // placeCall marks the number so that the app's NEW_OUTGOING_CALL handling lets it through.
        assertEquals(CALLEE, OutgoingCall.ignoreNext);
        assertEquals(0, core.getCallsNb());

        // the dialer's NEW_OUTGOING_CALL for that number goes through to the carrier, and only once
        assertEquals(CALLEE, dialOnTheSystemDialer(CALLEE));
        // The first pass-through clears the mark, so a second dial of the same number is taken
        // over again and returns null.
        assertEquals("", OutgoingCall.ignoreNext);
        assertNull(dialOnTheSystemDialer(CALLEE));
    }

    @Test
    public void withoutNetworkAndNoPremiumVoiceMinutesTheOutOfMinutesDialogShows() throws Exception {
        premiumVoiceHome(60 * 60);
        CallingTestSupport.network(app, null);

        ServiceConnectionManager.placeCall(CALLEE, Robolectric.buildActivity(Activity.class).setup().get(), true);
        idle(2000);

        assertEquals("OUT_OF_MINUTES", dialogType(CallingTestSupport.nextStarted(app, DialogActivity.class, true)));
        assertEquals(0, core.getCallsNb());
    }

    /** Sends NEW_OUTGOING_CALL as the system does and returns the number the carrier is left to call (null: none). */
    private String dialOnTheSystemDialer(String number) {
        // "unset" tells a final receiver that never ran apart from one that got null.
        final String[] result = {"unset"};
        Intent intent = new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number);
        // Ordered, with the number as the initial result data, as the system sends it; the final
        // receiver sees what the app's receiver left.
        app.sendOrderedBroadcast(intent, null, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent i) {
                result[0] = getResultData();
            }
        }, null, Activity.RESULT_OK, number, null);
        idle(2000);
        return result[0];
    }

    @Test
    public void aCallDialledOnThePhoneIsTakenOverAndPlacedOverVoip() throws Exception {
        start();
        String carrierNumber = dialOnTheSystemDialer(CALLEE);
        idle(2000);

        // A null result cancels the carrier call; the app has placed it over VoIP instead.
        assertNull(carrierNumber);
        Call call = core.getCurrentCall();
        assertNotNull(call);
        assertEquals(CALLEE, call.getRemoteAddress().getUsername());
    }

    @Test
    public void signalwireServersRegisterOverTlsOnPort5061AndOthersOverUdpOn5090() throws Exception {
        start();
        SipConfig config = DataStore.get(DataStore.Key.SIP_CONFIG);
        config.server = "sip.signalwire.example";
        ServiceConnectionManager.saveCreatedAccount(app, config);
        ProxyConfig tls = core.getDefaultProxyConfig();
        // A signalwire server gets TLS on 5061 and a registration expiry of 604800 s, which is 7 *
        // 86400, seven days.
        assertEquals("sip:sip.signalwire.example:5061;transport=tls", tls.getServerAddr());
        assertEquals(604800, tls.getExpires());

        config.server = "voip.example";
        ServiceConnectionManager.saveCreatedAccount(app, config);
        // Saving again replaces the proxy config instead of adding a second one.
        assertEquals(1, core.getProxyConfigList().length);
        assertEquals("sip:voip.example:5090;transport=udp", core.getDefaultProxyConfig().getServerAddr());
    }
}
