/*
 * Reports whether external storage is mounted read-write; the read-only mounted state is a
 * separate value and gives false.
 */
package com.rentedex.cmp.plugins.signature.utile;

import android.os.Environment;

/**
 * 签章用到的存储路径判断
 */
public class FilePathUtils {

    /**
     * 是否有可写的 sd 卡
     */
    public static boolean judgeIsExistSdCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
