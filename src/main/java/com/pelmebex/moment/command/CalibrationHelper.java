package com.pelmebex.moment.command;

import com.pelmebex.moment.MavlinkManager;
import com.pelmebex.moment.mavlink.common.CommandLongMessage;

/**
 * The vehicle's calibrations, each a COMMAND_LONG MAV_CMD_PREFLIGHT_CALIBRATION: the ground
 * calibration before take-off (gyroscope and barometer), the compass (magnetometer) and the simple
 * accelerometer calibration. The vehicle reports progress and result as status texts.
 */
public class CalibrationHelper {
    static final int MAV_CMD_PREFLIGHT_CALIBRATION = 241;
    /** param5 of PREFLIGHT_CALIBRATION: simple accelerometer calibration. */
    private static final float SIMPLE_ACCELEROMETER = 4;

    public static void prepare(MavlinkManager drone) {
        sendCommand(drone, MAV_CMD_PREFLIGHT_CALIBRATION, 1, 0, 1, 0, 0, 0, 0);
    }

    public static void startCompassCalibration(MavlinkManager drone) {
        drone.getCalibration().setCalibrating(true);
        sendCommand(drone, MAV_CMD_PREFLIGHT_CALIBRATION, 0, 1, 0, 0, 0, 0, 0);
    }

    public static void startAccelerometerCalibration(MavlinkManager drone) {
        drone.getCalibration().setCalibrating(true);
        sendCommand(drone, MAV_CMD_PREFLIGHT_CALIBRATION, 0, 0, 0, 0, SIMPLE_ACCELEROMETER, 0, 0);
    }

    /** Sends a COMMAND_LONG to the vehicle that the heartbeat names. */
    static void sendCommand(MavlinkManager drone, int command, float p1, float p2, float p3, float p4,
                            float p5, float p6, float p7) {
        CommandLongMessage msg = new CommandLongMessage();
        msg.command = command;
        msg.targetSystem = drone.getSystemId();
        msg.targetComponent = drone.getComponentId();
        msg.param1 = p1;
        msg.param2 = p2;
        msg.param3 = p3;
        msg.param4 = p4;
        msg.param5 = p5;
        msg.param6 = p6;
        msg.param7 = p7;
        drone.getConnection().sendPacket(msg.pack());
    }
}
