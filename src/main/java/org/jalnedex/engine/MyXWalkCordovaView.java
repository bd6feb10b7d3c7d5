/*
 * Adds nothing to XWalkCordovaView beyond its two constructors; XWalkWebViewEngine's context
 * constructor creates its view as this type.
 */
package org.jalnedex.engine;

import android.content.Context;
import android.util.AttributeSet;

/**
 * XWalkWebViewEngine 创建的视图；页面切换插件用它截取当前页面的图像
 */
public class MyXWalkCordovaView extends XWalkCordovaView {

    public MyXWalkCordovaView(Context context) {
        super(context);
    }

    public MyXWalkCordovaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
