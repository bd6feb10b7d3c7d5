package com.rentedex.cmp.plugins.xunfei.entity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SpeechRobotSettingEntity {
    private boolean isOnOff = false;  //是否开启唤醒
    private boolean isOnShow = false; //语音助手 显隐开关
    private boolean isAutoAwake = false;
    private String startTime = "00:00"; //开启时间
    private String endTime = "23:59"; //结束时间
    private String servieId_userID;

    public String getServieId_userID() {
        return servieId_userID;
    }

    public void setServieId_userID(String servieId_userID) {
        this.servieId_userID = servieId_userID;
    }

    public boolean isOnOff() {
        boolean isTime = isOnOff;


        // Compares only hours and minutes. Switched off is off; switched on, the time window
        // decides, or the stored flag alone if parsing fails.
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");

        java.util.Date nowSystemTime = new java.util.Date(System.currentTimeMillis());
        int nowTime1 = nowSystemTime.getHours();
        int minute1 = nowSystemTime.getMinutes();
        // Fields are not zero-padded, e.g. 9:05 gives "9:5". The lenient "HH:mm" parse still reads
        // it as 09:05.
        String nowTime = nowTime1 + ":" + minute1;

        try {
            Date curDate = format.parse(nowTime);//获取当前时间
            Date beginTime = format.parse(getStartTime());
            Date endTime = format.parse(getEndTime());
            // The window includes both ends. If startTime is later than endTime, the window runs
            // overnight, e.g. 22:00 to 06:00 matches from 22:00 through midnight until 06:00.
            if (isOnOff && (beginTime.after(endTime) ? (!curDate.before(beginTime) || !curDate.after(endTime)) : (curDate.after(beginTime) && curDate.before(endTime) || curDate.equals(beginTime) || curDate.equals(endTime)))) {
                isTime = true;
            } else {
                isTime = false;
            }
        } catch (ParseException e) {
            // On a malformed start or end time the stored on/off flag is returned instead.
            e.printStackTrace();
        }
        return isTime;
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
