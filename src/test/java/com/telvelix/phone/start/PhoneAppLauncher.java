package com.telvelix.phone.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.telvelix.phone.R;
import com.telvelix.phone.ui.login.SplashActivity;
import com.telvelix.stubserver.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts the phone app as a person would open it, under Robolectric, against the stand-in API
 * server, and prints what each screen shows: the splash with its permission requests, the login
 * screen, the configuration, and the home screen with its drawer. Not part of the test run; start
 * it with: mvn -B -o test -Dtest=PhoneAppLauncher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneAppLauncher {

    @Test
    public void openThePhoneApp() throws Exception {
        StartSupport.serverWithAccount();
        String user = StartSupport.EMAIL;
        String password = StartSupport.PASSWORD;
        System.out.println("== stand-in API server on 127.0.0.1:" + ApiServer.port() + ", account " + StartSupport.EMAIL
                + " / " + StartSupport.PASSWORD);

        StartSupport.holdSmsRole();
        StartSupport.installPlayServices();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        show("launcher: splash", splash);
        ShadowActivity.PermissionsRequest request;
        String last = null;
        // Stops when no request is pending, or when the same permission is asked again, so a
        // splash that keeps repeating one request cannot loop forever.
        while ((request = shadowOf(splash).getLastRequestedPermission()) != null && !request.requestedPermissions[0].equals(last)) {
            last = request.requestedPermissions[0];
            System.out.println("   splash asks for " + last + " -> allowed");
            // Grants the permission in the system first, so checks made after the result see it as
            // held. Then it reports the grant as the system dialog would.
            shadowOf(StartSupport.app()).grantPermissions(request.requestedPermissions);
            splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[]{PackageManager.PERMISSION_GRANTED});
            StartSupport.waitFor(() -> true);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null && dialog.isShowing()) {
                // under Robolectric a permission request also answers at once with no result, which
                // the splash counts as a refusal: after a few it offers the app's settings screen
                boolean toSettings = "Permission Required".contentEquals(shadowOf(dialog).getTitle());
                System.out.println("   dialog: " + shadowOf(dialog).getTitle() + " - " + shadowOf(dialog).getMessage()
                        + (toSettings ? " -> closed" : " -> Ok"));
                // Closing the dialog instead of accepting it keeps the splash from leaving for the
                // settings screen.
                if (toSettings) {
                    dialog.dismiss();
                } else {
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                }
                StartSupport.waitFor(() -> true);
            }
        }
        // Grants anything the splash did not ask for, so no permission request interrupts the
        // login and configuration that follow.
        StartSupport.grantEverything();

        Activity login = StartSupport.open(StartSupport.nextActivity()).get();
        show("login screen", login);
        ((EditText) login.findViewById(R.id.phone_et)).setText(user);
        ((EditText) login.findViewById(R.id.password_et)).setText(password);
        System.out.println("   typed " + user + " and the password, tapped " + ((TextView) login.findViewById(R.id.login_btn)).getText());
        login.findViewById(R.id.login_btn).performClick();
        // Waits for either outcome: the login screen finishing on success, or the login error
        // dialog on failure.
        StartSupport.waitFor(() -> login.isFinishing() || (ShadowAlertDialog.getLatestAlertDialog() != null
                && R.string.log_in_error_title != 0 && login.getString(R.string.log_in_error_title)
                .contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        // On a failed login, the error is printed and the run stops there without failing.
        if (!login.isFinishing()) {
            AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
            System.out.println("   dialog: " + shadowOf(error).getTitle() + " - " + shadowOf(error).getMessage());
            return;
        }

        Activity splashAgain = StartSupport.open(StartSupport.nextActivity()).get();
        show("splash (configuring)", splashAgain);
        Intent home = StartSupport.runConfiguration();
        System.out.println("   configuration done: " + com.telvelix.phone.utils.DataStore.get(
                com.telvelix.phone.utils.DataStore.Key.REGISTRATION_STATE));
        Activity sipHome = StartSupport.open(home).get();
        // The plan text is filled asynchronously. Wait for it so the printout shows the loaded
        // account.
        StartSupport.waitFor(() -> ((TextView) sipHome.findViewById(R.id.plan_tv)).getText().length() > 0);
        show("home screen (SipHome)", sipHome);
        ((androidx.drawerlayout.widget.DrawerLayout) sipHome.findViewById(R.id.drawer_layout))
                .openDrawer(androidx.core.view.GravityCompat.START, false);
        StartSupport.waitFor(() -> true);
        System.out.println("== drawer");
        print(sipHome.findViewById(R.id.menu_layout), "   ");
    }

    /** Prints a screen's title and the texts it shows (the vvm app's launcher prints its screens the same way). */
    public static void show(String title, Activity activity) {
        System.out.println("== " + title + " [" + activity.getClass().getSimpleName() + "]");
        print(activity.getWindow().getDecorView(), "   ");
    }

    /**
     * Walks the view tree depth first and prints each visible text on its own line.
     */
    public static void print(View view, String indent) {
        // A hidden view is skipped along with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty field falls back to its hint, so an empty input still shows what it asks
            // for.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                // Input fields print in brackets. Other texts are flattened onto one line.
                System.out.println(indent + (view instanceof EditText ? "[" + shown + "]" : shown.toString().replace('\n', ' ')));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent);
            }
        }
    }
}
