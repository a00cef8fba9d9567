/*
 * Drives one Android runtime permission through check, request and answer, for a subclass that
 * supplies the activity and the actual permission test. A call to exe checks the permission, may
 * show a rationale dialog, and asks the system using a random request code. The activity must then
 * pass its permission result into Catch. Catch matches that code, records the outcome in the
 * "permissions" shared preferences and calls the Granted or Rejected and NoAccess hooks. The empty
 * public methods are hooks that subclasses override to act at each step.
 */
package com.telvelix.phone.LibraryDomain.Utilites;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

import com.telvelix.phone.R;

import java.util.Random;

import static android.content.pm.PackageManager.PERMISSION_GRANTED;

public abstract class ManagePermissions {
    private Handler myHandler;
    private String myPermission;
    /**
     * Static and shared by every instance. setPackageName must be called before OpenAppInfo,
     * because the settings URI is built from this value.
     */
    static String ourPackageName;
    private int request_code_ask_permissions;
    public ManagePermissions(String permission){
        myPermission = permission;
    }

    public static String getPackageName() {
        return ourPackageName;
    }

    public static void setPackageName(String packageName) {
        ManagePermissions.ourPackageName = packageName;
    }

    /**
     * Catches the interaction return that occurs from android
     * @param requestCode only process the request if it just happened
     * @param permissions passes permissions numeral from request
     * @param grantResults passes the result obtained from permission request
     */
    public void Catch(int requestCode,String permissions[], int grantResults[]) {

        // Results for any other code are ignored, including a code from an earlier exe call that a
        // newer call has since replaced.
        if (requestCode != request_code_ask_permissions)
            return;


        // An empty permissions array means the request ended without an answer, so the user is
        // pointed to the app's settings instead. Otherwise only the first result is read, since
        // exe asks for a single permission.
        if(permissions.length != 0){
            if(grantResults[0] != PERMISSION_GRANTED){
                // The stored state is written before the hooks run, so the hooks can read it
                // through getState.
                setState(false);
                Rejected();
                NoAccess();
            } else {
                setState(true);
                Granted();
            }
        } else {
            OpenAppInfo();
        }
    }
    public void Denied(){}
    public String DeniedMessaged(){
        return "You cannot use the selected feature";
    }
    public void Granted(){}
    public void NoAccess(){}
    /**
     * Shows an OK/Cancel dialog naming the permission. Only OK opens the system app details screen
     * for ourPackageName; Cancel does nothing.
     */
    public void OpenAppInfo() {
        showMessageOKCancel(getActivity().getString(R.string.app_info_permissions, getPermissionName()), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == AlertDialog.BUTTON_POSITIVE) {
                    Intent appSettingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    appSettingsIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    String packageName = getPackageName();
                    appSettingsIntent.setData(Uri.parse("package:" + packageName));
                    getActivity().startActivity(appSettingsIntent);
                }
            }
        });
    }
    public void Rejected(){}
    public String RelationalExplaination(){
        return getActivity().getString(R.string.a_permission_is_needed);
    }
    /**
     * Reports the current grant to onCheck without asking the user.
     */
    public void check(){
        onCheck(hasPermission());
    }
    /**
     * Subclasses return false to stop exe after onCurrentlyDenied without requesting; exe then
     * returns before onExitExe runs.
     */
    public boolean doRequest(){
        return true;
    }
    Runnable myResponse;
    {
        myResponse = new Runnable() {
            @Override
            public void run() {
                onNoResponseCatcher();
            }
        };
    }
    /**
     * Activity.requestPermissions and shouldShowRequestPermissionRationale exist only from API 23.
     */
    @TargetApi(23)
    public void exe() {
        // A fresh random code on every call, which Catch compares against; only non-negative
        // values are drawn.
        request_code_ask_permissions = new Random().nextInt(Integer.MAX_VALUE);

        // onExe runs before the check, and onExitExe runs after the request is sent, not after the
        // user answers. The answer arrives later through Catch.
        onExe();
        if (checkSelfPermission(myPermission) != PERMISSION_GRANTED) {
            /*
            If this permission was denied from within the application before
             */
            onCurrentlyDenied();

            if(!doRequest())
                return;

            // True when the user has declined before without choosing never to be asked again, so
            // an explanation is shown before the request.
            if (getActivity().shouldShowRequestPermissionRationale(myPermission)) {
                /*
                the process to re-ask this permission can be presented here
                 */

                onDisplayingRationale();

                showMessageOKCancel(
                        RelationalExplaination(),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancel counts as a refusal here without asking the system, and
                                // no state is stored. Only OK goes on to the actual request.
                                if (which != AlertDialog.BUTTON_POSITIVE) {
                                    Denied();
                                    NoAccess();

                                } else {
                                    onAttemptingToRequest();
                                    getActivity().requestPermissions(
                                            new String[]{myPermission},
                                            request_code_ask_permissions);

                                }
                            }
                        });



            } else {
                onAttemptingToRequest();

                getActivity().requestPermissions(
                        new String[]{myPermission},
                        request_code_ask_permissions);
            }
        } else {
            // The permission is already granted, so Granted runs directly and nothing is stored in
            // preferences.
            Granted();
        }
        onExitExe();
    }
    public abstract Activity getActivity() ;

    public String getPermissionName(){
        return AndroidPermission.humanName(getActivity(),myPermission);
    }
    /**
     * Reads the last answer recorded by Catch, or false when none is stored. This can differ from
     * the live grant that hasPermission reports.
     */
    public boolean getState(){
        return getActivity().getSharedPreferences("permissions", android.content.Context.MODE_PRIVATE).getBoolean(myPermission,false);
    }
    /**
     * Tells whether the permission is currently granted
     *
     * @return A true value means that the action has the permission
     */
    public boolean hasPermission() {
        return checkSelfPermission(myPermission) == PERMISSION_GRANTED;
    }
    public void onAttemptFailed(){
    }
    public void onAttemptingToRequest(){
    }
    /**
     * Receives whether the permission is currently granted
     * @param permissionExists true if the permission is granted
     */
    public void onCheck(boolean permissionExists){}
    public void onCurrentlyDenied(){}
    public void onDisplayingRationale(){}
    public void onExe(){}
    public void onExitExe(){}
    public void onNoResponseCatcher(){

    }
    public boolean setState(boolean response){
        // The value is keyed by the permission string in the "permissions" file. apply writes in
        // the background, and the argument is returned unchanged.
        SharedPreferences.Editor editor = getActivity().getSharedPreferences("permissions", android.content.Context.MODE_PRIVATE).edit();
        editor.putBoolean(myPermission,response);
        editor.apply();
        return response;
    }
    /**
     * Both buttons share one listener, which tells them apart by its which argument. If building
     * or showing the dialog fails, the error is printed and no listener is ever called.
     */
    public void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        try {
            android.support.v7.app.AlertDialog dialog = new android.support.v7.app.AlertDialog.Builder(getActivity())
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, okListener)
                    .setNegativeButton(android.R.string.cancel, okListener)
                    .create();

            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public abstract int checkSelfPermission(String myPermission);
}
