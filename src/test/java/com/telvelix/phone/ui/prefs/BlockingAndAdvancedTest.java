/*
 * Tests that blocking a number picked from the device call log, and unblocking it again, both
 * reach the stub server, and that toggling an audio codec in advanced settings changes the VoIP
 * core. FakeCallLog is registered under the call-log authority so the picker lists one missed
 * call. tapEntry finds a settings row by preference key, clicks it and returns the intent the
 * settings activity started, and each test builds its next screen from that intent. tearDown
 * destroys LinphoneManager so a core started in one test does not carry into the next.
 */
package com.telvelix.phone.ui.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.provider.CallLog;
import android.widget.ListView;

import com.telvelix.phone.LinphoneManager;
import com.telvelix.phone.R;
import com.telvelix.phone.ui.SettingsFragment;
import com.telvelix.phone.ui.calllog.CallLogListFragment;
import com.telvelix.stubserver.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.core.PayloadType;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Call blocking through the call-log picker, and the advanced settings' codec toggles. */
@RunWith(RobolectricTestRunner.class)
public class BlockingAndAdvancedTest {
    /** The phone's call log, with one missed call. */
    public static class FakeCallLog extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Ignores the projection, selection and sort order, and returns a fresh cursor with the
         * same single row on every query. The row is id 1, a zero duration, the missed-call type
         * and the current time as its date.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{CallLog.Calls._ID, CallLog.Calls.CACHED_FORMATTED_NUMBER,
                    CallLog.Calls.NUMBER, CallLog.Calls.CACHED_NAME, CallLog.Calls.DURATION, CallLog.Calls.TYPE, CallLog.Calls.DATE});
            // The date is taken at query time, so the call is always recent whenever the test
            // runs.
            c.addRow(new Object[]{1, "", "2025550143", "", "0", String.valueOf(CallLog.Calls.MISSED_TYPE), String.valueOf(System.currentTimeMillis())});
            return c;
        }
        /**
         * The remaining operations change nothing, because the test only reads from this provider.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        SettingsTestSupport.configuredAccount(app);
    }

    @After
    public void tearDown() {
        LinphoneManager.destroy();
    }

    private SettingsActivity settings() {
        // setup() takes the activity through create, start and resume, with the SETTINGS action in
        // its intent.
        return Robolectric.buildActivity(SettingsActivity.class, new Intent("com.telvelix.SETTINGS")).setup().get();
    }

    /**
     * Walks the preference list's adapter, whose items are Preference objects, and compares each
     * key with the resource string. It clicks the first match and returns the next activity the
     * screen started, or null if none was started. A key that is not listed fails with an
     * AssertionError naming it.
     */
    private static Intent tapEntry(SettingsActivity activity, int keyRes) {
        SettingsFragment f = (SettingsFragment) activity.getSupportFragmentManager().findFragmentByTag(SettingsActivity.SETTINGS_TAG);
        String key = activity.getString(keyRes);
        for (int i = 0; i < f.preferencesList.getAdapter().getCount(); i++) {
            if (key.equals(((Preference) f.preferencesList.getAdapter().getItem(i)).getKey())) {
                SettingsTestSupport.clickRow(f.preferencesList, i);
                return shadowOf(activity).getNextStartedActivity();
            }
        }
        throw new AssertionError("no entry " + key);
    }

    @Test
    public void blockingFromTheCallLogAndUnblockingReachTheServer() throws Exception {
        // Registering the fake under CallLog.AUTHORITY sends the app's call-log queries to it, so
        // the picker has exactly one row.
        Robolectric.buildContentProvider(FakeCallLog.class).create(CallLog.AUTHORITY);
        Intent open = tapEntry(settings(), R.string.call_blocking_pref_key);
        assertEquals(BlockedContactsManager.class.getName(), open.getComponent().getClassName());
        // The manager is built from the intent that the settings row started, so any extras it
        // carries reach the screen.
        BlockedContactsManager manager = Robolectric.buildActivity(BlockedContactsManager.class, open).setup().get();

        // The button adds the call-log picker fragment, and idle lets that work run before the
        // fragment is looked up by CALL_LOG_TAG.
        manager.findViewById(R.id.block_from_call_log_btn).performClick();
        SettingsTestSupport.idle();
        CallLogListFragment picker = (CallLogListFragment) manager.getSupportFragmentManager().findFragmentByTag(BlockedContactsManager.CALL_LOG_TAG);
        ListView calls = picker.logList;
        // The row view is built straight from the adapter and its main layout is clicked, which
        // brings up the confirmation dialog confirmed below.
        android.view.View row = calls.getAdapter().getView(0, null, calls);
        row.findViewById(R.id.main_layout).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // The server is expected to hold the picked number with a leading 1 added. The server list
        // and the manager's own list are polled separately, since each may update at its own time.
        assertTrue(SettingsTestSupport.waitFor(() -> ApiServer.account(SettingsTestSupport.NUMBER).blockedNumbers.contains("12025550143")));
        assertTrue(SettingsTestSupport.waitFor(() -> manager.blockedNumbers.size() == 1));
        assertTrue(BlockedContactsManager.listHasChanged);

        // Clicking the only blocked row and confirming must empty both the server's list and the
        // manager's list.
        SettingsTestSupport.clickRow(manager.blockedList, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(SettingsTestSupport.waitFor(() -> ApiServer.account(SettingsTestSupport.NUMBER).blockedNumbers.isEmpty()));
        assertTrue(SettingsTestSupport.waitFor(() -> manager.blockedNumbers.isEmpty()));
    }

    @Test
    public void advancedSettingsOpenAndACodecToggleReachesTheCore() {
        // The core is started first because the test reads its audio payload types to compare them
        // with the screen's codec checkboxes.
        LinphoneManager.createAndStart(app);
        Intent open = tapEntry(settings(), R.string.pref_advanced_key);
        assertEquals(AdvancedSettingsActivity.class.getName(), open.getComponent().getClassName());
        AdvancedSettingsActivity advanced = Robolectric.buildActivity(AdvancedSettingsActivity.class, open).setup().get();

        PreferenceCategory codecs = (PreferenceCategory) advanced.findPreference(advanced.getString(R.string.pref_codecs_key));
        PayloadType[] types = LinphoneManager.getLc().getAudioPayloadTypes();
        // There must be one checkbox per audio payload type, and the first checkbox is matched
        // with types[0] by position.
        assertEquals(types.length, codecs.getPreferenceCount());
        CheckBoxPreference first = (CheckBoxPreference) codecs.getPreference(0);
        boolean before = types[0].enabled();
        assertEquals(before, first.isChecked());

        ListView list = advanced.getListView();
        // Finds the row whose adapter item is the first checkbox itself, compared by identity, and
        // clicks it, which flips the checkbox.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == first) {
                SettingsTestSupport.clickRow(list, i);
            }
        }
        // For example, if types[0] was enabled, the box goes from checked to unchecked and the
        // core's first payload type must read disabled. This is checked with no wait, so the
        // change must reach the core during the click.
        assertEquals(!before, first.isChecked());
        assertEquals(!before, LinphoneManager.getLc().getAudioPayloadTypes()[0].enabled());
    }
}
