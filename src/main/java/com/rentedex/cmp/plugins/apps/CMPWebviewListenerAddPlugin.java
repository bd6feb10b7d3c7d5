/*
 * Registers the calling web view for an event type: "add" takes type from the first argument and
 * the web view's tag as a string, and passes both to CMPWebviewListenerManager, which
 * CMPWebviewListenerFirePlugin also calls with a type. It replies success right after registering.
 */
package com.rentedex.cmp.plugins.apps;

import com.rentedex.cmp.manager.webview.listener.CMPWebviewListenerManager;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class CMPWebviewListenerAddPlugin extends CordovaPlugin {
    private static String ACTION_ADD = "add";

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        boolean isHandled = false;
        if(action.equals(ACTION_ADD)){
            // getJSONObject throws JSONException when the first argument is missing or not an
            // object, and that exception leaves execute; the view must carry a tag, because
            // toString is called on it.
            CMPWebviewListenerManager.addWebview(
                    args.getJSONObject(0).optString("type"),
                    webView.getView().getTag().toString());
            callbackContext.success();
            isHandled=true;
        }
        return isHandled;
    }
}
