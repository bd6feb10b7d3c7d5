/*
 * Exposes two Cordova actions to JavaScript. "start" launches a periodic online timer service for
 * a URL and interval through OnlineTimerUtile, and "invalidate" stops it. Both actions report
 * success as soon as the service call returns, without waiting for anything the service later
 * does.
 */
package com.rentedex.cmp.plugins.request;

import com.rentedex.cmp.ui.service.utiles.OnlineTimerUtile;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CMPRequestTimerPlugin extends CordovaPlugin {
    private final static String ACTION_START = "start";
    private final static String ACTION_INVALIDATE = "invalidate";

    public static String URL_KEY = "url";
    public static String TIMEOUT_KEY = "timeInterval";

    @Override
    public boolean execute(final String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        boolean result;
        if (action.equals(ACTION_START)) {
            // Only the first element of the argument array is read, as a JSON object holding the
            // timer options.
            this.start(args.optJSONObject(0), callbackContext);
            result = true;
        } else if (action.equals(ACTION_INVALIDATE)) {
            this.invalidate(args.optJSONObject(0), callbackContext);
            result = true;
        } else {
            // Returning false tells Cordova the action is not handled here.
            result = false;
        }
        return result;
    }

    private void start(final JSONObject args, CallbackContext callbackContext) {
        String url = args.optString(URL_KEY);
        // optLong yields 0 when "timeInterval" is absent or not numeric, and that 0 is passed on
        // unchanged.
        long timeInterval = args.optLong(TIMEOUT_KEY);
        String parameter = args.optString("parameter");
        String requestMethod = args.optString("requestMethod");
        String headers = args.optString("headers");
        String timeout = args.optString("timeout");
        //启动定时器
        OnlineTimerUtile.startOnLineTimerService(cordova.getActivity(), url, timeInterval, true);
        // Success means only that the service was asked to start; no request result is ever sent
        // back through this callback.
        callbackContext.success();
    }

    private void invalidate(final JSONObject args, CallbackContext callbackContext) {
        // The options object is not read; stopping depends only on the current activity.
        OnlineTimerUtile.stopOnLineTimerService(cordova.getActivity());
        callbackContext.success();
    }
}
