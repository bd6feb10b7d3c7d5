package me.nereo.multi_image_selector.utils;

import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;

/**
 * 屏幕尺寸
 */
public class ScreenUtils {

    public static Point getScreenSize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point out = new Point();
        // getSize excludes system decorations such as the navigation bar, so it can be smaller
        // than the physical screen.
        wm.getDefaultDisplay().getSize(out);
        return out;
    }
}
