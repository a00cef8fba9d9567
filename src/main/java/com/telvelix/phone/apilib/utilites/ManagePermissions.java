/*
 * Wraps one Android runtime permission, held in myPermission, for an Activity that a subclass
 * supplies through getActivity() along with checkSelfPermission(). exe() draws a fresh request
 * code and reports progress through hooks. It then either calls Granted() at once or asks the
 * system, first showing a rationale dialog when the platform advises it. The subclass must pass
 * the Activity's permission result into Catch(), which matches the code, records the outcome in
 * the "permissions" preferences and calls the Granted, Rejected and NoAccess hooks. The many empty
 * methods are hooks that subclasses may override, and the package name used for the settings
 * screen is static and shared by every instance.
 */
package com.telvelix.phone.apilib.utilites;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import com.telvelix.phone.R;

import java.util.Random;

public abstract class ManagePermissions {
    public int request_code_ask_permissions;

    /**
     * Results carrying any other request code are ignored, and since exe() draws a new code on
     * every call, only the latest request is answered. Empty arrays lead to the settings offer
     * instead of a state change. Only grantResults[0] is read because exe() asks for a single
     * permission.
     */
    public void Catch(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == request_code_ask_permissions) {
            if (permissions.length == 0) {
                OpenAppInfo();
            } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                setState(true);
                Granted();
            } else {
                setState(false);
                Rejected();
                NoAccess();
            }
        }
    }


    /**
     * Offers to open the application settings, where the user can grant the permission.
     */
    public void OpenAppInfo() {
        // Both dialog buttons reach this listener; only the positive one opens the app's details
        // screen, while cancel just closes the dialog.
        showMessageOKCancel(getActivity().getString(R.string.app_info_permissions, getPermissionName()),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                // Built from the static package name, so setPackageName() must
                                // have run earlier; otherwise the URI reads "package:null".
                                intent.setData(Uri.parse("package:" + getPackageName()));
                                getActivity().startActivity(intent);
                                break;
                        }
                    }
                });
    }


    public abstract int checkSelfPermission(String permission);

    public void onCheck(boolean granted) {

    }

    public void onExe() {

    }

    public void onExitExe() {

    }

    public void onCurrentlyDenied() {

    }

    public void onDisplayingRationale() {

    }

    public void onAttemptingToRequest() {

    }

    /**
     * Returning false makes exe() stop right after onCurrentlyDenied(), with no request, no dialog
     * and no onExitExe() call.
     */
    public boolean doRequest() {
        return true;
    }

    public void onNoResponseCatcher() {

    }

    public void onAttemptFailed() {

    }

    /**
     * Static, so one value serves every instance.
     */
    public static String ourPackageName;


    public static String getPackageName() {
        return ourPackageName;

    }

    public static void setPackageName(String packageName) {
        ManagePermissions.ourPackageName = packageName;
    }

    /**
     * Invokes onNoResponseCatcher() when no response is made to a request.
     */
    public Runnable myResponse = new Runnable() {
        @Override
        public void run() {
            onNoResponseCatcher();
        }
    };


    /**
     * Stores the state of the permission in the "permissions" preferences.
     */
    public boolean setState(boolean value) {
        // Keyed by the permission string in a private file; apply() writes in the background, and
        // the value is returned unchanged so callers can use it inline.
        SharedPreferences myPreferences = getActivity().getSharedPreferences("permissions", Context.MODE_PRIVATE);
        SharedPreferences.Editor myPermissions = myPreferences.edit();

        myPermissions.putBoolean(myPermission, value);
        myPermissions.apply();
        return value;
    }


    /**
     * Reports through onCheck() whether the permission is currently granted.
     */
    public void check() {
        onCheck(hasPermission());
    }

    /**
     * Activity.requestPermissions and shouldShowRequestPermissionRationale exist from API 23 on,
     * hence the target annotation.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void exe() {
        // nextInt(Integer.MAX_VALUE) gives a value from 0 up to MAX_VALUE - 1, and
        // requestPermissions rejects negative codes.
        request_code_ask_permissions = new Random().nextInt(Integer.MAX_VALUE);
        onExe();

        if (checkSelfPermission(myPermission) != PackageManager.PERMISSION_GRANTED) {
            onCurrentlyDenied();

            if (!doRequest()) {
                return;
            }

            /**
             * Identifies if we should show the user rationale which will be used when the request is made
             */
            if (getActivity().shouldShowRequestPermissionRationale(myPermission)) {
                onDisplayingRationale();
                showMessageOKCancel(RelationalExplaination(),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancelling or dismissing the rationale skips the request and
                                // calls Denied() then NoAccess(); no state is stored on that path.
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    onAttemptingToRequest();
                                    getActivity().requestPermissions(new String[]{myPermission}, request_code_ask_permissions);
                                } else {
                                    Denied();
                                    NoAccess();
                                }
                            }
                        });
            } else {
                onAttemptingToRequest();
                getActivity().requestPermissions(new String[]{myPermission}, request_code_ask_permissions);
            }
        } else {
            Granted();
        }
        // Runs once the request has been sent, not once it is answered; the answer arrives later
        // through Catch().
        onExitExe();
    }

    /**
     * One listener serves both buttons, so it must check which. Any exception while building or
     * showing the dialog is printed and no dialog appears.
     */
    public void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        try {
            new AlertDialog.Builder(getActivity())
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, okListener)
                    .setNegativeButton(android.R.string.cancel, okListener)
                    .create()
                    .show();
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Same as above, plus an optional neutral button that delivers BUTTON_NEUTRAL to the same
     * listener.
     */
    public void showMessageOKCancel(String message, boolean showAppSetting, DialogInterface.OnClickListener listener) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, listener)
                    .setNegativeButton(android.R.string.cancel, listener);
            if (showAppSetting)
                builder.setNeutralButton(R.string.permissions_screen, listener);
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public abstract Activity getActivity();

    public String myPermission;

    public String getPermissionName() {
        return AndroidPermission.humanName(getActivity(), myPermission);
    }


    /**
     * Returns the last value setState() stored, or false if none; it can lag behind the system,
     * which hasPermission() queries live.
     */
    public boolean getState() {
        SharedPreferences myPreferences = getActivity().getSharedPreferences("permissions", Context.MODE_PRIVATE);
        return myPreferences.getBoolean(myPermission, false);
    }


    public ManagePermissions(String permission) {
        this.myPermission = permission;
    }

    public Handler myHandler;

    public void Granted() {

    }

    public void Rejected() {

    }

    public void NoAccess() {

    }

    public String DeniedMessaged() {
        return "You cannot use the selected feature";
    }


    public void Denied() {

    }

    /**
     * @return true if the permission has been granted
     */
    public boolean hasPermission() {
        return checkSelfPermission(myPermission) == PackageManager.PERMISSION_GRANTED;
    }

    public String RelationalExplaination() {
        return getActivity().getString(R.string.a_permission_is_needed);
    }


}
