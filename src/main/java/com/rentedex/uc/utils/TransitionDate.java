/*
 * Formats a date with the given pattern in the default locale. Null gives an empty string, and a
 * new formatter is built on each call.
 */
package com.rentedex.uc.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期转文字
 */
public class TransitionDate {

    public static String DateToStr(Date date, String pattern) {
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }
}
