/*
 * Loads an image file scaled down by a power of two so it is not decoded far larger than the size
 * it will be shown at.
 */
package com.rentedex.uc.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 按显示大小缩小读取图片
 */
public class UCImageUtil {

    public static Bitmap getBitmap(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // The first pass fills only outWidth and outHeight, without allocating pixels.
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        if (width > 0 && height > 0) {
            // Doubles the sample while either halved side still reaches its target. For 4000x3000
            // toward 1000x1000: 1 becomes 2, then 4, and it stops because 500 and 375 are both
            // below 1000, giving 1000x750.
            while (options.outWidth / (sample * 2) >= width || options.outHeight / (sample * 2) >= height) {
                sample *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
