/*
 * Small indicator grid that fills the circles whose numbers appear in the path string and outlines
 * the rest; it redraws on every setPath.
 */
package com.rentedex.cmp.plugins.gesture.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 录入手势密码时顶部的小九宫格，显示已录入的图案
 */
public class LockIndicator extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String path = "";

    public LockIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param path 已选中的点编号，如 "1235"
     */
    public void setPath(String path) {
        // A null path becomes empty, so all nine circles show unfilled.
        this.path = path == null ? "" : path;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Cells come from the shorter side, so a non-square view gets a square grid anchored at
        // the top left.
        float cell = Math.min(getWidth(), getHeight()) / 3f;
        float radius = cell / 4f;
        paint.setStrokeWidth(Math.max(1f, cell / 16f));
        for (int i = 0; i < 9; i++) {
            // A point is on if its digit appears anywhere in the path; order and repeats are
            // ignored, and no lines are drawn between points.
            boolean on = path.indexOf(String.valueOf(i + 1)) >= 0;
            paint.setStyle(on ? Paint.Style.FILL : Paint.Style.STROKE);
            paint.setColor(on ? 0xFF037AFF : 0xFFCCCCCC);
            canvas.drawCircle((i % 3 + 0.5f) * cell, (i / 3 + 0.5f) * cell, radius, paint);
        }
    }
}
