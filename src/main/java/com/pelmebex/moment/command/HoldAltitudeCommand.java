package com.pelmebex.moment.command;

import com.pelmebex.moment.MavlinkManager;
import com.pelmebex.moment.mavlink.core.FlightMode;

/**
 * Turns the altitude hold on (mode Alt Hold, where the throttle stick asks for a climb or a
 * descent) or off (mode Stabilize, where it sets the thrust).
 */
public class HoldAltitudeCommand {
    public static void send(MavlinkManager drone, boolean hold) {
        FlightModeCommand.send(drone, hold ? FlightMode.ROTOR_ALT_HOLD : FlightMode.ROTOR_STABILIZE);
    }
}
