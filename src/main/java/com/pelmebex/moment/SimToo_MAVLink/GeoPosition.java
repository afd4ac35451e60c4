package com.pelmebex.moment.SimToo_MAVLink;

/**
 * A latitude/longitude pair in degrees, as GPS_RAW_INT gives it.
 */
public class GeoPosition {
    private final double latitude;
    private final double longitude;

    public GeoPosition(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
