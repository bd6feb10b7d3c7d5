/*
 * An overlay frame holding a centred spinner and a centred text tip. Each public method sets both
 * children and the frame itself, so the most recent call alone decides what is shown.
 */
package com.rentedex.uc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 盖在内容上的加载状态：转圈，或一句失败提示
 */
public class LoadingLayout extends FrameLayout {

    private ProgressBar progressBar;
    private TextView tipView;

    public LoadingLayout(Context context) {
        super(context);
        init(context);
    }

    public LoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        progressBar = new ProgressBar(context);
        // Both children share the centre, and after either public method runs at most one of them
        // is visible.
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        tipView = new TextView(context);
        tipView.setVisibility(View.GONE);
        addView(tipView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /**
     * show 为true时显示转圈，false时整个隐藏
     */
    public void showLoading(boolean show) {
        // showLoading(false) hides the whole frame rather than only the spinner, so the content
        // underneath receives touches again.
        tipView.setVisibility(View.GONE);
        progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
        setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * 显示失败提示
     */
    public void showFailed(String tip) {
        progressBar.setVisibility(View.GONE);
        tipView.setText(tip);
        tipView.setVisibility(View.VISIBLE);
        setVisibility(View.VISIBLE);
    }
}
