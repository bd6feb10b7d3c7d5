/*
 * Parses and formats dates for chat. getDateFotSample builds labels with a "#day" mark for the
 * last three calendar days, and replacDateForSample then swaps that mark for localized words, so
 * the two run in that order. Day distance compares local midnights, not 24-hour spans.
 */
package com.rentedex.uc.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 聊天模块的日期工具
 */
public class DateUtil {

    /** 日期标签里"今天/昨天/前天"的占位，显示前由 replacDateForSample 换成 R.array.uc_date_day 的文字 */
    private static final String DAY_MARK = "#day";

    /**
     * 按格式解析日期，格式不对时返回 null
     */
    public static Date parseDateFormat(String date, String pattern) {
        if (date == null || pattern == null) {
            return null;
        }
        try {
            // A new formatter is made on each call because SimpleDateFormat keeps state and must
            // not be shared across threads.
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(date);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * 当前的UTC时间，如 2016-05-01T08:30:00.000Z（与XMPP消息时间戳同格式）
     */
    public static String getUTCDate() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        // The zone is fixed to UTC so the literal 'Z' suffix is true whatever the device zone is.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    /**
     * 消息的日期标签：今天/昨天/前天的消息为"#day0 HH:mm"等（日的文字由 replacDateForSample 填），
     * 同一年的为 "MM-dd HH:mm"，更早的为 "yyyy-MM-dd HH:mm"
     */
    public static String getDateFotSample(Date now, Date post) {
        if (now == null || post == null) {
            return null;
        }
        String time = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(post);
        // Compares midnights, so a post at 23:59 yesterday and now at 00:01 today are one day
        // apart, giving index 1.
        long days = startOfDay(now) - startOfDay(post);
        int dayIndex = (int) (days / (24L * 60 * 60 * 1000));
        // A post later than now gives a negative difference and falls through to the year checks.
        if (days >= 0 && dayIndex <= 2) {
            return DAY_MARK + dayIndex + " " + time;
        }
        Calendar cNow = Calendar.getInstance();
        cNow.setTime(now);
        Calendar cPost = Calendar.getInstance();
        cPost.setTime(post);
        if (cNow.get(Calendar.YEAR) == cPost.get(Calendar.YEAR)) {
            return new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(post);
        }
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(post);
    }

    /**
     * 把 getDateFotSample 的"#day0/1/2"换成 arrayDay 中对应的文字（今天、昨天、前天）
     */
    public static String replacDateForSample(String dateString, String[] arrayDay) {
        if (dateString == null || arrayDay == null) {
            return dateString;
        }
        String result = dateString;
        for (int i = 0; i < arrayDay.length; i++) {
            // Entry i replaces "#day" followed by i, so the array must list today, yesterday and
            // the day before in that order. A missing entry leaves its mark in the text.
            result = result.replace(DAY_MARK + i, arrayDay[i]);
        }
        return result;
    }

    private static long startOfDay(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }
}
