/*
 * Holds detailed view and key-info options: three integer settings and two lists of strings, set
 * and read through plain accessors.
 */
package com.rentedex.cmp.plugins.offlinecontacts.entity;

import java.util.List;

public class AccountSettingItem {

    private int viewSetType;
    private int keyInfoSet;
    private int keyInfoType;
    private List<String> viewScopeList;
    private List<String> keyInfoList;

    public AccountSettingItem() {
    }

    public void setViewSetType(int viewSetType) {
        this.viewSetType = viewSetType;
    }

    public void setKeyInfoSet(int keyInfoSet) {
        this.keyInfoSet = keyInfoSet;
    }

    public void setKeyInfoType(int keyInfoType) {
        this.keyInfoType = keyInfoType;
    }

    /**
     * Stores the caller's list reference as is, so later changes to that list show through
     * getViewScopeList; the same holds for setKeyInfoList.
     */
    public void setViewScopeList(List<String> viewScopeList) {
        this.viewScopeList = viewScopeList;
    }

    public void setKeyInfoList(List<String> keyInfoList) {
        this.keyInfoList = keyInfoList;
    }

    public int getViewSetType() {
        return viewSetType;
    }

    public int getKeyInfoSet() {
        return keyInfoSet;
    }

    public int getKeyInfoType() {
        return keyInfoType;
    }

    /**
     * Returns a raw List, so callers get no compile-time check that elements are strings.
     */
    public List getViewScopeList() {
        return viewScopeList;
    }

    public List getKeyInfoList() {
        return keyInfoList;
    }
}
