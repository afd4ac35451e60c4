package com.pelmebex.moment.SimToo_MAVLink.handlers;

import com.pelmebex.moment.MavlinkManager;
import com.pelmebex.moment.SimToo_MAVLink.DroneEvent;
import com.pelmebex.moment.SimToo_MAVLink.drone.DroneEventSource;

/**
 * The vehicle's battery from SYS_STATUS. Every report posts BATTERY: the flight screen also
 * takes it as the sign that the link is alive.
 */
public class BatteryHandler extends DroneEventSource {
    private volatile double voltage;
    private volatile int percent;
    private volatile double current;

    public BatteryHandler(MavlinkManager drone) {
        super(drone);
    }

    public void setBattery(double voltage, int percent, double current) {
        this.voltage = voltage;
        this.percent = percent;
        this.current = current;
        drone.notifyDroneEvent(DroneEvent.BATTERY);
    }

    public int getPercent() {
        return percent;
    }

    public double getVoltage() {
        return voltage;
    }

    public double getCurrent() {
        return current;
    }
}
