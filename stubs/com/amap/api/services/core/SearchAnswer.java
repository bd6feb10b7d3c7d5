// Plain stand-in for AMap search SDK (com.amap.api.services, not served by any registry). Geocode and reverse
// geocode ask the phone's android.location.Geocoder (com.amap.api.StandInGeocoder); the district search needs a
// whole country's data from the cloud and finds nothing (network error). Answers come on the main thread.
package com.amap.api.services.core;

import android.os.Handler;
import android.os.Looper;

/** Posts a search answer to the main thread, as the SDK does. */
public final class SearchAnswer {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void post(Runnable answer) {
        MAIN.post(answer);
    }

    public static AMapException error() {
        return AMapException.offline();
    }
}
