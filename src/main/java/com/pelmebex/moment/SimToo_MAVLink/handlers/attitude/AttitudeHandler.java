package com.pelmebex.moment.SimToo_MAVLink.handlers.attitude;

import com.pelmebex.moment.MavlinkManager;
import com.pelmebex.moment.SimToo_MAVLink.drone.DroneEventSource;

/**
 * Built with the other handlers; ATTITUDE (30) is read and dropped by MavLinkMessageHandler, and
 * nothing calls this one.
 */
public class AttitudeHandler extends DroneEventSource {
    public AttitudeHandler(MavlinkManager drone) {
        super(drone);
    }
}
