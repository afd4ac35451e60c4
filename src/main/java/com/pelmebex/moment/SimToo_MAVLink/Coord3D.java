/*
 * Value object for a latitude, longitude and altitude triple; fields are set once in the
 * constructor, only altitude has a getter, and toString renders all three.
 */
package com.pelmebex.moment.SimToo_MAVLink;

public class Coord3D {
    private double latitude;
    private double longitude;
    private double altitude;

    public Coord3D(double latitude, double longitude, double altitude) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
    }

    public double getAltitude() {
        return altitude;
    }

    @Override
    public String toString() {
        return "Coord3D{" +
                "latitude=" + latitude +
                ", longitude=" + longitude +
                ", altitude=" + altitude +
                '}';
    }
}
