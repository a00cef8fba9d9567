/*
 * Refreshes each home-screen widget instance with a button that opens the home splash screen and a
 * counter read from DataStore.
 */
package com.telvelix.phone.henry;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import com.telvelix.phone.R;
import com.telvelix.phone.utils.DataStore;

public class MessagingAppWidgetProvider extends AppWidgetProvider {
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		final int N = appWidgetIds.length;

		for (int i = 0; i < N; i++) {
			int appWidgetId = appWidgetIds[i];

			// Messaging
			Intent intent = new Intent("com.telvelix.phone.ui.action.HOME_SPLASH");
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP 
					| Intent.FLAG_ACTIVITY_NEW_TASK 
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// Request code 0 and no flags, so every widget shares the same pending intent.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);

			// Build the RemoteViews object
			RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.messaging_appwidget);
			views.setOnClickPendingIntent(R.id.button, pendingIntent);

			// Set text
			Integer counter = (Integer)DataStore.get(DataStore.Key.WIDGET_COUNTER);
			// The stored value is unboxed here and below, so it must be a non-null Integer.
			views.setTextViewText(R.id.counter, counter.toString());
			// The counter view is shown only at 1 or more: a counter of 3 shows "3", while 0 hides
			// the whole layout.
			if (counter >= 1) {
				views.setViewVisibility(R.id.counter_layout, View.VISIBLE);			
			} else {
				views.setViewVisibility(R.id.counter_layout, View.GONE);
			}

			// Tell the AppWidgetManager to perform an update on the current app widget
			appWidgetManager.updateAppWidget(appWidgetId, views);
		}
	}
}
