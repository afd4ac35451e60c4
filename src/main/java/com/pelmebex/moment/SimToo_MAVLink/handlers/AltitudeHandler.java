package com.pelmebex.moment.SimToo_MAVLink.handlers;

import com.pelmebex.moment.MavlinkManager;
import com.pelmebex.moment.SimToo_MAVLink.DroneEvent;
import com.pelmebex.moment.SimToo_MAVLink.drone.DroneEventSource;

/**
 * The vehicle's altitude, from the vendor message 100 (its z, in metres), and its speeds. Each
 * altitude report posts SPEED, on which the flight screen refreshes altitude, armed and flying.
 */
public class AltitudeHandler extends DroneEventSource {
    private volatile double altitude;
    private volatile int state;

    public AltitudeHandler(MavlinkManager drone) {
        super(drone);
    }

    public void setAltitude(int state, float x, float y, float z) {
        this.state = state;
        this.altitude = z;
        drone.notifyDroneEvent(DroneEvent.SPEED);
    }

    public double getAltitude() {
        return altitude;
    }

    /** No message the vehicle sends carries speeds (VFR_HUD is not read), so they stay 0. */
    public double getGroundSpeed() {
        return 0;
    }

    public double getAirSpeed() {
        return 0;
    }
}
