/*
 * Opens the device's system Settings screen when the page calls the enterSetting action; any other
 * action returns false.
 */
package com.rentedex.cmp.plugins.apps;

import android.content.Intent;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class CMPSettingPlugin extends CordovaPlugin {
    private final static String ACTION_ENTERSETTING = "enterSetting";
    @Override
    public boolean execute(String action, JSONArray jsonArray, CallbackContext callbackContext) throws JSONException {
        if(action.equals(ACTION_ENTERSETTING)){
            enterSetting();
            return true;
        }

        return false;
    }

    /**
     * Starts the Activity from the Cordova host Activity; nothing is sent back through the
     * callback.
     */
    private void enterSetting(){
        Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
        this.cordova.getActivity().startActivity(intent);
    }
}
