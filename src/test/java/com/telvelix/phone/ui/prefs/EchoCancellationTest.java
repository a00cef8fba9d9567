/*
 * Checks that the echo-cancellation switch reaches the VoIP engine in both directions. The test
 * creates LinphoneService, takes the core from LinphoneManager and opens settings through the home
 * screen's drawer entry. It then clicks the switch's row twice, and after each click both the
 * stored preference and the core's own flag must equal the switch. The service is destroyed in
 * finally so that a failed assertion does not leave it running.
 */
package com.telvelix.phone.ui.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.preference.SwitchPreference;
import android.widget.ListAdapter;

import com.telvelix.phone.LinphoneManager;
import com.telvelix.phone.LinphonePreferences;
import com.telvelix.phone.LinphoneService;
import com.telvelix.phone.R;
import com.telvelix.phone.ui.SettingsFragment;
import com.telvelix.phone.ui.SipHome;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.core.Core;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** The echo-cancellation switch of the settings screen reaches the VoIP engine. */
@RunWith(RobolectricTestRunner.class)
public class EchoCancellationTest {

    @Test
    public void theSwitchTurnsTheEnginesEchoCancellationOffAndOn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SettingsTestSupport.configuredAccount(app);
        ServiceController<LinphoneService> voip = Robolectric.buildService(LinphoneService.class).create();
        // The same core object is read after each click, so the checks see changes made on it
        // rather than on a newly created core.
        Core core = LinphoneManager.getLc();
        try {
            SipHome home = Robolectric.buildActivity(SipHome.class).setup().get();
            home.findViewById(R.id.settings_text).performClick();
            // The home screen may start other activities as well, so the queue is drained until
            // one carries the settings action. A null result means none did.
            Intent open = shadowOf(app).getNextStartedActivity();
            while (open != null && !"com.telvelix.SETTINGS".equals(open.getAction())) {
                open = shadowOf(app).getNextStartedActivity();
            }
            assertNotNull("the drawer opened no settings", open);
            SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, open).setup().get();
            SettingsFragment f = (SettingsFragment) settings.getSupportFragmentManager().findFragmentByTag(SettingsActivity.SETTINGS_TAG);

            // on and off: the engine follows the switch each time
            SwitchPreference echo = (SwitchPreference) f.findPreference(app.getString(R.string.pref_echo_cancellation_key));
            ListAdapter rows = f.preferencesList.getAdapter();
            // Two rounds flip the switch away from its starting state and back again, so both
            // directions are covered whatever the starting value is.
            for (int round = 0; round < 2; round++) {
                for (int i = 0; i < rows.getCount(); i++) {
                    if (rows.getItem(i) == echo) {
                        SettingsTestSupport.clickRow(f.preferencesList, i);
                    }
                }
                // The expected value is read from the switch after the click, so the same check
                // holds whether the round turned it on or off.
                assertEquals(echo.isChecked(), LinphonePreferences.instance().isEchoCancellationEnabled());
                assertEquals(echo.isChecked(), core.echoCancellationEnabled());
            }
        } finally {
            voip.destroy();
        }
    }
}
