/*
 * A Cordova plugin that fetches a location record from a URL supplied by JS and shows it on a map.
 * The HTTP reply is parsed for lbsLongitude and lbsLatitude, which are passed to
 * ShowLocationActivity as intent extras. The JS callback succeeds as soon as that activity has
 * been started.
 */
package com.rentedex.cmp.plugins.location;

import android.content.Intent;

import com.rentedex.cmp.ui.ShowLocationActivity;
import com.rentedex.cmp.utiles.LogUtils;
import com.rentedex.cmp.utiles.http.handler.CMPStringHttpResponseHandler;
import com.rentedex.cmp.utiles.http.utile.OkHttpRequestUtil;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CMPShowLocationPlugin extends CordovaPlugin {


    private String ACTION_SHOWLOCATION = "showLocation";

    private CallbackContext callbackContext;


    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // The async HTTP handler reads this field later, so a second call made before the reply
        // arrives replaces the callback the first reply will answer.
        this.callbackContext = callbackContext;
        if (action.equals(ACTION_SHOWLOCATION)) {
            JSONObject params = args.optJSONObject(0);
            showLocation(params);
            return true;
        }
        return false;
    }


    // 从后台获取经纬度并显示地图
    private void showLocation(JSONObject params) {
        String lbsUrl = params.optString("lbsUrl");
        String memberIconUrl = params.optString("memberIconUrl");
        OkHttpRequestUtil.getAsync(lbsUrl, new CMPStringHttpResponseHandler() {

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // optDouble returns NaN when a key is missing or not numeric, and that NaN is
                    // passed to the activity unchanged.
                    double longitude =jsonObject.optDouble("lbsLongitude");
                    double latitude =jsonObject.optDouble("lbsLatitude");

                    Intent intent = new Intent(cordova.getActivity(), ShowLocationActivity.class);
                    intent.putExtra("lbsLongitude", longitude);
                    intent.putExtra("lbsLatitude", latitude);
                    // The activity is started without requesting a result, so nothing comes back
                    // from the map screen. Success is reported right after the launch.
                    cordova.getActivity().startActivity(intent);
                    callbackContext.success();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // On HTTP failure this logs and reports an error to the JS callback. When the reply is
            // not valid JSON, the JS callback is never answered.
            @Override
            public void onError(JSONObject result) {
                LogUtils.init(CMPShowLocationPlugin.class.getSimpleName());
                LogUtils.i("Get lbs info fail");
                callbackContext.error("Get lbs info fail");
            }
        });

    }
}
