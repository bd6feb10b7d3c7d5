/*
 * Realm-persisted copy of one user's speech assistant settings, keyed by servieId_userID; its
 * fields match SpeechRobotSettingEntity, which SpeechRobotSettingUtile fills from a matching
 * record. The no-argument constructor, which Realm needs to build objects, sets the defaults:
 * wake-up off, assistant hidden, no auto-awake and a window from 00:00 to 23:59.
 */
package com.rentedex.cmp.plugins.xunfei.realmBean;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class SpeechSettingRealmBean extends RealmObject {
/**
 * Primary key, so a given serverId_userId string matches at most one record, and findFirst in
 * SpeechRobotSettingUtile returns that record or null.
 */
@PrimaryKey
private String servieId_userID;
private boolean isOnOff ; //是否开启唤醒
private boolean isOnShow ; //语音助手 显隐开关
private boolean isAutoAwake ;
private String startTime ; //开启时间
private String endTime ; //结束时间

    public SpeechSettingRealmBean() {
        this.isOnOff = false;
        this.isOnShow = false;
        this.isAutoAwake = false;
        this.startTime = "00:00";
        this.endTime = "23:59";
    }

    public String getServieId_userID() {
        return servieId_userID;
    }

    public void setServieId_userID(String servieId_userID) {
        this.servieId_userID = servieId_userID;
    }

    /**
     * Returns the stored flag as it is; the time-window check is only in
     * SpeechRobotSettingEntity.isOnOff.
     */
    public boolean isOnOff() {
        return isOnOff;
    }

    public void setOnOff(boolean onOff) {
        isOnOff = onOff;
    }

    public boolean isOnShow() {
        return isOnShow;
    }

    public void setOnShow(boolean onShow) {
        isOnShow = onShow;
    }

    public boolean isAutoAwake() {
        return isAutoAwake;
    }

    public void setAutoAwake(boolean autoAwake) {
        isAutoAwake = autoAwake;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }
}
