/*
 * Loads an image file upright by reading its EXIF orientation and rotating the decoded pixels to
 * match, and writes bitmaps to files as full-quality JPEG.
 */
package com.rentedex.cmp.utiles;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 按照片的 EXIF 方向旋转图片；把图片存为 JPEG。
 */
public class RotateBitmap {

    /**
     * 读出图片并按 EXIF 方向转正
     */
    public static Bitmap rotateBitmap(String path) {
        // Returns null when the file is missing or cannot be decoded.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return null;
        }
        int degree = 0;
        try {
            // A missing tag defaults to normal. Only the three pure rotations are handled, so
            // mirrored orientations stay as decoded.
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                degree = 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                degree = 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                degree = 270;
            }
        } catch (IOException e) {
            // Unreadable EXIF data leaves degree at 0, so the image is returned unrotated.
            LogUtils.e("rotateBitmap: " + e.toString());
        }
        if (degree == 0) {
            // With no rotation the decoded bitmap itself is returned, without a copy.
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // createBitmap builds a new filtered bitmap, e.g. a 4000x3000 photo tagged ROTATE_90
        // becomes 3000x4000.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * 以 JPEG 写入文件，成功返回 true
     */
    public static boolean saveBitmap(Bitmap bitmap, String path) {
        if (bitmap == null) {
            return false;
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(path);
            // compress returns false when encoding fails. An existing file at path is overwritten.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            LogUtils.e("saveBitmap: " + e.toString());
            return false;
        } finally {
            // Closes the stream even when opening the file or compressing fails.
            IOUtility.shutdownStream(out);
        }
    }
}
