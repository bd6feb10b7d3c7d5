/*
 * Wraps android.util.Log with a shared default tag that init can replace. The one-argument methods
 * all use that tag.
 */
package com.rentedex.cmp.utiles;

import android.util.Log;

/**
 * 日志工具：init 设置之后日志使用的标签，i/e/v 按级别输出。
 */
public class LogUtils {

    /**
     * Shared by all callers. Calling init with null or an empty string keeps the current tag.
     */
    private static String tag = "cmp";

    public static void init(String fTag) {
        if (fTag != null && fTag.length() > 0) {
            tag = fTag;
        }
    }

    public static void i(String msg) {
        i(tag, msg);
    }

    public static void i(String fTag, String msg) {
        // String.valueOf logs a null message as the text "null" rather than passing null on.
        Log.i(fTag, String.valueOf(msg));
    }

    public static void e(String msg) {
        e(tag, msg);
    }

    public static void e(String fTag, String msg) {
        Log.e(fTag, String.valueOf(msg));
    }

    public static void v(String msg) {
        Log.v(tag, String.valueOf(msg));
    }
}
