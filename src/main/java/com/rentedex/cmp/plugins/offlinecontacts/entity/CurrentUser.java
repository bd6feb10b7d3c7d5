/*
 * Holds the logged-in person that visibility checks run against: their ids, their work scope
 * string and the internal-person flag. It only stores values and checks none of them.
 */
package com.rentedex.cmp.plugins.offlinecontacts.entity;

/**
 * 计算可见范围时的当前登录人：所在单位、部门、岗位、级别，工作范围 workScope（"Type|id,..."）
 * 和是否内部人员 insernal（1 为内部）。
 */
public class CurrentUser {
    private String id;
    private String accountId;
    private String departId;
    private String postId;
    private String levelId;
    private String workScope;
    private int insernal;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getDepartId() {
        return departId;
    }

    public void setDepartId(String departId) {
        this.departId = departId;
    }

    public String getPostId() {
        return postId;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }

    public String getLevelId() {
        return levelId;
    }

    public void setLevelId(String levelId) {
        this.levelId = levelId;
    }

    public String getWorkScope() {
        return workScope;
    }

    public void setWorkScope(String workScope) {
        this.workScope = workScope;
    }

    /**
     * Despite the is- prefix this returns the raw int flag, so callers compare it with 1 rather
     * than using it as a boolean.
     */
    public int isInsernal() {
        return insernal;
    }

    public void setInsernal(int insernal) {
        this.insernal = insernal;
    }
}
