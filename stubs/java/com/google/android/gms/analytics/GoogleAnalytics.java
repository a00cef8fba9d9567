// Stand-in for Google Analytics (play-services-analytics-impl is not served here).
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }

    /**
     * This stub never reads the resource; the library loads tracker settings from it.
     */
    public Tracker newTracker(int configResId) {
        return new Tracker("xml:" + configResId);
    }
}
