package com.telvelix.phone.utils.clipboard;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * Puts text on the system clipboard under a label.
 */
public class ClipboardWrapper {

    private final ClipboardManager clipboardManager;

    private ClipboardWrapper(Context context) {
        // The application context, so the wrapper holds no activity.
        clipboardManager = (ClipboardManager) context.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
    }

    public static ClipboardWrapper getInstance(Context context) {
        // A new wrapper on every call, not a shared instance.
        return new ClipboardWrapper(context);
    }

    public void setText(String label, String text) {
        // Without a clipboard service the text is silently not copied.
        if (clipboardManager != null) {
            clipboardManager.setPrimaryClip(ClipData.newPlainText(label, text));
        }
    }
}
