package com.pelmebex.moment.SimToo_MAVLink.handlers;

import com.pelmebex.moment.MavlinkManager;
import com.pelmebex.moment.SimToo_MAVLink.drone.DroneEventSource;

/**
 * Built with the other handlers; the heartbeat itself is read by SystemHandler and watched by
 * HeartbeatMonitor, and nothing calls this one.
 */
public class HeartbeatHandler extends DroneEventSource {
    public HeartbeatHandler(MavlinkManager drone) {
        super(drone);
    }
}
