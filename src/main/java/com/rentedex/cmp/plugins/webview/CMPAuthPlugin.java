/*
 * Cordova plugin for the single action "getAuth". It copies jsFunctionName and jsFunctionData from
 * the first argument into a result Intent under the same keys. It then sets RESULT_OK and finishes
 * the hosting activity, so the activity that started it receives both values in its activity
 * result. The callback is never invoked.
 */
package com.rentedex.cmp.plugins.webview;

import android.app.Activity;
import android.content.Intent;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 验证插件，将 js 方法名和数据回传给调用方并关闭页面 <br>
 */
public class CMPAuthPlugin extends CordovaPlugin {
    
    private static final String ACTION_NAME="getAuth";
    
    private static final String FUNCTION_KEY="jsFunctionName";
    private static final String PARMA_KEY="jsFunctionData";
    
    private String jsFunctionName,jsFunctionData;

    @Override
    public boolean execute(String action, JSONArray args,
            CallbackContext callbackContext) throws JSONException {
        boolean result = false;
        // Any other action returns false, which Cordova reports to JavaScript as an unknown
        // action.
        if (action.equals(ACTION_NAME)) {
            getAuth(callbackContext, args.optJSONObject(0));
            result = true;
        }
        return result;
    }
    
    private void getAuth(CallbackContext callbackContext, JSONObject jsonObject) {
        // optString yields an empty string for a missing key, so the intent always carries both
        // extras.
        this.jsFunctionName = jsonObject.optString(FUNCTION_KEY);
        this.jsFunctionData = jsonObject.optString(PARMA_KEY);

        Intent data = new Intent();

        data.putExtra(FUNCTION_KEY, jsFunctionName);
        data.putExtra(PARMA_KEY, jsFunctionData);
        
        // setResult is called before finish so the result reaches the starting activity.
        this.cordova.getActivity().setResult(Activity.RESULT_OK,data);
        this.cordova.getActivity().finish();
    }
}
