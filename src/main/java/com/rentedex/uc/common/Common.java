/*
 * Works out a MIME type from a file path so the file can be opened by a matching app.
 */
package com.rentedex.uc.common;

import android.webkit.MimeTypeMap;

import java.util.Locale;

/**
 * 打开文件用的公共方法
 */
public class Common {

    /**
     * 按文件扩展名得到MIME类型，认不出时为 "*&#47;*"
     */
    public static String getMIMEType(String path) {
        String type = null;
        if (path != null) {
            int dot = path.lastIndexOf('.');
            if (dot >= 0 && dot < path.length() - 1) {
                String ext = path.substring(dot + 1).toLowerCase(Locale.US);
                type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
            }
        }
        return type == null ? "*/*" : type;
    }
}
