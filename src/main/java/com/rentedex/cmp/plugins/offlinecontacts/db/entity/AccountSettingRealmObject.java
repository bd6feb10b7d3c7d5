/*
 * Realm model for one saved visibility setting. Most fields can only be written through setters;
 * only accountId and md5 have getters.
 */
package com.rentedex.cmp.plugins.offlinecontacts.db.entity;

import io.realm.RealmObject;

/**
 * 保存的单位可见性设置（Realm）。serviceId 为服务器ID加用户ID，setting 为设置内容的 json。
 */
public class AccountSettingRealmObject extends RealmObject {
    private String serviceId;
    private String accountId;
    /**
     * accessable and change are primitive ints, so they are stored as 0 unless set.
     */
    private int accessable;
    private int change;
    private String md5;
    private String setting;

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setAccessable(int accessable) {
        this.accessable = accessable;
    }

    public void setChange(int change) {
        this.change = change;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setSetting(String setting) {
        this.setting = setting;
    }
}
