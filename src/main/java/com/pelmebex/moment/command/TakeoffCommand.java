package com.pelmebex.moment.command;

import com.pelmebex.moment.MavlinkManager;
import com.pelmebex.moment.SimToo_MAVLink.Coord3D;

/**
 * The take-off climb: COMMAND_LONG MAV_CMD_NAV_TAKEOFF to the coordinate's altitude (m) over the
 * place where the vehicle stands (latitude and longitude 0).
 */
public class TakeoffCommand {
    static final int MAV_CMD_NAV_TAKEOFF = 22;

    public static void send(MavlinkManager drone, Coord3D target) {
        CalibrationHelper.sendCommand(drone, MAV_CMD_NAV_TAKEOFF, 0, 0, 0, 0, 0, 0, (float) target.getAltitude());
    }
}
