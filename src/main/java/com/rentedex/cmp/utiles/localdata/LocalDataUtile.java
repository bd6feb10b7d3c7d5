/*
 * Stores strings in the default Realm in two tables: LocaldataRealmObj rows are scoped to the
 * current server and optionally the user, and LocalStorageDataObj rows back a web-style
 * localStorage keyed only by key. Each method opens its own Realm and closes it in finally,
 * cancelling any transaction still open first. A write deletes every matching row and inserts one
 * new row inside a single transaction. A read returns a value only when exactly one row matches.
 * If several rows match, it deletes them all and returns null.
 */
package com.rentedex.cmp.utiles.localdata;

import com.rentedex.cmp.entity.ServerInfo;
import com.rentedex.cmp.entity.UserInfo;
import com.rentedex.cmp.manager.service.ServerInfoManager;
import com.rentedex.cmp.manager.user.CMPUserInfoManager;
import com.rentedex.cmp.plugins.localdata.realm.LocalStorageDataObj;
import com.rentedex.cmp.plugins.localdata.realm.LocaldataRealmObj;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.List;

public class LocalDataUtile {

    public static boolean saveDataForKey(String identifier, String data, boolean isCover) {
        // Defaults to per-user scope.
        return saveDataForKey(identifier, data, isCover, true);
    }

    public static boolean saveDataForKey(String identifier, String data, boolean isCover, boolean useUserID) {
        boolean result = false;
        Realm realm = Realm.getDefaultInstance();
        try {
            // Falls back to "def" if the server or user lookup throws, including a
            // NullPointerException when either lookup returns null. For example, server "s1" with
            // user "u9" gives "s1_u9", and with useUserID false it gives "s1".
            String keyUserIDServerID = "def";
            try {
                ServerInfo serverInfo = ServerInfoManager.getServerInfo();
                String serverID = serverInfo.getServerID();
                if (!useUserID) {
                    keyUserIDServerID = serverID;
                } else {
                    UserInfo userInfo = CMPUserInfoManager.getUserInfo();
                    String userID = userInfo.getUserID();
                    keyUserIDServerID = serverID + "_" + userID;
                }
            } catch (Exception e) {
            }
            // The transaction opens before the query so that deleting the old rows and inserting
            // the new one commit together.
            realm.beginTransaction();
            RealmResults<LocaldataRealmObj> r = realm.where(LocaldataRealmObj.class).equalTo("keyUserIDServerID", keyUserIDServerID).equalTo("identifier", identifier).findAll();
            // Removing the earlier rows leaves at most one row per scope and identifier after a
            // successful save.
            r.deleteAllFromRealm();
            LocaldataRealmObj dataObj = new LocaldataRealmObj();
            dataObj.setData(data);
            dataObj.setIdentifier(identifier);
            dataObj.setKeyUserIDServerID(keyUserIDServerID);
            realm.copyToRealm(dataObj);
            realm.commitTransaction();
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Reached without a commit only after an exception. Cancelling here rolls back the
            // delete as well, so the old value survives a failed save.
            if (realm != null) {
                if (realm.isInTransaction()) {
                    realm.cancelTransaction();
                }
                realm.close();
            }
        }
        return result;
    }

    public static String getDataForKey(String identifier) {
        return getDataForKey(identifier, true);
    }

    /**
     * Must build the scope key exactly as saveDataForKey does, or reads will not find the saved
     * rows. Both methods use the same "def" fallback.
     */
    public static String getDataForKey(String identifier, boolean useUserID) {
        String info = null;
        Realm realm = Realm.getDefaultInstance();
        try {
            String keyUserIDServerID = "def";
            try {
                ServerInfo serverInfo = ServerInfoManager.getServerInfo();
                String serverID = serverInfo.getServerID();
                if (!useUserID) {
                    keyUserIDServerID = serverID;
                } else {
                    UserInfo userInfo = CMPUserInfoManager.getUserInfo();
                    String userID = userInfo.getUserID();
                    keyUserIDServerID = serverID + "_" + userID;
                }
            } catch (Exception e) {
            }
            RealmResults<LocaldataRealmObj> r = realm.where(LocaldataRealmObj.class).equalTo("keyUserIDServerID", keyUserIDServerID).equalTo("identifier", identifier).findAll();
            if (r == null || r.size() < 1) {
                // Returning from inside the try still runs the finally block, so the Realm is
                // closed.
                return null;
            }
            if (r.size() == 1) {
                LocaldataRealmObj obj = r.first();
                info = obj.getData();
            } else {
                // Duplicate rows are treated as corrupt. They are deleted, info stays null, and
                // every later read also returns null until the key is saved again.
                realm.beginTransaction();
                r.deleteAllFromRealm();//存在多条时全部删除
                realm.commitTransaction();
            }
        } catch (Exception e) {
        } finally {
            if (realm != null) {
                if (realm.isInTransaction()) {
                    realm.cancelTransaction();
                }
                realm.close();
            }
        }
        return info;
    }

