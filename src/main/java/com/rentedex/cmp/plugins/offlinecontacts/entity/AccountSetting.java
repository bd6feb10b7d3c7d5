/*
 * Carries one account's settings as plain fields: an account id and service id, integer accessable
 * and change values, an md5 text, and a nested AccountSettingItem with the detailed options.
 * Callers fill it through the setters and read it back through the getters; nothing is checked or
 * derived.
 */
package com.rentedex.cmp.plugins.offlinecontacts.entity;

public class AccountSetting {
    private String accountId;
    private int accessable;
    private int change;
    private String md5;
    private AccountSettingItem setting;
    private String serviceId;

    /**
     * Fields start as null or zero until set, so getSetting returns null until setSetting is
     * called.
     */
    public AccountSetting() {
    }

    public String getServiceId() {
        return serviceId;
    }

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

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setSetting(AccountSettingItem setting) {
        this.setting = setting;
    }

    public int getAccessable() {
        return accessable;
    }

    public int getChange() {
        return change;
    }

    public String getMd5() {
        return md5;
    }

    public AccountSettingItem getSetting() {
        return setting;
    }
}
