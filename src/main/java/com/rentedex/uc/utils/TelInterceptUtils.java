/*
 * Reports whether the call-reject button shows; it unconditionally returns true.
 */
package com.rentedex.uc.utils;

/**
 * 电话拦截处理类
 *
 */

public class TelInterceptUtils {

    /**
     * 判断是否显示电话拒接按钮
     *
     * @return
     */
    public static boolean isShowInterceptButton() {

        return true;
    }

}
