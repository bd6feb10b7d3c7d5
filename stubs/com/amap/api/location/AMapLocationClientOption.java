// Plain stand-in for the AMap location SDK (com.amap.api.location): the served jar finds no cell or Wi-Fi data
// here and hands on no fix of the platform. The fix comes from the platform LocationManager, the address from
// the phone's android.location.Geocoder (StandInGeocoder); answers come on the main thread.
package com.amap.api.location;

public class AMapLocationClientOption {

    /** High accuracy is the only mode asked for: the client listens to the GPS and the network provider. */
    public enum AMapLocationMode {
        Hight_Accuracy
    }

    AMapLocationMode locationMode = AMapLocationMode.Hight_Accuracy;
    boolean needAddress = true;
    boolean onceLocation = false;
    boolean mockEnable = false;
    long interval = 2000;

    public void setLocationMode(AMapLocationMode locationMode) {
        this.locationMode = locationMode;
    }

    public void setNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    public void setOnceLocation(boolean onceLocation) {
        this.onceLocation = onceLocation;
    }

    /** No Wi-Fi positioning here: the scan setting changes nothing. */
    public void setWifiActiveScan(boolean wifiActiveScan) {
    }

    public void setMockEnable(boolean mockEnable) {
        this.mockEnable = mockEnable;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }
}
