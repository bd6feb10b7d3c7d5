/*
 * Cordova plugin that stores string pairs in the default Realm. saveToDatabase inserts a
 * KeyValueInfo built from the key and value. clearDatabase deletes every record whose key matches.
 * Both answer success, and any other action returns false.
 */
package com.rentedex.cmp.plugins.apps;

import com.rentedex.cmp.plugins.apps.entity.KeyValueInfo;

import io.realm.Realm;
import io.realm.RealmResults;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CMPLocalDataPlugin extends CordovaPlugin {

    private static String ACTION_SAVE = "saveToDatabase";
    private static String ACTION_CLEAR = "clearDatabase";

    @Override
    public boolean execute(String action, final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        boolean result = false;
        if (action.equals(ACTION_SAVE)) {
            JSONObject params = args.optJSONObject(0);
            saveToDatabase(params, callbackContext);
            result = true;
        }else if (action.equals(ACTION_CLEAR)) {
            JSONObject params = args.optJSONObject(0);
            clearDatabase(params, callbackContext);
            result = true;
        }

        return result;
    }

    private void saveToDatabase(JSONObject params, CallbackContext callbackContext){
        // optString returns "" for a missing key or value, so an empty string is saved rather than
        // null.
        String key = params.optString("key");
        String value = params.optString("value");
        KeyValueInfo keyValueInfo = new KeyValueInfo();
        keyValueInfo.setKey(key);
        keyValueInfo.setValue(value);
        Realm realm = Realm.getDefaultInstance();
        // Realm accepts changes only inside a write transaction, so the insert sits between
        // beginTransaction and commitTransaction.
        realm.beginTransaction();
        // Inserts a new record and does not look for an existing one with the same key.
        // clearDatabase therefore removes every match, not just one.
        realm.copyToRealm(keyValueInfo);
        realm.commitTransaction();
        callbackContext.success();
    }

    private void clearDatabase(JSONObject params, CallbackContext callbackContext) {
        String key = params.optString("key");
        Realm realm = Realm.getDefaultInstance();
        RealmResults<KeyValueInfo> realmResults =
                realm.where(KeyValueInfo.class)
                        .equalTo("key", key)
                        .findAll();
        // With no matching rows, the write transaction is skipped, and success is still reported.
        if (realmResults!=null && realmResults.size()>0) {
            realm.beginTransaction();
            realmResults.deleteAllFromRealm();
            realm.commitTransaction();
        }
        callbackContext.success();
    }
}
