/*
 * Formats the current time in the device's default time zone as yyyy-MM-dd HH:mm:ss.
 */
package com.rentedex.cmp.utiles;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具
 */
public class TimeUtil {

    /**
     * 当前时间，格式 yyyy-MM-dd HH:mm:ss
     */
    public static String getCurrentTimeStamp() {
        // A new formatter is created on each call, so no SimpleDateFormat, which is not
        // thread-safe, is shared.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        return formatter.format(new Date());
    }
}
