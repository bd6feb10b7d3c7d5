/*
 * Cordova plugin that opens GuideActivity for showGuidePages while keeping the JavaScript callback
 * open for repeated results. execute stores the callback statically and hands it to GuideActivity.
 * It then starts the activity and immediately sends 0. SendResult is public and static, so other
 * classes can send a later code on the same callback.
 */
package com.rentedex.cmp.plugins.apps;

import android.app.Activity;
import android.content.Intent;

import com.rentedex.cmp.ui.GuideActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public class CMPGuidePagesPlugin extends CordovaPlugin {

    private static final String ACTION_SHOWPAGE = "showGuidePages";
    /**
     * Overwritten on every execute call, including calls with unknown actions.
     */
    private static CallbackContext callbackContext;

    @Override
    public boolean execute(String action, final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        CMPGuidePagesPlugin.callbackContext = callbackContext;
        boolean result = false;
        if (action.equals(ACTION_SHOWPAGE)) {
            showGuidePages();
            result = true;
        }

        return result;
    }

    private void showGuidePages() {
        Intent intent = new Intent(cordova.getActivity(), GuideActivity.class);
        GuideActivity.setCallbackContext(callbackContext);
        cordova.getActivity().startActivity(intent);
        SendResult(0, cordova.getActivity(), callbackContext);
    }
    /**
     * A nonzero pdate finishes the given activity before reporting; 0 only reports. keepCallback
     * leaves the JavaScript callback open for further results. Example: SendResult(1, activity,
     * cb) closes the activity and sends 1.
     */
    public static void SendResult(int pdate, Activity activity, CallbackContext callbackContext) {
        if (pdate != 0) {
            activity.finish();
        }
        PluginResult result = new PluginResult(PluginResult.Status.OK, pdate);
        result.setKeepCallback(true);
        callbackContext.sendPluginResult(result);
    }

}
