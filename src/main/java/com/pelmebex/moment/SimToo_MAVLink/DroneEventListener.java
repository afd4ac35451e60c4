package com.pelmebex.moment.SimToo_MAVLink;

import com.pelmebex.moment.MavlinkManager;

/*
 * Interface to received a UAS event.
 */
public interface DroneEventListener {

    /*
     * Event fired when a UAV update.
     *
     * @param event    an event
     * @param drone    the drone the event is fired from
     */
    void onDroneEvent(DroneEvent event, MavlinkManager drone);
}
