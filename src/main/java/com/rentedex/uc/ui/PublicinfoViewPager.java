/*
 * A ViewPager subclass with only the two standard constructors, so it pages exactly like the
 * support-library ViewPager.
 */
package com.rentedex.uc.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 群组列表的分页（公开信息各类群一页）
 */
public class PublicinfoViewPager extends ViewPager {

    public PublicinfoViewPager(Context context) {
        super(context);
    }

    public PublicinfoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
