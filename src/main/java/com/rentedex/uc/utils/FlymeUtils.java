/*
 * Returns true when android.os.Build has a public hasSmartBar method; getMethod throws when it is
 * absent, and any exception yields false.
 */
package com.rentedex.uc.utils;

import android.os.Build;

import java.lang.reflect.Method;

/**
 * 魅族系统判断
 *
 */
public final class FlymeUtils {

    public static boolean isFlyme() {
        try {
            // Look up Build.hasSmartBar()
            final Method method = Build.class.getMethod("hasSmartBar");
            return method != null;
        } catch (final Exception e) {
            return false;
        }
    }

}
