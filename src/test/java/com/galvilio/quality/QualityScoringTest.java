/*
 * Drives the SDK's link-quality and network-test handling over local filesystem sockets under the
 * app's files/mas directory, with a Peer subclass of SocketMessageManager playing the engine side.
 * In the link-stats test the SDK side serves files/mas/c and subscribes once the engine connects.
 * The engine answers with a LinkStatsUpdate built by link(), and MasClientState's
 * masQualityUpdated hook pushes the resulting map into a queue that the test polls. The
 * network-test tests reverse the roles: engineAnswering serves files/mas/s and answers
 * StartNetworkTest with a result or a refusal. HostNetworkTest records the single completion or
 * failure callback in its own queue.
 */
package com.galvilio.quality;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.galvilio.ShadowLocalSocketImpl;
import com.galvilio.mas.sdk.internal.IfaceQuality;
import com.galvilio.mas.sdk.internal.MasClientState;
import com.galvilio.mas.sdk.networkTest.MasNetworkTest;
import com.galvilio.mas.sdk.networkTest.TestResult;
import com.galvilio.mas.sdk.networkTest.TestType;
import com.galvilio.protocol.auto.ErrorCode;
import com.galvilio.protocol.auto.ctrl.SimpleResponse;
import com.galvilio.protocol.auto.ctrl.mas.LinkStatsSubRequest;
import com.galvilio.protocol.auto.ctrl.mas.LinkStatsUpdate;
import com.galvilio.protocol.auto.ctrl.mas.NetworkTestResult;
import com.galvilio.protocol.auto.ctrl.mas.StartNetworkTest;
import com.galvilio.protocol.auto.mas.ClientLinkStats;
import com.galvilio.protocol.auto.mas.SchedulerLinkStats;
import com.galvilio.protocol.auto.network.QualityMetrics;
import com.galvilio.protocol.auto.network.QualityScore;
import com.galvilio.protocol.ctrl.ProtocolMessageHandler;
import com.galvilio.protocol.ctrl.SocketMessageManager;
import com.galvilio.service.types.InterfaceType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * What the SDK does with the MAS client's link stats (metrics, scores, the kept quality per
 * interface) and the network test API, with the test playing the MAS client engine on the control socket.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ShadowLocalSocketImpl.class)
public class QualityScoringTest {

    /**
     * Both connection hooks are empty, so a plain Peer reacts only through the handler given to
     * setHandler, or through a hook that an anonymous subclass overrides.
     */
    private static class Peer extends SocketMessageManager {
        @Override
        protected void socketConnected() {
        }

        @Override
        protected void socketDisconnected() {
        }
    }

