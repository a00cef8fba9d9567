package com.telvelix.phone.utils.tracking;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.telvelix.phone.FpopApp;
import com.telvelix.phone.utils.Log;

/**
 * Reports button clicks, offers shown and screen views to Firebase Analytics. Analytics that is
 * not set up (no Firebase configuration) only logs the event.
 */
public class FirebaseTracking {

    public static final String BUTTON_CLICK = "button_click";
    public static final String PRESENT_OFFER = "present_offer";
    public static final String SCREEN_VIEW = "screen_view";
    public static final String BUTTON_NAME = "button_name";

    public static void reportButtonClick(Context context, String buttonName) {
        reportButtonClick(context, buttonName, new Bundle());
    }

    public static void reportButtonClick(Context context, String buttonName, Bundle params) {
        // Copies params so adding the button name leaves the caller's bundle unchanged. A null
        // params gives a bundle holding only the name.
        Bundle bundle = params == null ? new Bundle() : new Bundle(params);
        bundle.putString(BUTTON_NAME, buttonName);
        log(context, BUTTON_CLICK, bundle);
    }

    /**
     * The bundle is sent as given, with no button name added.
     */
    public static void reportButtonClick(Context context, Bundle params) {
        log(context, BUTTON_CLICK, params);
    }

    /**
     * Reports the click and names the screen it happened on.
     */
    public static void reportButtonClick(Context context, String buttonName, Activity activity, String screenName) {
        FirebaseAnalytics analytics = analytics(context);
        // The screen name is set only when both analytics and an activity exist. A failure there
        // is only logged, and the click is still reported.
        if (analytics != null && activity != null) {
            try {
                analytics.setCurrentScreen(activity, screenName, null);
            } catch (Throwable t) {
                Log.w("FirebaseTracking", "setCurrentScreen: " + t);
            }
        }
        Bundle bundle = new Bundle();
        bundle.putString(BUTTON_NAME, buttonName);
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, screenName);
        log(context, BUTTON_CLICK, bundle);
    }

    public static void reportPresentOffer(Context context, Bundle params) {
        log(context, PRESENT_OFFER, params);
    }

    public static void reportScreenView(Context context, Bundle params) {
        log(context, SCREEN_VIEW, params);
    }

    private static void log(Context context, String event, Bundle params) {
        // Logged before the analytics lookup, so the event appears in the log even when Firebase
        // is unavailable.
        Log.i("FirebaseTracking", event + " " + params);
        FirebaseAnalytics analytics = analytics(context);
        if (analytics != null) {
            try {
                analytics.logEvent(event, params);
            } catch (Throwable t) {
                Log.w("FirebaseTracking", "logEvent: " + t);
            }
        }
    }

    private static FirebaseAnalytics analytics(Context context) {
        // The app-wide instance is preferred. A null context or any failure in getInstance returns
        // null, and events are then only logged.
        if (FpopApp.mFirebaseAnalytics != null) {
            return FpopApp.mFirebaseAnalytics;
        }
        try {
            return context == null ? null : FirebaseAnalytics.getInstance(context);
        } catch (Throwable t) {
            return null;
        }
    }
}
