/*
 * A LinearLayout subclass with only the two standard constructors and no added behaviour, usable
 * from XML under its own name.
 */
package com.rentedex.uc.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 显示大图的容器
 */
public class MyLinearLayout extends LinearLayout {

    public MyLinearLayout(Context context) {
        super(context);
    }

    public MyLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
