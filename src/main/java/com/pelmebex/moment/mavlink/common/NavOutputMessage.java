/*
 * Holds NAV_CONTROLLER_OUTPUT and maps it to and from its 26-byte payload. Both pack and unpack
 * run payload, which visits five floats, the two s16 bearings and the u16 distance, in MAVLink's
 * size-sorted order.
 */
package com.pelmebex.moment.mavlink.common;

import com.pelmebex.moment.mavlink.MavLinkPayload;
import com.pelmebex.moment.mavlink.core.MavLinkMessage;

/**
 * NAV_CONTROLLER_OUTPUT (62).
 */
public class NavOutputMessage extends MavLinkMessage {
    public float navRoll;
    public float navPitch;
    public float altError;
    public float aspdError;
    public float xtrackError;
    public int navBearing;
    public int targetBearing;
    /**
     * Distance to the active waypoint in metres, read as unsigned, so its range is 0..65535.
     */
    public int wpDist;

    public NavOutputMessage() {
        super(62, 183);
    }

    @Override
    protected void payload(MavLinkPayload p) {
        navRoll = p.f32(navRoll);
        navPitch = p.f32(navPitch);
        altError = p.f32(altError);
        aspdError = p.f32(aspdError);
        xtrackError = p.f32(xtrackError);
        navBearing = p.s16(navBearing);
        targetBearing = p.s16(targetBearing);
        wpDist = p.u16(wpDist);
    }
}
