package com.pelmebex.moment.mavlink.core;

import com.pelmebex.moment.mavlink.MavLinkPacket;
import com.pelmebex.moment.mavlink.MavLinkPayload;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;

/**
 * A MAVLink message. Each kind lists its fields once in {@link #payload}, in wire order, and that
 * list both packs and unpacks it. A plain instance stands for an id with no class here.
 */
public class MavLinkMessage {
    public int messageId;
    /** The sender's ids: the ground station's unless set before {@link #pack()}, the packet's once unpacked. */
    public int sysid = 255;
    public int compid = 190;
    /** Added to the checksum of this kind (MAVLink's CRC_EXTRA); -1 when unknown. */
    public final int crcExtra;

    public MavLinkMessage(int messageId) {
        this(messageId, -1);
    }

    protected MavLinkMessage(int messageId, int crcExtra) {
        this.messageId = messageId;
        this.crcExtra = crcExtra;
    }

    /** Reads or writes the fields in wire order. */
    protected void payload(MavLinkPayload p) {
    }

    public MavLinkPacket pack() {
        MavLinkPacket packet = new MavLinkPacket(messageId, sysid, compid);
        MavLinkPayload p = new MavLinkPayload(packet.payload, true);
        payload(p);
        packet.len = p.position();
        return packet;
    }

    public void unpack(MavLinkPacket packet) {
        sysid = packet.sysid;
        compid = packet.compid;
        payload(new MavLinkPayload(packet.payload, false));
    }

    @Override
    public String toString() {
        StringBuilder s = new StringBuilder(getClass().getSimpleName()).append('{');
        for (Field f : getClass().getFields()) {
            if (Modifier.isStatic(f.getModifiers())) {
                continue;
            }
            try {
                Object value = f.get(this);
                s.append(f.getName()).append('=')
                        .append(value instanceof int[] ? Arrays.toString((int[]) value) : value).append(' ');
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return s.append('}').toString();
    }
}
