package com.telvelix.vvm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * V1: the vvm app's own start (vvm.FpopApp + SplashActivity): log in, entitlement check, then the
 * list or the paywall.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = VvmTestApp.class)
public class VvmStartTest {

    @After
    public void tearDown() {
        VvmTestSupport.finish();
    }

    private SplashActivity startSplash(String plan) {
        Application app = VvmTestSupport.start(plan);
        // The vvm app runs as package com.telvelix.vvm, which setAppType maps to VVM; this build has
        // one manifest (com.telvelix.phone), so the test gives the app the type its package gives.
        FpopApp.appType = FpopApp.AppType.VVM;
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    /** No stored token: the device check fails over to the login dialog; fill it in and log in. */
    private AlertDialog logIn(String user, String password) {
        VvmTestSupport.waitFor("login dialog", () -> loginDialog() != null);
        AlertDialog dialog = loginDialog();
        ViewGroup fields = (ViewGroup) shadowOf(dialog).getView();
        ((EditText) fields.getChildAt(0)).setText(user);
        ((EditText) fields.getChildAt(1)).setText(password);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return dialog;
    }

    private static AlertDialog loginDialog() {
        AlertDialog latest = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        return latest != null && latest.isShowing() && shadowOf(latest).getView() instanceof ViewGroup ? latest : null;
    }

    @Test
    public void logsInAndOpensTheVoicemailListWhenEntitled() {
        SplashActivity splash = startSplash("plus");
        com.telvelix.stubserver.ApiServer.addEntitlement(VvmTestSupport.PHONE, "VOICEMAIL");
        logIn(VvmTestSupport.EMAIL, VvmTestSupport.PASSWORD);

        VvmTestSupport.waitFor("main screen", () -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(MainActivity.hasEntitlement);

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertNotNull(main.myVoiceMailFragment.myVoiceMailListFragment.getListView());
        assertEquals(0, main.myVoiceMailFragment.getMessageCount());
    }

    @Test
    public void opensThePaywallWithoutTheVoicemailEntitlement() {
        SplashActivity splash = startSplash("basic");
        logIn(VvmTestSupport.PHONE, VvmTestSupport.PASSWORD);

        VvmTestSupport.waitFor("paywall", () -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(PaywallActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void aWrongPasswordShowsTheFailureAndOpensNothing() {
        SplashActivity splash = startSplash("plus");
        AlertDialog login = logIn(VvmTestSupport.EMAIL, "wrong");

        VvmTestSupport.waitFor("failure dialog", () -> {
            AlertDialog latest = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            return latest != login && latest.isShowing() && splash.getString(R.string.failed).equals(String.valueOf(shadowOf(latest).getMessage()));
        });
        assertNull(shadowOf(splash).peekNextStartedActivity());
    }
}
