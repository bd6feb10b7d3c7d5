// Plain stand-in for the AMap location SDK (com.amap.api.location): the served jar finds no cell or Wi-Fi data
// here and hands on no fix of the platform. The fix comes from the platform LocationManager, the address from
// the phone's android.location.Geocoder (StandInGeocoder); answers come on the main thread.
package com.amap.api.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.StandInGeocoder;

import java.util.List;

public class AMapLocationClient {

    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final Context context;
    private final LocationManager locationManager;
    private final Handler main = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private boolean started;

    private final LocationListener fixListener = new LocationListener() {
        @Override
        public void onLocationChanged(final Location fix) {
            if (option.onceLocation) {
                stopLocation();
            }
            if (!option.mockEnable && fix.isFromMockProvider()) {
                answer(new AMapLocation(AMapLocation.ERROR_CODE_FAILURE_SIMULATION_LOCATION, "定位结果被模拟导致定位失败"));
            } else if (!option.needAddress) {
                // The platform fix is passed on as it comes, so its latitude and longitude are
                // WGS-84, whereas the AMap SDK reports coordinates inside China in GCJ-02.
                answer(new AMapLocation(fix, null));
            } else {
                StandInGeocoder.get(context).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1, new Geocoder.GeocodeListener() {
                    @Override
                    public void onGeocode(List<Address> addresses) {
                        answer(new AMapLocation(fix, addresses.isEmpty() ? null : addresses.get(0)));
                    }

                    @Override
                    public void onError(String errorMessage) {
                        answer(new AMapLocation(fix, null));
                    }
                });
            }
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    /** Listens for a fix every interval; without a location permission answers error 12 once. */
    public void startLocation() {
        started = true;
        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            answer(new AMapLocation(AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION, "缺少定位权限"));
            return;
        }
        for (String provider : PROVIDERS) {
            if (locationManager.getAllProviders().contains(provider)) {
                locationManager.requestLocationUpdates(provider, option.interval, 0, fixListener, Looper.getMainLooper());
            }
        }
    }

    public void stopLocation() {
        started = false;
        locationManager.removeUpdates(fixListener);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private void answer(final AMapLocation location) {
        main.post(new Runnable() {
            @Override
            public void run() {
                // Nothing reaches the listener once the location is stopped.
                if (started && listener != null) {
                    listener.onLocationChanged(location);
                }
            }
        });
    }
}
