// Plain stand-in for the AMap location SDK (com.amap.api.location): the served jar finds no cell or Wi-Fi data
// here and hands on no fix of the platform. The fix comes from the platform LocationManager, the address from
// the phone's android.location.Geocoder (StandInGeocoder); answers come on the main thread.
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
