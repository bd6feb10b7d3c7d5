/*
 * Decodes an image file at reduced resolution in two passes: a bounds-only decode reads the size,
 * calculateInSampleSize picks a power-of-two sample size, and a second decode applies it.
 */
package com.rentedex.cmp.plugins.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 按目标尺寸采样读取图片，避免把大图整张读进内存
 */
public class BitmapCompress {

    /**
     * 读取图片，采样率取使宽高都不小于 reqWidth/reqHeight 的最大 2 的幂
     */
    public static Bitmap decodeSampledBitmapFromResource(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, the decode only fills outWidth and outHeight and returns no
        // bitmap.
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        // Must be reset before the second decode, or it too would return no pixels.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        // An image that already fits the request keeps sample size 1.
        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            // Doubles while the halved size divided by the current factor still meets both
            // requests. For example, 4000x3000 with a 1000x750 request checks 2000x1500, then
            // 1000x750, then stops at 500x375, giving 4 and a 1000x750 bitmap.
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }
}
