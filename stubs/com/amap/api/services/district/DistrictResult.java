// Plain stand-in for AMap search SDK (com.amap.api.services, not served by any registry). Geocode and reverse
// geocode ask the phone's android.location.Geocoder (com.amap.api.StandInGeocoder); the district search needs a
// whole country's data from the cloud and finds nothing (network error). Answers come on the main thread.
package com.amap.api.services.district;

import com.amap.api.services.core.AMapException;

import java.util.ArrayList;

public class DistrictResult {
    private final DistrictSearchQuery query;
    private final ArrayList<DistrictItem> district;
    private final AMapException exception;

    public DistrictResult(DistrictSearchQuery query, ArrayList<DistrictItem> district, AMapException exception) {
        this.query = query;
        this.district = district;
        this.exception = exception;
    }

    public DistrictSearchQuery getQuery() {
        return query;
    }

    public ArrayList<DistrictItem> getDistrict() {
        return district;
    }

    public AMapException getAMapException() {
        return exception;
    }
}
