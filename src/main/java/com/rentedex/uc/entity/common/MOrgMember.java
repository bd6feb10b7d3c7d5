/*
 * Holds the current user's organisation ID and name; the ID arrives as text and is kept as a long.
 */
package com.rentedex.uc.entity.common;

/**
 * 组织中的人员（当前用户）
 */
public class MOrgMember {

    private long orgID;
    private String orgName;

    public long getOrgID() {
        return orgID;
    }

    /**
     * 人员ID为数字文本；不是数字时记为0
     */
    public void setOrgID(String orgID) {
        // Null, empty, non-numeric or out-of-range text all give 0; for example "12a" stores 0.
        try {
            this.orgID = Long.parseLong(orgID);
        } catch (Exception e) {
            this.orgID = 0;
        }
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }
}
