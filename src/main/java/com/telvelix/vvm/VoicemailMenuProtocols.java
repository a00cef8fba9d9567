/*
 * Gathers the voicemail menu's actions behind one object whose public fields the owner fills
 * through the setters before calling any action. No action checks those fields for null, so
 * calling one early fails with a NullPointerException. Each action does one of three things: it
 * starts an activity, shows a dialog, or sends a request on the shared UriDelivery tagged with a
 * UriPackage code. Activity-bound work such as starting screens, showing dialogs and finishing
 * goes through myActivity. Resources, package info and permission checks go through myContext,
 * which can be a different object.
 */
package com.telvelix.vvm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.PhoneNumberUtils;

import androidx.core.content.ContextCompat;

import com.telvelix.acl2.TelveLix;
import com.telvelix.acl2.common.SharedPreferencesAuthTokenStorage;
import com.telvelix.acl2.util.AndroidPermission;
import com.telvelix.vvm.fpvoicemailsystem.MessageDB;
import com.telvelix.vvm.fpvoicemailsystem.TokenUtil;
import com.telvelix.vvm.fpvoicemailsystem.UriPackage;
import com.telvelix.vvm.fpvoicemailsystem.interaction.DialogUtil;
import com.telvelix.vvm.fpvoicemailsystem.interaction.VoiceMailFragment;
import com.telvelix.vvm.fpvoicemailsystem.interaction.tutorials.Tutorial;
import com.telvelix.vvm.urideliverysystem.UriDelivery;
import com.telvelix.vvm.utils.IntentUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Calendar;
import java.util.Locale;

/**
 * The voicemail menu's actions, for the voicemail screen and for a host app's own menus (the phone
 * app's settings open the greeting recorder through NewGreetingProtocol). Requests go out on the
 * UriDelivery given with setUriDelivery.
 */
public class VoicemailMenuProtocols {
    public Activity myActivity;
    public Context myContext;
    public String myAuthority;
    /**
     * Used only as the second argument of DialogUtil.doLoginRequest in DoLogoutProtocol.
     */
    public TelveLix mySpiceManager;
    public UriDelivery myUriDelivery;

    public void setActivity(Activity activity) {
        myActivity = activity;
    }

    public void setContext(Context context) {
        myContext = context;
    }

    /**
     * The FileProvider authority the feedback attachments are shared through.
     */
    public void setAuthority(String authority) {
        myAuthority = authority;
    }

    public void setSpiceManager(TelveLix spiceManager) {
        mySpiceManager = spiceManager;
    }

    public void setUriDelivery(UriDelivery uriDelivery) {
        myUriDelivery = uriDelivery;
    }

    public void DoFullTutorialProtocol() {
        // The "mode" extra set to Tutorial.ShowAll asks the tutorial screen for its full run.
        final Intent tutorial = new Intent(myContext, Tutorial.class);
        tutorial.putExtra("mode", Tutorial.ShowAll);
        myActivity.startActivity(tutorial);
    }

    public void DoCheckNowProtocol() {
        // The null second argument means the refresh request carries no payload of its own.
        myUriDelivery.request(UriPackage.RefreshVoicemailList, null).send();
    }

    /**
     * Closing the login dialog, or a failed login, clears the stored tokens and closes the
     * screen; a new login restarts the voicemail screen.
     */
    public void DoLogoutProtocol() {
        // The callback receives a Boolean. Null is handled the same as false, so only an explicit
        // true counts as a new login. It returns null because the callback interface requires a
        // return value.
        DialogUtil.doLoginRequest(myContext, mySpiceManager, input -> {
            if (input == null || !input) {
                // The tokens are cleared before finishing, so reopening the screen finds no stored
                // login.
                new SharedPreferencesAuthTokenStorage(myActivity).clearTokens();
                myActivity.finish();
            } else {
                // A fresh MainActivity is started with the clear-task flag, and the current screen
                // then finishes itself.
                Intent launch = new Intent(myActivity, MainActivity.class);
                launch.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                myActivity.startActivity(launch);
                myActivity.finish();
            }
            return null;
        });
    }

