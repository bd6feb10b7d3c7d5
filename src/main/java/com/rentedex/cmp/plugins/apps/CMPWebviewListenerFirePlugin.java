/*
 * Fires an event to web views registered through CMPWebviewListenerManager. "fire" reads a type
 * and an optional data value, turns data into text, and runs the manager on the UI thread, passing
 * the callback so the manager sends the reply. execute returns true before the manager runs.
 */
package com.rentedex.cmp.plugins.apps;

import com.rentedex.cmp.manager.webview.listener.CMPWebviewListenerManager;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class CMPWebviewListenerFirePlugin extends CordovaPlugin {
    private static String ACTION_FIRE = "fire";

    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {
        boolean isHandled = false;
        if (action.equals(ACTION_FIRE)) {
            final String type = args.getJSONObject(0).optString("type");
            // dataText stays null when there is no data key; objects and arrays become their JSON
            // text, and numbers and booleans become their string form.
            String dataText = null;
            if (args.getJSONObject(0).has("data")) {
                try {
                    dataText = args.getJSONObject(0).get("data").toString();
                } catch (Exception e) {
                }
            }
            // type and data are held in final locals so the Runnable can capture them for the
            // later UI-thread call.
            final String data = dataText;
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CMPWebviewListenerManager.run(type, data, callbackContext);
                }
            });
            isHandled = true;
        }
        return isHandled;
    }
}
