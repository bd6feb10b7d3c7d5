/*
 * Formats instants as Chinese relative labels such as minutes or days ago, formats them as
 * fixed-pattern date strings, and parses date text back into epoch milliseconds. The relative
 * formatters subtract from the current clock in whole seconds, so their output changes as time
 * passes.
 */
package com.rentedex.uc.common;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 转换时间的工具类
 */
public class TimeUtil {

    private final static int seconds_of_1minute = 60;

    private final static int seconds_of_30minutes = 30 * 60;

    private final static int seconds_of_1hour = 60 * 60;

    private final static int seconds_of_1day = 24 * 60 * 60;

    private final static int seconds_of_15days = seconds_of_1day * 15;

    private final static int seconds_of_30days = seconds_of_1day * 30;

    private final static int seconds_of_6months = seconds_of_30days * 6;

    /**
     * Twelve 30-day months, so 360 days rather than a calendar year.
     */
    private final static int seconds_of_1year = seconds_of_30days * 12;

    public static String converTime(long timestamp) {
        long currentSeconds = System.currentTimeMillis() / 1000;
        // The input is epoch milliseconds; integer division drops the sub-second part before the
        // gap is taken.
        long timeGap = currentSeconds - timestamp / 1000;// 与现在时间相差秒数
        String timeStr = null;
        // The boundaries are strict: a gap of exactly 60 seconds still falls to the just-now
        // branch, and 86,400 seconds reads as 24 hours.
        if (timeGap > 24 * 60 * 60) {// 1天以上
            timeStr = timeGap / (24 * 60 * 60) + "天前";
        } else if (timeGap > 60 * 60) {// 1小时-24小时
            timeStr = timeGap / (60 * 60) + "小时前";
        } else if (timeGap > 60) {// 1分钟-59分钟
            timeStr = timeGap / 60 + "分钟前";
        } else {// 1秒钟-59秒钟
            timeStr = "刚刚";
        }
        return timeStr;
    }

    public static String getTimeElapse(long createTime) {

        String timeElapse = "";

        long now = new Date().getTime() / 1000;
        long old = createTime / 1000;
        long span = now - old;
        // Each branch truncates. A span of 2,000 seconds is past 30 minutes but under an hour, so
        // it gets the half-hour label, while 5,400 seconds gives 5400 / 3600 = 1 hour.
        if (span < seconds_of_1minute) {
            timeElapse = "刚刚";
        } else if (span < seconds_of_30minutes) {
            timeElapse = span / seconds_of_1minute + "分钟前";
        } else if (span < seconds_of_1hour) {
            timeElapse = "半小时前";
        } else if (span < seconds_of_1day) {
            timeElapse = span / seconds_of_1hour + "小时前";
        } else if (span < seconds_of_15days) {
            timeElapse = span / seconds_of_1day + "天前";
        } else if (span < seconds_of_30days) {
            timeElapse = "半个月前";
        } else if (span < seconds_of_6months) {
            timeElapse = span / seconds_of_30days + "月前";
        } else if (span < seconds_of_1year) {
            timeElapse = "半年前";
        } else if (span >= seconds_of_1year) {
            timeElapse = span / seconds_of_1year + "年前";
        }

        return timeElapse;
    }

    public static String getStandardTime(long unix_time) {
        SimpleDateFormat formatter = new SimpleDateFormat("MM月dd日 HH:mm");
        // Unlike the other methods, this one takes seconds and scales them to milliseconds; the
        // output uses the device's default time zone.
        Date date = new Date(unix_time * 1000);
        String dateString = formatter.format(date);
        return dateString;
    }

    public static String getNowTime() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date date = new Date();
        String dateString = formatter.format(date);
        return dateString;
    }

    public static long String2TimeStamp(String timeStr) {
        long time;
        time = System.currentTimeMillis();
        try {
            // Timestamp.valueOf needs the yyyy-[m]m-[d]d hh:mm:ss[.f...] form; on any parse
            // failure, the current time set above is returned.
            Timestamp tt = Timestamp.valueOf(timeStr);
            time = tt.getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return time;
    }

    public static long DateString2TimeStamp(String dateStr) {
        long time2 = 0;
        String timeStr = null;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            // Reads text with a literal T between date and time and rewrites it with a space so
            // String2TimeStamp can parse it; if parsing fails here, 0 is returned.
            Date date = sdf2.parse(dateStr);
            timeStr = sdf.format(date);
            time2 = String2TimeStamp(timeStr);
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
        return time2;
    }

}
