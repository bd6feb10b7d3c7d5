/*
 * Forwards tab-bar commands from JavaScript to the native tab bar by broadcasting
 * "CMP.ShowNavBroadReciever" intents. The commands are: show with app IDs to hide, set the default
 * tab, set a badge, and add or remove a mask. Each branch puts a type extra plus the fields that
 * type needs, then calls success right after sending. The show, default, badge and addMask
 * branches read their fields from args[0], which must be an object.
 */
package com.rentedex.cmp.plugins.apps;

import android.content.Intent;

import com.rentedex.cmp.ui.broadcast.ShowNavBroadReciever;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class CMPTabBarPlugin extends CordovaPlugin {
    private static String ACTION_TABBARSHOW = "show";
    /**
     * Both "show" and "tabBarShow" run the same branch.
     */
    private static String ACTION_TABBARSHOW_OLD = "tabBarShow";
    private static String ACTION_Defaul = "setDefaultIndex";
    private static String ACTION_AddMask = "addMask";
    private static String ACTION_RemoveMask = "removeMask";
    private static String ACTION_Badge = "setBadge";

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        boolean isHandled = true;
        if(action.equals(ACTION_TABBARSHOW)||action.equals(ACTION_TABBARSHOW_OLD)){
            Intent refreshTabBarIntent = new Intent("CMP.ShowNavBroadReciever");
            refreshTabBarIntent.putExtra("type","CMP.ShowNavBroadReciever_show");
            // appIDs is forwarded as a plain string without parsing; an absent key sends "".
            refreshTabBarIntent.putExtra("hideIds",args.optJSONObject(0).optString("appIDs"));
            cordova.getActivity().sendBroadcast(refreshTabBarIntent);
            callbackContext.success();
        }//设置默认tab
        else if(action.equals(ACTION_Defaul)){
            Intent refreshTabBarIntent = new Intent("CMP.ShowNavBroadReciever");
            refreshTabBarIntent.putExtra("type",ShowNavBroadReciever.C_sShowNavBroadReciever_Type_DefaulIndex);
            refreshTabBarIntent.putExtra("appID",args.optJSONObject(0).optString("appID"));
            cordova.getActivity().sendBroadcast(refreshTabBarIntent);

            callbackContext.success();
        }
        else if(action.equals(ACTION_Badge)){
            Intent refreshTabBarIntent = new Intent("CMP.ShowNavBroadReciever");
            refreshTabBarIntent.putExtra("type",ShowNavBroadReciever.C_sShowNavBroadReciever_Type_Badge);
            refreshTabBarIntent.putExtra("appID",args.optJSONObject(0).optString("appID"));
            // optBoolean gives false when show is missing, so such a call sends show=false.
            refreshTabBarIntent.putExtra("show",args.optJSONObject(0).optBoolean("show"));
            cordova.getActivity().sendBroadcast(refreshTabBarIntent);

            callbackContext.success();
        }
        else if(ACTION_AddMask.equals(action)){
            Intent refreshTabBarIntent = new Intent("CMP.ShowNavBroadReciever");
            refreshTabBarIntent.putExtra("type",ShowNavBroadReciever.C_sShowNavBroadReciever_Type_AddMask);
            refreshTabBarIntent.putExtra("color",args.optJSONObject(0).optString("color"));
            cordova.getActivity().sendBroadcast(refreshTabBarIntent);

            callbackContext.success();
            isHandled = false;
        }
        else if(ACTION_RemoveMask.equals(action)){
            // removeMask sends only the type and reads no arguments.
            Intent refreshTabBarIntent = new Intent("CMP.ShowNavBroadReciever");
            refreshTabBarIntent.putExtra("type",ShowNavBroadReciever.C_sShowNavBroadReciever_Type_RemoveMask);
            cordova.getActivity().sendBroadcast(refreshTabBarIntent);

            callbackContext.success();
            isHandled = false;
        }
        else {
            isHandled = false;
        }
        return isHandled;
    }
}
