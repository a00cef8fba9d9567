/*
 * Checks that the home screen starts the push heartbeat service while the notification listener
 * setting is on and does not start it once that setting is false. Started services are counted
 * from the shadow application's queue after each home screen build.
 */
package com.telvelix.phone.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.telvelix.phone.ui.SipHome;
import com.telvelix.phone.ui.messages.MessagingTestSupport;
import com.telvelix.phone.utils.DataStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The home screen starts the push heartbeat (PushNotificationFixerService) while its setting is on. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationFixerServiceTest {

    /**
     * Each call to getNextStartedService removes one intent, so this drains the queue; a second
     * call only counts starts made since the first, which is why the second assertion can expect
     * 0.
     */
    private static int heartbeatStarts(Application app) {
        int starts = 0;
        Intent service;
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            // Other services started by the home screen are skipped; only intents aimed at the
            // heartbeat class count.
            if (PushNotificationFixerService.class.getName().equals(service.getComponent().getClassName())) {
                starts++;
            }
        }
        return starts;
    }

    @Test
    public void homeScreenStartsTheHeartbeatUnlessTheNotificationListenerIsOff() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MessagingTestSupport.configuredAccount(app);

        Robolectric.buildActivity(SipHome.class).setup();
        assertEquals(1, heartbeatStarts(app));

        // The setting is switched off before the second home screen is built, so that build must
        // not start the heartbeat.
        DataStore.put(DataStore.Key.NOTIFICATION_LISTENER, false);
        Robolectric.buildActivity(SipHome.class).setup();
        assertEquals(0, heartbeatStarts(app));
    }
}
