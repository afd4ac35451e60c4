package com.pelmebex.moment.mavlink.common;

import com.pelmebex.moment.mavlink.MavLinkPayload;
import com.pelmebex.moment.mavlink.core.MavLinkMessage;

/**
 * The vendor altitude message (id 100, which standard MAVLink gives to OPTICAL_FLOW). No public
 * definition gives its layout, so this one is the project's: float x, float y, float z, uint8 state,
 * with CRC_EXTRA 82, worked out the MAVLink way from that field list under the name ALTITUDE_STATE.
 */
public class AltitudeMessage extends MavLinkMessage {
    public float x;
    public float y;
    public float z;
    public int state;

    public AltitudeMessage() {
        super(100, 82);
    }

    @Override
    protected void payload(MavLinkPayload p) {
        x = p.f32(x);
        y = p.f32(y);
        z = p.f32(z);
        state = p.u8(state);
    }
}
