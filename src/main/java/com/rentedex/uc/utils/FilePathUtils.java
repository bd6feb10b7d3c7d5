/*
 * Returns the absolute path of the directory uc/name under the app's external files directory,
 * creating it if needed. It falls back to internal storage when external storage is unavailable;
 * for example, "img" gives root/uc/img.
 */
package com.rentedex.uc.utils;

import com.rentedex.uc.AppContext;

import java.io.File;

/**
 * 聊天模块的缓存目录：应用文件目录下的 uc/&lt;名称&gt;
 */
public class FilePathUtils {

    public static String getPath(String name) {
        File root = AppContext.getInstance().getExternalFilesDir(null);
        if (root == null) {
            root = AppContext.getInstance().getFilesDir();
        }
        File dir = new File(new File(root, "uc"), name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
