/*
 * Holds SYS_STATUS and maps it to and from its 31-byte payload. Both pack and unpack run payload,
 * which visits the three u32 sensor bitmasks, nine 16-bit fields and the s8 battery level, in
 * MAVLink's size-sorted order.
 */
package com.pelmebex.moment.mavlink.common;

import com.pelmebex.moment.mavlink.MavLinkPayload;
import com.pelmebex.moment.mavlink.core.MavLinkMessage;

/**
 * SYS_STATUS (1): {@code voltage} in mV, {@code current} in 10 mA (-1: not measured), {@code batteryRemaining} in % (-1: not measured).
 */
public class SysStatusMessage extends MavLinkMessage {
    public long sensorsPresent;
    public long sensorsEnabled;
    public long sensorsHealth;
    /**
     * Main loop load in tenths of a percent, so 500 is 50%.
     */
    public int load;
    /**
     * Example: 12600 is 12.6 V.
     */
    public int voltage;
    public int current;
    public int dropRateComm;
    public int errorsComm;
    public int errorsCount1;
    public int errorsCount2;
    public int errorsCount3;
    public int errorsCount4;
    public int batteryRemaining;

    public SysStatusMessage() {
        super(1, 124);
    }

    @Override
    protected void payload(MavLinkPayload p) {
        sensorsPresent = p.u32(sensorsPresent);
        sensorsEnabled = p.u32(sensorsEnabled);
        sensorsHealth = p.u32(sensorsHealth);
        load = p.u16(load);
        voltage = p.u16(voltage);
        current = p.s16(current);
        dropRateComm = p.u16(dropRateComm);
        errorsComm = p.u16(errorsComm);
        errorsCount1 = p.u16(errorsCount1);
        errorsCount2 = p.u16(errorsCount2);
        errorsCount3 = p.u16(errorsCount3);
        errorsCount4 = p.u16(errorsCount4);
        // Read as signed, so a 0xFF on the wire comes back as -1, not 255.
        batteryRemaining = p.s8(batteryRemaining);
    }
}
