/*
 * Mutable holder for one city's location, filled through setters and read through getters without
 * any checks.
 */
package com.rentedex.cmp.entity;

/**
 * 一个城市的位置信息：名称、城市编码、区域编码和中心点经纬度
 */
public class LocationBean {
    private String city;
    private String cityCode;
    private String adCode;
    /**
     * Latitude and longitude are primitive doubles, so an unset bean reports 0.0, not null, while
     * the three strings stay null until they are set.
     */
    private double latitude;
    private double longitude;

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public String getAdCode() {
        return adCode;
    }

    public void setAdCode(String adCode) {
        this.adCode = adCode;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
