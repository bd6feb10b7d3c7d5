/*
 * Cordova plugin that closes the app on exitApp. On API 16 and later it finishes this activity
 * together with the activities below it in the same task affinity. On older versions it finishes
 * the current activity and ends the process with System.exit. Neither path sends a result to the
 * callback.
 */
package com.rentedex.cmp.plugins.apps;

import android.os.Build;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

// 收到退出调用接口
public class CMPExitAppPlugin extends CordovaPlugin {

    private static final String EXITAPP_ACTION = "exitApp";



    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext)
            throws JSONException {
        if (action.equals(EXITAPP_ACTION)) {
            exitApp();
            return true;
        }

        return false;
    }

    private void exitApp() {
        // finishAffinity exists only from API 16, so older devices fall back to finish plus a
        // process exit.
        if (Build.VERSION.SDK_INT >= 16){
            cordova.getActivity().finishAffinity();
        } else {
            cordova.getActivity().finish();
            System.exit(0);
        }
    }
}
