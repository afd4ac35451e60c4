/*
 * Holds RAW_IMU and maps it to and from its 26-byte payload. Both pack and unpack run payload,
 * which visits the u64 time and then nine s16 readings: x, y and z for the accelerometer, the
 * gyroscope and the magnetometer.
 */
package com.pelmebex.moment.mavlink.common;

import com.pelmebex.moment.mavlink.MavLinkPayload;
import com.pelmebex.moment.mavlink.core.MavLinkMessage;

/**
 * RAW_IMU (27).
 */
public class RawImuMessage extends MavLinkMessage {
    /**
     * Microseconds, read as a u64 but kept in a signed long.
     */
    public long timeUsec;
    public int xacc;
    public int yacc;
    public int zacc;
    public int xgyro;
    public int ygyro;
    public int zgyro;
    public int xmag;
    public int ymag;
    public int zmag;

    public RawImuMessage() {
        super(27, 144);
    }

    @Override
    protected void payload(MavLinkPayload p) {
        timeUsec = p.u64(timeUsec);
        xacc = p.s16(xacc);
        yacc = p.s16(yacc);
        zacc = p.s16(zacc);
        xgyro = p.s16(xgyro);
        ygyro = p.s16(ygyro);
        zgyro = p.s16(zgyro);
        xmag = p.s16(xmag);
        ymag = p.s16(ymag);
        zmag = p.s16(zmag);
    }
}
