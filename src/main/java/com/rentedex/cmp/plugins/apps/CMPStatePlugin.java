/*
 * Stores the requests the app should send when it goes to the background ("hide") and when it
 * returns ("wakeup"), as described by JavaScript. sendRequestByActiveState copies the url, header
 * and data strings of each part into a new StateInfo. It then writes that record to the default
 * Realm after deleting all existing ones, so a successful call leaves exactly one StateInfo. The
 * requests are only saved here, not sent.
 */
package com.rentedex.cmp.plugins.apps;

import com.rentedex.cmp.database.StateInfo;

import io.realm.Realm;
import io.realm.RealmResults;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CMPStatePlugin extends CordovaPlugin {
    private static String ACTION = "sendRequestByActiveState";

    private static String  HIDE_KEY = "hide";
    private static String  WAKEUP_KEY = "wakeup";
    private static String HEADER_KEY = "header";
    private static String URL_KEY = "url";
    private static String  DATA_KEY = "data";

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        boolean isHandled = false;
        if(action.equals(ACTION)){
            // optJSONObject(0) may be null, but sendRequestByActiveState needs an object to read
            // params from.
            sendRequestByActiveState(args.optJSONObject(0),callbackContext);
            isHandled = true;
        }
        return isHandled;
    }

    /**
     * 保存App前后台状态下的状态更新请求
     * @param obj obj
     * @param callbackContext callbackContext
     */
    private void sendRequestByActiveState(JSONObject obj,CallbackContext callbackContext){

        JSONObject params = obj.optJSONObject("params");
        // Without a params object nothing is stored and the earlier record stays, yet JavaScript
        // still gets success.
        if (params != null) {
            StateInfo stateInfo = new StateInfo();
            JSONObject hideInfo = params.optJSONObject(HIDE_KEY);
            JSONObject wakeupInfo = params.optJSONObject(WAKEUP_KEY);
            // A missing hide or wakeup part leaves those StateInfo fields unset, and the replace
            // below drops whatever the earlier record held for that part.
            if (hideInfo != null) {
                // optString turns an absent key into "" and a nested object into its JSON text, so
                // headers and data are stored as strings.
                String hideUrl = hideInfo.optString(URL_KEY);
                String hideHeaders = hideInfo.optString(HEADER_KEY);
                String hideParams = hideInfo.optString(DATA_KEY);
                stateInfo.setHideUrl(hideUrl);
                stateInfo.setHideHeaders(hideHeaders);
                stateInfo.setHideParams(hideParams);
            }
            if (wakeupInfo != null) {
                String wakeupUrl = wakeupInfo.optString(URL_KEY);
                String wakeupHeaders = wakeupInfo.optString(HEADER_KEY);
                String wakeupParams = wakeupInfo.optString(DATA_KEY);
                stateInfo.setWakeupUrl(wakeupUrl);
                stateInfo.setWakeupHaders(wakeupHeaders);
                stateInfo.setWakeupParams(wakeupParams);
            }
            // Uses the default Realm on the calling thread; the instance is closed after the write.
            Realm realm = Realm.getDefaultInstance();
            RealmResults<StateInfo> results = realm.where(StateInfo.class)
                    .findAll();
            // The delete and the insert share one transaction, so they commit together.
            realm.beginTransaction();
            if (results.size() != 0) {
                results.deleteAllFromRealm();
            }
            realm.copyToRealm(stateInfo);
            realm.commitTransaction();
            // Closing releases this call's reference to the default Realm instance.
            realm.close();
        }
        callbackContext.success();
    }
}
