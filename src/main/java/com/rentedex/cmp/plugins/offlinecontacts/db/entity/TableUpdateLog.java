/*
 * Stores, as a Realm object, which server version m was last downloaded for one table type, so
 * instances are read and written through a Realm instance and not built as plain objects. It holds
 * no logic of its own.
 */
package com.rentedex.cmp.plugins.offlinecontacts.db.entity;

import io.realm.RealmObject;

/**
 * 一张表的下载记录（Realm）：type 为表类型（M、MR、L、P、A、D、U），m 为服务器给出的版本。
 */
public class TableUpdateLog extends RealmObject {
    private String type;
    private String m;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getM() {
        return m;
    }

    public void setM(String m) {
        this.m = m;
    }
}
