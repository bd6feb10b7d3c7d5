/*
 * One cell of the gesture grid: bounds, centre and number are fixed at construction, and a state
 * recolours an oval drawable shown in the cell's ImageView. setPointState is the only place the
 * state changes, and contains is the hit test used while drawing.
 */
package com.rentedex.cmp.plugins.gesture.widget;

import android.graphics.drawable.GradientDrawable;
import android.widget.ImageView;

/**
 * 手势密码的一个点：位置、编号（1-9）和状态（正常/选中/错误）
 */
class GesturePoint {

    static final int POINT_STATE_NORMAL = 0;
    static final int POINT_STATE_SELECTED = 1;
    static final int POINT_STATE_WRONG = 2;

    private static final int COLOR_NORMAL = 0xFFCCCCCC;
    private static final int COLOR_SELECTED = 0xFF037AFF;
    private static final int COLOR_WRONG = 0xFFFF6060;

    final int leftX;
    final int rightX;
    final int topY;
    final int bottomY;
    final int centerX;
    final int centerY;
    final int num;
    final ImageView image;
    private final GradientDrawable circle;
    private int pointState;

    GesturePoint(int leftX, int rightX, int topY, int bottomY, ImageView image, int num) {
        this.leftX = leftX;
        this.rightX = rightX;
        this.topY = topY;
        this.bottomY = bottomY;
        this.image = image;
        this.num = num;
        // The centre uses integer division; for example, a cell spanning 360..720 has its centre
        // at 540.
        this.centerX = (leftX + rightX) / 2;
        this.centerY = (topY + bottomY) / 2;
        circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        image.setImageDrawable(circle);
        setPointState(POINT_STATE_NORMAL);
    }

    int getPointState() {
        return pointState;
    }

    void setPointState(int state) {
        pointState = state;
        // Any state other than selected or wrong, including unknown values, gets the normal
        // colour.
        int color = state == POINT_STATE_SELECTED ? COLOR_SELECTED : state == POINT_STATE_WRONG ? COLOR_WRONG : COLOR_NORMAL;
        // The normal state has a transparent fill. Other states fill with their colour at alpha
        // 0x40, about a quarter opacity, while the ring stays opaque.
        circle.setColor(state == POINT_STATE_NORMAL ? 0x00000000 : (color & 0x40FFFFFF));
        // Ring width grows with the cell width but is at least 2 px; a 360 px cell gives 9 px.
        circle.setStroke(Math.max(2, (rightX - leftX) / 40), color);
        image.invalidate();
    }

    boolean contains(float x, float y) {
        // Bounds are half-open, so a right or bottom edge belongs to the next cell and two
        // neighbouring cells never both match.
        return x >= leftX && x < rightX && y >= topY && y < bottomY;
    }
}
