package com.telvelix.phone.utils.accessibility;

import android.content.Context;
import android.view.accessibility.AccessibilityManager;

/**
 * Tells whether an accessibility service (such as a screen reader) is on, so that screens can
 * offer plain buttons instead of gestures.
 */
public class AccessibilityWrapper {

    private static AccessibilityWrapper instance;
    private AccessibilityManager accessibilityManager;

    /**
     * Created lazily; synchronized so concurrent first calls share one instance.
     */
    public static synchronized AccessibilityWrapper getInstance() {
        if (instance == null) {
            instance = new AccessibilityWrapper();
        }
        return instance;
    }

    /**
     * Only the first call takes effect. The application context keeps the singleton from holding
     * an activity.
     */
    public void init(Context context) {
        if (accessibilityManager == null) {
            accessibilityManager = (AccessibilityManager) context.getApplicationContext()
                    .getSystemService(Context.ACCESSIBILITY_SERVICE);
        }
    }

    public boolean isEnabled() {
        // false until init has run.
        return accessibilityManager != null && accessibilityManager.isEnabled();
    }
}
