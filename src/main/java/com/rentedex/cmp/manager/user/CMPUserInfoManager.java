/*
 * Keeps the logged-in user and a separate UC login JSON object, each in a static cache backed by
 * storage. The user is persisted as a single LoginResultInfo row in the default Realm. The UC
 * object is saved as a string under the local-data key "ucLogin". Setters write through to
 * storage, getters load from storage only while their cache is empty, and the clear methods reset
 * both the cache and the stored value.
 */
package com.rentedex.cmp.manager.user;

import android.util.Log;

import com.rentedex.cmp.database.LoginResultInfo;
import com.rentedex.cmp.entity.UserInfo;
import com.rentedex.cmp.utiles.localdata.LocalDataUtile;

import io.realm.Realm;
import io.realm.RealmResults;

import org.json.JSONObject;

public class CMPUserInfoManager {

    private static UserInfo userInfo = null;

    private static JSONObject ucInfoJsonObj = null;

    public static boolean setUserInfo(UserInfo fUserInfo) {
        userInfo = fUserInfo;
        Realm realm = Realm.getDefaultInstance();
        try {
            // All existing rows are deleted and one new row inserted in the same transaction, so a
            // single saved login remains for getUserInfo's findFirst. It returns true only after
            // commit; on an exception it returns false, and finally cancels the open transaction.
            realm.beginTransaction();
            RealmResults<LoginResultInfo> results = realm.where(LoginResultInfo.class).findAll();
            results.deleteAllFromRealm();
            LoginResultInfo realmUserInfo = new LoginResultInfo();
            realmUserInfo.setRealmForBean(fUserInfo);
            realm.copyToRealm(realmUserInfo);
            realm.commitTransaction();
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            if (realm != null) {
                if (realm.isInTransaction()) {
                    realm.cancelTransaction();
                }
                realm.close();
            }
        }
    }

    public static UserInfo getUserInfo() {
        if (userInfo != null) {
            return userInfo;
        }
        Realm realm = Realm.getDefaultInstance();
        LoginResultInfo realmUserInfo;
        try {
            realmUserInfo = realm.where(LoginResultInfo.class).findFirst();
            if (realmUserInfo != null) {
                // The row is turned into a plain UserInfo before finally closes the Realm
                // instance.
                userInfo = realmUserInfo.getUserInfo();
            } else {
                // userInfo stays null here, so the method returns null and the next call queries
                // Realm again.
                Log.e("userInfo", "======================从数据库取出来都是空");
            }
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
        return userInfo;
    }

    public static void clearUserInfo() {
        userInfo = null;
        Realm realm = Realm.getDefaultInstance();
        try {
            realm.beginTransaction();
            realm.where(LoginResultInfo.class).findAll().deleteAllFromRealm();
            realm.commitTransaction();
        } finally {
            realm.close();
        }
    }

    public static JSONObject getUcInfoJsonObj() {
        if (ucInfoJsonObj == null) {
            String get = LocalDataUtile.getDataForKey("ucLogin", false);
            try {
                // If the stored string cannot be parsed the exception is ignored and null is
                // returned; later calls try parsing again.
                ucInfoJsonObj = new JSONObject(get);
            } catch (Exception e) {

            }
        }
        return ucInfoJsonObj;
    }

    public static boolean setUcInfoJsonObj(JSONObject jsonObject) {
        ucInfoJsonObj = jsonObject;
        // A null argument only empties the cache and leaves the stored string in place;
        // cleanUcInfoJsonObj also blanks storage. The method returns true in every case.
        if (ucInfoJsonObj != null) {
            String saveString = jsonObject.toString();
            LocalDataUtile.saveDataForKey("ucLogin", saveString, true, false);
        }
        return true;
    }

    public static boolean cleanUcInfoJsonObj() {
        ucInfoJsonObj = null;
        if (ucInfoJsonObj == null) {
            // The key is overwritten with an empty string rather than removed.
            LocalDataUtile.saveDataForKey("ucLogin", "", true, false);
        }
        return true;
    }
}
