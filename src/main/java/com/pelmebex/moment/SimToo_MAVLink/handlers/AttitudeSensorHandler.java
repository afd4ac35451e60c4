/*
 * Keeps the latest attitude-sensor report: each call replaces the whole readings array and the
 * status, then posts ATTITUDE through the manager.
 */
package com.pelmebex.moment.SimToo_MAVLink.handlers;

import com.pelmebex.moment.MavlinkManager;
import com.pelmebex.moment.SimToo_MAVLink.DroneEvent;
import com.pelmebex.moment.SimToo_MAVLink.drone.DroneEventSource;

/**
 * The vendor attitude-sensor readings (message 166): angles, rates and the sensor status. Each
 * report posts ATTITUDE.
 */
public class AttitudeSensorHandler extends DroneEventSource {
    private volatile float[] attitude = new float[6];
    private volatile int status;

    public AttitudeSensorHandler(MavlinkManager drone) {
        super(drone);
    }

    public void setSensorData(float roll, float pitch, float yaw, float rollRate, float pitchRate,
                              float yawRate, int status) {
        // Assigning a fresh array rather than filling the old one lets readers of the volatile
        // field see one whole report; the order is roll, pitch, yaw, then their rates.
        this.attitude = new float[]{roll, pitch, yaw, rollRate, pitchRate, yawRate};
        this.status = status;
        drone.notifyDroneEvent(DroneEvent.ATTITUDE);
    }
}
