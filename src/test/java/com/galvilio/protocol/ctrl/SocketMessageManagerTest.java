/*
 * Sends control messages between two SocketMessageManager instances over a filesystem-path local
 * socket, with ShadowLocalSocketImpl standing in for the platform socket. The Manager subclass
 * turns connect and disconnect callbacks into latches that the test thread awaits with timeouts.
 * The tests cover a Ping/Pong round trip, reply routing by request id, disconnect reporting, and
 * what a client does when no server listens.
 */
package com.galvilio.protocol.ctrl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.galvilio.ShadowLocalSocketImpl;
import com.galvilio.protocol.auto.ctrl.Ping;
import com.galvilio.protocol.auto.ctrl.Pong;

import java.io.File;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Control messages travel over the control socket framing. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ShadowLocalSocketImpl.class)
public class SocketMessageManagerTest {

    private static class Manager extends SocketMessageManager {
        /**
         * Each latch counts down once. Waits are bounded, so a missing callback fails the test
         * instead of hanging it.
         */
        final CountDownLatch connected = new CountDownLatch(1);
        final CountDownLatch disconnected = new CountDownLatch(1);

        @Override
        protected void socketConnected() {
            connected.countDown();
        }

        @Override
        protected void socketDisconnected() {
            disconnected.countDown();
        }
    }

    /**
     * mkdirs makes sure the socket's parent folder exists before either side binds or connects.
     */
    private static String sockPath() {
        final File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "mas");
        dir.mkdirs();
        return new File(dir, "c").getPath();
    }

    @Test
    public void framingCarriesMessagesBothWays() throws Exception {
        final String path = sockPath();
        // Handlers run off the test thread, so messages are handed over through queues.
        final BlockingQueue<Ping> pings = new ArrayBlockingQueue<>(4);
        final BlockingQueue<Pong> pongs = new ArrayBlockingQueue<>(4);

        // The Java side listens, as MasClientController does for the MAS client.
        final Manager server = new Manager();
        server.setHandler(new ProtocolMessageHandler<Ping>(new Ping()) {
            @Override
            protected void receivedMessage(Ping message) {
                pings.add(message);
                final Pong pong = new Pong();
                // The Pong copies the Ping's request id, which lets the client route it to the
                // one-shot handler given with send.
                pong.setRequestId(message.getRequestId());
                server.send(pong);
            }
        });
        // The server starts listening before any client exists.
        assertTrue(server.start(path, SocketMessageManager.LocalServerMode.FilesystemPathServer));

        final Manager client = new Manager();
        assertTrue(client.start(path, SocketMessageManager.LocalServerMode.FilesystemPathClient, 1000));
        assertTrue(client.isConnected());

        final Ping ping = new Ping();
        ping.setPayload("hello over the control socket");
        // The answer carrying the request id goes to this one-shot handler.
        assertTrue(client.send(ping, new ProtocolMessageHandler<Pong>(new Pong()) {
            @Override
            protected void receivedMessage(Pong message) {
                pongs.add(message);
            }
        }));

        final Ping received = pings.poll(5, TimeUnit.SECONDS);
        assertNotNull(received);
        assertEquals("hello over the control socket", received.getPayload());
        // By the time the server has received the first Ping, its connected callback must have
        // fired.
        assertTrue(server.connected.await(5, TimeUnit.SECONDS));

        final Pong answer = pongs.poll(5, TimeUnit.SECONDS);
        assertNotNull(answer);
        // The test never set the Ping's id, so send must have assigned it, and the reply carries
        // the same value.
        assertEquals(ping.getRequestId(), answer.getRequestId());

        // The peer going away is reported to the other side.
        server.stop();
        // After the server stops, the client is told and reports itself disconnected.
        assertTrue(client.disconnected.await(5, TimeUnit.SECONDS));
        assertFalse(client.isConnected());
        client.stop();
    }

    @Test
    public void clientWithoutListenerReportsDisconnect() {
        final Manager client = new Manager();
        // The "-none" suffix names a path nobody listens on, so start returns false.
        assertFalse(client.start(sockPath() + "-none", SocketMessageManager.LocalServerMode.FilesystemPathClient));
        // No await is needed: the failed start has already counted the disconnect latch down.
        assertEquals(0, client.disconnected.getCount());
        // Sending without a connection returns false.
        assertFalse(client.send(new Ping()));
    }
}
