package com.telvelix.phone.ui.prefs;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.telvelix.acl2.model.AccountInfo;
import com.telvelix.phone.start.StartSupport;
import com.telvelix.phone.utils.DataStore;
import com.telvelix.stubserver.ApiServer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Shared steps of the settings tests: a logged-in, configured account on the stand-in server. */
public final class SettingsTestSupport {
    public static final String NUMBER = "15551230007";

    private SettingsTestSupport() {
    }

    /**
     * An account on the stand-in server (with only the entitlements given), reached as the app reaches it:
     * its start, login and configuration.
     */
    public static AccountInfo configuredAccount(Application app, String... entitlements) throws Exception {
        // Start, then reset, so each test begins with an empty server even when an earlier test
        // already started it.
        ApiServer.start();
        ApiServer.reset();
        ApiServer.createAccount(NUMBER, "sam@example.com", "secret7", "Sam", "Ray", "plus");
        // Entitlements are added before login so the app sees them when it logs in.
        for (String e : entitlements) {
            ApiServer.addEntitlement(NUMBER, e);
        }
        StartSupport.startToHome(NUMBER, "secret7");
        AccountInfo info = DataStore.get(DataStore.Key.ACCOUNT_INFO);
        assertNotNull(info);
        DataStore.put(DataStore.Key.DOZE_MODE_REQUEST_COUNTER, 2);
        // Granted up front so permission checks in the screens pass without prompts.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_CALL_LOG, Manifest.permission.CALL_PHONE);
        return info;
    }

    public static void idle() {
        // Advances the main looper's clock by 50 ms and runs every task due by then, delayed ones
        // included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Runs the main looper (where the API callbacks land) until the condition holds. */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // Ten seconds of wall time. Each pass runs 50 ms of looper time and sleeps 50 ms, so
        // worker threads such as server calls can finish.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        // The condition is checked once more, so it counts even if it became true during the last
        // sleep.
        return condition.getAsBoolean();
    }

    /** Lays the list out and taps the row at position, as a finger would. */
    public static void clickRow(ListView list, int position) {
        // The list needs a measured size before rows can be built and tapped. 1080x4000 px is
        // exact, so no row is cut short.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        View row = list.getAdapter().getView(position, null, (ViewGroup) list);
        list.performItemClick(row, position, list.getAdapter().getItemId(position));
    }
}
