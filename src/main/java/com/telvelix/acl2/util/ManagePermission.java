/*
 * Drives one Android runtime permission through checking, requesting and handling the answer,
 * calling empty hook methods at each step so subclasses supply the behavior. exe() picks a random
 * request code and checks the permission through the abstract checkSelfPermission. If the
 * permission is held, it reports Granted. Otherwise it asks through the wrapper, first showing a
 * rationale dialog when the wrapper says one is due. The host must pass its permission result to
 * Catch(), which matches the request code, stores the outcome under the "permissions" shared
 * preferences and calls Granted, or Rejected then NoAccess.
 */
package com.telvelix.acl2.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;

import com.telvelix.acl2.R;

import java.util.Random;

/**
 * Overload all methods starting with on___() for behavior when executing a method (usually an interface method) that is permision sensitive
 * <p>setWrapper() - pass a permission wrapper to make finding this classes methods easier */

public abstract class ManagePermission {

    public Handler myHandler;
    /**
     * Calls onNoResponseCatcher whenever it is run, for example when posted to a Handler.
     */
    public Runnable myResponse = new Runnable() {
        @Override
        public void run() {
            onNoResponseCatcher();
        }
    };

    /**
     * Explicit wrapper; when null, getWrapper falls back to the activity itself.
     */
    public IManagePermissionWrapper myPermissionsAdapter;
    /**
     * Static, so every instance shares it; it must be set through setPackageName before
     * OpenAppInfo's OK button builds the package URI.
     */
    public static String ourPackageName;
    public String myPermission;
    /**
     * Replaced on each exe() call, and Catch ignores results with any other code, so answers to an
     * earlier request are dropped once exe runs again.
     */
    public int request_code_ask_permissions;

    public abstract Activity getActivity();

    public ManagePermission(String permission) {
        myPermission = permission;
    }

    public void check() {
        onCheck(hasPermission());
    }

    /**
     * Takes the host's permission-result arguments; only grantResults[0] is read, since exe
     * requests a single permission.
     */
    public void Catch(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == request_code_ask_permissions) {
            // An empty permissions array records no state and opens the app info dialog instead.
            if (permissions.length == 0) {
                OpenAppInfo();
                return;
            }
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                setState(true);
                Granted();
            }
            else {
                setState(false);
                Rejected();
                NoAccess();
            }
        }
    }

    public void OpenAppInfo() {
        OpenAppInfo(null);
    }

    public void exe() throws Exception {
        // nextInt(Short.MAX_VALUE) yields a value from 0 to 32766.
        request_code_ask_permissions = (new Random()).nextInt(Short.MAX_VALUE);
        onExe();
        if (checkSelfPermission(myPermission) != PackageManager.PERMISSION_GRANTED) {
            onCurrentlyDenied();
            // When doRequest returns false, the method returns at once and onExitExe is skipped.
            if (doRequest()) {
                // On this path the request is only sent after the user taps OK; Cancel reports
                // Denied and NoAccess instead.
                if (getWrapper().shouldShowRequestPermissionRationale(myPermission)) {
                    onDisplayingRationale();
                    // Show an explanation to the user *asynchronously* -- don't block
                    // this thread waiting for the user's response! After the user
                    // sees the explanation, try again to request the permission.
                    showMessageOKCancel(RelationalExplaination(),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (which == DialogInterface.BUTTON_POSITIVE) {
                                        onAttemptingToRequest();
                                        try {
                                            getWrapper().requestPermissionsCall(new String[] {myPermission}, request_code_ask_permissions);
                                        } catch (Exception e) {
                                            // A failing request is only printed and no hook is
                                            // called.
                                            e.printStackTrace();
                                        }
                                    } else {
                                        Denied();
                                        NoAccess();
                                    }
                                }
                            });
                }
                else {
                    onAttemptingToRequest();
                    getWrapper().requestPermissionsCall(new String[] {myPermission}, request_code_ask_permissions);
                }
            }
            else {
                return;
            }
        } else {
            // Already granted: no request is sent, so Catch never runs and setState is not
            // updated.
            Granted();
        }
        onExitExe();
    }

    /**
     * Called by myResponse
     */
    public void onNoResponseCatcher() {}

    public void OpenAppInfo(DialogInterface.OnClickListener listener) {
        showMessageOKCancel(getActivity().getString(R.string.app_info_permissions, getAppInfoPermissionsNeeded()),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The caller's listener runs first, for either button.
                        if (listener != null)
                            listener.onClick(dialog, which);
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Forms "package:" plus the static package name to open this app's
                            // details screen.
                            intent.setData(Uri.parse("package:" + getPackageName()));
                            getActivity().startActivity(intent);
                        }
                    }
                });
    }

    public String getAppInfoPermissionsNeeded() {
        return getPermissionName();
    }

    public boolean hasPermission() {
        return checkSelfPermission(myPermission) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean getState() {
        // Returns the last outcome saved by Catch, or false if none was saved; unlike
        // hasPermission it does not query the system.
        SharedPreferences settings = getActivity().getSharedPreferences("permissions", Context.MODE_PRIVATE);
        return settings.getBoolean(myPermission, false);
    }

    public boolean setState(boolean value) {
        SharedPreferences settings = getActivity().getSharedPreferences("permissions", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(myPermission, value);
        // apply writes to disk asynchronously, but later reads through getState already see the
        // new value.
        editor.apply();
        return value;
    }

    public void showMessageOKCancel(String message, DialogInterface.OnClickListener listener){
        // Errors while building or showing the dialog are printed and swallowed, so the listener
        // is never called.
        try {
            // Both buttons share one listener, which tells them apart by its which argument; the
            // dialog cannot be cancelled, so closing it needs a button press.
            new AlertDialog.Builder(getActivity())
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, listener)
                    .setNegativeButton(android.R.string.cancel, listener)
                    .setCancelable(false)
                    .create()
                    .show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void Granted() {}

    public void Rejected() {}

    public void NoAccess() {}

    public void Denied() {}

    public boolean doRequest() { return true; }

    public String getPermissionName() { return AndroidPermission.humanName(getActivity(), myPermission); }

    public void setWrapper(IManagePermissionWrapper w) {myPermissionsAdapter = w;}

    /**
     * Explicit wrapper first, then the activity if it implements the interface; otherwise the
     * exception propagates out of exe.
     */
    public IManagePermissionWrapper getWrapper() throws Exception {
        if (myPermissionsAdapter != null)
            return myPermissionsAdapter;
        if (getActivity() instanceof IManagePermissionWrapper)
            return (IManagePermissionWrapper)getActivity();
        throw new Exception("Need to implement IManagePermissionsWrapper");
    }

    public String RelationalExplaination() {
        return getActivity().getString(R.string.a_permission_is_needed);
    }

    public String DeniedMessaged() {
        return "You cannot use the selected feature";
    }

    // Overidable
    public void onDisplayingRationale() {}
    public void onCurrentlyDenied() {}
    public void onExe() {}
    public void onExitExe() {}
    public void onCheck(boolean hasPermission) {}
    public void onAttemptingToRequest() {}
    public void onAttemptFailed() {}

    /**
     * Supplied by the subclass; exe and hasPermission compare its result with
     * PackageManager.PERMISSION_GRANTED.
     */
    public abstract int checkSelfPermission(String permission);

    public static String getPackageName() {
        return ourPackageName;
    }

    public static void setPackageName(String packageName) {
        ourPackageName = packageName;
    }
}
