// Stand-in for a Google Analytics tracker (play-services-analytics-impl is not served here):
// hits are logged, not sent.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    private final String id;
    private String screenName;
    private boolean advertisingIdCollection;

    Tracker(String id) {
        this.id = id;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    /**
     * Only stored here; no logged hit uses it.
     */
    public void enableAdvertisingIdCollection(boolean enabled) {
        this.advertisingIdCollection = enabled;
    }

    public void send(Map<String, String> hit) {
        Log.d("Tracker", id + " " + (screenName != null ? screenName + " " : "") + hit);
    }
}
