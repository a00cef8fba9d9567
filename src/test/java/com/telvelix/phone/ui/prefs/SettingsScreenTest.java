/*
 * Tests the settings screen as opened from the home screen's drawer. It covers the rows it lists,
 * the incoming-call choice saved to the server and DataStore, the do-not-disturb request for
 * policy access, and an SMS export followed by an import. setUp creates an account with
 * PREMIUM_VOICE. openFromDrawer waits for the drawer to load the server's incoming-call choice,
 * wires and clicks the Settings entry, checks which activity the intent resolves to and builds it.
 * fragment and position look up the settings fragment by tag and a row by preference key so that
 * rows can be clicked.
 */
package com.telvelix.phone.ui.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.preference.ListPreference;
import android.preference.Preference;
import android.provider.Settings;
import android.widget.ListAdapter;

import com.telvelix.phone.R;
import com.telvelix.phone.ui.SettingsFragment;
import com.telvelix.phone.ui.SipHome;
import com.telvelix.phone.ui.menu.MenuDrawerHelper;
import com.telvelix.phone.utils.DataStore;
import com.telvelix.stubserver.ApiServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** The settings screen, opened from the drawer, and the preferences it saves. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // premium voice: the incoming-call choice is offered with it
        SettingsTestSupport.configuredAccount(app, "PREMIUM_VOICE");
    }

    /** Starts the screen the way the drawer's Settings entry does. */
    private SettingsActivity openFromDrawer() throws Exception {
        SipHome home = Robolectric.buildActivity(SipHome.class).setup().get();
        // the drawer loads the incoming-call choice the server holds (premium voice, for a new account)
        assertTrue(SettingsTestSupport.waitFor(() -> DataStore.<Boolean>get(DataStore.Key.USE_PV_FOR_INCOMING_CALLS)));
        // the drawer's Settings entry, as MenuDrawerHelper wires it when the menu is set up
        MenuDrawerHelper.addSettings(home.getWindow().getDecorView());
        // The started intent is checked by action and then resolved through the package manager,
        // so the test covers how the manifest maps the action, not only the click.
        home.findViewById(R.id.settings_text).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals("com.telvelix.SETTINGS", intent.getAction());
        ResolveInfo target = app.getPackageManager().resolveActivity(intent, 0);
        assertEquals(SettingsActivity.class.getName(), target.activityInfo.name);
        return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
    }

    private static SettingsFragment fragment(SettingsActivity activity) {
        return (SettingsFragment) activity.getSupportFragmentManager().findFragmentByTag(SettingsActivity.SETTINGS_TAG);
    }

    /**
     * Returns the adapter position of the row whose preference key equals key. A row with a null
     * key never matches, because the comparison is key.equals, and an absent key fails with an
     * AssertionError.
     */
    private static int position(SettingsFragment f, String key) {
        ListAdapter adapter = f.preferencesList.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (key.equals(((Preference) adapter.getItem(i)).getKey())) return i;
        }
        throw new AssertionError("no row " + key);
    }

    @Test
    public void opensFromTheDrawerAndListsItsEntries() throws Exception {
        SettingsFragment f = fragment(openFromDrawer());
        // idle lets pending work settle so that rows the screen adds after setup are in the
        // adapter before the titles are read.
        SettingsTestSupport.idle();
        List<String> titles = new ArrayList<>();
        ListAdapter adapter = f.preferencesList.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // String.valueOf turns a null title into the text "null" instead of throwing, so a row
            // without a title does not break the loop.
            titles.add(String.valueOf(((Preference) adapter.getItem(i)).getTitle()));
        }
        // The whole title list is passed as the failure message, so a missing entry shows what was
        // listed instead.
        assertTrue(titles.toString(), titles.contains(app.getString(R.string.edit_voicemail_greeting)));
        assertTrue(titles.toString(), titles.contains(app.getString(R.string.call_and_sms_blocking)));
        assertTrue(titles.toString(), titles.contains(app.getString(R.string.import_export_sms)));
        assertTrue(titles.toString(), titles.contains(app.getString(R.string.advanced)));
        // the MY apps' transfer-number entry is not offered in this build
        assertTrue(titles.toString(), !titles.contains(app.getString(R.string.transfer_number)));
    }

    @Test
    public void incomingCallChoiceIsSavedOnTheServer() throws Exception {
        SettingsFragment f = fragment(openFromDrawer());
        String key = app.getString(R.string.pref_incoming_call_key);
        // For a new premium-voice account the value starts as the premium-voice choice, which the
        // drawer loaded during openFromDrawer.
        assertEquals(app.getString(R.string.pref_use_pv_incoming_calls), ((ListPreference) f.findPreference(key)).getValue());

        // the row opens the list; picking "use the app" hands the value to the preference's listener
        SettingsTestSupport.clickRow(f.preferencesList, position(f, key));
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        ListPreference pref = (ListPreference) f.findPreference(key);
        // onPreferenceChange must return true, which is how a listener lets the preference accept
        // the new value.
        assertTrue(pref.getOnPreferenceChangeListener().onPreferenceChange(pref, app.getString(R.string.pref_use_app_incoming_calls)));

        // Both the server account's flag and the local USE_PV_FOR_INCOMING_CALLS must turn false.
        // Each is polled, since the save finishes while the test goes on.
        assertTrue(SettingsTestSupport.waitFor(() -> !ApiServer.account(SettingsTestSupport.NUMBER).usePremiumVoice));
        assertTrue(SettingsTestSupport.waitFor(() -> !DataStore.<Boolean>get(DataStore.Key.USE_PV_FOR_INCOMING_CALLS)));
    }

    @Test
    public void doNotDisturbAsksForThePolicyAccessScreen() throws Exception {
        Intent dnd = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.android.settings";
        info.activityInfo.name = "ZenAccessSettings";
        android.content.ComponentName zen = new android.content.ComponentName("com.android.settings", "ZenAccessSettings");
        // The shadow package manager starts with no activity for the policy-access action, so one
        // is registered with a DEFAULT-category filter that the intent can resolve to.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(zen);
        // addIntentFilterForActivity declares a checked exception, which is rethrown unchecked
        // here.
        try {
            android.content.IntentFilter filter = new android.content.IntentFilter(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(zen, filter);
        } catch (Exception e) { throw new RuntimeException(e); }

        SettingsActivity activity = openFromDrawer();
        SettingsFragment f = fragment(activity);
        // Clicking the do-not-disturb row first shows a dialog, and its positive button is what
        // requests the system screen.
        SettingsTestSupport.clickRow(f.preferencesList, position(f, app.getString(R.string.pref_do_not_disturb_key)));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(ask);
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        SettingsTestSupport.idle();

        // Activities started for a result are queued, and the loop skips any others until it
        // reaches the policy-access request. That request's code must be the fragment's constant.
        org.robolectric.shadows.ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        while (asked != null && !Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS.equals(asked.intent.getAction())) {
            asked = shadowOf(activity).getNextStartedActivityForResult();
        }
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, asked.intent.getAction());
        assertEquals(f.MY_PERMISSIONS_GROUP_REQUEST_NOTIFICATION_POLICY_SETTINGS_ACCESS, asked.requestCode);
    }
    @Test
    public void smsExportThenImportRestoresTheMessages() {
        android.content.ContentResolver cr = app.getContentResolver();
        // The body has a comma, double quotes and a newline, the characters a CSV field has to
        // quote, and the message carries the group id g1.
        cr.insert(com.telvelix.phone.api.SipMessage.MESSAGE_URI, new com.telvelix.phone.api.SipMessage("g1", "12025550143", SettingsTestSupport.NUMBER,
                "12025550143", "hello, \"quoted\"\nline", "text/plain", 1000L, 1, "12025550143").getContentValues());
        // Settings is built directly from its action intent, without the drawer, since this test
        // is about the exported file.
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, new Intent("com.telvelix.SETTINGS")).setup().get();
        SettingsFragment f = fragment(activity);
        SettingsTestSupport.clickRow(f.preferencesList, position(f, app.getString(R.string.import_export_sms_pref_key)));
        SettingsTestSupport.idle();
        // The import-export screen is the fragment that the row click added under
        // IMPORT_EXPORT_TAG.
        SmsImportExportFragment screen = (SmsImportExportFragment) activity.getSupportFragmentManager().findFragmentByTag(SettingsActivity.IMPORT_EXPORT_TAG);
        screen.getView().findViewById(R.id.export_sms_btn).performClick();
        // The file must exist right after the click, so the export has to finish during the click.
        java.io.File file = new java.io.File(AdvancedSettingsActivity.getAppDirPath(activity), SmsImportExportFragment.EXPORT_FILE_NAME);
        assertTrue(file.exists());

        // Deleting every message first means the single row found afterwards can only have come
        // from the import.
        cr.delete(com.telvelix.phone.api.SipMessage.MESSAGE_URI, null, null);
        // onActivityResult is called directly with CSV_IS_PICKED and the file's URI. The query
        // follows with no wait, so the import must be complete when the call returns.
        screen.onActivityResult(SettingsFragment.CSV_IS_PICKED, android.app.Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(file)));
        android.database.Cursor c = cr.query(com.telvelix.phone.api.SipMessage.MESSAGE_URI, null, null, null, null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        // The body must come back exactly, quotes and newline included, while group_id is expected
        // to be null, so the import does not restore g1.
        assertEquals("hello, \"quoted\"\nline", c.getString(c.getColumnIndexOrThrow("body")));
        assertTrue(c.isNull(c.getColumnIndexOrThrow("group_id")));
        c.close();
    }
}
