/*
 * Plain holder for one automerge entry: the page to merge into, the files to insert and the
 * declaring package.
 */
package com.rentedex.cmp.manager.updateapp;

import java.util.List;

/**
 * 应用包 manifest 中 automerge 的一项：目标页面 src 和要插入其中的文件列表 insert，
 * appID 为声明这一项的应用包
 */
public class AutomergeEntity {
    private String src;
    private List<String> insert;
    private String appID;

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public List<String> getInsert() {
        return insert;
    }

    /**
     * Stores the caller's list reference as it is, and getInsert returns that same list.
     */
    public void setInsert(List<String> insert) {
        this.insert = insert;
    }

    public String getAppID() {
        return appID;
    }

    public void setAppID(String appID) {
        this.appID = appID;
    }
}
