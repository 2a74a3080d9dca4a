package com.galvedex.mountainwatch.object;

/**
 * The last position, speed (km/h) and altitude (m) that a location fix gave.
 */
public class GpsInfoObject {
    public double lat = 0;
    public double lon = 0;
    public float speed = 0;
    public double altitude = 0;

    public void setLatitude(double lat) {
        this.lat = lat;
    }

    public void setLongitude(double lon) {
        this.lon = lon;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }
}
