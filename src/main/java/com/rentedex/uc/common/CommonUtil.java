/*
 * Small helpers for converting dip to pixels and checking external storage.
 */
package com.rentedex.uc.common;

import android.content.Context;
import android.os.Environment;

/**
 * 聊天模块的通用工具
 */
public class CommonUtil {

    /**
     * dip 转为像素
     */
    public static int dip2px(Context context, int dip) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel instead of truncating. For example, 3 dip at
        // density 1.5 is 4.5 + 0.5 = 5.
        return (int) (dip * scale + 0.5f);
    }

    /**
     * SD卡是否可用
     */
    public static boolean sdCardIsAvailable() {
        // Only the fully mounted state counts, so read-only or removed storage returns false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
