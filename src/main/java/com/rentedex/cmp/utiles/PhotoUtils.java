/*
 * Saves bitmaps into the shared image collection and resolves image Uris to file paths through the
 * content resolver. insertImage first creates the media row, then writes JPEG bytes into it, and
 * deletes the row if an exception occurs. getPath reads file Uris directly and otherwise queries
 * the DATA column, returning null on failure.
 */
package com.rentedex.cmp.utiles;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.OutputStream;

/**
 * 相册工具：把图片存入系统相册，Uri 转本地路径。
 */
public class PhotoUtils {

    /**
     * 以 JPEG 存入相册，返回新图片的 content Uri 字符串；失败时返回 null
     */
    public static String insertImage(ContentResolver cr, Bitmap source, String title, String description) {
        if (source == null) {
            return null;
        }
        long now = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, title);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, title);
        values.put(MediaStore.Images.Media.DESCRIPTION, description);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // DATE_ADDED is stored in seconds and DATE_TAKEN in milliseconds, e.g. now = 5123 ms gives
        // 5 seconds.
        values.put(MediaStore.Images.Media.DATE_ADDED, now / 1000);
        values.put(MediaStore.Images.Media.DATE_TAKEN, now);
        Uri url = null;
        try {
            // insert returns the new row's Uri, or null when the provider refuses, and that null
            // ends the save with a null result.
            url = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (url == null) {
                return null;
            }
            OutputStream out = cr.openOutputStream(url);
            try {
                // Quality 100 is the highest JPEG quality. The stream is closed even if
                // compressing throws.
                source.compress(Bitmap.CompressFormat.JPEG, 100, out);
            } finally {
                IOUtility.shutdownStream(out);
            }
            return url.toString();
        } catch (Exception e) {
            LogUtils.e("insertImage: " + e.toString());
            // Removes the half-created row so that an exception while writing does not leave an
            // empty entry.
            if (url != null) {
                cr.delete(url, null, null);
            }
            return null;
        }
    }

    /**
     * file Uri 直接取路径，content Uri 查询媒体库的文件路径；查不到时返回 null
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // file Uris already carry the path; every other scheme goes through the content resolver.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            // Only the DATA column is requested. moveToFirst is false for an empty result, which
            // falls through to null.
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                // getColumnIndex returns -1 when the provider lacks the column.
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (Exception e) {
            LogUtils.e("getPath: " + e.toString());
        } finally {
            // Closed in finally so that both early returns and exceptions release the cursor.
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
