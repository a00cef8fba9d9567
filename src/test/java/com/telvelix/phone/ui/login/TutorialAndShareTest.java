/*
 * Covers TutorialsActivity, reached through the com.telvelix.TUTORIALS action, and ViralMessaging,
 * each on an account configured before every test. The FROM_MENU extra decides whether closing the
 * tutorial starts ConfigurationServiceV2 again. The share screen builds a chooser around a text
 * share and finishes itself, with or without an account.
 */
package com.telvelix.phone.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.telvelix.phone.R;
import com.telvelix.phone.service.ConfigurationServiceV2;
import com.telvelix.phone.ui.prefs.SettingsTestSupport;
import com.telvelix.phone.utils.DataStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The tutorial behind com.telvelix.TUTORIALS, and share my number. */
@RunWith(RobolectricTestRunner.class)
public class TutorialAndShareTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        SettingsTestSupport.configuredAccount(app);
    }

    /**
     * Resolving the action through the package manager proves the manifest maps it to
     * TutorialsActivity. The activity is then built directly with the same intent, so FROM_MENU
     * reaches it.
     */
    private TutorialsActivity open(boolean fromMenu) {
        Intent intent = new Intent("com.telvelix.TUTORIALS").putExtra("FROM_MENU", fromMenu);
        ResolveInfo target = app.getPackageManager().resolveActivity(intent, 0);
        assertEquals(TutorialsActivity.class.getName(), target.activityInfo.name);
        return Robolectric.buildActivity(TutorialsActivity.class, intent).setup().get();
    }

    @Test
    public void aTutorialOpensAndCloses() {
        TutorialsActivity tutorial = open(true);
        // The pager has three pages, so two clicks on next reach index 2, the last page, where the
        // button reads the "done" string.
        assertEquals(3, tutorial.pager.getAdapter().getCount());
        SettingsTestSupport.idle();
        tutorial.nextBtn.performClick();
        tutorial.nextBtn.performClick();
        assertEquals(2, tutorial.pager.getCurrentItem());
        assertEquals(app.getString(R.string.tutorial_done), tutorial.nextBtn.getText().toString());
        // On the last page, next finishes the tutorial.
        tutorial.nextBtn.performClick();
        assertTrue(tutorial.isFinishing());
        // from the drawer, closing does not restart setup
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void closingTheSetupTutorialResumesConfiguration() {
        TutorialsActivity tutorial = open(false);
        // With FROM_MENU false, skip finishes the tutorial and starts ConfigurationServiceV2;
        // StartSupport.nextScreen relies on this to keep the setup going.
        tutorial.findViewById(R.id.tutorial_skip_btn).performClick();
        assertTrue(tutorial.isFinishing());
        assertEquals(ConfigurationServiceV2.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void shareMyNumberBuildsItsShareIntent() {
        ViralMessaging share = Robolectric.buildActivity(ViralMessaging.class).setup().get();
        // The share screen starts a chooser wrapped around the send intent as soon as it is set
        // up.
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        // The text must contain the dashed digits. The assertion message is the text itself, so a
        // failure shows what was built.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT), send.getStringExtra(Intent.EXTRA_TEXT).contains("123-0007"));
        assertTrue(share.isFinishing());

        // without an account there is no number to share
        DataStore.delete(DataStore.Key.ACCOUNT_INFO);
        ViralMessaging none = Robolectric.buildActivity(ViralMessaging.class).setup().get();
        // Without an account, no chooser is started, but the screen still finishes itself.
        assertNull(shadowOf(none).getNextStartedActivity());
        assertTrue(none.isFinishing());
    }
}
