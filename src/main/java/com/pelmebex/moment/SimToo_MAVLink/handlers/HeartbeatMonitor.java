package com.pelmebex.moment.SimToo_MAVLink.handlers;

import android.os.Handler;

import com.pelmebex.moment.MavlinkManager;
import com.pelmebex.moment.SimToo_MAVLink.DroneEvent;
import com.pelmebex.moment.SimToo_MAVLink.drone.DroneEventSource;
import com.pelmebex.moment.mavlink.common.HeartbeatMessage;

/**
 * Watches the vehicle's heartbeat: keeps its system and component ids (the targets of the
 * commands), posts HEARTBEAT_FIRST for the first one and HEARTBEAT_RESTORED for one after a
 * timeout, and a timeout when none has come for {@link #TIMEOUT_MS} (CALIBRATION_TIMEOUT while a
 * calibration runs, else HEARTBEAT_TIMEOUT).
 */
public class HeartbeatMonitor extends DroneEventSource {
    static final long TIMEOUT_MS = 5000;

    private final Handler handler;
    /** MAVLink's usual vehicle ids until the vehicle's own heartbeat is heard. */
    private volatile byte systemId = 1;
    private volatile byte componentId = 1;
    private boolean heard;
    private boolean timedOut;

    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            synchronized (HeartbeatMonitor.this) {
                timedOut = true;
            }
            drone.notifyDroneEvent(drone.getCalibration().isCalibrating()
                    ? DroneEvent.CALIBRATION_TIMEOUT : DroneEvent.HEARTBEAT_TIMEOUT);
        }
    };

    public HeartbeatMonitor(MavlinkManager drone, Handler handler) {
        super(drone);
        this.handler = handler;
    }

    /** Called with each heartbeat the vehicle sends. */
    public synchronized void onHeartbeat(HeartbeatMessage heartbeat) {
        systemId = (byte) heartbeat.sysid;
        componentId = (byte) heartbeat.compid;
        if (!heard) {
            heard = true;
            drone.notifyDroneEvent(DroneEvent.HEARTBEAT_FIRST);
        } else if (timedOut) {
            drone.notifyDroneEvent(DroneEvent.HEARTBEAT_RESTORED);
        }
        timedOut = false;
        handler.removeCallbacks(timeout);
        handler.postDelayed(timeout, TIMEOUT_MS);
    }

    public byte getSystemId() {
        return systemId;
    }

    public byte getComponentId() {
        return componentId;
    }
}
