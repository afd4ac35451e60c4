package com.pelmebex.moment.command;

import com.pelmebex.moment.MavlinkManager;
import com.pelmebex.moment.mavlink.common.SetModeMessage;
import com.pelmebex.moment.mavlink.core.FlightMode;

/**
 * Changes the flight mode: SET_MODE with the custom-mode flag and the mode's number.
 */
public class FlightModeCommand {
    /** MAV_MODE_FLAG_CUSTOM_MODE_ENABLED. */
    private static final int CUSTOM_MODE_ENABLED = 1;

    public static void send(MavlinkManager drone, FlightMode mode) {
        SetModeMessage msg = new SetModeMessage();
        msg.targetSystem = drone.getSystemId();
        msg.baseMode = CUSTOM_MODE_ENABLED;
        msg.customMode = mode.getNumber();
        drone.getConnection().sendPacket(msg.pack());
    }
}
