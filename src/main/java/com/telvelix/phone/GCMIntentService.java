/*
 * Receives push message intents on the IntentService worker thread and dispatches them by their
 * "msg_type" extra. Incoming calls wake the SIP service or route to the splash screen. SMS and MMS
 * pushes are rebroadcast inside the app, turned into an inbox SipMessage and shown as a status bar
 * notification. Voicemail, setting and status pushes become broadcasts, DataStore writes or
 * database updates, and enhanced notifications are tracked before being shown. convertListToCSL,
 * getSipDomain and getSipMessage turn raw push fields into the display recipient list and SIP peer
 * URI used by the message handlers, and onHandleIntent releases the wake lock once dispatch ends.
 */
package com.telvelix.phone;

import android.app.ActivityManager;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;

import androidx.legacy.content.WakefulBroadcastReceiver;

import com.telvelix.acl2.model.AccountInfo;
import com.telvelix.acl2.model.Country;
import com.telvelix.acl2.model.MsgType;
import com.telvelix.acl2.model.SipConfig;
import com.telvelix.phone.api.SipMessage;
import com.telvelix.phone.db.MessageDBHelper;
import com.telvelix.phone.modules.base.StatusBarNotificationManager;
import com.telvelix.phone.modules.base.StatusBarNotificationManagerFactory;
import com.telvelix.phone.setup.dao.RegistrationState;
import com.telvelix.phone.ui.PortCompleteActivity;
import com.telvelix.phone.ui.SipHome;
import com.telvelix.phone.ui.prefs.PrefsTelveLixUpdate;
import com.telvelix.phone.utils.CallsUtils;
import com.telvelix.phone.utils.DataStore;
import com.telvelix.phone.utils.Log;
import com.telvelix.phone.utils.NetworkUtils;
import com.telvelix.phone.utils.numbers.PhoneNumberFormatter;
import com.telvelix.phone.utils.tracking.FirebaseTracking;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;

/**
 * Service that handles incoming push message intents.
 */
public class GCMIntentService extends IntentService {

	/**
	 * Action of the in-app broadcast sent by onMMS and onMessage; setPackage on those intents
	 * limits delivery to this app's own package.
	 */
	public static final String RECEIVED_PUSH_NOTIFICATION = "com.telvelix.phone.RECEIVED_PUSH_NOTIFICATION";

    /**
     * Written by onNotification from PowerManager just before it is read; if that lookup throws,
     * the value from the previous push handled by this instance is kept.
     */
    public boolean isScreenOn;

    /**
     * Boxed so it can hold null when the foreground check throws on first use; it is passed as is
     * to showNotificationForEnhancedNotification.
     */
    public Boolean foreground;

	public GCMIntentService () {
		// IntentService uses this name for its worker thread, on which onHandleIntent runs one
		// intent at a time.
		super("GCMIntentService");
	}

	/**
	 * Reports whether the process named "com.telvelix.vvm" is in the foreground; it reads the
	 * running processes through the application context of the first parameter.
	 */
	public class VMForegroundCheckTask extends AsyncTask<Context, Void, Boolean> {

		@Override
		public Boolean doInBackground(Context... params) {
			final Context context = params[0].getApplicationContext();
			return isVMAppOnForeground(context);
		}

