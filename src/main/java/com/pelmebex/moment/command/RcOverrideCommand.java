package com.pelmebex.moment.command;

import com.pelmebex.moment.MavlinkManager;
import com.pelmebex.moment.mavlink.common.RcOverrideMessage;

/**
 * The sticks: RC_CHANNELS_OVERRIDE with channels 1..8 in us (roll, pitch, throttle, yaw, ..., gimbal tilt).
 */
public class RcOverrideCommand {
    public static void send(MavlinkManager drone, int[] channels) {
        RcOverrideMessage msg = new RcOverrideMessage();
        System.arraycopy(channels, 0, msg.channels, 0, Math.min(channels.length, msg.channels.length));
        msg.targetSystem = drone.getSystemId();
        msg.targetComponent = drone.getComponentId();
        drone.getConnection().sendPacket(msg.pack());
    }
}
