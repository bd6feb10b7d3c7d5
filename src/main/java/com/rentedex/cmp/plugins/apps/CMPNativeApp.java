/*
 * Cordova plugin that starts a native activity by class name for openNativeApp. It prefixes
 * androidClassName with the app's ui package, loads that class by reflection, adds JID and data
 * extras, and starts it for a result. When the activity returns RESULT_OK, its "result" string
 * extra goes back as success. A class that cannot be found yields an error string instead.
 */
package com.rentedex.cmp.plugins.apps;

import android.app.Activity;
import android.content.Intent;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CMPNativeApp extends CordovaPlugin {

    private static final String OPEN_NATIVIE_ACTION_KEY = "openNativeApp";
    private static final int REQUEST_CODE = 1024;
    /**
     * Holds the latest caller's callback. onActivityResult answers it later, so a second
     * openNativeApp before the first returns replaces it.
     */
    private CallbackContext callbackContext;
    private String packageName = "com.rentedex.cmp.ui.";

    @Override
    public boolean execute(String action, final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        this.callbackContext = callbackContext;
        boolean result = false;
        if (action.equals(OPEN_NATIVIE_ACTION_KEY)) {
            JSONObject params = args.optJSONObject(0);
            openNativeApp(params);
            result = true;
        }

        return result;
    }

    private void openNativeApp(JSONObject params) {
        String androidClassName = params.optString("androidClassName");
        String jid = params.optString("JID");
        String data = params.optString("data");
        // Example: androidClassName "XActivity" resolves to com.rentedex.cmp.ui.XActivity; an
        // empty name resolves to the package prefix alone.
        String activityName = packageName + androidClassName;
        try {
            Class<?> forName = Class.forName(activityName);
            Intent intent = new Intent(cordova.getActivity(), forName);
            intent.putExtra("JID", jid);
            intent.putExtra("data", data);
            // Passing this makes Cordova route the matching result to this plugin's
            // onActivityResult.
            cordova.startActivityForResult(this, intent, REQUEST_CODE);
        } catch (ClassNotFoundException exception) {
            callbackContext.error("指定类不存在");
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // A cancel or any other result code sends nothing, leaving the JavaScript callback
            // unanswered.
            if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
                String result = data.getStringExtra("result");
                callbackContext.success(result);
            }
    }
}
