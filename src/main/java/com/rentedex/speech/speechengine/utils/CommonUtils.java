/*
 * Helpers for the speech assistant: a network check, HTML-to-text, the bounds of today in
 * milliseconds, and turning a time point or a time span into a display string and a spoken string.
 * getDayTime and twoTime both go through parse, then build each string from dayText, which is
 * empty for today, a yesterday or tomorrow word, or else a date. dayText is followed by clock for
 * display or readClock for speech. Text that parse cannot read is handed back unchanged in both
 * strings.
 */
package com.rentedex.speech.speechengine.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Html;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 语音助手的通用工具：网络判断、HTML 转文字、今日时间范围、时间的显示和朗读文字
 */
public class CommonUtils {

    /**
     * Tried in this order by parse. DateFormat.parse(String) ignores trailing text, so the longest
     * pattern must come first, or the time part of a full string would be silently dropped by the
     * date-only pattern.
     */
    private static final String[] DATE_PATTERNS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};

    /**
     * 一个时间（或时间段）的显示文字和朗读文字
     */
    public static class TimeText {
        private final String disPlayStr;
        private final String readStr;

        public TimeText(String disPlayStr, String readStr) {
            this.disPlayStr = disPlayStr;
            this.readStr = readStr;
        }

        public String getDisPlayStr() {
            return disPlayStr;
        }

        public String getReadStr() {
            return readStr;
        }
    }

    /**
     * Returns false when the service is missing or there is no active network, and true only when
     * the active network reports it is connected.
     */
    public static boolean isConnectNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 去掉 HTML 标记和实体，得到纯文字
     */
    public static String stringFromHtml(String html) {
        if (html == null) {
            return null;
        }
        // Html.fromHtml drops tags and decodes entities; trim removes the line breaks that block
        // tags can leave at either end.
        return Html.fromHtml(html).toString().trim();
    }

    /**
     * 今天 0 点（毫秒）
     */
    public static long getStartTime() {
        // Calendar.getInstance uses the default time zone and the current day, so clearing the
        // four time fields gives that day's midnight.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /**
     * 今天 23:59:59.999（毫秒）
     */
    public static long getEndTime() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 23);
        c.set(Calendar.MINUTE, 59);
        c.set(Calendar.SECOND, 59);
        c.set(Calendar.MILLISECOND, 999);
        return c.getTimeInMillis();
    }

    /**
     * 一个时间点：今天只显示时刻，其他日子带上日期。时间为毫秒数或 yyyy-MM-dd HH:mm[:ss]，认不出的原样返回
     */
    public static TimeText getDayTime(String time, boolean is24Hour) {
        Date date = parse(time);
        if (date == null) {
            // Null gives empty strings; any other text parse cannot read, blank or in an unknown
            // format, is shown and read exactly as given.
            return new TimeText(time == null ? "" : time, time == null ? "" : time);
        }
        String day = dayText(date);
        return new TimeText(day + clock(date, is24Hour), day + readClock(date, is24Hour));
    }

    /**
     * 一个时间段：开始和结束在同一天时，结束只写时刻
     */
    public static TimeText twoTime(String begin, String end, boolean is24Hour) {
        Date b = parse(begin);
        Date e = parse(end);
        // If either end fails to parse, each side is formatted on its own by getDayTime, with its
        // own day prefix or raw text, joined by - for display and 到 for reading.
        if (b == null || e == null) {
            TimeText one = getDayTime(begin, is24Hour);
            TimeText two = getDayTime(end, is24Hour);
            return new TimeText(one.getDisPlayStr() + "-" + two.getDisPlayStr(), one.getReadStr() + "到" + two.getReadStr());
        }
        String bDay = dayText(b);
        // On the same calendar day the end drops its day prefix; e.g. today 09:00 to 11:30 with
        // is24Hour shows 09:00-11:30 and reads 9点到11点30分.
        String eDay = sameDay(b, e) ? "" : dayText(e);
        return new TimeText(bDay + clock(b, is24Hour) + "-" + eDay + clock(e, is24Hour),
                bDay + readClock(b, is24Hour) + "到" + eDay + readClock(e, is24Hour));
    }

    private static Date parse(String time) {
        if (time == null || time.trim().equals("")) {
            return null;
        }
        String t = time.trim();
        // Ten or more digits are taken as epoch milliseconds; shorter numbers fall through to the
        // date patterns.
        if (t.matches("\\d{10,}")) {
            return new Date(Long.parseLong(t));
        }
        for (String pattern : DATE_PATTERNS) {
            try {
                SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.CHINA);
                // Strict parsing rejects out-of-range fields such as month 13 instead of rolling
                // them into the next year.
                f.setLenient(false);
                return f.parse(t);
            } catch (ParseException e) {
                // next pattern
            }
        }
        return null;
    }

    private static boolean sameDay(Date a, Date b) {
        Calendar ca = Calendar.getInstance();
        ca.setTime(a);
        Calendar cb = Calendar.getInstance();
        cb.setTime(b);
        return ca.get(Calendar.YEAR) == cb.get(Calendar.YEAR) && ca.get(Calendar.DAY_OF_YEAR) == cb.get(Calendar.DAY_OF_YEAR);
    }

    private static String dayText(Date date) {
        Date now = new Date();
        if (sameDay(date, now)) {
            return "";
        }
        // Compared by calendar day against now minus one day, so any time on yesterday's date
        // matches, not just times within the last 24 hours.
        if (sameDay(date, new Date(now.getTime() - 24L * 60 * 60 * 1000))) {
            return "昨天 ";
        }
        if (sameDay(date, new Date(now.getTime() + 24L * 60 * 60 * 1000))) {
            return "明天 ";
        }
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        Calendar n = Calendar.getInstance();
        // The year is written only when it differs from the current year.
        String pattern = c.get(Calendar.YEAR) == n.get(Calendar.YEAR) ? "M月d日 " : "yyyy年M月d日 ";
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    private static String clock(Date date, boolean is24Hour) {
        if (is24Hour) {
            return new SimpleDateFormat("HH:mm", Locale.CHINA).format(date);
        }
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        int hour = c.get(Calendar.HOUR);
        // Calendar.HOUR is 0 for both noon and midnight, so 0 is shown as 12: 12:05 becomes
        // 下午12:05 and 00:05 becomes 上午12:05.
        return (c.get(Calendar.AM_PM) == Calendar.AM ? "上午" : "下午") + (hour == 0 ? 12 : hour)
                + new SimpleDateFormat(":mm", Locale.CHINA).format(date);
    }

    private static String readClock(Date date, boolean is24Hour) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        int minute = c.get(Calendar.MINUTE);
        // Whole hours are read without minutes; e.g. 14:00 reads 14点 in 24-hour mode and 下午2点
        // otherwise, while 14:30 reads 14点30分.
        String m = minute == 0 ? "" : minute + "分";
        if (is24Hour) {
            return c.get(Calendar.HOUR_OF_DAY) + "点" + m;
        }
        int hour = c.get(Calendar.HOUR);
        return (c.get(Calendar.AM_PM) == Calendar.AM ? "上午" : "下午") + (hour == 0 ? 12 : hour) + "点" + m;
    }
}