		/**
		 * A process matches only with an exact name and importance exactly IMPORTANCE_FOREGROUND;
		 * a null process list from the system yields false rather than an exception.
		 */
		private boolean isVMAppOnForeground(Context context) {
			ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
			if (appProcesses == null) {
				return false;
			}
			final String packageName = "com.telvelix.vvm";
			for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
				if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
						&& appProcess.processName.equals(packageName)) {
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * Same scan as VMForegroundCheckTask but accepting any of three process names; onNotification
	 * runs it and blocks on get() for the result.
	 */
	public class PhoneForegroundCheckTask extends AsyncTask<Context, Void, Boolean> {

		@Override
		public Boolean doInBackground(Context... params) {
			final Context context = params[0].getApplicationContext();
			return isPhoneAppOnForeground(context);
		}

		private boolean isPhoneAppOnForeground(Context context) {
			ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
			if (appProcesses == null) {
				return false;
			}
			// Visible or service importance does not count; only IMPORTANCE_FOREGROUND together
			// with one of the exact names returns true.
			for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) { 
				if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && (appProcess.processName.equals("com.telvelix.phone")
                        || appProcess.processName.equals("com.telvelix.ott")
						|| appProcess.processName.equals("org.robolectric.default"))) {
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * Turns a bracketed recipient array into a comma separated display string, drops the own
	 * number and appends the sender last. Input that is empty or does not start with "[" returns
	 * null, which callers pass on as the recipients extra and to getSipMessage.
	 */
	private String convertListToCSL(String recipientsList, String id) {
		if (TextUtils.isEmpty(recipientsList)) {
			return null;
		}
		Log.i("--------- recipients = " + recipientsList);
		if (recipientsList.startsWith("[")) {
			Country country = CallsUtils.getCountry();
			String corrIdFormatted = PhoneNumberFormatter.formatForUI(id, country);
			Log.i("-+++++++++++++++++++++++  phoneNumber = " + corrIdFormatted);
			
			String selfDialedNum = "";
			// When the sender formats to "SELF", selfDialedNum stays empty, so no recipient is
			// dropped and the sender is not appended at the end.
			if (!corrIdFormatted.equals("SELF")) {
				try
				{
					// Any failure reading the account, such as no stored ACCOUNT_INFO, is printed
					// and leaves selfDialedNum empty, so every recipient is kept.
					AccountInfo accountInfo = DataStore.get(DataStore.Key.ACCOUNT_INFO);
					selfDialedNum = accountInfo.getPhoneNumber();
					selfDialedNum = PhoneNumberFormatter.formatForUI(selfDialedNum, country);
					Log.i("-+++++++++++++++++++++++  selfNumber = " + selfDialedNum);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}

			//  Strip the "[" and "]"
			recipientsList = recipientsList.substring(1, recipientsList.length()-1);

			//  Build the formatted recipient list
			String peopleList = "";
			// Splitting on "," alone keeps any space that follows a comma as part of the next
			// token.
			StringTokenizer tokens = new StringTokenizer(recipientsList, ",");
			int i = 0;
			while (tokens.hasMoreTokens()) {
				String token = tokens.nextToken();
				// Each token must carry one wrapping character on each side, such as a quote; both
				// are cut off before formatting, and a token shorter than two characters makes
				// substring throw.
				String formatted = token.substring(1, token.length()-1);
				formatted = PhoneNumberFormatter.formatForUI(formatted, country);
				
				// Entries equal to the own formatted number are skipped, and i counts only kept
				// entries, so the ", " separator goes before every kept entry but the first.
				if (!selfDialedNum.equals(formatted)) {
					if (i == 0) {
						peopleList += formatted;
					} else {
						peopleList += ", " + formatted;
					}
					i++;
				}
			}

			// Example: for recipients ["A","B"] where B formats to the own number, peopleList is
			// "A" and the result becomes "A, sender"; with no kept entries the result is the
			// sender alone.
			if (!corrIdFormatted.equals("SELF"))
			{
				if (peopleList.length() != 0) 
					peopleList += ", " + corrIdFormatted;
				else
					peopleList = corrIdFormatted;
			}
						
			Log.i("--------- formatted recipients = " + peopleList);
			return peopleList;
		}
		return null; 
	}

	/**
	 * A missing SIP_CONFIG clears app data through PrefsTelveLixUpdate.clearData and returns null
	 * instead of a server name.
	 */
	private String getSipDomain() {
		final SipConfig sipConfig = DataStore.get(DataStore.Key.SIP_CONFIG);
		if (sipConfig == null) {
			Log.e("GCMIntentService: Cannot process request without config data set. Wiping data/launching splash");                
			PrefsTelveLixUpdate.clearData(this, false, true);
			return null;
		} else {
			return sipConfig.getServer();
		}
	}

	/**
	 * Builds an inbox SipMessage whose peer is "<sip:caller@domain>" unless a recipient list is
	 * present, in which case the list string itself becomes the peer. Only the first media URL is
	 * used; with none, an empty string is passed. getSipDomain runs even when the list replaces
	 * the URI, so a missing config still clears data.
	 */
	private SipMessage getSipMessage(String msgId, String callerId, String recipientList, String body, String groupId, long timeStamp, String... mmsMediaUrls) {
		String callerIdFormatted = PhoneNumberFormatter.formatForSip(callerId, CallsUtils.getCountry());
		String peerUri = String.format("<sip:%s@%s>", callerIdFormatted, this.getSipDomain());
		
		if (!TextUtils.isEmpty(recipientList)) {
			peerUri = recipientList;
		}
		
		SipMessage newMessage;
		if (mmsMediaUrls.length > 0) {
			newMessage = new SipMessage(msgId, callerIdFormatted, recipientList, peerUri, body, "text/plain", timeStamp, SipMessage.MESSAGE_TYPE_INBOX, peerUri, mmsMediaUrls[0], "", groupId);
		} else {
			newMessage = new SipMessage(msgId, callerIdFormatted, recipientList, peerUri, body, "text/plain", timeStamp, SipMessage.MESSAGE_TYPE_INBOX, peerUri, "", "", groupId);
		}
		
		return newMessage;
	}

	/**
	 * Handles an MMS push: rebroadcasts its extras in-app with a converted recipient list and
	 * normalized caller id, shows an MMS or text notification, then sends a broadcast restricted
	 * to USE_SIP holders.
	 */
	private void onMMS(Intent intent) {
		Bundle bundle = intent.getExtras();
		final String id = bundle.getString("id");
		final String body = bundle.getString("body");
		String callerId = bundle.getString("caller_id");
		final String collapseKey = bundle.getString("collapse_key");
		final String timeStamp = bundle.getString("time_stamp");
		final String msgType = bundle.getString("msg_type");
		final String media = bundle.getString("media");
		final String groupId = bundle.getString("group_id");
		String recipientList = bundle.getString("recipients");
		// convertListToCSL receives the raw caller id here because callerId is only reformatted on
		// the next step.
		recipientList = convertListToCSL(recipientList, callerId);
		
		if (!TextUtils.isEmpty(callerId)) {
			// The character class keeps digits, '+' and also '|', since '|' inside brackets is a
			// literal; spaces, dashes and other characters are removed before formatting.
			callerId = PhoneNumberFormatter.formatForUI(callerId.replaceAll("[^\\d|\\+]",""), CallsUtils.getCountry());
		}
		Intent msgIntent = new Intent(RECEIVED_PUSH_NOTIFICATION);
		msgIntent.putExtra("id", id);
		msgIntent.putExtra("body", body);
		msgIntent.putExtra("caller_id", callerId);
		msgIntent.putExtra("collapse_key", collapseKey);
		msgIntent.putExtra("time_stamp", timeStamp);
		msgIntent.putExtra("msg_type", msgType);
		msgIntent.putExtra("media", media);
		msgIntent.putExtra("group_id", groupId);
		msgIntent.putExtra("recipients", recipientList);
		
		Log.i("MMS message type is: " + msgType);
		Log.i("MMS media is: " + media);
		Log.i("MMS groupID is: " + groupId);
		Log.i("MMS recipients is: " + recipientList);

		msgIntent.setPackage(getPackageName());
		sendBroadcast(msgIntent);

		// The message time comes from the device clock, not the time_stamp extra. A null media
		// still forms a one-element varargs array, so getSipMessage takes its media branch with a
		// null URL.
		SipMessage sipMessage = getSipMessage(id, callerId, recipientList, body, groupId, System.currentTimeMillis(), media);

		StatusBarNotificationManager manager = StatusBarNotificationManagerFactory.getStatusBarNotificationManager(FpopApp.appType, getApplicationContext());
		// The notification kind follows only whether media is present, not the msg_type value.
		if (media != null) {
			manager.showNotificationForMMS(sipMessage);
		} else {
			manager.showNotificationForMessage(sipMessage);
		}
		
		Intent sipWakeUp = new Intent("com.telvelix.phone.service.MESSAGE_RECEIVED");
		sipWakeUp.putExtra("sender", callerId);
		sipWakeUp.putExtra("body", sipMessage.getBody());			
		// Only receivers holding android.permission.USE_SIP get this broadcast, which carries the
		// normalized caller id and the SipMessage body.
		getApplicationContext().sendBroadcast(sipWakeUp, "android.permission.USE_SIP");
	}
	
	/**
	 * Refreshes foreground and isScreenOn, then shows the enhanced notification only when it has a
	 * title. Blocking on the AsyncTask result here holds the IntentService worker thread, not the
	 * main thread.
	 */
	private void onNotification(EnhancedNotification notification) {
		
		try {
			// Both lookups share one try, so if the foreground check throws, isScreenOn is not
			// refreshed either and both keep their last values.
			foreground = new PhoneForegroundCheckTask().execute(getApplicationContext()).get();
			PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
			isScreenOn = powerManager.isScreenOn();
		} catch (Throwable t) {
			t.printStackTrace();
		}
		StatusBarNotificationManager manager = StatusBarNotificationManagerFactory.getStatusBarNotificationManager(FpopApp.appType, getApplicationContext());
		if (notification.getTitle() != null)
		{
			manager.showNotificationForEnhancedNotification(notification, foreground, isScreenOn);
		}
	}
	
	/**
	 * Stores the message as sent only when status is exactly "SENT"; any other value, including a
	 * missing one, records it as not sent. The sleep holds the worker thread, so later queued
	 * pushes wait behind it.
	 */
	private void onSMSStatus(Bundle bundle) {
		final String messageId = bundle.getString("id");
		final String status = bundle.getString("status");
		// Wait briefly before updating the stored message status
		try {
			TimeUnit.SECONDS.sleep(1);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		MessageDBHelper.updateMessageStatusInDB(FpopApp.getAppContext(), messageId, "SENT".equals(status));
	}
	
	/**
	 * Logs the error id and asks SipHome to show the account screen; any throwable from that call
	 * is caught and printed so the service keeps running.
	 */
	public void onError(String errorId) {
		Log.i("GCMIntentService.onError", "Received error: " + errorId);
		final Context context = this.getApplicationContext();
		if (context != null)
		{
			try
			{	
				SipHome.displayGoogleAccountScreen();
			}
			catch (Throwable th)
			{
				th.printStackTrace();
			}
		}
    }

	/**
	 * Logs every extra, chooses one handler by msg_type, then releases the wake lock. A null or
	 * empty extras bundle skips all of this, completeWakefulIntent included.
	 */
	@Override
	public void onHandleIntent(Intent intent) {
		Bundle bundle = intent.getExtras();
		Tracker tracker = NetworkUtils.getTracker(NetworkUtils.TrackerName.APP_TRACKER, this);

			if(bundle!=null && !bundle.isEmpty()){
				StringBuilder sb = new StringBuilder();
				sb.append("\n");
				Iterator<String> iterator = bundle.keySet().iterator();
				while(iterator.hasNext()){
					final String key = iterator.next();
					Object value = bundle.get(key);
					String keyValueEntry = String.format("%s => %s (%s)\n", key, value.toString(), value.getClass().getName()); 
					sb.append(keyValueEntry);
				}
				Log.d(sb.toString());

				String msgType = bundle.getString("msg_type");
				Log.i("msg_type -> " + msgType);
				// A missing or empty msg_type skips dispatch but still reaches
				// completeWakefulIntent below.
				if (!TextUtils.isEmpty(msgType)) {
					if (MsgType.PHONE_CALL.name().equals(msgType)) {
						Log.i("** WE GOT A PHONE CALL **");
						RegistrationState registrationState = DataStore.get(DataStore.Key.REGISTRATION_STATE);
						Log.i("--- registrationState = " + registrationState);
						// Before setup is complete, the call opens the splash screen flagged
						// INCOMING_CALL; afterwards the SIP service is woken, STARTING_PHONE_CALL
						// is stored and Bluetooth is initialised.
						if (registrationState != RegistrationState.SETUP_COMPLETE) {
							final Intent startIntent = new Intent("com.telvelix.phone.ui.action.HOME_SPLASH");
							startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
									|Intent.FLAG_ACTIVITY_CLEAR_TOP
									|Intent.FLAG_ACTIVITY_SINGLE_TOP);
							startIntent.putExtra("INCOMING_CALL", true);
							startActivity(startIntent);
						} else {
							ServiceConnectionManager.wakeUpTheService(getApplicationContext(), true);
							DataStore.put(DataStore.Key.STARTING_PHONE_CALL, true);
							BluetoothManager.getInstance().initBluetooth();
						}
					}
					else if (MsgType.SMS.name().equals(msgType)) {
						// While SipHome.showCallingAppUI is set, SMS pushes are not shown or
						// rebroadcast at all.
						if (!SipHome.showCallingAppUI)
						{
							Log.i("** WE GOT AN SMS **");
							String callerId = bundle.getString("caller_id");
							if (!TextUtils.isEmpty(callerId)) {
								// Formatted for SIP rather than UI so it can be compared with the
								// notifications number, which is formatted the same way on the
								// next check.
								callerId = PhoneNumberFormatter.formatForSip(callerId.replaceAll("[^\\d|\\+]",""), CallsUtils.getCountry());
							}
							String body = bundle.getString("body");
							if (!TextUtils.isEmpty(body))
							{
								// Only texts from the configured notifications number are checked
								// for the two completion phrases; a match opens
								// PortCompleteActivity with TYPE PORT_IN or NUMBER_CHANGE and
								// returns without calling onMessage.
								if (!TextUtils.isEmpty(callerId) && callerId.equals(PhoneNumberFormatter.formatForSip(getString(R.string.TELVELIX_NOTIFICATIONS_PHONE_NUMBER), CallsUtils.getCountry()))) {
									if (body.contains("port-in process is complete."))
									{
										Log.i("Intercepting System Notification that Port is complete.");
										final Intent startIntent = new Intent(this, PortCompleteActivity.class);
										startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
												|Intent.FLAG_ACTIVITY_CLEAR_TOP
												|Intent.FLAG_ACTIVITY_SINGLE_TOP);
										startIntent.putExtra("TYPE", "PORT_IN");
										startActivity(startIntent);
										return;
									}
									else if (body.contains("phone number change is complete"))
									{
										Log.i("Intercepting System Notification that Port is complete.");
										final Intent startIntent = new Intent(this, PortCompleteActivity.class);
										startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
												|Intent.FLAG_ACTIVITY_CLEAR_TOP
												|Intent.FLAG_ACTIVITY_SINGLE_TOP);
										startIntent.putExtra("TYPE", "NUMBER_CHANGE");
										startActivity(startIntent);
										return;
									}
								}								
							}
							// onMessage rereads the extras from the intent, so it starts again
							// from the raw caller_id rather than the SIP-formatted value above.
							onMessage(intent);
						}
					} else if (MsgType.VVM_MSG.name().equals(msgType)) {
						Log.i("** WE GOT A VOICEMAIL MSG **");
						Log.i("caller_id -> " + bundle.getString("caller_id"));
						Log.i("start_time -> " + bundle.getString("start_time"));
						Log.i("stop_time -> " + bundle.getString("stop_time"));
						onVoiceMail(intent.getExtras());
					} else if (MsgType.MMS.name().equals(msgType)) {
						Log.i("** WE GOT AN MMS **");
						Log.i("body -> " + bundle.getString("body"));
						Log.i("caller_id -> " + bundle.getString("caller_id"));
						Log.i("media -> " + bundle.getString("media"));
						Log.i("time_stamp -> " + bundle.getString("time_stamp"));
						onMMS(intent);
					} else if (MsgType.SETTING.name().equals(msgType)) {
						Log.i("** WE GOT A SETTING CHANGE REQUEST**");
						String name = bundle.getString("name");
						String value = bundle.getString("value");
						Log.i("name -> " + name);
						Log.i("value -> " + value);
						
						if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(value))
						{
							// Only premium_voice_threshold is recognised, case-insensitively; a
							// value that is not an integer is printed and ignored, leaving the
							// stored threshold unchanged.
							if (name.equalsIgnoreCase("premium_voice_threshold"))
							{
								try
								{
									int threshold = Integer.parseInt(value);
									DataStore.put(DataStore.Key.PREMIUM_VOICE_THRESHOLD, threshold);
								}
								catch (Exception e)
								{
									e.printStackTrace();
								}
							}
						}
					} else if (MsgType.NOTIFICATION.name().equals(msgType)) {
						Log.i("** WE GOT A ENHANCED_NOTIFICATION REQUEST**");
						String title = bundle.getString("title");
						String description = bundle.getString("description");
						String shortDescription = bundle.getString("shortDescription");
						String acceptButtonLabel = bundle.getString("acceptButtonLabel");
						String acceptButtonUrl = bundle.getString("acceptButtonUrl");
						String cancelButtonLabel = bundle.getString("cancelButtonLabel");
						String acceptCallbackUrl = bundle.getString("acceptCallbackUrl");
						String impressionCallbackUrl = bundle.getString("impressionCallbackUrl");
						Log.i("title -> \t\t\t\t" +title);
						Log.i("description -> \t\t\t" +description);
						Log.i("shortDescription -> \t\t" +shortDescription);
						Log.i("acceptButtonLabel -> \t" +acceptButtonLabel);
						Log.i("acceptButtonUrl -> \t\t" +acceptButtonUrl);
						Log.i("cancelButtonLabel -> \t" +cancelButtonLabel);
						Log.i("acceptCallbackUrl -> \t" +acceptCallbackUrl);
						Log.i("impressionCallbackUrl -> " +impressionCallbackUrl);
						EnhancedNotification notification = new EnhancedNotification(title, description, shortDescription, acceptButtonLabel, acceptButtonUrl, cancelButtonLabel, acceptCallbackUrl, impressionCallbackUrl, "ENHANCED_NOTIFICATIONS_1", false);
						Bundle firebaseBundle = new Bundle();
						final String ENHANCED_NOTE_CATEGORY = "ENHANCED_NOTIFICATION";
						firebaseBundle.putString("item_category", ENHANCED_NOTE_CATEGORY);
						firebaseBundle.putString("item_name", title);
						firebaseBundle.putString("item_action", "DELIVERED");
						// Delivery is reported to Firebase and to the Analytics tracker before
						// onNotification runs, so DELIVERED is recorded even when a null title
						// means nothing is shown.
						FirebaseTracking.reportPresentOffer(getApplicationContext(), firebaseBundle);
						tracker.send(new HitBuilders.EventBuilder()
								.setCategory(ENHANCED_NOTE_CATEGORY)
								.setAction("DELIVERED")
								.setLabel(title)
								.build());
						onNotification(notification);
					} else if (MsgType.VVM_TRANSCRIPT.name().equals(msgType)) {
						// Voicemail transcripts are not handled here
					} else if (MsgType.SMS_STATUS.name().equals(msgType)) {
						Log.i("** WE GOT A SMS_STATUS **");
						onSMSStatus(bundle);
					} else {
						Log.e(String.format("There is no handler for msg_type %s.", msgType));
					}
				}

				// Releases the wake lock held by the WakefulBroadcastReceiver that started this
				// service with the same intent.
				WakefulBroadcastReceiver.completeWakefulIntent(intent);
			}
	}

	/**
	 * Handles a text push like onMMS but without media. The caller id is reformatted only when it
	 * holds a character that is not a letter or digit: "15551234567" is kept as is, while
	 * "+15551234567" is stripped and formatted for UI.
	 */
	public void onMessage(Intent intent) {
		Bundle bundle = intent.getExtras();
		
		final String id = bundle.getString("id");
		final String body = bundle.getString("body");
		String callerId = bundle.getString("caller_id");
		final String collapseKey = bundle.getString("collapse_key");
		final String timeStamp = bundle.getString("time_stamp");
		final String msgType = bundle.getString("msg_type");
		final String groupId = bundle.getString("group_id");
		String recipientList = bundle.getString("recipients");
		// Converted with the raw caller id, before the alphanumeric check may reformat it.
		recipientList = convertListToCSL(recipientList, callerId);

		if (!TextUtils.isEmpty(callerId) && !StringUtils.isAlphanumeric(callerId)) {
			callerId = PhoneNumberFormatter.formatForUI(callerId.replaceAll("[^\\d|\\+]",""), CallsUtils.getCountry());
		}
		Intent msgIntent = new Intent(RECEIVED_PUSH_NOTIFICATION);
		msgIntent.putExtra("id", id)
                .putExtra("body", body)
                .putExtra("caller_id", callerId)
				.putExtra("group_id", groupId)
				.putExtra("recipients", recipientList)
                .putExtra("collapse_key", collapseKey)
                .putExtra("time_stamp", timeStamp)
                .putExtra("msg_type", msgType);
		msgIntent.setPackage(getPackageName());
		sendBroadcast(msgIntent);

		// Uses the receipt time from the device clock and passes no media, so getSipMessage builds
		// a message with an empty media URL.
		SipMessage sipMessage = getSipMessage(id, callerId, recipientList, body, groupId, System.currentTimeMillis());

		StatusBarNotificationManager manager = StatusBarNotificationManagerFactory.getStatusBarNotificationManager(FpopApp.appType, getApplicationContext());
		manager.showNotificationForMessage(sipMessage);

	    Intent sipWakeUp = new Intent("com.telvelix.phone.service.MESSAGE_RECEIVED")
                .putExtra("sender", callerId)
                .putExtra("body", sipMessage.getBody());
		getApplicationContext().sendBroadcast(sipWakeUp, "android.permission.USE_SIP");
	}

	/**
	 * Rebroadcasts all extras unchanged; unlike RECEIVED_PUSH_NOTIFICATION, no package is set on
	 * this intent.
	 */
	public void onTranscribedVoiceMail(Bundle extras) {
		Intent notificationIntent = new Intent("com.telvelix.acl2.NEW_TRANSCRIBED_VOICEMAIL_RECEIVED");
		notificationIntent.putExtras(extras);
		
		sendBroadcast(notificationIntent);
	}
	
	/**
	 * Always broadcasts the voicemail extras; it also posts its own notification when the
	 * "com.telvelix.vvm" package has version code 210010101 or lower, or is not installed.
	 */
	public void onVoiceMail(Bundle extras) {
		Intent notificationIntent = new Intent("com.telvelix.acl2.NEW_VOICEMAIL_RECEIVED");
		notificationIntent.putExtras(extras);
		
		sendBroadcast(notificationIntent);
		try{
			PackageInfo pinfo = getPackageManager().getPackageInfo("com.telvelix.vvm",0);
			int versionNumber = pinfo.versionCode;
			Log.d("Voice mail app info: version code: " + versionNumber + "**** version Name: " + pinfo.versionName);
			if (versionNumber <= 210010101)
			{
				StatusBarNotificationManager manager = StatusBarNotificationManagerFactory.getStatusBarNotificationManager(FpopApp.appType, getApplicationContext());			
				manager.showNotificationForVoiceMail(extras.getString("caller_id"));
			}
		}
		catch(PackageManager.NameNotFoundException nfe){
			// A missing package lands here, and the voicemail notification is posted from this app
			// instead.
			nfe.printStackTrace();
			StatusBarNotificationManager manager = StatusBarNotificationManagerFactory.getStatusBarNotificationManager(FpopApp.appType, getApplicationContext());			
			manager.showNotificationForVoiceMail(extras.getString("caller_id"));
		}
	}

}
