/*
 * Persists one baseUrl and jsessionId pair in a Realm row.
 */
package com.rentedex.cmp.database;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class SessionInfoRealmObject extends RealmObject {

    @PrimaryKey
    private int pId;
    private String baseUrl;
    private String jsessionId;

    /**
     * Every instance starts with primary key 1, so unless setpId changes it, all saves target the
     * same single row.
     */
    public SessionInfoRealmObject() {
        this.pId = 1;
    }

    public int getpId() {
        return pId;
    }

    public void setpId(int pId) {
        this.pId = pId;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String getJsessionId() {
        return jsessionId;
    }

    public void setJsessionId(String jsessionId) {
        this.jsessionId = jsessionId;
    }
}
