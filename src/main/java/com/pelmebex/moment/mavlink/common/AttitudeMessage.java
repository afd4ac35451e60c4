/*
 * Holds the ATTITUDE message and maps it to and from its 28-byte payload: pack and unpack in
 * MavLinkMessage both run payload, which visits the u32 time and then the six floats in MAVLink's
 * size-sorted wire order.
 */
package com.pelmebex.moment.mavlink.common;

import com.pelmebex.moment.mavlink.MavLinkPayload;
import com.pelmebex.moment.mavlink.core.MavLinkMessage;

/**
 * ATTITUDE (30): angles in rad, rates in rad/s.
 */
public class AttitudeMessage extends MavLinkMessage {
    /**
     * Milliseconds since boot, kept in a long because the wire field is an unsigned 32-bit value.
     */
    public long timeBootMs;
    public float roll;
    public float pitch;
    public float yaw;
    public float rollspeed;
    public float pitchspeed;
    public float yawspeed;

    public AttitudeMessage() {
        super(30, 39);
    }

    @Override
    protected void payload(MavLinkPayload p) {
        timeBootMs = p.u32(timeBootMs);
        roll = p.f32(roll);
        pitch = p.f32(pitch);
        yaw = p.f32(yaw);
        rollspeed = p.f32(rollspeed);
        pitchspeed = p.f32(pitchspeed);
        yawspeed = p.f32(yawspeed);
    }
}
