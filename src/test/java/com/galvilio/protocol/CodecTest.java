/*
 * Checks the codec core through control message round trips. Messages are framed with
 * serializeWithLength and read back into a generic Message, which each typed class then converts
 * through generate. Other tests use the unframed serializeData/deserializeData pair with a
 * ReadBuffer to feed truncated or hand-built bytes and check the ErrorCode carried by each
 * CodecException.
 */
package com.galvilio.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.galvilio.protocol.auto.ErrorCode;
import com.galvilio.protocol.auto.ctrl.Message;
import com.galvilio.protocol.auto.ctrl.Ping;
import com.galvilio.protocol.auto.ctrl.Pong;
import com.galvilio.protocol.auto.ctrl.mas.MasHostsResp;
import com.galvilio.protocol.auto.mas.HostDesc;
import com.galvilio.protocol.auto.mas.Scheduler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import org.junit.Test;

/** Control messages encode and decode through the codec core. */
public class CodecTest {

    private static byte[] framed(Message msg) throws Exception {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Paired with deserializeWithLength in readFramed, so tests always read back exactly what
        // was written.
        msg.serializeWithLength(out);
        return out.toByteArray();
    }

    private static Message readFramed(byte[] bytes) throws Exception {
        final Message base = new Message();
        // A plain Message can read any control message. generate then checks its type and builds
        // the typed object.
        base.deserializeWithLength(new ByteArrayInputStream(bytes));
        return base;
    }

    @Test
    public void pingEncodesAndDecodesBackEqual() throws Exception {
        final Ping ping = new Ping();
        // A non-ASCII payload exercises text encoding. A request id of -70000 lies outside the
        // short range, so a full int survives the trip.
        ping.setPayload("päyload ✓");
        ping.setRequestId(-70000);

        final Ping back = new Ping().generate(readFramed(framed(ping)));

        assertEquals(Ping.DEF_TYPE, back.getType());
        assertTrue(back.getIsRequest());
        assertEquals("päyload ✓", back.getPayload());
        assertEquals(Integer.valueOf(-70000), back.getRequestId());
        // Encoding the decoded message gives the same bytes.
        assertTrue(Arrays.equals(framed(ping), framed(back)));
    }

    @Test
    public void nestedListMessageEncodesAndDecodesBackEqual() throws Exception {
        final MasHostsResp resp = new MasHostsResp();
        final HostDesc a = new HostDesc();
        // -2 and Short.MAX_VALUE test both signs and the upper end of a short field.
        a.setHostId((short) -2);
        a.setDefaultScheduler(Scheduler.MultiPath);
        a.setMaxLinks((byte) 3);
        final HostDesc b = new HostDesc();
        b.setHostId(Short.MAX_VALUE);
        b.setDefaultScheduler(Scheduler.Priority5);
        resp.getHostDescs().add(a);
        resp.getHostDescs().add(b);

        final MasHostsResp back = new MasHostsResp().generate(readFramed(framed(resp)));

        assertEquals(2, back.countHostDescs());
        assertEquals(Short.valueOf((short) -2), back.getHostDescs().get(0).getHostId());
        assertEquals(Scheduler.MultiPath, back.getHostDescs().get(0).getDefaultScheduler());
        assertEquals(Byte.valueOf((byte) 3), back.getHostDescs().get(0).getMaxLinks());
        assertEquals(Short.valueOf(Short.MAX_VALUE), back.getHostDescs().get(1).getHostId());
        assertEquals(Scheduler.Priority5, back.getHostDescs().get(1).getDefaultScheduler());
        // maxLinks was never set on b, and it stays unset after decoding instead of taking a
        // default.
        assertFalse(back.getHostDescs().get(1).hasMaxLinks());
    }

    @Test
    public void truncatedBufferFailsWithIncompleteData() throws Exception {
        final MasHostsResp resp = new MasHostsResp();
        final HostDesc a = new HostDesc();
        a.setHostId((short) 1);
        a.setDefaultScheduler(Scheduler.Seamless);
        resp.getHostDescs().add(a);
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        resp.serializeData(out);
        final byte[] whole = out.toByteArray();

        try {
            // Dropping only the last byte is enough to raise IncompleteData.
            new MasHostsResp().deserializeData(new ReadBuffer(Arrays.copyOf(whole, whole.length - 1)));
            fail("a truncated message was accepted");
        } catch (CodecException e) {
            assertEquals(ErrorCode.IncompleteData, e.getErrorCode());
        }
    }

    @Test
    public void messageOfAnotherTypeAndInvalidMessagesAreRefused() throws Exception {
        final Message ping = readFramed(framed(new Ping()));
        try {
            // Pong.generate refuses a message whose type is a Ping's.
            new Pong().generate(ping);
            fail("a Ping was read as a Pong");
        } catch (CodecException e) {
            assertEquals(ErrorCode.DefinedValueMismatch, e.getErrorCode());
        }

        // A required field missing: the message is not sent.
        final HostDesc noScheduler = new HostDesc();
        noScheduler.setHostId((short) 1);
        final MasHostsResp resp = new MasHostsResp();
        resp.getHostDescs().add(noScheduler);
        try {
            // Validation runs during encoding and reaches entries nested in a list: the missing
            // scheduler in one HostDesc stops the whole response.
            framed(resp);
            fail("an invalid message was encoded");
        } catch (CodecException e) {
            assertEquals(ErrorCode.RequiredFieldNotSet, e.getErrorCode());
        }
    }

    @Test
    public void unknownFieldsAreSkippedAndValuesOutOfRangeRejected() throws Exception {
        // A Ping's payload field (id 10) is unknown to a plain Message: it is skipped.
        final Ping ping = new Ping();
        ping.setPayload("x");
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        ping.serializeData(out);
        final Message base = new Message();
        // The call returns false here, but the type field is still decoded.
        assertFalse(base.deserializeData(new ReadBuffer(out.toByteArray())));
        assertEquals(Ping.DEF_TYPE, base.getType());

        // A host id (a short) carrying an int value that does not fit.
        final ByteArrayOutputStream bad = new ByteArrayOutputStream();
        // 40000 is larger than Short.MAX_VALUE (32767), so it cannot fit the short host id field.
        Codec.appendField(bad, 40000, HostDesc.FIELD_ID_HOST_ID);
        try {
            new HostDesc().deserializeData(new ReadBuffer(bad.toByteArray()));
            fail("an out-of-range value was accepted");
        } catch (CodecException e) {
            assertEquals(ErrorCode.FieldValueOutOfRange, e.getErrorCode());
        }
    }
}
