/*
 * A Cordova plugin with two JS actions that both request a device location through
 * AMapLocationUtiles and relay the result to the JavaScript callback. The action name is passed on
 * unchanged as the result type. getLocation yields coordinates and getLocationInfo yields an
 * address object.
 */
package com.rentedex.cmp.plugins.location;

import com.rentedex.cmp.plugins.location.utile.AMapLocationUtiles;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AMapLocationPlugin extends CordovaPlugin {

    private static final String GETLOCATION_ACTION = "getLocation";
    private static final String GETLOCATIONINFO_ACTION = "getLocationInfo";


    /**
     * The two known actions return true so Cordova treats them as handled. Any other action
     * returns false, which Cordova reports to JS as an invalid action.
     */
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // 获取经纬度->json格式，获取经纬度以及精准地址->json格式
        if (action.equals(GETLOCATION_ACTION)) {
            getLocation(GETLOCATION_ACTION, callbackContext);
            return true;
        } else if (action.equals(GETLOCATIONINFO_ACTION)) {
            getLocation(GETLOCATIONINFO_ACTION, callbackContext);
            return true;
        }
        return false;
    }


    /** 发起定位，并把定位结果回传给 JS */
    private void getLocation(final String type, final CallbackContext callbackContext) {
        // Each utility callback is forwarded to the matching CallbackContext overload. The answer
        // arrives asynchronously, after execute has already returned true.
        AMapLocationUtiles.getLocation(type, cordova.getActivity(), new AMapLocationUtiles.LocationListener() {
            @Override
            public void success(String result) {
                callbackContext.success(result);
            }

            @Override
            public void success(JSONObject resultJson) {
                callbackContext.success(resultJson);
            }

            @Override
            public void error(JSONObject errorJson) {
                callbackContext.error(errorJson);
            }

            @Override
            public void error(String error) {
                callbackContext.error(error);
            }
        });
    }
}