    /**
     * Writes a device report and a dump of the voicemail table under filesDir/diag and opens a
     * mail to feedback with both attached.
     */
    public void sendFeedbackEmailProtocol() {
        // Free space on the data partition is block size times free blocks. Both are cast to long
        // before multiplying: for example, 4096 × 1,000,000 = 4,096,000,000, which would overflow
        // an int.
        StatFs stat = new StatFs(Environment.getDataDirectory().getAbsolutePath());
        long bytesAvailable = (long) stat.getBlockSize() * (long) stat.getAvailableBlocks();

        // If the package lookup fails, this stays null, and string concatenation then writes the
        // word "null" into the report.
        String vmVersion = null;
        try {
            vmVersion = myContext.getPackageManager().getPackageInfo(myContext.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The non-short-circuit & runs all three checks, and the result is true only when every
        // permission is granted.
        boolean permission_state = granted(AndroidPermission.READ_PHONE_STATE)
                & granted(AndroidPermission.WRITE_EXTERNAL_STOAGE)
                & granted(AndroidPermission.MICROPHONE);

        File diag_file = null;
        File db_file = null;
        try {
            // The result of mkdir is ignored. It returns false when the folder already exists,
            // which is harmless here.
            File root = new File(myContext.getFilesDir().getAbsolutePath() + "/diag");
            root.mkdir();
            // The spaces in the time text become underscores. The same stamp names both files, so
            // a report and its table dump can be matched.
            String stamp = Calendar.getInstance().getTime().toString().replace(" ", "_");
            diag_file = new File(root, "vvm_report_" + stamp + ".txt");
            OutputStreamWriter diag_writer = new OutputStreamWriter(new FileOutputStream(diag_file));
            // Each line ends with a newline and two spaces, so every report line after the first
            // starts indented.
            diag_writer.write("OS Version " + Build.VERSION.RELEASE + "\n  ");
            diag_writer.write("Model " + Build.BRAND.toUpperCase() + " " + Build.MODEL + "\n  ");
            diag_writer.write("Ver. No. " + vmVersion + "\n  ");
            diag_writer.write("Has Permissions " + permission_state + "\n  ");
            diag_writer.write("Hard Space Free " + VoiceMailFragment.bytesToHuman(bytesAvailable) + "\n  ");
            // Closing flushes the writer's buffer, so the file is complete before the mail app
            // reads it.
            diag_writer.close();

            // The database is dumped and closed before its file is written, so it is never held
            // open during file I/O.
            MessageDB db = new MessageDB(myContext);
            String db_dump = db.showMessageTable("-feedback database");
            db.close();
            db_file = new File(root, "vvm_db_" + stamp + ".csv");
            OutputStreamWriter db_writer = new OutputStreamWriter(new FileOutputStream(db_file));
            db_writer.write(db_dump);
            db_writer.close();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }

        // The attachments are shared through the FileProvider authority set with setAuthority.
        // Subject and body title come from string resources.
        new IntentUtil(myContext).sendEmail(myContext, new File[]{diag_file, db_file}, new String[]{"feedback@mail.example"},
                myContext.getString(R.string.email_subject), myContext.getString(R.string.feedback_title), myAuthority);
    }

    public void DoAboutProtocol() {
        // With no stored phone, the dialog shows "N/A". Otherwise the number is formatted for the
        // default locale's country.
        String phone = TokenUtil.loadPhone(myContext);
        String formatted_phone = "N/A";
        if (phone != null) {
            formatted_phone = PhoneNumberUtils.formatNumber(phone, Locale.getDefault().getCountry());
        }
        String app_ver;
        try {
            app_ver = myContext.getPackageManager().getPackageInfo(myContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // A failed package lookup shows "unknown" instead of aborting the dialog.
            app_ver = "unknown";
        }
        new AlertDialog.Builder(myActivity)
                .setTitle(R.string.about)
                .setMessage(String.format(myContext.getString(R.string.about_info_line), app_ver, formatted_phone))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public void NewGreetingProtocol() {
        myActivity.startActivity(new Intent(myActivity, NewMessageRecorder.class));
    }

    public void DeleteAllProtocol() {
        AlertDialog.Builder builder = new AlertDialog.Builder(myActivity);
        builder.setMessage(R.string.delete_all_messages);
        // The dialog is not cancelable, so only Cancel or OK can close it. Only OK sends
        // DeleteAllVoicemails.
        builder.setCancelable(false);
        builder.setNegativeButton(android.R.string.cancel, (DialogInterface.OnClickListener) null);
        builder.setPositiveButton(android.R.string.ok, (di, which) ->
                myUriDelivery.request(UriPackage.DeleteAllVoicemails, null).send());
        builder.show();
    }

    /**
     * Turns the list's multi-select mode on or off.
     */
    public void MultiDeleteProtocol(boolean inSelectionMode) {
        // The flag travels with the DeleteMultiVoicemails request under the key
        // "in_selection_mode".
        myUriDelivery.request(UriPackage.DeleteMultiVoicemails, null).add("in_selection_mode", inSelectionMode).send();
    }

    /**
     * True only when the permission is currently granted to myContext.
     */
    private boolean granted(String permission) {
        return ContextCompat.checkSelfPermission(myContext, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
