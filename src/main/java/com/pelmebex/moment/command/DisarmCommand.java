/*
 * Sends a disarm request by passing command 400 with all seven parameters zero through
 * CalibrationHelper.sendCommand.
 */
package com.pelmebex.moment.command;

import com.pelmebex.moment.MavlinkManager;

/**
 * Stops the motors: COMMAND_LONG MAV_CMD_COMPONENT_ARM_DISARM with param1 0.
 */
public class DisarmCommand {
    static final int MAV_CMD_COMPONENT_ARM_DISARM = 400;

    public static void send(MavlinkManager drone) {
        CalibrationHelper.sendCommand(drone, MAV_CMD_COMPONENT_ARM_DISARM, 0, 0, 0, 0, 0, 0, 0);
    }
}
