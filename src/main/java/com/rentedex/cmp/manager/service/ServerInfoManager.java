/*
 * Tracks which saved server record is in use, keeping it in a static cache backed by the default
 * Realm. setServerInfo clears the currUse flag on every stored record, sets it on the given one
 * and updates the cache. A null argument deletes all records and empties the cache instead.
 * getServerInfo answers from the cache and only reads Realm when the cache is empty, taking the
 * first record flagged currUse.
 */
package com.rentedex.cmp.manager.service;

import com.rentedex.cmp.database.ServerInfoRealmObject;
import com.rentedex.cmp.entity.ServerInfo;

import io.realm.Realm;
import io.realm.RealmResults;

public class ServerInfoManager {

    /**
     * Once filled, getServerInfo returns this without touching Realm until setServerInfo replaces
     * or clears it.
     */
    private static ServerInfo serverInfo = null;

    public static ServerInfo getServerInfo() {
        if (serverInfo != null)
            return serverInfo;
        Realm realm = Realm.getDefaultInstance();
        ServerInfoRealmObject serverInfoRealmObject = realm.where(ServerInfoRealmObject.class)
                .equalTo("currUse", true).findFirst();
        // Nothing is cached here, so the next call queries Realm again.
        if (serverInfoRealmObject == null) return null;
        serverInfo = serverInfoRealmObject.getServerInfo();
        return serverInfo;
    }

    public static void setServerInfo(ServerInfoRealmObject tserverInfo) {
        Realm realm = Realm.getDefaultInstance();
        try {
            if (tserverInfo != null) {
                serverInfo = tserverInfo.getServerInfo();
                realm.beginTransaction();
                // Clearing the flag on every stored record before flagging the argument leaves one
                // flagged record, which is what the findFirst lookup in getServerInfo relies on.
                RealmResults<ServerInfoRealmObject> results = realm.where(ServerInfoRealmObject.class).findAll();
                for (ServerInfoRealmObject temp : results) {
                    temp.setCurrUse(false);
                    realm.copyToRealmOrUpdate(temp);
                }
                tserverInfo.setCurrUse(true);
                realm.copyToRealmOrUpdate(tserverInfo);
                realm.commitTransaction();
            } else {
                serverInfo = null;
                realm.beginTransaction();
                // The null path removes every stored server record, not just the flagged one.
                realm.delete(ServerInfoRealmObject.class);
                realm.commitTransaction();
            }
        } catch (Exception e) {
            if (realm != null && realm.isInTransaction()) {
                realm.cancelTransaction();
            }
        } finally {
            // The transaction is cancelled if a failure left it open, and the instance is closed
            // in every case.
            if (realm != null) {
                if (realm.isInTransaction()) {
                    realm.cancelTransaction();
                }
                if (!realm.isClosed()) {
                    realm.close();
                }
            }
        }
    }

    public void clearServerInfo() {
        setServerInfo(null);
    }

}
