/*
 * Realm model keyed by server and account that holds a list of table update entries.
 */
package com.rentedex.cmp.plugins.offlinecontacts.db.entity;

import io.realm.RealmList;
import io.realm.RealmObject;

/**
 * 某服务器某单位的离线通讯录下载记录（Realm）：每张表最后一次下载的版本 m。
 */
public class OffUploadInfoRealmObj extends RealmObject {
    private String serverID;
    private String accountID;
    /**
     * The getter returns this same RealmList, so edits through it change the record; on a managed
     * object those edits need a Realm write transaction.
     */
    private RealmList<TableUpdateLog> updateLogs;

    public void setServerID(String serverID) {
        this.serverID = serverID;
    }

    public void setAccountID(String accountID) {
        this.accountID = accountID;
    }

    public RealmList<TableUpdateLog> getUpdateLogs() {
        return updateLogs;
    }

    public void setUpdateLogs(RealmList<TableUpdateLog> updateLogs) {
        this.updateLogs = updateLogs;
    }
}
