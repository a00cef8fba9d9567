/*
 * Exercises an outgoing VoIP call from start to finish under Robolectric. Each test places a call
 * through ServiceConnectionManager, runs the started LinphoneService and opens the InCallActivity
 * the service launched. It then checks the Linphone Core's call, registration and audio state.
 * setUp configures an account and a Wi-Fi network through CallingTestSupport before every test,
 * and tearDown stops calling afterwards.
 */
package com.telvelix.phone;

import static com.telvelix.phone.CallingTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.view.View;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.fragment.app.Fragment;

import com.telvelix.phone.ui.incall.InCallActivity;
import com.telvelix.phone.ui.incall.InCallCard;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.core.Call;
import org.linphone.core.Core;
import org.linphone.core.RegistrationState;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Placing a VoIP call through ServiceConnectionManager, and the in-call screen's controls. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CallingShadowWallpaperManager.class)
public class CallingPlaceCallTest {
    /**
     * The callee's number; the outgoing call's remote address username must equal it.
     */
    private static final String CALLEE = "5551234567";

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The account and the Wi-Fi connectivity must both be in place before placeCall, since the
        // call is expected to go out over VoIP on Wi-Fi.
        CallingTestSupport.configuredAccount(app);
        CallingTestSupport.network(app, ConnectivityManager.TYPE_WIFI);
    }

    @After
    public void tearDown() {
        // Stops the calling machinery after each test, so no service or call carries over into the
        // next one.
        CallingTestSupport.stopCalling();
    }

    /** placeCall on Wi-Fi: the VoIP service wakes, registers the account and calls; the in-call screen opens. */
    private InCallActivity placeCallAndOpenInCall() throws Exception {
        // A plain launched Activity serves as the caller context passed to placeCall.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ServiceConnectionManager.placeCall(CALLEE, caller, true);
        // Runs the service that placeCall started. That service registers the account and places
        // the call.
        CallingTestSupport.runStartedLinphoneService(app);
        // Idling for 2000 lets registration and call setup progress before the test looks for the
        // in-call intent.
        idle(2000);
        // A null result means InCallActivity was never started, which the next assertion reports.
        Intent inCall = CallingTestSupport.nextStarted(app, InCallActivity.class, true);
        assertNotNull("InCallActivity was not opened", inCall);
        // The activity is built from the captured intent, so it sees whatever extras the service
        // put on it.
        return Robolectric.buildActivity(InCallActivity.class, inCall).setup().get();
    }

    @Test
    public void placeCallOnWifiStartsVoipCallAndOpensInCallScreen() throws Exception {
        InCallActivity screen = placeCallAndOpenInCall();

        Core core = LinphoneManager.getLc();
        assertEquals(RegistrationState.Ok, core.getDefaultProxyConfig().getState());
        assertEquals(CallingTestSupport.NUMBER, core.getDefaultProxyConfig().getIdentityAddress().getUsername());
        Call call = core.getCurrentCall();
        assertEquals(Call.Dir.Outgoing, call.getDir());
        assertEquals(CALLEE, call.getRemoteAddress().getUsername());
        // StreamsRunning shows that media is flowing, not merely that the call was created or is
        // ringing.
        assertEquals(Call.State.StreamsRunning, call.getState());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.incall_buttons).getVisibility());
    }

    @Test
    public void hangingUpEndsTheCall() throws Exception {
        InCallActivity screen = placeCallAndOpenInCall();
        Call call = LinphoneManager.getLc().getCurrentCall();

        screen.findViewById(R.id.hang_up_IV).performClick();
        // The short idle lets the hang-up reach the core before the released state and the zero
        // call count are checked.
        idle(200);

        assertEquals(Call.State.Released, call.getState());
        assertEquals(0, LinphoneManager.getLc().getCallsNb());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void stoppingTheVoipServiceHangsUpAndGivesTheAudioBack() throws Exception {
        placeCallAndOpenInCall();
        Call call = LinphoneManager.getLc().getCurrentCall();

        // Calling onDestroy directly plays out the service being destroyed mid-call. The call must
        // end up Released, and the audio mode must be back to MODE_NORMAL.
        LinphoneService.instance().onDestroy();

        assertEquals(Call.State.Released, call.getState());
        assertEquals(AudioManager.MODE_NORMAL, app.getSystemService(AudioManager.class).getMode());
    }

    @Test
    public void muteSpeakerHoldAndDtmfReachTheCore() throws Exception {
        InCallActivity screen = placeCallAndOpenInCall();
        Core core = LinphoneManager.getLc();
        Call call = core.getCurrentCall();

        screen.findViewById(R.id.mute_button_RL).performClick();
        assertFalse(core.micEnabled());

        screen.findViewById(R.id.speaker_button_RL).performClick();
        assertTrue(LinphoneManager.isSpeakerEnabled());

        MenuBuilder menu = new MenuBuilder(screen);
        InCallCard card = InCallActivity.inCallCard;
        // The hold item toggles. The first selection pauses the call and the second resumes it to
        // StreamsRunning. Both go through the card's menu handler, with a throwaway MenuBuilder as
        // the menu.
        card.onMenuItemSelected(menu, menu.add(0, R.id.holdCallButton, 0, "hold"));
        idle(100);
        assertEquals(Call.State.Paused, call.getState());
        card.onMenuItemSelected(menu, menu.add(0, R.id.holdCallButton, 0, "hold"));
        idle(100);
        assertEquals(Call.State.StreamsRunning, call.getState());

        screen.findViewById(R.id.dialpad_button_RL).performClick();
        // The keypad shown by the dialpad button is found by its fragment tag. Its "5" key must
        // record exactly "5" as the call's sent DTMF.
        Fragment keypad = screen.getSupportFragmentManager().findFragmentByTag("dtmf_keypad");
        CallingTestSupport.findByText(keypad.getView(), "5").performClick();
        assertEquals("5", call.getSentDtmfs());
    }
}
