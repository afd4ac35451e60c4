package com.pelmebex.moment.mavlink;

/**
 * Turns a byte stream into MAVLink v1 packets, one unsigned byte per call. The state is kept
 * between calls, so a packet may span several reads. A packet whose checksum is wrong is dropped
 * and the search starts again at the next 0xFE; an id with no CRC_EXTRA here can't be checked and
 * is passed on as it is.
 */
public class PacketParser {

    /** Counts of what the parser has seen. */
    public static class Stats {
        public int receivedPackets;
        public int crcErrors;

        public void reset() {
            receivedPackets = 0;
            crcErrors = 0;
        }
    }

    private static final int IDLE = 0, LENGTH = 1, SEQ = 2, SYSID = 3, COMPID = 4, MSGID = 5,
            PAYLOAD = 6, CRC_LOW = 7, CRC_HIGH = 8;

    public final Stats stats = new Stats();

    private int state = IDLE;
    private MavLinkPacket packet;
    private int index;
    private int crcLow;

    /** Returns the packet that this byte completes, else null. */
    public MavLinkPacket parseByte(int c) {
        switch (state) {
            case IDLE:
                if (c == MavLinkPacket.STX) {
                    packet = new MavLinkPacket(0, 0, 0);
                    state = LENGTH;
                }
                break;
            case LENGTH:
                packet.len = c;
                state = SEQ;
                break;
            case SEQ:
                packet.seq = c;
                state = SYSID;
                break;
            case SYSID:
                packet.sysid = c;
                state = COMPID;
                break;
            case COMPID:
                packet.compid = c;
                state = MSGID;
                break;
            case MSGID:
                packet.msgid = c;
                index = 0;
                state = packet.len == 0 ? CRC_LOW : PAYLOAD;
                break;
            case PAYLOAD:
                packet.payload[index++] = (byte) c;
                if (index == packet.len) {
                    state = CRC_LOW;
                }
                break;
            case CRC_LOW:
                crcLow = c;
                state = CRC_HIGH;
                break;
            case CRC_HIGH:
                state = IDLE;
                if (packet.crcExtra() >= 0 && (crcLow | c << 8) != packet.crc()) {
                    stats.crcErrors++;
                    return null;
                }
                stats.receivedPackets++;
                return packet;
        }
        return null;
    }
}
