/*
 * Receives Firebase Cloud Messaging pushes and routes each data message by its "msg_type" field.
 * Incoming calls either wake the SIP service or open the splash screen, and on Android 10 and
 * later they also put the service in the foreground with a call notification. SMS, MMS and
 * voicemail payloads are reformatted, rebroadcast inside the app and shown through a status-bar
 * notification manager that the factory picks by app type. Setting, SMS status, enhanced and
 * marketing types update a stored value, update the message database or show an offer. Pushes
 * without data show a plain notification built from the push's own notification title and body.
 */
package com.telvelix.phone;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.ContactsContract;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.telvelix.acl2.model.AccountInfo;
import com.telvelix.acl2.model.Country;
import com.telvelix.acl2.model.Network;
import com.telvelix.acl2.model.SipConfig;
import com.telvelix.phone.api.SipMessage;
import com.telvelix.phone.db.MessageDBHelper;
import com.telvelix.phone.modules.base.StatusBarNotificationManager;
import com.telvelix.phone.modules.base.StatusBarNotificationManagerFactory;
import com.telvelix.phone.setup.dao.RegistrationState;
import com.telvelix.phone.ui.PortCompleteActivity;
import com.telvelix.phone.ui.SipHome;
import com.telvelix.phone.ui.incall.InCallActivity;
import com.telvelix.phone.ui.prefs.PrefsTelveLixUpdate;
import com.telvelix.phone.utils.CallsUtils;
import com.telvelix.phone.utils.DataStore;
import com.telvelix.phone.utils.Log;
import com.telvelix.phone.utils.MyUtils;
import com.telvelix.phone.utils.NetworkUtils;
import com.telvelix.phone.utils.numbers.PhoneNumberFormatter;
import com.telvelix.phone.utils.tracking.FirebaseTracking;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.common.collect.ImmutableList;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

public class FcmListenerService extends FirebaseMessagingService {
    /**
     * Action of the broadcast that onMessage and onMMS send, restricted to this package. It
     * carries the raw payload fields, with the caller id and recipients already reformatted.
     */
    public static final String RECEIVED_PUSH_NOTIFICATION = "com.telvelix.phone.RECEIVED_PUSH_NOTIFICATION";
    /**
     * Set to the receiving service at the start of each onMessageReceived call. It stays null
     * until the first push arrives, and nothing in this class clears it.
     */
    public static FcmListenerService instance = null;

    /**
     * Boxed result of PhoneForegroundCheckTask, filled in onNotification and passed on to the
     * notification manager. If the check throws before assigning it, it keeps its previous value,
     * which is null at first.
     */
    public Boolean foreground;
    /**
     * Screen state captured in onNotification. It counts as on when no PowerManager is available,
     * and it keeps its previous value if an earlier step in the same try block throws.
     */
    public boolean isScreenOn;

