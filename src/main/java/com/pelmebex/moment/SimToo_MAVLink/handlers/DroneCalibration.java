package com.pelmebex.moment.SimToo_MAVLink.handlers;

import com.pelmebex.moment.MavlinkManager;
import com.pelmebex.moment.SimToo_MAVLink.DroneEvent;
import com.pelmebex.moment.SimToo_MAVLink.drone.DroneEventSource;
import com.pelmebex.moment.mavlink.common.CommandLongMessage;
import com.pelmebex.moment.mavlink.common.StatusTextMessage;
import com.pelmebex.moment.mavlink.core.MavLinkMessage;

/**
 * Calibration as the vehicle reports it: it sees every message, keeps the last STATUSTEXT (the
 * calibration screens read their progress from it) and posts CALIBRATION_IMU for each one. The
 * calibrating flag is set by CalibrationHelper when a calibration starts.
 */
public class DroneCalibration extends DroneEventSource {
    private volatile String message = "";
    private volatile boolean calibrating;

    public DroneCalibration(MavlinkManager drone) {
        super(drone);
    }

    public void receiveMessage(MavLinkMessage msg) {
        if (msg instanceof StatusTextMessage) {
            message = ((StatusTextMessage) msg).getText();
            drone.notifyDroneEvent(DroneEvent.CALIBRATION_IMU);
        }
    }

    /** The last status text, "" before any. */
    public String getCalibrationMessage() {
        return message;
    }

    public String getMessage() {
        return message;
    }

    public String getStatusText() {
        return message;
    }

    public boolean isCalibrating() {
        return calibrating;
    }

    /** Starting a calibration forgets the last text, so that only this calibration's texts are read. */
    public void setCalibrating(boolean calibrating) {
        if (calibrating) {
            message = "";
        }
        this.calibrating = calibrating;
    }

    /** Ends a running calibration: the vehicle is told to cancel it (PREFLIGHT_CALIBRATION with all parameters 0). */
    public void stop() {
        if (calibrating && drone.getConnection() != null) {
            CommandLongMessage cancel = new CommandLongMessage();
            cancel.command = 241;
            cancel.targetSystem = drone.getSystemId();
            cancel.targetComponent = drone.getComponentId();
            drone.getConnection().sendPacket(cancel.pack());
        }
        calibrating = false;
    }
}
