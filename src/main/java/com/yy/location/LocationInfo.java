/*
 * Holds one fixed latitude and longitude pair, which LocationHelper builds from each system fix
 * and hands to its listeners.
 */
package com.yy.location;

/** A position fix. */
public class LocationInfo {
    private final double latitude;
    private final double longitude;

    public LocationInfo(double latitude, double longitude) {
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
