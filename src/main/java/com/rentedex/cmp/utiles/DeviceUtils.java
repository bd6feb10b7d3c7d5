/*
 * Reads the screen size in pixels from the context's display metrics and returns it as a Point,
 * with x as the width and y as the height.
 */
package com.rentedex.cmp.utiles;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;

/**
 * 设备信息
 */
public class DeviceUtils {

    /**
     * 屏幕宽高（像素）
     */
    public static Point getDeviceSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new Point(dm.widthPixels, dm.heightPixels);
    }
}
