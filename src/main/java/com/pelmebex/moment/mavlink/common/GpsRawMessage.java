/*
 * Holds GPS_RAW_INT and maps it to and from its 30-byte payload. Both pack and unpack run payload,
 * which keeps MAVLink's size-sorted order of u64, s32, u16 and then u8 fields; that is why fixType
 * comes after cog here.
 */
package com.pelmebex.moment.mavlink.common;

import com.pelmebex.moment.mavlink.MavLinkPayload;
import com.pelmebex.moment.mavlink.core.MavLinkMessage;

/**
 * GPS_RAW_INT (24): {@code lat}/{@code lon} in degrees x 1E7, {@code eph} HDOP x 100.
 */
public class GpsRawMessage extends MavLinkMessage {
    public long timeUsec;
    public int lat;
    public int lon;
    public int alt;
    /**
     * Example: 150 here is an HDOP of 1.5.
     */
    public int eph;
    public int epv;
    public int vel;
    public int cog;
    public int fixType;
    public int satellitesVisible;

    public GpsRawMessage() {
        super(24, 24);
    }

    @Override
    protected void payload(MavLinkPayload p) {
        timeUsec = p.u64(timeUsec);
        lat = p.s32(lat);
        lon = p.s32(lon);
        alt = p.s32(alt);
        eph = p.u16(eph);
        epv = p.u16(epv);
        vel = p.u16(vel);
        cog = p.u16(cog);
        fixType = p.u8(fixType);
        satellitesVisible = p.u8(satellitesVisible);
    }
}
