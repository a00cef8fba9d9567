package com.galvilio.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.galvilio.mas.sdk.MasService;
import com.galvilio.mas.sdk.config.MasConfig;
import com.galvilio.mas.sdk.config.MasMobileBehaviour;
import com.galvilio.mas.sdk.config.MasSchedulerType;
import com.galvilio.mas.sdk.internal.MasServiceCore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The com.galvilio example (named in the README): a host app's part, under Robolectric.
 * The host starts MasService with a MasConfig; the service refuses to start at its licence gate,
 * since this build carries no licence parameters (com.galvilio.licensing.CheckinParams).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MasServiceHostExample {

    /**
     * The host's side ends at the Intent. Creating the service from it must throw at the licence
     * gate.
     */
    @Test
    public void hostStartsMasServiceAndItStopsAtTheLicenceGate() throws Exception {
        final Application host = RuntimeEnvironment.getApplication();

        // The host's configuration: a MAS server found by DNS, and where to fetch the client certificate.
        final MasConfig config = new MasConfig();
        config.masServerName = "mas.example.net";
        config.masDefaultPortNumber = 4443;
        config.certificateUrl = "https://127.0.0.1:8443/cert";
        config.defaultScheduler = MasSchedulerType.Seamless;
        config.masMobileBehaviour = MasMobileBehaviour.WhenWiFiPoor;

        MasService.startWithConfig(host, config);

        // The SDK asked the system to start its service, with the configuration attached.
        final Intent started = shadowOf(host).getNextStartedService();
        assertNotNull(started);
        assertEquals(MasService.class.getName(), started.getComponent().getClassName());
        // The key is the Package's string form plus ".MAS_CONFIG", not the bare package name. A
        // key that differs reads back null and the next line fails.
        final MasConfig sent = (MasConfig) started.getExtras().getSerializable(
                MasServiceCore.class.getPackage() + ".MAS_CONFIG");
        assertEquals("mas.example.net", sent.masServerName);

        // The system creates the service: it refuses at its licence gate.
        try {
            // create runs the service's onCreate, which is where the refusal is thrown.
            Robolectric.buildService(MasService.class, started).create();
            fail("MasService started without licence parameters");
        } catch (IllegalStateException e) {
            System.out.println("MasService.startWithConfig -> service refused: " + e.getMessage());
            // The exact text is checked, so any change to the gate's message breaks this test.
            assertEquals("Resources could not be verified", e.getMessage());
        }
    }

    @Test
    public void startWithoutConfigIsRefused() throws Exception {
        try {
            // A null configuration is refused by startWithConfig itself, before any service is
            // asked to start.
            MasService.startWithConfig(RuntimeEnvironment.getApplication(), null);
            fail("started without a configuration");
        } catch (IllegalStateException e) {
            assertTrue(e.getMessage().contains("Config is not set"));
        }
    }
}
