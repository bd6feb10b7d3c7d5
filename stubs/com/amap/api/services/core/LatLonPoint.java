// Plain stand-in for AMap search SDK (com.amap.api.services, not served by any registry). Geocode and reverse
// geocode ask the phone's android.location.Geocoder (com.amap.api.StandInGeocoder); the district search needs a
// whole country's data from the cloud and finds nothing (network error). Answers come on the main thread.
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
