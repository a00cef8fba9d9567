package com.telvelix.phone;

import static com.telvelix.phone.CallingTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.View;

import com.google.firebase.messaging.RemoteMessage;
import com.telvelix.phone.ui.incall.InCallActivity;
import com.telvelix.phone.ui.incall.InCallAnswerControls;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.core.Call;
import org.linphone.core.Core;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** An incoming call: the PHONE_CALL push wakes the VoIP service, the call rings in InCallActivity and is answered. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CallingShadowWallpaperManager.class)
public class CallingIncomingCallTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        CallingTestSupport.configuredAccount(app);
        CallingTestSupport.network(app, ConnectivityManager.TYPE_WIFI);
    }

    @After
    public void tearDown() {
        CallingTestSupport.stopCalling();
    }

    @Test
    public void phoneCallPushWakesTheServiceAndTheCallIsAnswered() throws Exception {
        FcmListenerService push = Robolectric.buildService(FcmListenerService.class).create().get();
        // The push only asks for the VoIP service; Robolectric records that start, and the next
        // step runs it.
        push.onMessageReceived(new RemoteMessage.Builder("telvelix@fcm.example")
                .addData("msg_type", "PHONE_CALL").addData("caller_id", "15550009999").build());

        Core core = CallingTestSupport.runStartedLinphoneService(app);
        assertTrue(LinphoneService.isReady());
        // The call comes from the same number the push named.
        Call call = core.receiveIncomingCall("sip:15550009999@127.0.0.1");
        idle(100);

        // nextStarted skips any other recorded activity starts to find InCallActivity.
        Intent ringing = CallingTestSupport.nextStarted(app, InCallActivity.class, true);
        assertNotNull("the ringing call did not open InCallActivity", ringing);
        // Set before the screen is built, so it is already in place when the screen is created.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("use_alternate_unlocker", true).commit();
        InCallActivity screen = Robolectric.buildActivity(InCallActivity.class, ringing).setup().get();
        InCallAnswerControls answerControls = screen.findViewById(R.id.inCallAnswerControls);
        assertEquals(View.VISIBLE, answerControls.getVisibility());

        // Answers through the button's visible label, the one a user taps.
        CallingTestSupport.findByText(answerControls, app.getString(R.string.incall_answer)).performClick();
        idle(100);

        assertEquals(Call.Dir.Incoming, call.getDir());
        // StreamsRunning means the answered call is up, and the answer controls are then expected
        // to be hidden.
        assertEquals(Call.State.StreamsRunning, call.getState());
        assertEquals(View.GONE, answerControls.getVisibility());
    }
}
