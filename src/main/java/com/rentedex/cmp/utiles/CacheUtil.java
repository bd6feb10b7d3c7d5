/*
 * Measures cache folders and clears the external cache. getFolderSize adds up file lengths
 * recursively, and formatSize turns the total into a short text with a unit. cleanExternalCache
 * deletes each entry of the external cache through FileUtils and reports whether every delete
 * succeeded.
 */
package com.rentedex.cmp.utiles;

import android.content.Context;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 缓存大小统计与清理
 */
public class CacheUtil {

    /**
     * 目录（含子目录）占用的大小，格式如 "0B"、"12.5KB"、"3.2MB"
     */
    public static String getCacheSize(File dir) throws Exception {
        return formatSize(getFolderSize(dir));
    }

    /**
     * Null or missing paths count as 0, a file adds its length, and a folder adds its children
     * recursively.
     */
    private static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        // listFiles returns null when a folder cannot be read; such a folder then counts as 0.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    private static String formatSize(long size) {
        // Up to two decimals with trailing zeros dropped: 1536 bytes gives "1.5KB". Rounding can
        // reach the next unit, so 1048575 bytes gives "1024KB".
        DecimalFormat df = new DecimalFormat("#.##");
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return df.format(size / 1024.0) + "KB";
        } else if (size < 1024L * 1024 * 1024) {
            return df.format(size / (1024.0 * 1024)) + "MB";
        }
        return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
    }

    /**
     * 清空外部缓存目录下的内容；没有外部缓存目录时也算成功
     */
    public static boolean cleanExternalCache(Context context) {
        File cache = context.getExternalCacheDir();
        if (cache == null || !cache.exists()) {
            return true;
        }
        boolean ok = true;
        // A cache dir whose listing fails keeps ok true, so it is reported as success.
        File[] children = cache.listFiles();
        if (children != null) {
            for (File child : children) {
                // The &= keeps deleting after a failed call and leaves ok false once any call
                // returns false.
                ok &= FileUtils.deleteFile(child.getAbsolutePath());
            }
        }
        return ok;
    }
}
