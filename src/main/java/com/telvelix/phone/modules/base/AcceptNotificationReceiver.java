/*
 * Handles the accept button of a notification and opens the page it names. It reads the
 * notificationId, ciid and pageToOpen extras and reports a "notification_accept" click with the
 * ciid to Firebase tracking. It then cancels the notification and starts an activity chosen by
 * pageToOpen. Last, it broadcasts ACTION_CLOSE_SYSTEM_DIALOGS so system dialogs such as the
 * notification shade close. Home and menu pages go through the implicit HOME_GLOBAL_OTT action,
 * and menu pages also carry a marketingNotificationIntent extra naming the page; Messaging_Screen
 * opens MessageActivity instead.
 */
package com.telvelix.phone.modules.base;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.telvelix.phone.ui.messages.MessageActivity;
import com.telvelix.phone.ui.messages.MessageFragment;
import com.telvelix.phone.utils.tracking.FirebaseTracking;

public class AcceptNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        Bundle bundle;
        Intent homeIntent;

        // A missing notificationId defaults to 0, and 0 is then the id passed to cancel below.
        int notificationId = intent.getIntExtra("notificationId", 0);
        String ciid = intent.getStringExtra("ciid");
        String pageToOpen = intent.getStringExtra("pageToOpen");

        //firebase tracking
        Bundle params = new Bundle();
        // If the ciid extra is absent, the null is stored as is and still reported.
        params.putString("ciid",ciid);
        FirebaseTracking.reportButtonClick(context, "notification_accept", params);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // getSystemService may return null, which the NullPointerException catch covers. Both
        // catches only print the trace, so tracking, navigation and the closing broadcast still
        // run when cancelling fails.
        try {
            manager.cancel(notificationId);
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Every branch that starts homeIntent gets CLEAR_TOP, so an existing instance of the
        // target in the task is brought forward and the activities above it are finished.
        homeIntent = new Intent("com.telvelix.phone.ui.action.HOME_GLOBAL_OTT");
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The bundle stays empty unless a menu case fills it, and only those cases attach it to
        // homeIntent.
        bundle = new Bundle();

        // Like the switch branches, this path adds FLAG_ACTIVITY_NEW_TASK, because a
        // receiver's context is not an activity.
        if ( 	//If pageToOpen empty
            TextUtils.isEmpty(pageToOpen)
                ) {
            homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(homeIntent);
        } else {
            // pageToOpen is non-null here because isEmpty covered null. A String switch matches
            // exactly and is case-sensitive, so an unknown value such as "home_screen" falls to
            // default and opens home with no extra.
            switch (pageToOpen) {
                case "Home_Screen":
                    homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(homeIntent);
                    break;
                case "Home_Menu_Plan_Screen":
                    // The extra value repeats the case label, so "Home_Menu_Plan_Screen" yields
                    // marketingNotificationIntent="Home_Menu_Plan_Screen" on the home intent.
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
                    // This case bypasses homeIntent, so CLEAR_TOP is not set. MessageActivity gets
                    // the bundle built from four null arguments.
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

        // The broadcast is sent after the activity start in every branch, including default.
        context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }
}
