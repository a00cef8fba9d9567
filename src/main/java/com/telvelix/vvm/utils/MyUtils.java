/*
 * Static helpers for the voicemail app: a shared progress dialog and OK dialogs, first-run
 * detection by app version, elapsed-time stamps kept in SharedPreferences, asynchronous
 * entitlement checks, analytics reporting, voicemail database lookups and the server-side delete
 * flow. Time stamps and entitlement checks share state through SharedPreferences. hasEntitlement
 * stamps or clears a preferences file named by EntitlmentHash, and CompareCurrentTime reads that
 * file back to measure time since the last positive check. Every database helper opens a new
 * MessageDB per call and closes it before returning.
 */
package com.telvelix.vvm.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.SystemClock;

import com.telvelix.acl2.TelveLix;
import com.telvelix.acl2.model.Entitlement;
import com.telvelix.acl2.model.VmData;
import com.telvelix.vvm.FpopApp;
import com.telvelix.vvm.MainActivity;
import com.telvelix.vvm.PaywallActivity;
import com.telvelix.vvm.VVMInitProvider;
import com.telvelix.vvm.acl.AclServicer;
import com.telvelix.vvm.acl.BaseRequestListener;
import com.telvelix.vvm.fpvoicemailsystem.MessageDB;
import com.telvelix.vvm.fpvoicemailsystem.Passable;
import com.telvelix.vvm.fpvoicemailsystem.TokenUtil;
import com.telvelix.vvm.fpvoicemailsystem.datamodels.VoiceMail;
import com.telvelix.vvm.network.RestWebService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Response;

public class MyUtils {
    /**
     * Holds only the latest dialog from showProgressBarDialog. Showing a second one replaces the
     * reference, so closeProgressBarDialog can then reach only the newer one. The field is not
     * reset after closing, so a later close acts on the same dialog again.
     */
    public static ProgressDialog progressBarDialog;

    public static void showProgressBarDialog(Context context, String message){
        progressBarDialog = ProgressDialog.show(context, "", message, true);
    }

    public static void closeProgressBarDialog(){
        if(progressBarDialog != null){
            progressBarDialog.dismiss();
            progressBarDialog.cancel();
        }
    }

    public static void showOKDialog(Context context, String title,String message){
        showOKDialog(context, title, message, null);
    }

