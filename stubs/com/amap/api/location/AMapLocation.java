// Plain stand-in for the AMap location SDK (com.amap.api.location): the served jar finds no cell or Wi-Fi data
// here and hands on no fix of the platform. The fix comes from the platform LocationManager, the address from
// the phone's android.location.Geocoder (StandInGeocoder); answers come on the main thread.
package com.amap.api.location;

import android.location.Address;
import android.location.Location;

public class AMapLocation extends Location {

    /** 缺少定位权限 */
    static final int ERROR_CODE_FAILURE_LOCATION_PERMISSION = 12;
    /** 定位结果被模拟 */
    static final int ERROR_CODE_FAILURE_SIMULATION_LOCATION = 15;

    private int errorCode;
    private String errorInfo = "success";
    private String address = "";
    private String country = "";
    private String province = "";
    private String city = "";
    private String district = "";
    private String road = "";
    private String poiName = "";

    /** A fix and the address the geocoder found for it (null: none found). */
    AMapLocation(Location fix, Address found) {
        super(fix);
        if (found != null) {
            address = text(found.getAddressLine(0));
            country = text(found.getCountryName());
            province = text(found.getAdminArea());
            city = text(found.getLocality());
            district = text(found.getSubLocality());
            road = text(found.getThoroughfare());
            poiName = text(found.getFeatureName());
        }
    }

    AMapLocation(int errorCode, String errorInfo) {
        super("lbs");
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public String getAddress() {
        return address;
    }

    public String getCountry() {
        return country;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getRoad() {
        return road;
    }

    public String getPoiName() {
        return poiName;
    }

    /** The platform's address has no AMap city code: empty, as the SDK gives an unknown one. */
    public String getCityCode() {
        return "";
    }

    /** The platform's address has no AMap area code: empty, as the SDK gives an unknown one. */
    public String getAdCode() {
        return "";
    }
}
