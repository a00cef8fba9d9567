/*
 * Redraws every requested home-screen messaging widget with a button that opens the splash screen
 * and a counter read from DataStore's WIDGET_COUNTER. The counter text is always set, but its
 * container is hidden when the value is below 1.
 */
package com.telvelix.phone.utils;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import com.telvelix.phone.R;

// Messaging app widget provider implementation class...
public class MessagingAppWidgetProvider extends AppWidgetProvider
{
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
    {
        Integer widgetCounter;

        for(int widgetId : appWidgetIds)
        {
            Intent intent = new Intent("com.telvelix.phone.ui.action.HOME_SPLASH");
            // CLEAR_TOP with SINGLE_TOP brings a running splash instance forward instead of
            // stacking a new one; NEW_TASK lets the widget host start it from outside an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Request code 0 and no update flag mean every call yields the same PendingIntent for this
            // action, so all widgets share one launch intent.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);

            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.messaging_appwidget);
            remoteViews.setOnClickPendingIntent(R.id.button, pendingIntent);

            // The cast assumes the store holds an Integer; a null here would make the toString
            // call below throw.
            widgetCounter = (Integer)DataStore.get(DataStore.Key.WIDGET_COUNTER);

            // Set the counter...
            remoteViews.setTextViewText(R.id.counter, widgetCounter.toString());

            // Example: 0 hides the counter area, while 3 shows it with the text "3".
            if(widgetCounter < 1)
            {
                remoteViews.setViewVisibility(R.id.counter_layout, View.GONE);
            }
            else
            {
                remoteViews.setViewVisibility(R.id.counter_layout, View.VISIBLE);
            }

            appWidgetManager.updateAppWidget(widgetId, remoteViews);
        }
    }
}
