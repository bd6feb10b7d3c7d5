/*
 * Delegates Uri-to-path lookup to PhotoUtils.getPath, including its null results.
 */
package com.rentedex.cmp.utiles;

import android.content.Context;
import android.net.Uri;

/**
 * 图片 Uri 转本地路径
 */
public class ImageUrlUtil {

    public static String getPath(Context context, Uri uri) {
        return PhotoUtils.getPath(context, uri);
    }
}
