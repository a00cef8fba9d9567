/*
 * Opens an installed diagnostics app, found by a fixed package name, or, when it cannot be
 * launched, shows a dialog offering to open that app's store listing. Package lookups and strings
 * use the application context from FpopApp, while dialogs and activity starts go through the
 * stored parent activity.
 */
package com.telvelix.phone.ui.MyTelveLix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.telvelix.phone.FpopApp;
import com.telvelix.phone.R;

public class MyTelveLixLauncher {
    public Activity mParentActivity;
    public Context mContext;

    public MyTelveLixLauncher(Activity parentActivity) {
        mParentActivity = parentActivity;
        // The application context serves package and string lookups; dialogs and startActivity use
        // mParentActivity, because an AlertDialog needs an activity context.
        mContext = FpopApp.getAppContext();
    }

    public void launchVoicemailApp(){
        PackageManager manager = mContext.getPackageManager();
        String packageName = "com.telvelix.fpdiagnostics";
        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launcher activity, and that case falls through to the install prompt.
        Intent intent = manager.getLaunchIntentForPackage(packageName);
        if (intent != null){
            // NEW_TASK runs the app in its own task, and CLEAR_TOP with SINGLE_TOP brings an
            // existing instance forward instead of stacking a new one.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            mParentActivity.startActivity(intent);

        }else{
            final String message = mContext.getString(R.string.get_diagnostic_app_dialog_text);
            final String title = mContext.getString(R.string.get_diagnostic_app_dialog_title);

            AlertDialog.Builder builder = new AlertDialog.Builder(mParentActivity);
            // Because the dialog is not cancelable, back or an outside touch cannot dismiss it, so
            // the user must pick one of the two buttons.
            builder.setMessage(message)
                    .setCancelable(false)
                    .setNegativeButton(mContext.getString(R.string.not_now),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,int id) {
                                    dialog.cancel();
                                }
                            })
                    .setPositiveButton(mContext.getString(R.string.ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,int id) {
                                    // ACTION_VIEW on the listing URL lets the system choose the
                                    // handler, either a store app or a browser.
                                    Intent intent = new Intent(Intent.ACTION_VIEW,
                                            Uri.parse("https://play.google.com/store/apps/details?id=com.telvelix.fpdiagnostics&hl=en"));
                                    mParentActivity.startActivity(intent);
                                    dialog.cancel();
                                }
                            });
            builder.setTitle(title);
            builder.create().show();

        }
    }
}