    /**
     * Returns files/mas under the Robolectric application's files directory, creating it and any
     * parents first. The mkdirs result is ignored, so an existing directory is fine. Both socket
     * paths used here live in this directory.
     */
    private static File masDir() {
        final File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "mas");
        dir.mkdirs();
        return dir;
    }

    /**
     * Builds one link entry for a LinkStatsUpdate. The client-side SchedulerLinkStats carries the
     * loss and the ClientLinkStats carries RTT and jitter. The server stats are a new default
     * object. Loss is cast to byte, so it must fit in a byte; the tests use 0 and 20.
     */
    private static LinkStatsUpdate.IndexLinkStats link(InterfaceType type, int rtt, int jitter, int loss) {
        final LinkStatsUpdate.IndexLinkStats ls = new LinkStatsUpdate.IndexLinkStats();
        // The link index is the InterfaceType ordinal cast to byte, so the enum's declaration
        // order decides which index each link reports.
        ls.setLinkIndex((byte) type.ordinal());
        ls.setServer(new SchedulerLinkStats());
        final SchedulerLinkStats client = new SchedulerLinkStats();
        client.bsetPacketLoss((byte) loss);
        ls.setClient(client);
        final ClientLinkStats specific = new ClientLinkStats();
        specific.setLinkRtt(rtt);
        specific.setLinkJitter(jitter);
        ls.setClientSpecific(specific);
        return ls;
    }

    @Test
    public void linkStatsFromTheClientAreScored() throws Exception {
        // With a capacity of 4, add() throws IllegalStateException if a fifth update arrives
        // before the queue is drained.
        final BlockingQueue<Map<InterfaceType, IfaceQuality>> qualities = new ArrayBlockingQueue<>(4);
        // MasClientState is subclassed only to capture each quality map it reports. Every update
        // is queued, and the test reads the first one.
        final MasClientState state = new MasClientState() {
            @Override
            protected void masQualityUpdated(Map<InterfaceType, IfaceQuality> updated) {
                qualities.add(updated);
            }
        };

        // The SDK side listens and subscribes to link stats once the MAS client connects, as
        // MasClientController does.
        final String path = new File(masDir(), "c").getPath();
        // The SDK side is the filesystem-path server. Its socketConnected override starts the
        // quality subscriptions on this manager, and the engine's link stats are a reply to that
        // subscription.
        final SocketMessageManager sdk = new Peer() {
            @Override
            protected void socketConnected() {
                state.startQualitySubscriptions(this);
            }
        };
        // register comes before start, so the state is tied to this manager before any connection
        // can arrive.
        state.register(sdk);
        assertTrue(sdk.start(path, SocketMessageManager.LocalServerMode.FilesystemPathServer));

        // The MAS client answers the subscription with link stats for both interfaces.
        final Peer engine = new Peer();
        // The engine reacts only to a LinkStatsSubRequest. It answers each one with a single
        // update for host 0 holding WiFi (RTT 40, jitter 5, loss 0) and Mobile (RTT 400, jitter
        // 80, loss 20).
        engine.setHandler(new ProtocolMessageHandler<LinkStatsSubRequest>(new LinkStatsSubRequest()) {
            @Override
            protected void receivedMessage(LinkStatsSubRequest message) {
                final LinkStatsUpdate update = new LinkStatsUpdate();
                update.setHostId((short) 0);
                final List<LinkStatsUpdate.IndexLinkStats> links = new ArrayList<>();
                links.add(link(InterfaceType.WiFi, 40, 5, 0));
                links.add(link(InterfaceType.Mobile, 400, 80, 20));
                update.setLinkStats(links);
                engine.send(update);
            }
        });
        // The engine connects as a client of the same path. That connection fires the SDK's
        // socketConnected, which sends the subscription that starts the exchange.
        assertTrue(engine.start(path, SocketMessageManager.LocalServerMode.FilesystemPathClient, 1000));

        // Waits up to 5 seconds for the first reported map. A null result means no update arrived,
        // and assertNotNull catches it.
        final Map<InterfaceType, IfaceQuality> q = qualities.poll(5, TimeUnit.SECONDS);
        assertNotNull(q);
        final IfaceQuality wifi = q.get(InterfaceType.WiFi);
        final IfaceQuality mobile = q.get(InterfaceType.Mobile);
        // the link's RTT, jitter and loss become the metrics; the signal values it lacks read 99
        assertEquals(40, wifi.metrics.latency);
        assertEquals(5, wifi.metrics.jitter);
        assertEquals(20, mobile.metrics.packetLoss);
        assertEquals(99, wifi.metrics.wifiRssi);
        // each link is scored from its own metrics, and the QNS from its three MOS values
        assertEquals(QNS.getMosVoip(400, 80, 20), mobile.score.mosVoip, 0.0);
        // QNS is checked against the WiFi link's own three MOS values, passed in web, VoIP, video
        // order.
        assertEquals(QNS.getQnsMos(wifi.score.mosWeb, wifi.score.mosVoip, wifi.score.mosVideo), wifi.score.qns);
        // the state keeps the latest quality of each interface
        assertEquals(wifi, state.getIfaceQuality(InterfaceType.WiFi));

        engine.stop();
        sdk.stop();
    }

    /** A host's network test. */
    private static class HostNetworkTest extends MasNetworkTest {
        /**
         * Holds either a TestResult or a MasNetworkTest.Error, so a test can tell the outcomes
         * apart with instanceof or equals.
         */
        final BlockingQueue<Object> outcome = new ArrayBlockingQueue<>(2);

        HostNetworkTest() {
            super(RuntimeEnvironment.getApplication());
        }

        @Override
        protected void networkTestComplete(TestResult result) {
            outcome.add(result);
        }

        @Override
        protected void networkTestFailed(MasNetworkTest.Error error) {
            outcome.add(error);
        }
    }

    /** The MAS client's test socket (files/mas/s), answering StartNetworkTest as 'answer' says. */
    private static Peer engineAnswering(final boolean withResult) {
        // When withResult is true, each StartNetworkTest gets a NetworkTestResult for host 0 with
        // QNS 80, MOS values 4.1, 4.2 and 3.9, latency 35, jitter 4 and active loss 1. Otherwise
        // it gets a SimpleResponse with ErrorCode.NotConnected.
        final Peer engine = new Peer();
        engine.setHandler(new ProtocolMessageHandler<StartNetworkTest>(new StartNetworkTest()) {
            @Override
            protected void receivedMessage(StartNetworkTest start) {
                if (withResult) {
                    final NetworkTestResult result = new NetworkTestResult();
                    result.setHostId((short) 0);
                    final QualityScore score = new QualityScore();
                    score.setQns((byte) 80);
                    score.setMosWeb(4.1f);
                    score.setMosVoip(4.2f);
                    score.setMosVideo(3.9f);
                    result.setQualityScore(score);
                    final QualityMetrics metrics = new QualityMetrics();
                    metrics.setLatency(35);
                    metrics.setJitter(4);
                    metrics.setActivePktLoss((byte) 1);
                    result.setQualityMetrics(metrics);
                    engine.send(result);
                } else {
                    final SimpleResponse refused = new SimpleResponse();
                    refused.setRequestType(StartNetworkTest.DEF_TYPE);
                    // Echoing the request's type and id ties the refusal to the StartNetworkTest
                    // that the SDK sent.
                    refused.setRequestId(start.getRequestId());
                    refused.setCode(ErrorCode.NotConnected);
                    engine.send(refused);
                }
            }
        });
        // The engine is the server on files/mas/s, so the host's network test has to connect to
        // it. The assertion fails the test if start returns false.
        assertTrue(engine.start(new File(masDir(), "s").getPath(),
                SocketMessageManager.LocalServerMode.FilesystemPathServer));
        return engine;
    }

    @Test
    public void networkTestReturnsTheClientsResult() throws Exception {
        final Peer engine = engineAnswering(true);
        final HostNetworkTest test = new HostNetworkTest();

        // A true return means the request went out to the listening engine. Without one the call
        // returns false, as the failure test shows.
        assertTrue(test.startNetworkTest(TestType.VoIP, 3000, null));

        final Object outcome = test.outcome.poll(5, TimeUnit.SECONDS);
        // The assertion message uses String.valueOf, so it prints an Error or "null" if a failure
        // or a timeout came instead of a result.
        assertTrue(String.valueOf(outcome), outcome instanceof TestResult);
        final TestResult result = (TestResult) outcome;
        assertEquals(80, result.score.qns);
        // 4.2f widened to double is not exactly 4.2, hence the 0.001 tolerance.
        assertEquals(4.2, result.score.mosVoip, 0.001);
        assertEquals(35, result.metrics.latency);
        // The engine sent no RSSI, and the result reports 99 for it, just as the link-stats
        // metrics do.
        assertEquals(99, result.metrics.wifiRssi);
        assertFalse(test.isTestInProgress());
        engine.stop();
    }

    @Test
    public void networkTestFailsAsTheClientAnswersOrWithoutIt() throws Exception {
        // No MAS client listening: the test does not start.
        final HostNetworkTest noEngine = new HostNetworkTest();
        // No engine has been started at this point, so startNetworkTest returns false and no
        // callback is expected.
        assertFalse(noEngine.startNetworkTest(TestType.VoIP, 3000, null));

        final Peer engine = engineAnswering(false);
        final HostNetworkTest test = new HostNetworkTest();
        assertTrue(test.startNetworkTest(TestType.VoIP, 3000, null));
        // The engine's NotConnected refusal reaches networkTestFailed as
        // Error.NoNetworkConnection.
        assertEquals(MasNetworkTest.Error.NoNetworkConnection, test.outcome.poll(5, TimeUnit.SECONDS));
        engine.stop();
    }
}
