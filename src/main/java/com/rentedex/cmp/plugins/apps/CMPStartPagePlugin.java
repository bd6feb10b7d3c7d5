/*
 * Lets JavaScript hide or show the native start page by broadcasting a "CMP.ShowNavBroadReciever"
 * intent whose type extra says which. Each action replies success as soon as the broadcast is
 * sent; sendBroadcast is asynchronous, so the page may not have changed yet.
 */
package com.rentedex.cmp.plugins.apps;

import android.content.Intent;

import com.rentedex.cmp.ui.broadcast.ShowNavBroadReciever;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class CMPStartPagePlugin extends CordovaPlugin {
    /**
     * Action names; any other action makes execute return false.
     */
    private static String ACTION_HIDE = "hideStartPage";
    private static String ACTION_SHOW = "showStartPage";

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        boolean isHandled = true;
        if(action.equals(ACTION_HIDE)){
            hideCustomePage(callbackContext);
        }
        else if(action.equals(ACTION_SHOW)){
            showCustomePage(callbackContext);
        }
        else{
            isHandled = false;
        }
        return isHandled;
    }

    /**
     * 隐藏启动页
     * @param callbackContext callbackContext
     */
    private void hideCustomePage(CallbackContext callbackContext){

        Intent refreshTabBarIntent = new Intent("CMP.ShowNavBroadReciever");
        // The hide type is a literal, while show uses a constant from ShowNavBroadReciever; both
        // must equal the values the receiver compares against.
        refreshTabBarIntent.putExtra("type","CMP.ShowNavBroadReciever_closeStart");
        cordova.getActivity().sendBroadcast(refreshTabBarIntent);
        callbackContext.success();
    }

    /**
     * 显示启动页
     * @param callbackContext callbackContext
     */
    private void showCustomePage(CallbackContext callbackContext){
        Intent refreshTabBarIntent = new Intent("CMP.ShowNavBroadReciever");
        refreshTabBarIntent.putExtra("type",ShowNavBroadReciever.C_sShowNavBroadReciever_Type_ShowStart);
        cordova.getActivity().sendBroadcast(refreshTabBarIntent);
        callbackContext.success();
    }
}
