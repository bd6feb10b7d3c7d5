// Plain stand-in for AMap search SDK (com.amap.api.services, not served by any registry). The search is a
// cloud service that is not reachable here: every search answers, on the main thread, with a network error.
package com.amap.api.services.core;

public class LatLonPoint {
    private double latitude;
    private double longitude;

    public LatLonPoint(double latitude, double longitude) {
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
