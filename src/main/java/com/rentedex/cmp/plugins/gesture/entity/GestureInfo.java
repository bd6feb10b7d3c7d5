/*
 * Realm model for gesture-lock data: user name, password, whether a gesture has been recorded, and
 * the lock time interval. GestureLockPlugin reads and writes only timeInterval.
 */
package com.rentedex.cmp.plugins.gesture.entity;

import io.realm.RealmObject;

/**
 * 功能描述：手势密码相关信息
 */
public class GestureInfo extends RealmObject {
    //用户名
    private String username;
    //密码
    private String password;
    //false,未录入手势密码；
    private boolean showGesture;
    //锁定时长时间间隔
    private long timeInterval;

    /**
     * Realm needs a public no-argument constructor; it starts every new object with an interval of
     * 0.
     */
    public GestureInfo() {
        setTimeInterval(0L);
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isShowGesture() {
        return showGesture;
    }

    public void setShowGesture(boolean showGesture) {
        this.showGesture = showGesture;
    }

    public long getTimeInterval() {
        return timeInterval;
    }

    public void setTimeInterval(long timeInterval) {
        this.timeInterval = timeInterval;
    }

}
