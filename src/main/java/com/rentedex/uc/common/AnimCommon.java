/*
 * Process-wide pair of animation resource ids. Zero in both means nothing is pending, and
 * BaseActivity.onPause plays them and then clears them.
 */
package com.rentedex.uc.common;

/**
 * 记下下一次界面切换的进入/退出动画，由打开界面的一方在 startActivity 后取用
 */
public class AnimCommon {

    public static int in = 0;
    public static int out = 0;

    public static void set(int in, int out) {
        AnimCommon.in = in;
        AnimCommon.out = out;
    }

    public static void clear() {
        in = 0;
        out = 0;
    }
}
