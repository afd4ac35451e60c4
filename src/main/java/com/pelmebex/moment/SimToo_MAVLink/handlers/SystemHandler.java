package com.pelmebex.moment.SimToo_MAVLink.handlers;

import android.os.Handler;

import com.pelmebex.moment.MavlinkManager;
import com.pelmebex.moment.SimToo_MAVLink.DroneEvent;
import com.pelmebex.moment.SimToo_MAVLink.drone.DroneEventSource;
import com.pelmebex.moment.mavlink.core.FlightMode;

/**
 * The vehicle's state from its heartbeat and warnings: active (flying), armed, flight mode and the
 * last warning. Each setter posts its event when the value changes. The reader thread writes, the
 * screens read.
 */
public class SystemHandler extends DroneEventSource {
    /** A warning is forgotten this long after it was last set, so that it is reported again if it comes back. */
    private static final long WARNING_TIMEOUT_MS = 10000;

    private final Handler handler;
    private volatile boolean active;
    private volatile boolean armed;
    private volatile FlightMode mode = FlightMode.UNKNOWN;
    private volatile String warning = "";

    private final Runnable clearWarning = new Runnable() {
        @Override
        public void run() {
            warning = "";
        }
    };

    public SystemHandler(MavlinkManager drone, Handler handler) {
        super(drone);
        this.handler = handler;
    }

    public void setActive(boolean active) {
        if (this.active != active) {
            this.active = active;
            drone.notifyDroneEvent(DroneEvent.STATE);
        }
    }

    public boolean isFlying() {
        return active;
    }

    public void setArmed(boolean armed) {
        if (this.armed != armed) {
            this.armed = armed;
            drone.notifyDroneEvent(DroneEvent.ARMING);
        }
    }

    public boolean isArmed() {
        return armed;
    }

    public void setMode(FlightMode mode) {
        if (this.mode != mode) {
            this.mode = mode;
            drone.notifyDroneEvent(DroneEvent.MODE);
        }
    }

    /** Never null: UNKNOWN until the first heartbeat. */
    public FlightMode getMode() {
        return mode;
    }

    public void setWarning(String warning) {
        handler.removeCallbacks(clearWarning);
        handler.postDelayed(clearWarning, WARNING_TIMEOUT_MS);
        if (!this.warning.equals(warning)) {
            this.warning = warning;
            drone.notifyDroneEvent(DroneEvent.AUTOPILOT_WARNING);
        }
    }

    /** Never null: "" when there is none. */
    public String getWarning() {
        return warning;
    }
}
