/*
 * ViewPager that ignores touch entirely, so pages change only when code selects them.
 */
package com.rentedex.cmp.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 首页的ViewPager：页面只随底部Tab切换，不响应左右滑动，避免与网页内的横向滑动冲突
 */
public class MyViewPager extends ViewPager {

    public MyViewPager(Context context) {
        super(context);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Never intercepting leaves horizontal swipes to the child views.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Not consuming events keeps the pager from scrolling on drag.
        return false;
    }
}
