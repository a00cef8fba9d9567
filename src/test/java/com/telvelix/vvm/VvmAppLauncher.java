package com.telvelix.vvm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.telvelix.phone.start.PhoneAppLauncher;
import com.telvelix.stubserver.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts the vvm app as a person would open it, from its own manifest under Robolectric, against
 * the stand-in API server, and prints what each screen shows: the splash, the login dialog, then
 * the voicemail list, or the paywall for an account without the voicemail entitlement (as the
 * start's account is: it has not paid). Not part of the test run; start it with:
 * mvn -B -o test -Dtest=VvmAppLauncher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(VvmAppRunner.class)
public class VvmAppLauncher {

    @Test
    public void openTheVvmApp() throws Exception {
        // The same account that VvmTestSupport.start creates, without the entitlement, so the path
        // ends at the paywall.
        ApiServer.start();
        ApiServer.reset();
        ApiServer.createAccount(VvmTestSupport.PHONE, VvmTestSupport.EMAIL, VvmTestSupport.PASSWORD, "Ann", "Lee", "basic");
        String user = VvmTestSupport.EMAIL;
        String password = VvmTestSupport.PASSWORD;
        System.out.println("== stand-in API server on 127.0.0.1:" + ApiServer.port() + ", account " + VvmTestSupport.EMAIL
                + " / " + VvmTestSupport.PASSWORD);
        // Grants everything the vvm manifest asks for, not just the four permissions the tests
        // grant.
        String[] asked = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        System.out.println("== app " + RuntimeEnvironment.getApplication().getPackageName() + " ("
                + RuntimeEnvironment.getApplication().getClass().getName() + "), permissions allowed: " + asked.length);

        SplashActivity splash = VvmTestSupport.openSplash();
        PhoneAppLauncher.show("launcher: splash", splash);
        // The splash starts the login on its own, so this waits for the dialog to appear.
        VvmTestSupport.waitFor("login dialog", () -> VvmTestSupport.loginDialog() != null);
        AlertDialog dialog = VvmTestSupport.loginDialog();
        System.out.println("== login dialog: " + shadowOf(dialog).getMessage());
        PhoneAppLauncher.print(shadowOf(dialog).getView(), "   ");
        System.out.println("   typed " + user + " and the password, tapped " + dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
        VvmTestSupport.logIn(user, password);

        // The next screen is either an activity the splash starts or a different dialog now
        // showing, such as the login failure.
        VvmTestSupport.waitFor("next screen", () -> shadowOf(splash).peekNextStartedActivity() != null
                || (ShadowAlertDialog.getLatestAlertDialog() != dialog && ShadowAlertDialog.getLatestAlertDialog().isShowing()));
        Intent next = shadowOf(splash).getNextStartedActivity();
        // No activity started: the login went no further, and the dialog says why.
        if (next == null) {
            System.out.println("   dialog: " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
            return;
        }
        // Builds whichever activity the splash chose, from its own intent.
        Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().get();
        // Runs the looper once so the screen's posted work shows before it is printed.
        VvmTestSupport.waitFor("idle", () -> true);
        PhoneAppLauncher.show(screen instanceof PaywallActivity ? "paywall" : "voicemail list", screen);
    }
}