    public static void showOKDialog(Context context, String title, String message, DialogInterface.OnClickListener clickListener){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message).setCancelable(true);
        // With no listener the button keeps the literal label and just cancels the dialog.
        // Otherwise it uses the platform OK string and passes clicks to the caller.
        if(clickListener==null){
            builder.setPositiveButton("OK", (dialog, which) -> dialog.cancel());
        }
        else{
            builder.setPositiveButton(android.R.string.ok, clickListener);
        }
        builder.setTitle(title);
        builder.create().show();
    }

    /**
     * Returns true on a fresh install, where no version is saved, and after any version change. It
     * keeps returning true until StampRanFirstTime records the current version, so callers check
     * first and stamp once the first-run work is done.
     */
    public static boolean isFirstTimeRun(Context context){
        // Load the saved app version name
        final SharedPreferences prefs = context.getSharedPreferences("fresh_run", 0);
        String savedVersion = prefs.getString("version_name", null);

        // Get the current app version
        String currentVersion = getAppVersionName(context);

        // Check if version has changed
        return !currentVersion.equals(savedVersion);
    }

    public static void StampRanFirstTime(Context context){
        // Load the saved app version name
        final SharedPreferences prefs = context.getSharedPreferences("fresh_run", 0);

        // Get the current app version
        String currentVersion = getAppVersionName(context);

        prefs.edit()
                .putString("version_name", currentVersion)
                .apply();
    }

    /**
     * Never returns null. A missing package, a null version name or a version of "0" all yield the
     * same fixed fallback, which isFirstTimeRun relies on when it calls equals on the result.
     */
    public static String getAppVersionName(Context context){
        // get the version name from package manager
        String versionName = null;
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.w("Could not get app version from package manager, this should never happen, but falling back to hard-coded value in case.");
            // fall back to a hard-coded value if this fails in some strange way - should never really reach this place
            versionName = "5.0.0.0";
        }

        if(versionName == null || versionName.equalsIgnoreCase("0")){
            versionName = "5.0.0.0";
        }

        return versionName;
    }

    /**
     * Records the time since boot under key name, in a preferences file of the same name, and
     * returns it. This is the value a later CompareCurrentTime on the same name reads back.
     */
    public static long StampTime(Context context, String name){
        SharedPreferences prefs = context.getSharedPreferences(
                name, 0);
        SharedPreferences.Editor editor;

        editor = prefs.edit();
        long now = SystemClock.elapsedRealtime();
        editor.putLong(name, now);
        editor.apply();
        return now;
    }

    public static void ClearTime(Context context, String name){
        SharedPreferences prefs = context.getSharedPreferences(
                name, 0);
        SharedPreferences.Editor editor;
        editor = prefs.edit();
        // Stores zero rather than removing the key, so CompareCurrentTime measures from boot. Once
        // millis have passed since boot it reports 1, whereas a missing key would default to the
        // current clock.
        editor.putLong(name, 0L);
        editor.apply();
    }

    /**
     * Returns -1 while fewer than millis have passed since the stored stamp, 0 at exactly millis,
     * and 1 after that. For example, with a stamp of 10000, millis of 5000 and now at 12000, 12000
     * < 15000 gives -1; at now 16000 it gives 1. Because elapsedRealtime restarts at boot, a stamp
     * saved before a reboot can be larger than the new clock and keeps the result at -1 until the
     * clock passes it plus millis.
     */
    public static int CompareCurrentTime(Context context, String name, long millis){
        SharedPreferences prefs = context.getSharedPreferences(
                name, 0);
        // A missing key defaults to the current clock, so with a positive millis an unstamped name
        // reads as still inside the window and returns -1.
        long lastRet = prefs.getLong(name, SystemClock.elapsedRealtime());

        long now = SystemClock.elapsedRealtime();
        if(now < (lastRet + millis)){
            return -1;
        }
        else if(now == (lastRet + millis)){
            return 0;
        }
        else{
            return 1;
        }
    }

    /**
     * The decimal String.hashCode of the entitlement name serves as both preferences file and key
     * for StampTime and ClearTime. Two names with the same hash share one stamp.
     */
    public static String EntitlmentHash(Entitlement entitlement){
        return Integer.toString(entitlement.getEntitlementName().hashCode());
    }

    /**
     * Fetches the current entitlement set asynchronously, using fp or the shared service when fp
     * is null, and reports through requester whether it contains ent. A positive result stamps the
     * time under the entitlement's hash and a negative one clears it, so CompareCurrentTime on
     * that hash tells how long ago the last positive check was. Only onSuccess is overridden here;
     * handling of a failed request is left to BaseRequestListener.
     */
    public static void  hasEntitlement(final Context context,
                                       TelveLix fp,
                                       final Entitlement ent,
                                       final Passable<Void, Boolean> requester){
        if(fp == null) {
            fp = AclServicer.instance.getService();
        }

        Call<Set<Entitlement>> retreiveEntitlements =
                fp.getEntitlements(TokenUtil.getCurrentTokenFromProvider());
        retreiveEntitlements.enqueue(new BaseRequestListener<Set<Entitlement>>(context) {
            @Override
            public void onSuccess(Call<Set<Entitlement>> call, Response<Set<Entitlement>> response) {

                String hash = EntitlmentHash(ent);
                // A null response or body counts the same as a set lacking ent. The contains test
                // relies on Entitlement equality.
                if(response == null
                        || response.body() == null
                        || !response.body().contains(ent)) {
                    ClearTime(context, hash);
                    requester.process(false);
                }
                else{
                    StampTime(context, hash);
                    requester.process(true);
                }
            }
        });
    }

    public static void setBluetoothHeadset(boolean connected){
    }

    /**
     * Returns false when the device has no Bluetooth adapter. Otherwise it returns true only if
     * the headset profile reports connected.
     */
    public static boolean getBluetoothHeadsetConnected(){
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

        return ((adapter!=null)
                && (adapter.getProfileConnectionState(BluetoothHeadset.HEADSET)
                == BluetoothHeadset.STATE_CONNECTED));
    }

    /**
     * Sets the app type lazily from the init provider's context. It then opens the paywall only
     * for the VVM app type; other types get only the log line.
     */
    public static void DisplayPaywall(Context context){
        Log.i("User is NOT entitled for VVM starting PaywallActivity....");
        if(FpopApp.appType == null) {
            FpopApp.setAppType(VVMInitProvider.getVVMContext());
        }

        if(FpopApp.appType.equals(FpopApp.AppType.VVM)) {
            context.startActivity(new Intent(context, PaywallActivity.class));
        }
    }

    /**
     * Reads args as alternating key and value pairs, copying Integer, Float, String and Boolean
     * values into a Bundle. A value of any other type is dropped but still uses up its key, and a
     * trailing key with no value is ignored. For example, ("secs", 5, "src", "inbox", "size", 5L)
     * yields secs=5 and src=inbox and drops size. With no kept values the event is reported
     * without data.
     */
    public static void SendReport(Context context, String event, Object ... args){
        Log.d("event-reported:", event);
        Boolean needKey = true;
        String key = "";
        Bundle data = new Bundle();
        for(Object o : args){
            if(needKey){
                key = o.toString();
                needKey = false;
                continue;
            }
            // The class comparison is exact, so subclasses and other numeric types such as Long or
            // Double never match.
            if(o.getClass().equals(Integer.class)){
                data.putInt(key, (Integer)o);
            }
            else if(o.getClass().equals(Float.class)){
                data.putFloat(key, (Float)o);
            }
            else if(o.getClass().equals(String.class)){
                data.putString(key, o.toString());
            }
            else if(o.getClass().equals(Boolean.class)){
                data.putBoolean(key, (Boolean)o);
            }
            needKey = true;
        }
        if(data.size() > 0){
            RemoteReporting.singleton().report(context, event, data);
        }
        else {
            RemoteReporting.singleton().report(context, event);
        }
    }
    /**
     * Opens and closes its own MessageDB and stores with the UPDATE intent.
     */
    public static void updateVoicemail(Context context, VoiceMail vm){
        //update it in the message database
        MessageDB messageDB = new MessageDB(context);
        messageDB.storeMessage(vm, MessageDB.StorageIntent.UPDATE);
        messageDB.close();
    }
    /**
     * Inserts through the default storeMessage overload rather than the UPDATE intent used by
     * updateVoicemail.
     */
    public static void storeVoicemail(Context context,VoiceMail vm){

        //insert it into the message database
        MessageDB messageDB = new MessageDB(context);
        messageDB.storeMessage(vm);
        messageDB.close();

    }


    /**
     * Derives the message id the same way as convertToVoiceMail, preferring the recording sid over
     * the file id, so both must stay in step. The message counts as processed only when a stored
     * copy exists with status new, fresh or opened; any other stored status, or no record, gives
     * false.
     */
    public static boolean messageProcessed(VmData vm, Context context){
        boolean processed = false;

        Log.i(String.format("Checking if %s is processed...", Json.string(vm)));
        String msgId = vm.getRecordingSid() != null ? vm.getRecordingSid() : vm.getFileId();
        Log.i(String.format("Checking database for existing message %s (%s)", msgId, vm.getUrl()));
        MessageDB db = new MessageDB(context);
        VoiceMail dbVm = db.getMessageByMsgId(msgId);
        db.close();

        processed =  dbVm != null && VoiceMail.isAny(dbVm, "new", "fresh", "opened");


        return processed;
    }
    public static boolean messageExists(VoiceMail vm, Context context){
        boolean exists = false;
        String msgId = vm.getMsgId();

        Log.i(String.format("Checking database for existing message %s ", msgId));
        // A null id returns false without opening the database.
        if(msgId == null)
            return exists;
        MessageDB db = new MessageDB(context);
        exists = db.messageExists(vm.getMsgId());

        Log.i(String.format("File for message with id %s exists? %s", msgId, exists));
        db.close();
        return exists;
    }
    /**
     * Returns the stored message when one exists under the derived id, in which case the caller
     * number in data is ignored. Otherwise it builds a new VoiceMail with that id and number and
     * calls lookUp on it. The new message is not saved here.
     */
    public static VoiceMail convertToVoiceMail(Context context, VmData data){
        Log.i("Convert to data to Voicemail: " + Json.string(data));
        String phone = data.getFrom();
        String msgId = data.getRecordingSid() != null ? data.getRecordingSid() : data.getFileId();
        MessageDB db = new MessageDB(context);
        VoiceMail dbMessage = db.getMessageByMsgId(msgId);
        db.close();
        if (dbMessage != null) {
            return dbMessage;
        }
        VoiceMail vm = new VoiceMail();
        vm.setMsgId(msgId);
        vm.setNumber(phone);
        vm.lookUp(context);
        return vm;
    }
    /**
     * Starts RestWebService with a delete request for deletionUrl and has it report back through a
     * pending result owned by context. The cast means context must be an Activity, or it throws
     * before the service starts. The method then broadcasts the deletion, wrapped in a small XML
     * string, to the first installed of two companion packages, or shows a dialog when neither is
     * installed.
     */
    public static void sendDeleteMessage(String deletionUrl, final Context context){

        Log.i("Notifying server to delete the voicemail");

        // create intent for the Rest Webservice to delete the voicemail
        Intent messageIntent = new Intent(context, RestWebService.class);

        // add the service call type extra for the intent
        messageIntent.putExtra("serviceCall", RestWebService.ServiceCall.VM_DELETE);

        Log.i("Adding List<SerializableNameValuePair> to intent.");
        // add parameters as extras
        List<SerializableNameValuePair> nameValuePairs = new ArrayList<SerializableNameValuePair>();
        nameValuePairs.add(new SerializableNameValuePair("url", deletionUrl));

        Log.i("adding the list as extra.");
        // The list travels as a Serializable extra, so SerializableNameValuePair has to stay
        // serializable.
        messageIntent.putExtra("params", (Serializable) nameValuePairs);

        // add the result call back for when the RestService finishes
        Intent receiver = new Intent();
        MainActivity.RequestType reqType = MainActivity.RequestType.DELETE_VM;
        messageIntent.putExtra("Intent", ((Activity) context).createPendingResult(3, receiver, 0));

        Log.i("Starting service to delete the voicemail");
        // start the Rest Web Service
        context.startService(messageIntent);

        // notify the messaging app about the deleted voicemail
        String xml = "<vm><url>" + deletionUrl + "</url></vm>";

        // Anything thrown while notifying a companion app is only logged, because the server
        // delete has already been started above.
        try {
            // Reset Counter
            Intent msgIntent = context.getPackageManager().getLaunchIntentForPackage("com.telvelix.phone");
            Intent ottIntent = context.getPackageManager().getLaunchIntentForPackage("com.telvelix.ott");
            if (msgIntent != null) {
                // Create Intent to be sent to Messaging package
                Log.i("Notifying Messaging app to reset the counter");
                msgIntent = new Intent("com.telvelix.phone.phone.action.ACTION_DELETE_VOICEMAIL_MESSAGES");
                msgIntent.setPackage("com.telvelix.phone");
                msgIntent.putExtra("URL", xml);
                msgIntent.setFlags(0x11000000);
                context.sendBroadcast(msgIntent);
            } else if (ottIntent != null) {
                // Create Intent to be sent to the voice and text package
                Log.i("Notifying FreeVoiceAndText app to reset the counter");
                ottIntent = new Intent("com.telvelix.ott.phone.action.ACTION_DELETE_VOICEMAIL_MESSAGES");
                ottIntent.setPackage("com.telvelix.ott");
                ottIntent.putExtra("URL", xml);
                ottIntent.setFlags(0x11000000);
                context.sendBroadcast(ottIntent);
            } else {
                // Show the instruction Dialog
                MyUtils.showOKDialog(context, "Missing Application", "Please install Northwind Free Voice and Text application to use all features of this app.");
            }
        } catch (Exception e) {
            Log.e("Utils", "Exception thrown while sending ACTION_DELETE_VOICEMAIL_MESSAGES to Messaging app.", e);
        }
    }
    /**
     * Replaces the current primary clip with plain text under label.
     */
    public static void copyTextToClipboard(Context con, final String label, final String text){
        ClipboardManager clipboard = (ClipboardManager) con.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(label, text);
        clipboard.setPrimaryClip(clip);

    }
}
