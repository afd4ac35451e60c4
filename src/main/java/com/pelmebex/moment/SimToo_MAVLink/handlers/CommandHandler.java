package com.pelmebex.moment.SimToo_MAVLink.handlers;

import com.pelmebex.moment.MavlinkManager;
import com.pelmebex.moment.SimToo_MAVLink.DroneEvent;
import com.pelmebex.moment.SimToo_MAVLink.GeoPosition;
import com.pelmebex.moment.SimToo_MAVLink.drone.DroneEventSource;

/**
 * The vehicle's GPS: fix type, satellites, HDOP (GPS_RAW_INT's eph / 100) and position. A new fix
 * type posts GPS_FIX, a new satellite count or HDOP posts GPS_COUNT, each position posts GPS.
 */
public class CommandHandler extends DroneEventSource {
    private volatile int fixType;
    private volatile int satelliteCount;
    private volatile double hdop;
    private volatile GeoPosition position;

    public CommandHandler(MavlinkManager drone) {
        super(drone);
    }

    public void setGpsState(int fixType, int satellitesVisible, int eph) {
        if (this.fixType != fixType) {
            this.fixType = fixType;
            drone.sendMessage(DroneEvent.GPS_FIX);
        }
        double hdop = eph / 100.0;
        if (satelliteCount != satellitesVisible || this.hdop != hdop) {
            satelliteCount = satellitesVisible;
            this.hdop = hdop;
            drone.sendMessage(DroneEvent.GPS_COUNT);
        }
    }

    public void setPosition(GeoPosition position) {
        this.position = position;
        drone.sendMessage(DroneEvent.GPS);
    }

    /** Null until the first GPS_RAW_INT. */
    public GeoPosition getPosition() {
        return position;
    }

    public double getHdop() {
        return hdop;
    }

    public int getSatelliteCount() {
        return satelliteCount;
    }
}