    /**
     * Turns a bracketed recipients list into a comma-separated display string of the other
     * participants. It returns null for empty input or for input that does not start with "[".
     * Each token is formatted for the UI and dropped if it equals the user's own formatted number.
     * The sender is then appended unless the formatted caller is "SELF". Example: ["111","222"],
     * where 222 is the user's own number and the caller is 333, gives the formatted forms of "111,
     * 333".
     */
    private String convertListToCSL(String recipients, String callerId) {
        if (TextUtils.isEmpty(recipients)) {
            return null;
        }

        Log.i("--------- recipients = " + recipients);
        StringBuilder sb = new StringBuilder();

        if (recipients.startsWith("[")) {
            // Counts the tokens that were kept, so the first kept token starts the builder and
            // each later one is prefixed with ", ".
            int i = 0;
            Country country = CallsUtils.getCountry();
            String fromNumber = PhoneNumberFormatter.formatForUI(callerId, country);
            Log.i("-+++++++++++++++++++++++  phoneNumber = " + fromNumber);
            // Stays empty when the caller is SELF or no account info is stored. In that case no
            // token is filtered out as the user's own number.
            String selfNumber = "";

            if (!fromNumber.equals("SELF")) {
                try {
                    // Any exception while reading the stored account only prints its trace and
                    // leaves selfNumber empty.
                    AccountInfo accountInfo = (AccountInfo) DataStore.get(DataStore.Key.ACCOUNT_INFO);
                    if (accountInfo != null) {
                        selfNumber = accountInfo.getPhoneNumber();
                        selfNumber = PhoneNumberFormatter.formatForUI(selfNumber, country);
                        Log.i("-+++++++++++++++++++++++  selfNumber = " + selfNumber);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Removes the first and last character, the brackets. The last character is removed
            // whatever it is.
            recipients = recipients.substring(1, recipients.length() - 1);
            StringTokenizer st = new StringTokenizer(recipients, ",");
            while (st.hasMoreTokens()) {
                String token = st.nextToken();
                // Removes the first and last character of each token, the quotes around each entry
                // in the list form.
                token = token.substring(1, token.length() - 1);
                String tokenNumber = PhoneNumberFormatter.formatForUI(token, country);

                if (!selfNumber.equals(tokenNumber)) {
                    if (i == 0) {
                        sb = new StringBuilder(tokenNumber);
                    } else {
                        sb.append(", ");
                        sb.append(tokenNumber);
                    }
                    i++;
                }
            }

            // The sender is added last, so a list that holds only the user's own number yields
            // just the sender.
            if (!fromNumber.equals("SELF")) {
                if (sb.length() == 0) {
                    sb = new StringBuilder(fromNumber);
                } else {
                    sb.append(", ");
                    sb.append(fromNumber);
                }
            }
            Log.i("--------- formatted recipients = " + sb);
            return sb.toString();
        }
        return null;
    }

    /**
     * Normalises a caller id for display. Null or empty gives "". An id made only of letters and
     * digits is returned unchanged, so a bare digit string such as "5551234567" is not formatted.
     * Anything else keeps only digits, '+' and '|' before UI formatting. Example: "+1 (555)
     * 123-4567" becomes "+15551234567" and is then formatted for the country.
     */
    private String formatCallerId(String callerId) {
        String phoneNumber;
        if (TextUtils.isEmpty(callerId)) {
            phoneNumber = "";
        } else if (!StringUtils.isAlphanumeric(callerId)) {
            phoneNumber = callerId.replaceAll("[^\\d|+]","");
            phoneNumber = PhoneNumberFormatter.formatForUI(phoneNumber, CallsUtils.getCountry());
        } else {
            phoneNumber = callerId;
        }
        return phoneNumber;
    }

    /**
     * Looks up the display name of the first contact matching the number through the PhoneLookup
     * filter URI. It returns null when nothing matches and also when the query throws, for example
     * without contacts permission.
     */
    @SuppressLint("NewApi")
    public static String getContactName(final Context context, final String phoneNumber)
    {
        ContentResolver cr = context.getContentResolver();
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
        String retVal = null;

        Cursor cursor = null;
        try {
            if (uri != null) {
                cursor = cr.query(uri, new String[]{android.provider.ContactsContract.Contacts.DISPLAY_NAME}, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        retVal = cursor.getString(cursor.getColumnIndex(android.provider.ContactsContract.Contacts.DISPLAY_NAME));
                    }
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
            return retVal;
        } finally {
            // The finally block closes the cursor on every path, including the early return from
            // the catch.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return retVal;
    }

    /**
     * Reads the SIP server from the stored SIP config. When no config is stored, it calls
     * clearData with the flags false and true and returns null.
     */
    private String getSipDomain() {
        String   result = null;
        SipConfig config = (SipConfig) DataStore.get(DataStore.Key.SIP_CONFIG);

        if (config == null) {
            Log.e("GCMIntentService: Cannot process request without config data set. Wiping data/launching splash");
            PrefsTelveLixUpdate.clearData(this, false, true);
        } else {
            result = config.getServer();
        }

        return result;
    }

    /**
     * Builds an inbox SipMessage with the text/plain content type. A number shorter than seven
     * characters is kept as is; a longer one is converted to SIP form and wrapped as
     * "<sip:number@domain>". A non-empty recipients string replaces that address in both address
     * slots. getSipDomain runs before that check, so a missing config is handled even when
     * recipients are present. Only the first media entry is used.
     */
    private SipMessage getSipMessage(String id, String fromNumber, String toNumber, String message, String groupId, long time, String... media) {
        SipMessage msg;
        String formattedNumber;
        if (fromNumber.length() < 7) {
            formattedNumber = fromNumber;
        } else {
            formattedNumber = PhoneNumberFormatter.formatForSip(fromNumber, CallsUtils.getCountry());
        }
        String from = String.format("<sip:%s@%s>", formattedNumber, getSipDomain());

        if (!TextUtils.isEmpty(toNumber)) {
            from = toNumber;
        }

        if (media.length > 0) {
            msg = new SipMessage(id, formattedNumber, toNumber, from, message, "text/plain", time, SipMessage.MESSAGE_TYPE_INBOX, from, media[0], "", groupId);
        } else {
            msg = new SipMessage(id, formattedNumber, toNumber, from, message, "text/plain", time, SipMessage.MESSAGE_TYPE_INBOX, from, "", "", groupId);
        }

        return msg;
    }

    /**
     * Returns false for null. Otherwise it returns true only when the number equals the app's
     * notifications-number resource.
     */
    private boolean isSystemNumber(String number) {
        // Both sides are compared in SIP form: the caller passes the display-formatted caller id.
        return (number != null && PhoneNumberFormatter.formatForSip(number, CallsUtils.getCountry()).equals(
                PhoneNumberFormatter.formatForSip(getString(R.string.TELVELIX_NOTIFICATIONS_PHONE_NUMBER), CallsUtils.getCountry())));
    }

    /**
     * Handles an MMS push. It reads the payload, moves an http media link to https, and reformats
     * the recipients and caller id. It then broadcasts the fields inside the package, shows an MMS
     * or message notification, and finally sends MESSAGE_RECEIVED to receivers that hold USE_SIP.
     */
    private void onMMS(final Map data) {
        String id = (String) data.get("id");
        String body = (String) data.get("body");
        String callerId = (String) data.get("caller_id");
        String collapseKey = (String) data.get("collapse_key");
        String timeStamp = (String) data.get("time_stamp");
        String type = (String) data.get("msg_type");
        String media = (String) data.get("media");
        if (!TextUtils.isEmpty(media)) {
            media = media.replace("http://", "https://");
        }
        String groupID = (String) data.get("group_id");
        String recipients = (String) data.get("recipients");
        // Runs before formatCallerId because it needs the raw caller id, including the "SELF"
        // marker.
        recipients = convertListToCSL(recipients, callerId);
        callerId = formatCallerId(callerId);

        Intent intent = new Intent(RECEIVED_PUSH_NOTIFICATION);
        intent.setPackage(getPackageName());
        intent.putExtra(("id"), id);
        intent.putExtra(("body"), body);
        intent.putExtra(("caller_id"), callerId);
        intent.putExtra(("collapse_key"), collapseKey);
        intent.putExtra(("time_stamp"), timeStamp);
        intent.putExtra(("msg_type"), type);
        intent.putExtra(("media"), media);
        intent.putExtra(("group_id"), groupID);
        intent.putExtra(("recipients"), recipients);

        Log.i("MMS message type is: " + type);
        Log.i("MMS media is: " + media);
        Log.i("MMS groupID is: " + groupID);
        Log.i("MMS recipients is: " + recipients);
        sendBroadcast(intent);
        // The media string goes in as a varargs element. A null media value still makes a
        // one-element array, so the message's media field is null.
        SipMessage msg = getSipMessage(id, callerId, recipients, body, groupID, System.currentTimeMillis(), media);

        StatusBarNotificationManager statusBarNotificationManager = StatusBarNotificationManagerFactory.getStatusBarNotificationManager(FpopApp.appType, getApplicationContext());
        // Only null selects the message notification. An empty media string, which skipped the
        // https rewrite, still counts as media.
        if (media != null) {
            statusBarNotificationManager.showNotificationForMMS(msg);
        } else {
            statusBarNotificationManager.showNotificationForMessage(msg);
        }

        Intent intentDialer = new Intent("com.telvelix.phone.service.MESSAGE_RECEIVED");
        intentDialer.putExtra("sender", callerId);
        intentDialer.putExtra("body", msg.getBody());
        // The permission argument limits delivery to receivers holding USE_SIP. Unlike the first
        // broadcast, this intent has no package set.
        getApplicationContext().sendBroadcast(intentDialer, "android.permission.USE_SIP");
    }

    /**
     * Builds a MarketingNotification from the "ciid" and display fields, any of which may be null.
     * It is shown only when its getTitle() returns non-null.
     */
    private void onMarketingNotification(final Map data) {
        String id = (String) data.get("ciid");
        String title = (String) data.get("title");
        String description = (String) data.get("description");
        String acceptButtonLabel = (String) data.get("acceptButtonLabel");
        String acceptButtonUrl = (String) data.get("acceptButtonUrl");
        String cancelButtonLabel = (String) data.get("cancelButtonLabel");
        String impressionCallbackUrl = (String) data.get("impressionCallbackUrl");
        String imageUrl = (String) data.get("imageUrl");

        MarketingNotification marketingNotification = new MarketingNotification(id, title, description, acceptButtonLabel, acceptButtonUrl, cancelButtonLabel, impressionCallbackUrl, imageUrl);

        StatusBarNotificationManager statusBarNotificationManager = StatusBarNotificationManagerFactory.getStatusBarNotificationManager(FpopApp.appType, getApplicationContext());
        if (marketingNotification.getTitle() != null) {
            statusBarNotificationManager.showNotificationForMarketingNotification(marketingNotification);
        }
    }

    /**
     * Refreshes the foreground and screen state, then hands the enhanced notification and both
     * flags to the manager, but only when the notification has a title. A failure while refreshing
     * is printed, and any field not yet assigned keeps its previous value.
     */
    private void onNotification(final EnhancedNotification notif) {
        try {
            // get() blocks this thread until the background check returns, so the task gives no
            // concurrency here.
            foreground = new PhoneForegroundCheckTask().execute(this.getApplicationContext()).get();
            PowerManager powerManager = (android.os.PowerManager) getSystemService(Context.POWER_SERVICE);
            isScreenOn = (powerManager == null) || powerManager.isScreenOn();
        } catch (Throwable t) {
            t.printStackTrace();
        }

        StatusBarNotificationManager statusBarNotificationManager = StatusBarNotificationManagerFactory.getStatusBarNotificationManager(FpopApp.appType, getApplicationContext());
        if (notif.getTitle() != null) {
            statusBarNotificationManager.showNotificationForEnhancedNotification(notif, foreground, isScreenOn);
        }
    }

    /**
     * Updates the stored message status by id: true for SENT or DELIVERED, false for any other
     * status or a missing one. The one-second sleep runs first and delays the update on the
     * calling thread. An interrupt only cuts the wait short.
     */
    private void onSMSStatus(Map data) {
        String id = (String) data.get("id");
        String status = (String) data.get("status");

        try {
            TimeUnit.SECONDS.sleep(1);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        MessageDBHelper.updateMessageStatusInDB(FpopApp.getAppContext(), id, "SENT".equals(status) || "DELIVERED".equals(status));
    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
        // Only logs. The dropped pushes are not requested again here.
        Log.i("FcmListenerService.onDeletedMessages", "Received deleted messages notification");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Removes the foreground call notification posted in onMessageReceived. Passing true also
        // removes it from the status bar.
        stopForeground(true);
    }

    /**
     * Handles a text message push like onMMS but without media: it broadcasts inside the package,
     * builds the inbox message, shows a notification and sends MESSAGE_RECEIVED. onMessageReceived
     * also calls it for ordinary SMS and for some port and number-change texts.
     */
    public void onMessage(final Map data) {
        String id = (String) data.get("id");
        String body = (String) data.get("body");
        String callerId = (String) data.get("caller_id");
        String collapseKey = (String) data.get("collapse_key");
        String timeStamp = (String) data.get("time_stamp");
        String type = (String) data.get("msg_type");
        String groupID = (String) data.get("group_id");
        String recipients = (String) data.get("recipients");
        recipients = convertListToCSL(recipients, callerId);
        callerId = formatCallerId(callerId);

        Intent intent = new Intent(RECEIVED_PUSH_NOTIFICATION)
                .setPackage(getPackageName())
                .putExtra(("id"), id)
                .putExtra(("body"), body)
                .putExtra(("caller_id"), callerId)
                .putExtra(("group_id"), groupID)
                .putExtra(("recipients"), recipients)
                .putExtra(("collapse_key"), collapseKey)
                .putExtra(("time_stamp"), timeStamp)
                .putExtra(("msg_type"), type);
        sendBroadcast(intent);

        SipMessage msg = getSipMessage(id, callerId, recipients, body, groupID, System.currentTimeMillis());

        StatusBarNotificationManager statusBarNotificationManager = StatusBarNotificationManagerFactory.getStatusBarNotificationManager(FpopApp.appType, getApplicationContext());

        Network provider = (Network) DataStore.get(DataStore.Key.TELVELIX_SIM_PROVIDER);
        // When isMyType() holds and the stored SIM provider equals that Network constant, the
        // number-change notification replaces the normal message notification.
        if (FpopApp.appType.isMyType() && provider == Network.SPRINT) {
            statusBarNotificationManager.showNotificationForNumberChangeForUnreal(msg);
        } else {
            statusBarNotificationManager.showNotificationForMessage(msg);
        }

        Intent intentDialer = new Intent("com.telvelix.phone.service.MESSAGE_RECEIVED")
                .putExtra("sender", callerId)
                .putExtra("body", msg.getBody());
        getApplicationContext().sendBroadcast(intentDialer, "android.permission.USE_SIP");
    }

    /**
     * Entry point for every push. A data message is routed by "msg_type", and an empty or unknown
     * type is only logged. A push with an empty data map builds a notification from its
     * notification part instead.
     */
    @Override
    public void onMessageReceived(final RemoteMessage remoteMessage) {
        instance = this;

        String messageType = remoteMessage.getMessageType();
        Map data = remoteMessage.getData();
        // The tracker is fetched for every push but used only by the NOTIFICATION branch.
        Tracker tracker = NetworkUtils.getTracker(NetworkUtils.TrackerName.APP_TRACKER, this);
        if (data.size() > 0) {
            Log.i(String.format("FcmListenerService.onMessageReceived() messageType => %s, All extras....", messageType));
            Log.d("Message data payload: " + data);

            String msg;
            msg = (String) data.get("msg_type");
            Log.i("msg_type -> " + msg);

            if (!TextUtils.isEmpty(msg)) {
                if ("PHONE_CALL".equals(msg)) {
                    Log.i("** WE GOT A PHONE CALL **");
                    // Any state other than SETUP_COMPLETE, including null, sends the call through
                    // the splash screen.
                    RegistrationState registrationState = (RegistrationState) DataStore.get(DataStore.Key.REGISTRATION_STATE);
                    Log.i("--- registrationState = " + registrationState);

                    // App has not completed setup yet, launch the splash screen to handle the incoming call
                    if (registrationState != RegistrationState.SETUP_COMPLETE) {
                        Intent i = new Intent("com.telvelix.phone.ui.action.HOME_SPLASH");
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |        /* New task             */
                                   Intent.FLAG_ACTIVITY_SINGLE_TOP        | /* Single top           */
                                   Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        i.putExtra("INCOMING_CALL", true);       /* Extras                */

                        startActivity(i);
                    } else {
                        // App is running normally, just start the SipService in the background if it is not running
                        ServiceConnectionManager.wakeUpTheService(getApplicationContext(), true);
                        // The call-start flag is stored after the service wake-up and before
                        // Bluetooth initialisation.
                        DataStore.put(DataStore.Key.STARTING_PHONE_CALL, true);
                        BluetoothManager.getInstance().initBluetooth();
                    }

                    // Both setup branches reach this block. On Android 10 and later, the service
                    // goes to the foreground with a call notification on a high-importance
                    // channel. Creating a channel that already exists only updates its name and
                    // description.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        CharSequence name = getString(R.string.call_channel_name);
                        String description = getString(R.string.call_channel_description);
                        NotificationChannel mChannel = new NotificationChannel(getString(R.string.call_channel_id), name, NotificationManager.IMPORTANCE_HIGH);
                        mChannel.enableVibration(true);
                        mChannel.setLightColor(Color.GREEN);
                        // The pattern alternates off and on durations in milliseconds, starting
                        // with a 100 ms wait before the first vibration.
                        mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                        mChannel.setDescription(description);
                        NotificationManager notificationManager = getSystemService(NotificationManager.class);
                        if (notificationManager != null) {
                            notificationManager.createNotificationChannel(mChannel);
                        }

                        Intent intent = new Intent(getApplicationContext(), InCallActivity.class);
                        // Both pending intents use request code 0 with FLAG_CANCEL_CURRENT. They
                        // differ in component and action, so neither replaces the other.
                        PendingIntent activity = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                        Intent endIntent = new Intent("com.telvelix.phone.phone.action.ACTION_CALL_END");
                        // This intent serves both the end-call button and the delete intent, so
                        // dismissing the notification fires the same end-call action.
                        PendingIntent endCallIntent = PendingIntent.getActivity(getApplicationContext(), 0 , endIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                        // The raw caller id is formatted before the contacts lookup. The
                        // notification shows the contact name when one is found and the formatted
                        // number otherwise.
                        String number = PhoneNumberFormatter.formatForUI((String)data.get("caller_id"), CallsUtils.getCountry());
                        String contactName = getContactName(getApplicationContext(), number);

                        android.app.Notification serviceNotification = new NotificationCompat.Builder(getApplicationContext(), getString(R.string.call_channel_id))
                                .setSmallIcon(android.R.drawable.stat_sys_phone_call)
                                .setContentTitle(getApplicationContext().getResources().getString(R.string.ongoing_call))
                                .setOngoing(true)
                                .setAutoCancel(false)
                                .setDefaults(Notification.DEFAULT_ALL)
                                .setContentText(contactName != null ? contactName : number)
                                .setPriority(NotificationCompat.PRIORITY_HIGH)
                                .setCategory(Notification.CATEGORY_CALL)
                                .addAction(R.drawable.ic_ab_dialer_holo_dark, getApplicationContext().getResources().getString(R.string.view), activity)
                                .addAction(R.drawable.ic_ab_call_end_holo_dark, getApplicationContext().getResources().getString(R.string.end_call), endCallIntent)
                                .setFullScreenIntent(activity, true)
                                .setDeleteIntent(endCallIntent)
                                .build();
                        // Sets the ongoing flag directly on the built notification, in addition to
                        // setOngoing(true) in the builder.
                        serviceNotification.flags |= Notification.FLAG_ONGOING_EVENT;
                        // CALL_NOTIF_ID is the notification that stopForeground in onDestroy removes.
                        startForeground(StatusBarNotificationManager.CALL_NOTIF_ID, serviceNotification);
                    }
                } else if ("SMS".equals(msg)) {
                    Log.i("** WE GOT AN SMS **");
                    String callerId = (String) data.get("caller_id");

                    // An empty caller id, or one shorter than seven characters, is kept raw; a
                    // longer one goes through formatCallerId.
                    if (!TextUtils.isEmpty(callerId) && callerId.length() >= 7) {
                        callerId = formatCallerId(callerId);
                    }

                    String body = (String) data.get("body");

                    // The port and number-change checks run only when both body and caller id are
                    // present. Every other SMS goes straight to onMessage.
                    if (!TextUtils.isEmpty(body) && !TextUtils.isEmpty(callerId)) {
                        // The texts are checked for every app type where isMyType() holds, and for
                        // MESSAGING and OTT only when the sender is the system notifications
                        // number. The body phrases are checked in order, port-in first.
                        if (FpopApp.appType.isMyType() || ((FpopApp.appType.equals(FpopApp.AppType.MESSAGING) || FpopApp.appType.equals(FpopApp.AppType.OTT)) && isSystemNumber(callerId))) {
                            // Port / number change completion messages open the completion screen
                            if (body.contains("port-in process is complete.")) {
                                Log.i("Intercepting System Notification that Port is complete.");
                                // The port-in text reaches onMessage only for the UNREAL app type.
                                // The completion screen opens with TYPE PORT_IN for every app type
                                // that reaches this branch.
                                if (FpopApp.appType.equals(FpopApp.AppType.UNREAL)) {
                                    onMessage(data);
                                }
                                Intent i = new Intent(this, PortCompleteActivity.class);
                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |        /* New task             */
                                           Intent.FLAG_ACTIVITY_SINGLE_TOP        | /* Single top           */
                                           Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                i.putExtra("TYPE", "PORT_IN");
                                startActivity(i);
                            } else if (body.contains("phone number change is complete")) {
                                Log.i("Intercepting System Notification that Port is complete.");
                                if (FpopApp.appType.isMyType()) {
                                    onMessage(data);
                                }
                                Intent i = new Intent(this, PortCompleteActivity.class);
                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |        /* New task             */
                                        Intent.FLAG_ACTIVITY_SINGLE_TOP        | /* Single top           */
                                        Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                i.putExtra("TYPE", "NUMBER_CHANGE");
                                startActivity(i);
                            } else if (body.contains("Your phone number change request has been completed")) {
                                if (FpopApp.appType.isMyType()) {
                                    onMessage(data);
                                }
                                Intent i = new Intent(this, PortCompleteActivity.class);
                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |        /* New task             */
                                        Intent.FLAG_ACTIVITY_SINGLE_TOP        | /* Single top           */
                                        Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                i.putExtra("TYPE", "NUMBER_CHANGE");
                                startActivity(i);
                            } else {
                                onMessage(data);
                            }
                        } else {
                            onMessage(data);
                        }
                    } else {
                        onMessage(data);
                    }
                } else if ("VVM_MSG".equals(msg)) {
                    Log.i("** WE GOT A VOICEMAIL MSG **");
                    Log.i("caller_id -> " + data.get("caller_id"));
                    Log.i("start_time -> " + data.get("start_time"));
                    Log.i("stop_time -> " + data.get("stop_time"));

                    // The whole payload is forwarded. The start and stop times are only logged
                    // here.
                    onVoiceMail(data);

                } else if ("MMS".equals(msg)) {
                    Log.i("** WE GOT AN MMS **");
                    Log.i("body -> " + data.get("body"));
                    Log.i("caller_id -> " + data.get("caller_id"));
                    Log.i("media -> " + data.get("media"));
                    Log.i("time_stamp -> " + data.get("time_stamp"));

                    onMMS(data);

                } else if ("SETTING".equals(msg)) {
                    Log.i("** WE GOT A SETTING CHANGE REQUEST**");
                    String name = (String) data.get("name");
                    String value = (String) data.get("value");
                    Log.i("name -> " + name);
                    Log.i("value -> " + value);
                    // Only premium_voice_threshold is handled, with the name matched
                    // case-insensitively. A value that does not parse as an int prints its trace
                    // and leaves the stored threshold unchanged.
                    if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(value) && name.equalsIgnoreCase("premium_voice_threshold")) {
                        try {
                            int threshold = Integer.parseInt(value);
                            DataStore.put(DataStore.Key.PREMIUM_VOICE_THRESHOLD, threshold);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                } else if ("NOTIFICATION".equals(msg)) {
                    Log.i("** WE GOT A ENHANCED_NOTIFICATION REQUEST**");
                    String title = ((String) data.get("title"));
                    String description = ((String) data.get("description"));
                    String shortDescription = ((String) data.get("shortDescription"));
                    String acceptButtonLabel = ((String) data.get("acceptButtonLabel"));
                    String acceptButtonUrl = ((String) data.get("acceptButtonUrl"));
                    String cancelButtonLabel = ((String) data.get("cancelButtonLabel"));
                    String acceptCallbackUrl = ((String) data.get("acceptCallbackUrl"));
                    String impressionCallbackUrl = ((String) data.get("impressionCallbackUrl"));
                    // Every enhanced notification from a push uses this fixed channel id, and its
                    // last constructor argument is false.
                    String channelId = "ENHANCED_NOTIFICATIONS_1";

                    Log.i("title -> \t\t\t\t" + title);
                    Log.i("description -> \t\t\t" + description);
                    Log.i("shortDescription -> \t\t" + shortDescription);
                    Log.i("acceptButtonLabel -> \t" + acceptButtonLabel);
                    Log.i("acceptButtonUrl -> \t\t" + acceptButtonUrl);
                    Log.i("cancelButtonLabel -> \t" + cancelButtonLabel);
                    Log.i("acceptCallbackUrl -> \t" + acceptCallbackUrl);
                    Log.i("impressionCallbackUrl -> " + impressionCallbackUrl);

                    EnhancedNotification notification = new EnhancedNotification(
                            title,
                            description,
                            shortDescription,
                            acceptButtonLabel,
                            acceptButtonUrl,
                            cancelButtonLabel,
                            acceptCallbackUrl,
                            impressionCallbackUrl,
                            channelId, false);

                    // Delivery is reported to Firebase and to the analytics tracker before
                    // display. A push whose notification has no title counts as delivered even
                    // though onNotification then shows nothing.
                    Bundle params = new Bundle();
                    params.putString("item_category", "ENHANCED_NOTIFICATION");
                    params.putString("item_name", title);
                    params.putString("item_action", "DELIVERED");
                    FirebaseTracking.reportPresentOffer(getApplicationContext(), params);

                    tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("ENHANCED_NOTIFICATION")
                            .setAction("DELIVERED")
                            .setLabel(title)
                            .build());

                    onNotification(notification);

                } else if ("VVM_TRANSCRIPT".equals(msg)) {
                    // Transcript pushes are only logged; onTranscribedVoiceMail is not called from
                    // here.
                    Log.i("** WE GOT A VVM_TRANSCRIPT **");
                } else if ("SMS_STATUS".equals(msg)) {
                    Log.i("** WE GOT A SMS_STATUS **");
                    onSMSStatus(data);
                } else if ("MARKETING_NOTIFICATION".equals(msg)) {
                    Log.i("** WE GOT A MARKETING_NOTIFICATION **");
                    onMarketingNotification(data);
                } else {
                    Log.e(String.format("There is no handler for msg_type %s.", msg));
                }
            } else {
                Log.w("msg_type is Empty.");
            }
        } else {
            Log.i("Notification had no data.");

            // Notification channels exist only from Android 8 (API 26). On older versions,
            // NotificationCompat ignores the channel id set below.
            if (MyUtils.isAtLeastAndroid8() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                CharSequence name = "Firebase Notifications";
                String description = "Channel for Notifications sent from FA dashboard";
                NotificationChannel mChannel = new NotificationChannel("40", name, NotificationManager.IMPORTANCE_HIGH);
                mChannel.enableVibration(true);
                mChannel.setLightColor(Color.GREEN);
                mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                mChannel.setDescription(description);
                NotificationManager notificationManager = getSystemService(NotificationManager.class);
                if (notificationManager != null) {
                    notificationManager.createNotificationChannel(mChannel);
                }
            }

            // The title and body come from the push's notification part, not from the data map.
            Notification notification =
                new NotificationCompat.Builder(this,"40")
                    .setContentTitle(remoteMessage.getNotification().getTitle())
                    .setContentText(remoteMessage.getNotification().getBody())
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setChannelId("40")
                .build();
            // The fixed id 123 makes each such push replace the previous one in the status bar.
            NotificationManagerCompat.from(getApplicationContext()).notify(123, notification);
        }
    }

    @Override
    public void onNewToken(@NonNull String token) {
        // Only logs the token and defers to the superclass. Nothing here sends the token to a
        // server.
        Log.i("onNewToken! " + token);
        super.onNewToken(token);
    }

    @Override
    public void onSendError(@NotNull String msgId, @NotNull Exception exception) {
        super.onSendError(msgId, exception);
        Log.i("FcmListenerService.onSendError", "Received error: "+exception);

        if (getApplicationContext() != null) {
            try {
                SipHome.displayGoogleAccountScreen();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    public void onTranscribedVoiceMail(Map data) {
    }

    /**
     * Creates the voicemail notification channel with id "4" at high importance. It then
     * broadcasts every payload entry as a string extra inside the package and shows a voicemail
     * notification for the formatted caller id.
     */
    public void onVoiceMail(Map data) {
        StatusBarNotificationManager statusBarNotificationManager = StatusBarNotificationManagerFactory.getStatusBarNotificationManager(FpopApp.appType, getApplicationContext());
        statusBarNotificationManager.createNotificationChannel(FpopApp.getAppContext(),
                "Voicemail Notification Channel",
                "Notification Channel for TelveLix Voicemails", "4", NotificationManager.IMPORTANCE_HIGH);

        Intent vmIntent = new Intent("com.telvelix.acl2.NEW_VOICEMAIL_RECEIVED");
        vmIntent.setPackage(getPackageName());
        Bundle b = new Bundle();
        // Each value is cast to String, matching the string map that RemoteMessage.getData
        // returns.
        Iterator<String> iterator = data.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            String value = (String) data.get(key);
            b.putString(key, value);
        }
        vmIntent.putExtras(b);
        sendBroadcast(vmIntent);

        statusBarNotificationManager.showNotificationForVoiceMail(formatCallerId((String) data.get("caller_id")));
    }

    /**
     * Reports whether a process with one of the listed names is in the foreground. onNotification
     * runs it through execute().get(). It returns false when the activity manager or the process
     * list is unavailable.
     */
    public static class PhoneForegroundCheckTask extends AsyncTask<Context, Void, Boolean> {

        private boolean isPhoneAppOnForeground(Context context) {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            final List<RunningAppProcessInfo> runningAppProcesses = activityManager != null ? activityManager.getRunningAppProcesses() : null;

            if (runningAppProcesses == null) {
                return false;
            }

            final List<String> foregroundApps = ImmutableList.of(
                    "com.telvelix.phone",
                    "com.telvelix.ott",
                    "org.robolectric.default"
            );

            for (RunningAppProcessInfo processInfo : runningAppProcesses) {
                // Only IMPORTANCE_FOREGROUND matches. Visible or other lower importance levels
                // give false.
                if (processInfo.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND && foregroundApps.contains(processInfo.processName)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public Boolean doInBackground(Context... params) {
            // Only the first parameter is read, and its application context is used to look up the
            // system service.
            Context context = params[0].getApplicationContext();
            return isPhoneAppOnForeground(context);
        }
    }
}
