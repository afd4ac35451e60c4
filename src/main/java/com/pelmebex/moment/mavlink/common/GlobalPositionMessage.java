/*
 * Holds GLOBAL_POSITION_INT and maps it to and from its 28-byte payload. Both pack and unpack run
 * payload, which visits the fields in wire order: the u32 time, four s32, three s16, then the u16
 * heading.
 */
package com.pelmebex.moment.mavlink.common;

import com.pelmebex.moment.mavlink.MavLinkPayload;
import com.pelmebex.moment.mavlink.core.MavLinkMessage;

/**
 * GLOBAL_POSITION_INT (33).
 */
public class GlobalPositionMessage extends MavLinkMessage {
    public long timeBootMs;
    public int lat;
    public int lon;
    public int alt;
    public int relativeAlt;
    public int vx;
    public int vy;
    public int vz;
    /**
     * Heading in centidegrees, so 9000 means due east.
     */
    public int hdg;

    public GlobalPositionMessage() {
        super(33, 104);
    }

    @Override
    protected void payload(MavLinkPayload p) {
        timeBootMs = p.u32(timeBootMs);
        lat = p.s32(lat);
        lon = p.s32(lon);
        alt = p.s32(alt);
        relativeAlt = p.s32(relativeAlt);
        vx = p.s16(vx);
        vy = p.s16(vy);
        vz = p.s16(vz);
        hdg = p.u16(hdg);
    }
}
