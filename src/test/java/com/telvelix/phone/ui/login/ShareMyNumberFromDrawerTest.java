/*
 * Opens SipHome on an account configured by SettingsTestSupport, clicks the drawer's share entry,
 * then reads the started-activity queue until a ViralMessaging intent turns up.
 */
package com.telvelix.phone.ui.login;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.telvelix.phone.R;
import com.telvelix.phone.ui.SipHome;
import com.telvelix.phone.ui.prefs.SettingsTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The drawer's Share my number entry opens the share screen. */
@RunWith(RobolectricTestRunner.class)
public class ShareMyNumberFromDrawerTest {

    @Test
    public void theDrawersShareEntryOpensTheShareScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SettingsTestSupport.configuredAccount(app);
        SipHome home = Robolectric.buildActivity(SipHome.class).setup().get();

        home.findViewById(R.id.share_my_number_layout).performClick();

        Intent started = shadowOf(app).getNextStartedActivity();
        // SipHome may start other activities during setup, and those come earlier in the queue.
        // Intents with no component are skipped, since they cannot name the class.
        while (started != null && (started.getComponent() == null
                || !ViralMessaging.class.getName().equals(started.getComponent().getClassName()))) {
            started = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull("the entry opened no share screen", started);
    }
}
