/*
 * Handles a tap on a notification body. It reports a "notification_tap" click with the ciid extra
 * to Firebase tracking, then starts the page named by pageToOpen with the same mapping the accept
 * receiver uses. Unlike the accept receiver, it neither cancels the notification nor broadcasts
 * ACTION_CLOSE_SYSTEM_DIALOGS.
 */
package com.telvelix.phone.modules.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.telvelix.phone.ui.messages.MessageActivity;
import com.telvelix.phone.ui.messages.MessageFragment;
import com.telvelix.phone.utils.tracking.FirebaseTracking;

public class NotificationTapReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle;
        Intent homeIntent;

        int notificationId = intent.getIntExtra("notificationId", 0);
        String pageToOpen = intent.getStringExtra("pageToOpen");

        String ciid = intent.getStringExtra("ciid");
        //firebase tracking
       Bundle params = new Bundle();
       params.putString("ciid",ciid);
       // Tracking runs before navigation, so the click is reported even if startActivity throws
       // afterwards.
       FirebaseTracking.reportButtonClick(context, "notification_tap", params);


        // Every branch that starts homeIntent gets CLEAR_TOP, so an existing instance of the
        // target in the task comes forward with the activities above it finished.
        homeIntent = new Intent("com.telvelix.phone.ui.action.HOME_GLOBAL_OTT");
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        bundle = new Bundle();

        // An empty or missing page opens home with FLAG_ACTIVITY_NEW_TASK, like every case in
        // the switch.
        if (TextUtils.isEmpty(pageToOpen)) {
            homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(homeIntent);
        } else {
            // pageToOpen is non-null here. Matching is exact and case-sensitive, and any unlisted
            // value goes to default, which opens home with no extras.
            switch (pageToOpen) {
                case "Home_Screen":
                    homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(homeIntent);
                    break;
                case "Home_Menu_Plan_Screen":
                    // The bundle is attached only in the menu cases, and its single extra repeats
                    // the case label; for example, "Home_Menu_Services_Screen" is passed on as
                    // marketingNotificationIntent.
                    bundle.putString("marketingNotificationIntent", "Home_Menu_Plan_Screen");
                    homeIntent.putExtras(bundle);
                    homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(homeIntent);
                    break;
                case "Home_Menu_GlobalPlan_Screen":
                    bundle.putString("marketingNotificationIntent", "Home_Menu_GlobalPlan_Screen");
                    homeIntent.putExtras(bundle);
                    homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(homeIntent);
                    break;
                case "Home_Menu_Screen":
                    bundle.putString("marketingNotificationIntent", "Home_Menu_Screen");
                    homeIntent.putExtras(bundle);
                    homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(homeIntent);
                    break;
                case "Home_Menu_Services_Screen":
                    bundle.putString("marketingNotificationIntent", "Home_Menu_Services_Screen");
                    homeIntent.putExtras(bundle);
                    homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(homeIntent);
                    break;
                case "Messaging_Screen":
                    // Messaging_Screen starts MessageActivity with a bundle built from four null
                    // arguments and does not set CLEAR_TOP.
                    Bundle ba = MessageFragment.createBundleForFromContact(null, null, null, null);
                    Intent intent1 = new Intent(context, MessageActivity.class).putExtras(ba);
                    intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent1);
                    break;
                default:
                    homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(homeIntent);
            }
        }
    }
}
