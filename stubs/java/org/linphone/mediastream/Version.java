// Stand-in for the Linphone media streamer's version helper (org.linphone.mediastream, part of the
// native Linphone library not served here): compares the Android API level the app runs on.
package org.linphone.mediastream;

import android.os.Build;

public class Version {
    public static boolean sdkAboveOrEqual(int value) {
        return Build.VERSION.SDK_INT >= value;
    }
}
