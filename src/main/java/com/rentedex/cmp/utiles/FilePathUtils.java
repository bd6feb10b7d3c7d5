/*
 * Maps the app's storage locations to File objects under the internal files, cache and external
 * directories, and copies directory trees. Seven of the nine getters go through dir, which creates
 * the folder when it is first asked for. getMoudle and getInitZip only build the path, so callers
 * must create or check those folders themselves. The external locations fall back to internal ones
 * when no external storage is available.
 */
package com.rentedex.cmp.utiles;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 应用使用的目录：模块（已安装的 web 应用）、压缩包、缓存、下载、日志；以及目录复制。
 */
public class FilePathUtils {

    /**
     * Returns the child folder, creating it and any missing parents when it is absent. The mkdirs
     * result is not checked, so the returned folder can still be missing if creation fails.
     */
    private static File dir(File parent, String name) {
        File file = new File(parent, name);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    /**
     * 客户端根目录，模块都安装在这里
     */
    public static File getClientRoot(Context context) {
        return dir(context.getFilesDir(), "cmp");
    }

    /**
     * 模块目录（不自动创建）
     */
    public static File getMoudle(Context context, String moudleName) {
        // Although the module folder is not created, the call to getClientRoot still creates the
        // root folder as a side effect.
        return new File(getClientRoot(context), moudleName);
    }

    /**
     * 预制包拷贝出来的目录（不自动创建）
     */
    public static File getInitZip(Context context) {
        return new File(context.getFilesDir(), "initZip");
    }

    /**
     * 下载的应用包目录
     */
    public static File getAppsZip(Context context) {
        return dir(context.getFilesDir(), "appsZip");
    }

    /**
     * 内部数据缓存目录（解压临时目录等）
     */
    public static File getDataCache(Context context) {
        return dir(context.getCacheDir(), "data");
    }

    /**
     * 外部缓存目录，没有外部存储时用内部缓存目录
     */
    public static File getExternalDataCache(Context context) {
        // getExternalCacheDir returns null when external storage is unavailable, which selects the
        // internal cache instead.
        File cache = context.getExternalCacheDir();
        if (cache == null) {
            cache = context.getCacheDir();
        }
        return dir(cache, "data");
    }

    /**
     * 日志目录
     */
    public static File getLogDataCache(Context context) {
        return dir(context.getCacheDir(), "log");
    }

    /**
     * 文件下载目录，没有外部存储时用内部目录
     */
    public static File getDownload(Context context) {
        // Same fallback as the external cache: a null external files dir switches to the internal
        // files dir.
        File root = context.getExternalFilesDir(null);
        if (root == null) {
            root = context.getFilesDir();
        }
        return dir(root, "download");
    }

    /**
     * 聊天文件下载目录
     */
    public static File getUcDownload(Context context) {
        return dir(getDownload(context), "uc");
    }

    /**
     * 把源目录下的全部内容复制到目标目录（目标不存在时创建，同名文件覆盖）
     */
    public static void copyDirectory(File sourceDir, File targetDir) throws IOException {
        // Recursive: each subfolder is copied by calling this method with the matching target
        // subfolder, and plain files are streamed one at a time.
        if (!sourceDir.isDirectory()) {
            throw new IOException("源目录不存在: " + sourceDir);
        }
        // mkdirs runs only when the target is missing. An existing target is merged into rather
        // than cleared.
        if (!targetDir.exists() && !targetDir.mkdirs()) {
            throw new IOException("无法创建目录: " + targetDir);
        }
        // listFiles returns null on an I/O error, and that case is treated as an empty folder.
        File[] files = sourceDir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            File target = new File(targetDir, file.getName());
            if (file.isDirectory()) {
                copyDirectory(file, target);
            } else {
                // The nested try blocks close the output before the input, and each stream is
                // closed even when the copy throws.
                InputStream in = new FileInputStream(file);
                try {
                    OutputStream out = new FileOutputStream(target);
                    try {
                        IOUtility.copy(in, out);
                    } finally {
                        out.close();
                    }
                } finally {
                    in.close();
                }
            }
        }
    }
}
