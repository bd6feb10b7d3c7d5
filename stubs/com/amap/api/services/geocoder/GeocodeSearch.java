// Plain stand-in for AMap search SDK (com.amap.api.services, not served by any registry). Geocode and reverse
// geocode ask the phone's android.location.Geocoder (com.amap.api.StandInGeocoder); the district search needs a
// whole country's data from the cloud and finds nothing (network error). Answers come on the main thread.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.amap.api.StandInGeocoder;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.SearchAnswer;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands the query to the phone's geocoder as it stands: the point's coordinate system and the search radius
 * and city are not passed on (the platform geocoder takes none). An address's township is its thoroughfare,
 * the level below the district that the platform's address holds.
 */
public class GeocodeSearch {
    public static final String AMAP = "autonavi";
    public static final String GPS = "gps";

    private final Context context;
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
        this.context = context;
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(final RegeocodeQuery query) {
        LatLonPoint point = query.getPoint();
        StandInGeocoder.get(context).getFromLocation(point.getLatitude(), point.getLongitude(), 1, new Geocoder.GeocodeListener() {
            @Override
            public void onGeocode(List<Address> addresses) {
                RegeocodeAddress found = null;
                if (!addresses.isEmpty()) {
                    Address address = addresses.get(0);
                    found = new RegeocodeAddress(address.getAddressLine(0), address.getAdminArea(), address.getLocality(),
                            address.getSubLocality(), address.getThoroughfare());
                }
                answer(new RegeocodeResult(query, found), AMapException.CODE_AMAP_SUCCESS);
            }

            @Override
            public void onError(String errorMessage) {
                // Every failure of the platform geocoder comes back here as the network error
                // code, while the AMap SDK gives a separate code for each kind of failure.
                answer(new RegeocodeResult(query, null), SearchAnswer.error().getErrorCode());
            }
        });
    }

    public void getFromLocationNameAsyn(final GeocodeQuery query) {
        StandInGeocoder.get(context).getFromLocationName(query.getLocationName(), 10, new Geocoder.GeocodeListener() {
            @Override
            public void onGeocode(List<Address> addresses) {
                List<GeocodeAddress> found = new ArrayList<GeocodeAddress>();
                for (Address address : addresses) {
                    found.add(new GeocodeAddress(address.getAddressLine(0), address.getAdminArea(), address.getLocality(),
                            address.getSubLocality(), new LatLonPoint(address.getLatitude(), address.getLongitude())));
                }
                answer(new GeocodeResult(query, found), AMapException.CODE_AMAP_SUCCESS);
            }

            @Override
            public void onError(String errorMessage) {
                answer(new GeocodeResult(query, null), SearchAnswer.error().getErrorCode());
            }
        });
    }

    private void answer(final RegeocodeResult result, final int rCode) {
        SearchAnswer.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRegeocodeSearched(result, rCode);
                }
            }
        });
    }

    private void answer(final GeocodeResult result, final int rCode) {
        SearchAnswer.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGeocodeSearched(result, rCode);
                }
            }
        });
    }

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }
}
