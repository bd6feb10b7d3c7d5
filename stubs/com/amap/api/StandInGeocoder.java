// Stand-in helper shared by the AMap location and search stand-ins (stubs/com/amap/api/location/,
// stubs/com/amap/api/services/): the phone's geocoder, one platform android.location.Geocoder per running
// Application. A run fills it as the phone's geocoder (Robolectric: shadowOf(StandInGeocoder.get(context))).
package com.amap.api;

import android.content.Context;
import android.location.Geocoder;

public final class StandInGeocoder {

    private static Context application;
    private static Geocoder geocoder;

    public static synchronized Geocoder get(Context context) {
        if (application != context.getApplicationContext()) {
            application = context.getApplicationContext();
            geocoder = new Geocoder(application);
        }
        return geocoder;
    }
}
