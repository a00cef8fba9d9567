package com.telvelix.phone.ui.messages;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.telvelix.acl2.model.AccountInfo;
import com.telvelix.phone.api.SipMessage;
import com.telvelix.phone.db.DBProvider;
import com.telvelix.phone.start.StartSupport;
import com.telvelix.phone.utils.DataStore;
import com.telvelix.stubserver.ApiServer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Shared steps of the messaging tests: a configured account on the stand-in server. */
public final class MessagingTestSupport {
    public static final String NUMBER = "15551230001";

    private MessagingTestSupport() {
    }

    /**
     * An account on the stand-in server (with only the entitlements given), reached as the app reaches it:
     * its start, login and configuration (StartSupport.startToHome); grants the permissions the screens check.
     */
    public static AccountInfo configuredAccount(Application app, String... entitlements) throws Exception {
        // The messages provider is installed for this test's application, as the system installs an
        // app's providers when its process starts. Robolectric creates it lazily with whatever
        // application is current, so a query an earlier test left running in the background (a
        // conversation's loader) could install it with that test's application and database.
        Robolectric.setupContentProvider(DBProvider.class, SipMessage.AUTHORITY);
        ApiServer.start();
        ApiServer.reset();
        ApiServer.createAccount(NUMBER, "ann@example.com", "secret1", "Ann", "Lee", "plus");
        for (String e : entitlements) {
            ApiServer.addEntitlement(NUMBER, e);
        }
        StartSupport.startToHome(NUMBER, "secret1");
        AccountInfo info = DataStore.get(DataStore.Key.ACCOUNT_INFO);
        assertNotNull(info);
        // the battery-optimization question was already asked twice: no dialog over the screens
        DataStore.put(DataStore.Key.DOZE_MODE_REQUEST_COUNTER, 2);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA);
        wifi(app);
        return info;
    }

    public static void wifi(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper (where Retrofit callbacks and loaders land) until the condition holds. */
    public static boolean waitFor(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            idle(50);
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        idle(50);
        return condition.getAsBoolean();
    }

    public static int count(ContentResolver cr, String selection, String... args) {
        Cursor c = cr.query(SipMessage.MESSAGE_URI, null, selection, args.length == 0 ? null : args, null);
        int n = c == null ? 0 : c.getCount();
        if (c != null) c.close();
        return n;
    }
}