    public static boolean deleteLoaclData() {
        return true;
    }

    /**
     * web存储localStorage
     */
    public static boolean setItem(String key, String value) {
        // Uses the same replace-in-one-transaction pattern as saveDataForKey, but with no server
        // or user scope. Values are therefore shared across all accounts.
        boolean result = false;
        Realm realm = Realm.getDefaultInstance();
        try {
            realm.beginTransaction();
            RealmResults<LocalStorageDataObj> r = realm.where(LocalStorageDataObj.class).equalTo("key", key).findAll();
            r.deleteAllFromRealm();
            LocalStorageDataObj dataObj = new LocalStorageDataObj();
            dataObj.setValue(value);
            dataObj.setKey(key);
            realm.copyToRealm(dataObj);
            realm.commitTransaction();
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (realm != null) {
                if (realm.isInTransaction()) {
                    realm.cancelTransaction();
                }
                realm.close();
            }
        }
        return result;
    }

    /**
     * Returns null when no row matches or the query throws. Duplicates are cleared the same way as
     * in getDataForKey.
     */
    public static String getItem(String key) {
        String data = null;
        Realm realm = Realm.getDefaultInstance();
        try {
            RealmResults<LocalStorageDataObj> all = realm.where(LocalStorageDataObj.class).equalTo("key", key).findAll();
            if (all == null || all.size() < 1) {
                return data;
            }
            if (all.size() == 1) {
                LocalStorageDataObj obj = all.first();
                data = obj.getValue();
            } else {
                realm.beginTransaction();
                all.deleteAllFromRealm();//存在多条时全部删除
                realm.commitTransaction();
            }
        } catch (Exception e) {
        } finally {
            if (realm != null) {
                if (realm.isInTransaction()) {
                    realm.cancelTransaction();
                }
                realm.close();
            }
        }
        return data;
    }

    /**
     * Returns true even when no row matched. False means only that the delete transaction failed.
     */
    public static boolean removeItem(String key) {
        boolean result = false;
        Realm realm = Realm.getDefaultInstance();
        try {
            realm.beginTransaction();
            RealmResults<LocalStorageDataObj> r = realm.where(LocalStorageDataObj.class).equalTo("key", key).findAll();
            r.deleteAllFromRealm();
            realm.commitTransaction();
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (realm != null) {
                if (realm.isInTransaction()) {
                    realm.cancelTransaction();
                }
                realm.close();
            }
        }
        return result;
    }

    /**
     * Empties only the localStorage table. Rows written by saveDataForKey are left untouched.
     */
    public static boolean clear() {
        boolean result = false;
        Realm realm = Realm.getDefaultInstance();
        try {
            realm.beginTransaction();
            RealmResults<LocalStorageDataObj> r = realm.where(LocalStorageDataObj.class).findAll();
            r.deleteAllFromRealm();
            realm.commitTransaction();
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (realm != null) {
                if (realm.isInTransaction()) {
                    realm.cancelTransaction();
                }
                realm.close();
            }
        }
        return result;
    }

    /**
     * 获取web的Storage的条目数
     */
    public static String getSize() {
        // The count is returned as a string. It stays "0" if the query throws.
        String size = "0";
        Realm realm = Realm.getDefaultInstance();
        try {
            RealmResults<LocalStorageDataObj> l = realm.where(LocalStorageDataObj.class).findAll();
            size = "" + l.size();
        } catch (Exception e) {
        } finally {
            if (realm != null) {
                if (realm.isInTransaction()) {
                    realm.cancelTransaction();
                }
                realm.close();
            }
        }
        return size;
    }

    /**
     * 获取全部web的Storage
     */
    public static List<LocalStorageDataObj> getAll() {
        // Returns null if the query or copy throws, not an empty list.
        List<LocalStorageDataObj> r = null;
        Realm realm = Realm.getDefaultInstance();
        try {
            // Copied out of the Realm, which is closed in the finally block.
            r = realm.copyFromRealm(realm.where(LocalStorageDataObj.class).findAll());
        } catch (Exception e) {
        } finally {
            if (realm != null) {
                if (realm.isInTransaction()) {
                    realm.cancelTransaction();
                }
                realm.close();
            }
        }
        return r;
    }
}
