/*
 * Tests the MAVLink v1 packet layer end to end. Messages are filled, packed, encoded to frames and
 * fed byte by byte through a PacketParser, then unpacked and compared with what was sent. read
 * imitates chunked link reads, fill gives every declared field a distinct value, and hex renders
 * frames for byte-exact comparison. Every test builds fresh parsers, so parser state and
 * statistics never carry over between tests.
 */
package com.pelmebex.moment.mavlink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pelmebex.moment.mavlink.common.AltitudeMessage;
import com.pelmebex.moment.mavlink.common.AttitudeMessage;
import com.pelmebex.moment.mavlink.common.CommandLongMessage;
import com.pelmebex.moment.mavlink.common.GlobalPositionMessage;
import com.pelmebex.moment.mavlink.common.GpsRawMessage;
import com.pelmebex.moment.mavlink.common.HeartbeatMessage;
import com.pelmebex.moment.mavlink.common.NavOutputMessage;
import com.pelmebex.moment.mavlink.common.ParameterListMessage;
import com.pelmebex.moment.mavlink.common.ParameterSetMessage;
import com.pelmebex.moment.mavlink.common.ParameterValueMessage;
import com.pelmebex.moment.mavlink.common.RawImuMessage;
import com.pelmebex.moment.mavlink.common.RcOverrideMessage;
import com.pelmebex.moment.mavlink.common.RequestDataStreamMessage;
import com.pelmebex.moment.mavlink.common.SetModeMessage;
import com.pelmebex.moment.mavlink.common.StatusTextMessage;
import com.pelmebex.moment.mavlink.common.SysStatusMessage;
import com.pelmebex.moment.mavlink.core.MavLinkMessage;
import com.pelmebex.moment.mavlink.custom.AttitudeSensorMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MavLinkPacketTest {

    /** Feeds the stream as the link's reader does: reads of 20 bytes, one unsigned byte at a time. */
    private static List<MavLinkPacket> read(PacketParser parser, byte[] stream) {
        List<MavLinkPacket> packets = new ArrayList<>();
        // Chunks of at most 20 bytes split longer frames across reads, so the parser must keep its
        // partial state from one chunk to the next; the last chunk may be shorter.
        for (int start = 0; start < stream.length; start += 20) {
            byte[] buff = Arrays.copyOfRange(stream, start, Math.min(stream.length, start + 20));
            for (byte b : buff) {
                // Masking turns Java's signed byte into 0..255: the byte 0xfe is -2 before the
                // mask and 254 after it.
                MavLinkPacket pkt = parser.parseByte(b & 0xff);
                if (pkt != null) {
                    packets.add(pkt);
                }
            }
        }
        return packets;
    }

    /** Gives every field of the message its own value. */
    private static void fill(MavLinkMessage m) throws IllegalAccessException {
        int n = 1;
        // Only declared fields are listed, so inherited ones such as sysid and compid are set
        // after the loop. No setAccessible call is made, so each field written must be reachable
        // from this package. n grows for every field, including types not handled, so each field's
        // value follows from its position.
        for (Field f : m.getClass().getDeclaredFields()) {
            Class<?> t = f.getType();
            if (t == int.class) f.setInt(m, n);
            else if (t == long.class) f.setLong(m, n);
            else if (t == float.class) f.setFloat(m, n + 0.25f);
            else if (t == byte.class) f.setByte(m, (byte) n);
            else if (t == String.class) f.set(m, "PARAM_" + n);
            else if (t == int[].class) f.set(m, new int[]{1100, 1200, 1300, 1400, 1500, 1600, 1700, 1800});
            n++;
        }
        m.sysid = 1;
        m.compid = 1;
    }

    @Test
    public void everyKindRoundTripsWithItsFieldsAndSpecLength() throws Exception {
        MavLinkMessage[] kinds = {new HeartbeatMessage(), new SysStatusMessage(), new SetModeMessage(),
                new ParameterListMessage(), new ParameterValueMessage(), new ParameterSetMessage(),
                new GpsRawMessage(), new RawImuMessage(), new AttitudeMessage(), new GlobalPositionMessage(),
                new NavOutputMessage(), new RequestDataStreamMessage(), new RcOverrideMessage(),
                new CommandLongMessage(), new AltitudeMessage(), new AttitudeSensorMessage(), new StatusTextMessage()};
        // Payload sizes in the same order as kinds; a frame adds 8 bytes of header and checksum,
        // so the 9-byte heartbeat gives a 17-byte frame.
        int[] payloadLengths = {9, 31, 6, 2, 25, 23, 30, 26, 28, 28, 26, 6, 18, 33, 13, 25, 51};
        // Starting at 250 makes the sequence wrap: kinds 0 to 5 use 250 to 255, and the seventh
        // kind goes out with seq 0.
        int seq = 250;
        for (int k = 0; k < kinds.length; k++) {
            MavLinkMessage sent = kinds[k];
            fill(sent);
            MavLinkPacket pkt = sent.pack();
            pkt.seq = seq;
            byte[] frame = pkt.encode();
            assertEquals(sent.toString(), payloadLengths[k] + 8, frame.length);

            PacketParser parser = new PacketParser();
            // Every byte before the last must return null, because a packet is reported only once
            // its final checksum byte arrives.
            for (int i = 0; i < frame.length - 1; i++) {
                assertNull(parser.parseByte(frame[i] & 0xff));
            }
            MavLinkPacket got = parser.parseByte(frame[frame.length - 1] & 0xff);
            assertEquals(seq, got.seq);
            MavLinkMessage back = got.unpack();
            assertEquals(sent.getClass(), back.getClass());
            // Fields are compared through toString, and a failure message names the message that
            // was sent.
            assertEquals(sent.toString(), back.toString());
            seq = (seq + 1) % 256;
        }
    }

    @Test
    public void framesMatchMavLinkV1AndSignedFieldsSurvive() {
        HeartbeatMessage hb = new HeartbeatMessage();
        hb.sysid = 1;
        hb.compid = 1;
        hb.customMode = 9;
        hb.type = 2;
        hb.autopilot = 3;
        // 0x81 is -127 as a byte, so the high bit of baseMode checks signed handling.
        hb.baseMode = (byte) 0x81;
        hb.systemStatus = 4;
        MavLinkPacket pkt = hb.pack();
        pkt.seq = 255;
        // The whole frame is compared exactly, including seq 255 and the trailing checksum bytes.
        assertEquals("fe09ff0101000900000002038104033649", hex(pkt.encode()));

        RcOverrideMessage rc = new RcOverrideMessage();
        rc.channels = new int[]{1500, 1400, 1750, 1500, 1500, 1500, 1500, 1000};
        rc.targetSystem = 1;
        rc.targetComponent = 1;
        // Here seq is left as pack() sets it, not forced to 255.
        assertEquals("fe1200ffbe46dc057805d606dc05dc05dc05dc05e8030101afb2", hex(rc.pack().encode()));

        HeartbeatMessage armed = (HeartbeatMessage) read(new PacketParser(), pkt.encode()).get(0).unpack();
        // Masking the low seven bits off -127 leaves -128, so this passes only if the high bit
        // came back in a signed byte.
        assertTrue((armed.baseMode & ~0x7f) == -128);

        SysStatusMessage sys = new SysStatusMessage();
        // -1 in signed fields and all 32 bits set in sensorsHealth check sign handling: the signed
        // values must return as -1 and the unsigned one as 4294967295, not -1.
        sys.current = -1;
        sys.batteryRemaining = -1;
        sys.sensorsHealth = 0xFFFFFFFFL;
        GpsRawMessage gps = new GpsRawMessage();
        gps.lat = -225431234;
        StatusTextMessage text = new StatusTextMessage();
        text.text = "Low Battery!";
        // pack().unpack() goes through the packet's payload without encoding or parsing a frame.
        SysStatusMessage sysBack = (SysStatusMessage) sys.pack().unpack();
        assertEquals(-1, sysBack.current);
        assertEquals(-1, sysBack.batteryRemaining);
        assertEquals(0xFFFFFFFFL, sysBack.sensorsHealth);
        assertEquals(-225431234, ((GpsRawMessage) gps.pack().unpack()).lat);
        assertEquals("Low Battery!", ((StatusTextMessage) text.pack().unpack()).getText());
    }

    @Test
    public void splitReadsDropBadCrcAndParseTheNextPacket() throws Exception {
        StatusTextMessage text = new StatusTextMessage();
        text.severity = 6;
        text.text = "compass-doing-xy 3";
        byte[] bad = text.pack().encode();
        // Flipping bits in the last checksum byte keeps the frame's length and layout, so only the
        // checksum check can reject it.
        bad[bad.length - 1] ^= 0x55;
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Two stray bytes ahead of the first frame must be skipped.
        stream.write(new byte[]{0x12, 0x00});
        stream.write(bad);
        stream.write(new HeartbeatMessage().pack().encode());
        stream.write(text.pack().encode());

        PacketParser parser = new PacketParser();
        List<MavLinkPacket> packets = read(parser, stream.toByteArray());
        // Only the heartbeat and the good text get through; the bad frame counts as one CRC error
        // and not as a received packet.
        assertEquals(2, packets.size());
        assertEquals(0, packets.get(0).msgid);
        assertEquals("compass-doing-xy 3", ((StatusTextMessage) packets.get(1).unpack()).getText());
        assertEquals(1, parser.stats.crcErrors);
        assertEquals(2, parser.stats.receivedPackets);
        // reset zeroes the counters.
        parser.stats.reset();
        assertEquals(0, parser.stats.receivedPackets);
    }

    @Test
    public void unknownIdUnpacksToPlainMessageWithItsId() {
        MavLinkPacket pkt = new MavLinkPacket(200, 1, 1);
        // No message class has id 200, so unpack falls back to the base class, keeping the id and
        // sysid from the packet.
        pkt.len = 3;
        List<MavLinkPacket> packets = read(new PacketParser(), pkt.encode());
        MavLinkMessage msg = packets.get(0).unpack();
        assertEquals(MavLinkMessage.class, msg.getClass());
        assertEquals(200, msg.messageId);
        assertEquals(1, msg.sysid);
    }

    private static String hex(byte[] bytes) {
        StringBuilder s = new StringBuilder();
        for (byte b : bytes) {
            // For a byte argument %02x prints the unsigned value, so (byte) 0xfe gives "fe" with
            // no sign extension.
            s.append(String.format("%02x", b));
        }
        return s.toString();
    }
}
