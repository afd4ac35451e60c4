package com.pelmebex.moment.SimToo_MAVLink.handlers;

import com.pelmebex.moment.MavlinkManager;
import com.pelmebex.moment.SimToo_MAVLink.DroneEvent;
import com.pelmebex.moment.SimToo_MAVLink.GeoPosition;
import com.pelmebex.moment.SimToo_MAVLink.drone.DroneEventSource;

/**
 * The vehicle's GPS: fix type, satellites, HDOP (GPS_RAW_INT's eph / 100) and position. A new fix
 * type posts GPS_FIX; each GPS state posts GPS_COUNT and each position GPS, so that a screen opened
 * after the count last changed still shows it.
 */
public class GpsHandler extends DroneEventSource {
    private volatile int fixType;
    private volatile int satelliteCount;
    private volatile double hdop;
    private volatile GeoPosition position;

    public GpsHandler(MavlinkManager drone) {
        super(drone);
    }

    public void setGpsState(int fixType, int satellitesVisible, int eph) {
        if (this.fixType != fixType) {
            this.fixType = fixType;
            drone.notifyDroneEvent(DroneEvent.GPS_FIX);
        }
        satelliteCount = satellitesVisible;
        hdop = eph / 100.0;
        drone.notifyDroneEvent(DroneEvent.GPS_COUNT);
    }

    public void setPosition(GeoPosition position) {
        this.position = position;
        drone.notifyDroneEvent(DroneEvent.GPS);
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
