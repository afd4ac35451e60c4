/*
 * Holds HEARTBEAT and maps it to and from its 9-byte payload. Both pack and unpack run payload,
 * which visits the u32 customMode first and then the five u8 fields.
 */
package com.pelmebex.moment.mavlink.common;

import com.pelmebex.moment.mavlink.MavLinkPayload;
import com.pelmebex.moment.mavlink.core.MavLinkMessage;

/**
 * HEARTBEAT (0). {@code baseMode} is signed, so the armed bit (7) makes it negative.
 */
public class HeartbeatMessage extends MavLinkMessage {
    public long customMode;
    public int type;
    public int autopilot;
    public byte baseMode;
    public int systemStatus;
    public int mavlinkVersion = 3;

    public HeartbeatMessage() {
        super(0, 50);
    }

    @Override
    protected void payload(MavLinkPayload p) {
        customMode = p.u32(customMode);
        type = p.u8(type);
        autopilot = p.u8(autopilot);
        // The cast keeps the low 8 bits, so 0x81 read off the wire becomes -127; masking with 0xFF
        // gives 129 back.
        baseMode = (byte) p.u8(baseMode);
        systemStatus = p.u8(systemStatus);
        mavlinkVersion = p.u8(mavlinkVersion);
    }
}
