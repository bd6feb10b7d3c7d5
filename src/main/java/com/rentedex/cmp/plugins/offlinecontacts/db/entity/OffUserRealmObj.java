/*
 * Realm model of one contact person stored per server and logged-in user. The fields are plain
 * strings read and written through accessors; serverID and userID have setters only.
 */
package com.rentedex.cmp.plugins.offlinecontacts.db.entity;

import io.realm.RealmObject;

/**
 * 通讯录页签显示的人员（Realm），按 serverID 和 userID 区分不同服务器、不同登录人下载的数据。
 * nameFpell 为分组首字母（A-Z，非字母为 "ZZ"）。
 */
public class OffUserRealmObj extends RealmObject {
    private String serverID;
    private String userID;
    /**
     * id identifies the person, while userID identifies the logged-in user the data belongs to.
     */
    private String id;
    private String name;
    private String elevelName;
    private String email;
    private String tel;
    /**
     * sortID is a string, so any ordering on it is textual: "10" sorts before "9".
     */
    private String sortID;
    private String postName;
    /**
     * nameSpell and nameFpell are stored exactly as given; nothing here derives them from name.
     */
    private String nameSpell;
    private String nameFpell;
    private String mobilePhone;
    private String depName;

    public void setServerID(String serverID) {
        this.serverID = serverID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setElevelName(String elevelName) {
        this.elevelName = elevelName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getSortID() {
        return sortID;
    }

    public void setSortID(String sortID) {
        this.sortID = sortID;
    }

    public String getPostName() {
        return postName;
    }

    public void setPostName(String postName) {
        this.postName = postName;
    }

    public String getNameSpell() {
        return nameSpell;
    }

    public void setNameSpell(String nameSpell) {
        this.nameSpell = nameSpell;
    }

    public String getNameFpell() {
        return nameFpell;
    }

    public void setNameFpell(String nameFpell) {
        this.nameFpell = nameFpell;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    public String getDepName() {
        return depName;
    }

    public void setDepName(String depName) {
        this.depName = depName;
    }
}
