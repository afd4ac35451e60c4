package com.pelmebex.moment.mavlink.custom;

import com.pelmebex.moment.mavlink.MavLinkPayload;
import com.pelmebex.moment.mavlink.core.MavLinkMessage;

/**
 * The vendor attitude-sensor message (id 166). No public definition gives its layout, so this one
 * is the project's: six floats (roll, pitch, yaw and their rates) then uint8 status, with
 * CRC_EXTRA 16, worked out the MAVLink way from that field list under the name ATTITUDE_SENSOR.
 */
public class AttitudeSensorMessage extends MavLinkMessage {
    public float roll;
    public float pitch;
    public float yaw;
    public float rollRate;
    public float pitchRate;
    public float yawRate;
    public int status;

    public AttitudeSensorMessage() {
        super(166, 16);
    }

    @Override
    protected void payload(MavLinkPayload p) {
        roll = p.f32(roll);
        pitch = p.f32(pitch);
        yaw = p.f32(yaw);
        rollRate = p.f32(rollRate);
        pitchRate = p.f32(pitchRate);
        yawRate = p.f32(yawRate);
        status = p.u8(status);
    }
}
