/*
 * Checks that the analytics uploader service and the NCP web client get as far as the point where
 * native code is loaded or called, and fail there with a missing-library error. Work before that
 * point, such as starting the service intent and validating the subscriber, is checked to behave
 * normally.
 */
package com.galvilio.ncp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.galvilio.ncp.web.client.NcpWebClient;
import com.galvilio.ncp.web.client.NcpWebClientConfig;
import com.galvilio.ncp.web.client.analytics.AnalyticsConfig;
import com.galvilio.ncp.web.client.analytics.AnalyticsUploaderService;
import com.galvilio.ncp.web.client.auto.subscriber.Subscriber;
import com.galvilio.ncp.web.client.auto.types.device.FormFactor;
import com.galvilio.ncp.web.client.auto.types.device.OsType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The analytics uploader and the NCP web client start as far as their native libraries
 * allow; the libraries are not in the tree, so both stop where the code loads or calls them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NativeLibrariesTest {

    private static void assertMissingLibrary(Throwable t) {
        // The loader's exception is matched by class name rather than by type. The failure message
        // carries the throwable's text.
        assertTrue(String.valueOf(t), t instanceof UnsatisfiedLinkError
                || t.getClass().getName().equals("com.getkeepsafe.relinker.MissingLibraryException"));
    }

    @Test
    public void analyticsUploaderStopsAtItsNativeLibraries() {
        final Application host = RuntimeEnvironment.getApplication();
        final AnalyticsConfig config = new AnalyticsConfig();
        config.url = "http://127.0.0.1:8080/analytics";

        // Under Robolectric, starting the service only records the intent, which the shadow hands
        // back below.
        AnalyticsUploaderService.start(host, config);

        final Intent started = shadowOf(host).getNextStartedService();
        assertNotNull(started);
        assertEquals(AnalyticsUploaderService.class.getName(), started.getComponent().getClassName());
        try {
            // create() runs the service's onCreate, where the libraries are expected to load.
            Robolectric.buildService(AnalyticsUploaderService.class, started).create();
            // The AssertionError from fail is caught below too, but assertMissingLibrary rejects
            // it, so the test still fails.
            fail("the uploader started without its native libraries");
        } catch (Throwable t) {
            assertMissingLibrary(t);
        }
    }

    @Test
    public void ncpWebClientStopsAtItsNativeLibraries() {
        final Application host = RuntimeEnvironment.getApplication();
        try {
            NcpWebClient.initProcess(host);
            fail("the web client loaded native libraries that are not there");
        } catch (Throwable t) {
            assertMissingLibrary(t);
        }

        final NcpWebClientConfig config = new NcpWebClientConfig(host.getFilesDir().getPath(),
                "http://127.0.0.1:8080/ncp");

        // A subscriber that can't be described is refused before the native side is reached.
        assertFalse(new NcpWebClient().startWithConfig(config, "push-token", new Subscriber()));

        // Every descriptive field is set, so validation passes and the call goes on to the native
        // side.
        final Subscriber subscriber = new Subscriber();
        subscriber.version = "1.0";
        subscriber.model = "Robolectric";
        subscriber.manufacturer = "Host";
        subscriber.os = OsType.Android;
        subscriber.formFactor = FormFactor.Phone;
        try {
            new NcpWebClient().startWithConfig(config, "push-token", subscriber);
            fail("the web client was configured without its native library");
        } catch (UnsatisfiedLinkError e) {
            assertTrue(e.getMessage().contains("configurePolicyClientNative"));
        }
    }
}
