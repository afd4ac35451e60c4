package com.pelmebex.moment.SimToo_MAVLink.drone;

import com.pelmebex.moment.MavlinkManager;

/**
 * Base of the parts that hold a piece of the drone's state or hand its events on; each keeps the
 * manager it belongs to, and posts through it.
 */
public class DroneEventSource {
    protected final MavlinkManager drone;

    public DroneEventSource(MavlinkManager drone) {
        this.drone = drone;
    }
}
