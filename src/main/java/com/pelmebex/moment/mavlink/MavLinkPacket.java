package com.pelmebex.moment.mavlink;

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

/**
 * One MAVLink v1 frame: 0xFE, payload length, sequence, system id, component id, message id, the
 * payload, then the X.25 checksum (low byte first) of everything after 0xFE followed by the
 * message's CRC_EXTRA.
 */
public class MavLinkPacket {
    public static final int STX = 0xFE;

    public int len;
    /** Set by the sender just before {@link #encode()}; only its low 8 bits are sent. */
    public int seq;
    public int sysid;
    public int compid;
    public int msgid;
    public final byte[] payload = new byte[255];

    public MavLinkPacket(int msgid, int sysid, int compid) {
        this.msgid = msgid;
        this.sysid = sysid;
        this.compid = compid;
    }

    /** The whole frame, with length and checksum as the packet stands now. */
    public byte[] encode() {
        byte[] frame = new byte[len + 8];
        frame[0] = (byte) STX;
        frame[1] = (byte) len;
        frame[2] = (byte) seq;
        frame[3] = (byte) sysid;
        frame[4] = (byte) compid;
        frame[5] = (byte) msgid;
        System.arraycopy(payload, 0, frame, 6, len);
        int crc = crc();
        frame[len + 6] = (byte) crc;
        frame[len + 7] = (byte) (crc >> 8);
        return frame;
    }

    /** The message this packet carries; an id with no class here gives a plain message with that id. */
    public MavLinkMessage unpack() {
        MavLinkMessage message = newMessage(msgid);
        message.unpack(this);
        return message;
    }

    /** The CRC_EXTRA of this packet's message id, or -1 when the id has no class here. */
    int crcExtra() {
        return newMessage(msgid).crcExtra;
    }

    /** X.25 (CRC-16/MCRF4XX) of the header after 0xFE, the payload and the CRC_EXTRA, if known. */
    int crc() {
        int crc = 0xffff;
        for (int b : new int[]{len, seq, sysid, compid, msgid}) {
            crc = accumulate(crc, b);
        }
        for (int i = 0; i < len; i++) {
            crc = accumulate(crc, payload[i]);
        }
        int extra = crcExtra();
        return extra < 0 ? crc : accumulate(crc, extra);
    }

    private static int accumulate(int crc, int b) {
        int t = (b ^ crc) & 0xff;
        t = (t ^ (t << 4)) & 0xff;
        return ((crc >> 8) ^ (t << 8) ^ (t << 3) ^ (t >> 4)) & 0xffff;
    }

    private static MavLinkMessage newMessage(int msgid) {
        switch (msgid) {
            case 0: return new HeartbeatMessage();
            case 1: return new SysStatusMessage();
            case 11: return new SetModeMessage();
            case 21: return new ParameterListMessage();
            case 22: return new ParameterValueMessage();
            case 23: return new ParameterSetMessage();
            case 24: return new GpsRawMessage();
            case 27: return new RawImuMessage();
            case 30: return new AttitudeMessage();
            case 33: return new GlobalPositionMessage();
            case 62: return new NavOutputMessage();
            case 66: return new RequestDataStreamMessage();
            case 70: return new RcOverrideMessage();
            case 76: return new CommandLongMessage();
            case 100: return new AltitudeMessage();
            case 166: return new AttitudeSensorMessage();
            case 253: return new StatusTextMessage();
            default: return new MavLinkMessage(msgid);
        }
    }
}
