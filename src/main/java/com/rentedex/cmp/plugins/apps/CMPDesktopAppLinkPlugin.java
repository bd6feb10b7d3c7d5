/*
 * Cordova plugin that asks the launcher for a home-screen shortcut opening WebViewActivity, and
 * that hands back, once, the options object given at creation. createDesktopLinkApp stores
 * params.options in a static field and broadcasts the INSTALL_SHORTCUT intent.
 * getOpenDesktopLinkAppOptions returns the stored object and clears it. A second read therefore
 * gets error 13001 until another shortcut is created.
 */
package com.rentedex.cmp.plugins.apps;

import android.content.Intent;

import com.rentedex.cmp.R;
import com.rentedex.cmp.SpeechApp;
import com.rentedex.cmp.cmpex.CMPToJsErrorEntityUtile;
import com.rentedex.cmp.ui.WebViewActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CMPDesktopAppLinkPlugin extends CordovaPlugin {

    private String ACTION_ADDSHORTCUT = "createDesktopLinkApp";
    private String ACTION_GETOPTIONS = "getOpenDesktopLinkAppOptions";
    /**
     * Static, so the stored options outlive the plugin instance and are shared by all instances in
     * the process.
     */
    private static JSONObject options;

    @Override
    public boolean execute(String action, final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        boolean result = false;
        if (action.equals(ACTION_ADDSHORTCUT)) {
            JSONObject params = args.optJSONObject(0);
            addShortcut(params, callbackContext);
            result = true;
        } else if (action.equals(ACTION_GETOPTIONS)) {
            getOptions(callbackContext);
            result = true;
        }
        return result;
    }

    private void addShortcut(JSONObject params, CallbackContext callbackContext){
        String displayName = params.optString("displayName");
        params.optString("appId");
        options = params.optJSONObject("options");
        params.optString("shortcutType");
        Intent shortcutIntent = new Intent(SpeechApp.getInstance(), WebViewActivity.class);
        shortcutIntent.putExtra("isShortcut", true);
        // NEW_TASK is needed to start an activity from a non-activity context. CLEAR_TOP reuses an
        // existing WebViewActivity and removes any activities above it.
        shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // 快捷方式的intent
        Intent in = new Intent();
        //不允许重复创建
        in.putExtra("duplicate", false);
        in.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);

        // 快捷方式的title
        in.putExtra(Intent.EXTRA_SHORTCUT_NAME, displayName);

        // 快捷方式的icon
        Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(SpeechApp.getInstance(),
                R.drawable.launcher_icon);
        in.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);
        // Legacy launcher broadcast. Success is reported as soon as it is sent, without
        // confirmation that a shortcut appeared.
        in.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        SpeechApp.getInstance().sendBroadcast(in);
        callbackContext.success();
    }

    private void getOptions(CallbackContext callbackContext) {
        if(options != null) {
            callbackContext.success(options);
            // Cleared after delivery, so the options are handed out only once.
            options = null;
        }else{
            // Error code 13001, with no detail text.
            JSONObject error = CMPToJsErrorEntityUtile.creatError(13001, "error", null);
            callbackContext.error(error);
        }
    }
}
