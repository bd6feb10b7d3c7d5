/*
 * A Cordova plugin that lets the user pick a point on a map. markLocation opens
 * MarkLocationActivity for a result, and onActivityResult turns the pick into location JSON for
 * JS. The callback is kept in a field between those two steps, so a later execute call replaces
 * the one an earlier pick would answer. The result values are read from static fields of
 * MarkLocationActivity, not from the returned Intent.
 */
package com.rentedex.cmp.plugins.location;

import android.app.Activity;
import android.content.Intent;

import com.rentedex.cmp.cmpex.CMPToJsErrorEntityUtile;
import com.rentedex.cmp.ui.MarkLocationActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CMPLocationMarkPlugin extends CordovaPlugin {

    private static final String ACTION_MARKLOCATION = "markLocation";

    private static final int REQUEST_CODE_MARK = 10;

    private CallbackContext callbackContext;


    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {

        // This is stored before the action is checked, so a call with any action name overwrites
        // the pending callback.
        this.callbackContext = callbackContext;
        if (action.equals(ACTION_MARKLOCATION)) {
            JSONObject params = args.optJSONObject(0);
            markLocation(params);
        }
        // This returns true for every action name, so Cordova never reports an unknown action as
        // invalid.
        return true;
    }


    // 地图选点
    private void markLocation(JSONObject params) {
        // startActivityForResult registers this plugin, so Cordova routes the activity's result
        // back to onActivityResult with REQUEST_CODE_MARK.
        cordova.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(cordova.getActivity(),
                        MarkLocationActivity.class);
                cordova.startActivityForResult(CMPLocationMarkPlugin.this, intent, REQUEST_CODE_MARK);
            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Both conditions must hold. A result carrying any other request code also falls into the
        // error branch.
        if (requestCode == REQUEST_CODE_MARK && resultCode == Activity.RESULT_OK) {
            String address = intent.getStringExtra("result_mark_location");
            double latitude = intent.getDoubleExtra("result_mark_latitude", 0);
            double longitude = intent.getDoubleExtra("result_mark_longitude", 0);
            JSONObject result = new JSONObject();
            try {
                result.put("lbsAddr", MarkLocationActivity.lbsAddr);
                result.put("category", MarkLocationActivity.category);
                result.put("lbsProvince", MarkLocationActivity.lbsProvince);
                result.put("lbsTown", MarkLocationActivity.lbsTown);
                // In org.json, putting a null value removes the key, so createDate, lbsComment and
                // lbsContinent are absent from the JSON sent to JS.
                result.put("createDate", null);
                result.put("lbsComment", null);
                result.put("lbsStreet", MarkLocationActivity.lbsStreet);
                result.put("lbsLatitude", MarkLocationActivity.lbsLatitude);
                result.put("lbsCountry", MarkLocationActivity.lbsCountry);
                result.put("lbsContinent", null);
                result.put("lbsLongitude", MarkLocationActivity.lbsLongitude);
                result.put("lbsCity", MarkLocationActivity.lbsCity);
                callbackContext.success(result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            //点击返回按钮或者发生异常
            JSONObject errorInfo = CMPToJsErrorEntityUtile.creatError(29001, "地图点选出错","地图点选出错");
            callbackContext.error(errorInfo);
        }
    }
}
