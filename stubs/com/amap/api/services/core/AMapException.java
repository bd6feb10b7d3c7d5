// Plain stand-in for AMap search SDK (com.amap.api.services, not served by any registry). Geocode and reverse
// geocode ask the phone's android.location.Geocoder (com.amap.api.StandInGeocoder); the district search needs a
// whole country's data from the cloud and finds nothing (network error). Answers come on the main thread.
package com.amap.api.services.core;

public class AMapException extends Exception {
    public static final int CODE_AMAP_SUCCESS = 1000;
    /** 网络连接异常 */
    public static final int CODE_AMAP_CLIENT_NETWORK_EXCEPTION = 1804;

    private final int errorCode;

    public AMapException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    static AMapException offline() {
        return new AMapException(CODE_AMAP_CLIENT_NETWORK_EXCEPTION, "网络连接异常");
    }
}
