/*
 * A plain carrier for the two values parsed from a notification's JSON payload: the session ID and
 * the group flag, both kept as text.
 */
package com.rentedex.uc.entity.common;

/**
 * 通知栏点击带来的UC消息信息（Intent 的 "NOTIFICATION_API_KEY"，JSON）。
 * group 为 "0" 表示还没打开过对应的会话。
 */
public class MUCTransportEntity {

    private String sID;
    private String group;

    public String getsID() {
        return sID;
    }

    public void setsID(String sID) {
        this.sID = sID;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }
}
