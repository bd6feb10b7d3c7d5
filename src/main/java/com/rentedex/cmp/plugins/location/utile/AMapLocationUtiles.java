/*
 * Takes a single location fix with the AMap SDK and reports it through the LocationListener
 * callback. getLocation builds a fresh client for each call, initOption configures it for
 * high-accuracy updates with addresses, and then the client is started. The listener handles the
 * first update and then stops and destroys the client, so at most one result is delivered per
 * call. The type argument chooses the reply: a flat address object for getLocationInfo, a
 * coordinate pair for getLocation, or an error object from CMPToJsErrorEntityUtile when the SDK
 * reports a non-zero error code.
 */
package com.rentedex.cmp.plugins.location.utile;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.rentedex.cmp.cmpex.CMPToJsErrorEntityUtile;
import com.rentedex.cmp.utiles.LogUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AMapLocationUtiles {

    /**
     * These strings match the action names the plugin passes as type. Any other type gets no
     * callback, even after a successful fix.
     */
    public static final String TYPE_GETLOCATIONINFO = "getLocationInfo";
    public static final String TYPE_GETLOCATION = "getLocation";

    /** 定位服务的回调接口 */
    public interface LocationListener {
        void success(String result);

        void success(JSONObject resultJson);

        void error(JSONObject errorJson);

        void error(String error);
    }


    public static void getLocation(final String type, final Context context, final LocationListener callbackContext) {

        // The client is a local created for each call. Only the stop and destroy at the end of the
        // listener release it.
        AMapLocationClient mLocationClient = new AMapLocationClient(context);

        initOption(mLocationClient);
        AMapLocationListener mLocationListener = new AMapLocationListener() {

            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                // These defaults are replaced once a fix succeeds; the error branch and the null
                // case never read them.
                String lbsAddr = "";    // 地址
                String category = "2";	//  地址分类
                String lbsProvince = "";
                String lbsCity = "";
                String lbsCountry = "";
                String lbsTown = "";
                String lbsStreet = "";
                String lbsLatitude = "";
                String lbsLongitude = "";

                JSONObject jsonResult = new JSONObject();
                //解析定位结果
                ArrayList<String> names = new ArrayList<>();
                ArrayList<String> address = new ArrayList<>();


                // A null location skips every callback, so the caller gets no answer, but the
                // client is still stopped and destroyed below.
                if (null != aMapLocation) {
                    // Zero is the SDK's success code. Any other value goes to the error branch,
                    // which carries the SDK's own code and message.
                    if (aMapLocation.getErrorCode() == 0) {
                        lbsAddr = aMapLocation.getAddress();
                        lbsProvince = aMapLocation.getProvince();
                        lbsCity = aMapLocation.getCity();
                        lbsCountry = aMapLocation.getCountry();
                        lbsTown =aMapLocation.getDistrict();
                        lbsStreet = aMapLocation.getRoad();
                        // Coordinates are sent as strings here, so 39.9 becomes "39.9", whereas
                        // the getLocation reply keeps them as numbers.
                        lbsLatitude = String.valueOf(aMapLocation.getLatitude());
                        lbsLongitude = String.valueOf(aMapLocation.getLongitude());

                        address.add(aMapLocation.getAddress());
                        names.add(aMapLocation.getPoiName());
                        JSONObject result = new JSONObject();
                        if (type.equals(TYPE_GETLOCATIONINFO)) {
                            try {
                                result.put("lbsAddr", lbsAddr);
                                result.put("category", category);
                                result.put("lbsProvince", lbsProvince);
                                result.put("lbsTown", lbsTown);

                                // Putting null removes the key in org.json, so createDate,
                                // lbsComment and lbsContinent do not appear in the result.
                                result.put("createDate", null);
                                result.put("lbsComment", null);
                                result.put("lbsStreet", lbsStreet);
                                result.put("lbsLatitude", lbsLatitude);
                                result.put("lbsCountry", lbsCountry);

                                result.put("lbsContinent", null);
                                result.put("lbsLongitude", lbsLongitude);
                                result.put("lbsCity", lbsCity);

                                if (type.equals(TYPE_GETLOCATIONINFO)) {
                                    callbackContext.success(result);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();

                                JSONObject errorInfo = CMPToJsErrorEntityUtile.creatError(28001,"位置格式转化失败","位置格式转化失败");
                                callbackContext.error(errorInfo);
                            }
                        } else if (type.equals(TYPE_GETLOCATION)) {
                            try {
                                jsonResult.put("latitude", aMapLocation.getLatitude());
                                jsonResult.put("longitude", aMapLocation.getLongitude());

                                JSONObject json = new JSONObject();
                                // The reply has the shape
                                // {"coordinate":{"latitude":…,"longitude":…}}, with double values.
                                json.put("coordinate", jsonResult);
                                callbackContext.success(json);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        //定位失败
                        LogUtils.e("AmapError", "location Error, ErrCode:"
                                + aMapLocation.getErrorCode() + ", errInfo:"
                                + aMapLocation.getErrorInfo());
                        JSONObject errorJson = new JSONObject();
                        try {
                            errorJson.put("msg", aMapLocation.getErrorInfo());
                            errorJson.put("code", aMapLocation.getErrorCode());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The SDK's code and message are serialized into one JSON string, which is
                        // used as both texts of error 28002.
                        JSONObject errorInfo = CMPToJsErrorEntityUtile.creatError(28002, errorJson.toString(), errorJson.toString());
                        callbackContext.error(errorInfo);
                    }
                }

                // This runs after every branch, so the client is shut down once its first update
                // has been handled.
                mLocationClient.stopLocation();//停止定位
                mLocationClient.onDestroy();//销毁定位客户端。
            }
        };

        mLocationClient.setLocationListener(mLocationListener);
        //启动定位，收到第一次回调后即停止并销毁客户端

        mLocationClient.startLocation();
    }

    /**
     * Continuous updates every 2000 ms are configured, but getLocation's listener stops the client
     * after the first update, so in practice one fix is taken. Mock locations are refused.
     */
    private static void initOption(AMapLocationClient mLocationClient) {
        AMapLocationClientOption mLocationOption;
        //初始化定位参数
        mLocationOption = new AMapLocationClientOption();
        //设置定位模式为高精度模式
         mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置返回地址信息
        mLocationOption.setNeedAddress(true);
         //设置不只定位一次
        mLocationOption.setOnceLocation(false);
        //设置强制刷新WIFI
        mLocationOption.setWifiActiveScan(true);
         //设置不允许模拟位置
        mLocationOption.setMockEnable(false);
         //设置定位间隔,单位毫秒
        mLocationOption.setInterval(2000);

       //给定位客户端对象设置定位参数
         mLocationClient.setLocationOption(mLocationOption);
    }

}
