// Plain stand-in for AMap search SDK (com.amap.api.services, not served by any registry). Geocode and reverse
// geocode ask the phone's android.location.Geocoder (com.amap.api.StandInGeocoder); the district search needs a
// whole country's data from the cloud and finds nothing (network error). Answers come on the main thread.
package com.amap.api.services.district;

import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

public class DistrictItem {
    private String name;
    private String level;
    private String citycode;
    private String adcode;
    private LatLonPoint center;
    private List<DistrictItem> subDistrict = new ArrayList<DistrictItem>();

    public DistrictItem(String name, String level, String citycode, String adcode, LatLonPoint center) {
        this.name = name;
        this.level = level;
        this.citycode = citycode;
        this.adcode = adcode;
        this.center = center;
    }

    public String getName() {
        return name;
    }

    public String getLevel() {
        return level;
    }

    public String getCitycode() {
        return citycode;
    }

    public String getAdcode() {
        return adcode;
    }

    public LatLonPoint getCenter() {
        return center;
    }

    public List<DistrictItem> getSubDistrict() {
        return subDistrict;
    }
}
