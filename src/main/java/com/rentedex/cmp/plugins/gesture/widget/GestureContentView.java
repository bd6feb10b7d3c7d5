/*
 * Builds the 3x3 gesture grid. The constructor creates nine ImageViews and a GesturePoint cell for
 * each, sized from the screen width, then a GestureDrawline that shares the same point list.
 * onMeasure and onLayout size the images and place them in their cells. setParentView must be
 * called to add the line layer and then the grid to a parent.
 */
package com.rentedex.cmp.plugins.gesture.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 手势密码的九宫格：3x3 个点，边长为屏幕宽度；连线交给 GestureDrawline。
 */
public class GestureContentView extends ViewGroup {

    private final int blockWidth;
    private final List<GesturePoint> list = new ArrayList<GesturePoint>();
    private final GestureDrawline gestureDrawline;

    /**
     * @param isVerify 是否为校验模式
     * @param passWord 校验模式下比较的密码（各点编号）
     */
    public GestureContentView(Context context, boolean isVerify, String username, String passWord,
                              GestureDrawline.GestureCallBack callBack) {
        super(context);
        // Each cell is one third of the screen width in whole pixels; for example, 1080 px and
        // 1081 px both give 360 px cells.
        blockWidth = context.getResources().getDisplayMetrics().widthPixels / 3;
        // Padding of a quarter cell on each side (90 px for a 360 px cell) shrinks the circle
        // inside each cell.
        int padding = blockWidth / 4;
        for (int i = 0; i < 9; i++) {
            ImageView image = new ImageView(context);
            image.setPadding(padding, padding, padding, padding);
            addView(image);
            // Cells are numbered row by row: i=5 gives row 1, col 2, bounds x 720..1080 and y
            // 360..720 for 360 px cells, and number 6.
            int row = i / 3;
            int col = i % 3;
            list.add(new GesturePoint(col * blockWidth, (col + 1) * blockWidth,
                    row * blockWidth, (row + 1) * blockWidth, image, i + 1));
        }
        // The line layer gets this same list instance, so the state changes it makes on points
        // show on these images.
        gestureDrawline = new GestureDrawline(context, list, isVerify, passWord, callBack);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children are placed at their precomputed cell bounds; the l, t, r, b arguments are not
        // used.
        for (GesturePoint point : list) {
            point.image.layout(point.leftX, point.topY, point.rightX, point.bottomY);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Every child is forced to exactly one cell square whatever the incoming specs say, and
        // the grid reports three cells by three.
        int spec = MeasureSpec.makeMeasureSpec(blockWidth, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(spec, spec);
        }
        setMeasuredDimension(blockWidth * 3, blockWidth * 3);
    }

    /**
     * 把连线层和九宫格放进容器
     */
    public void setParentView(ViewGroup parent) {
        // Both views get the same square, so the point bounds computed here match the line layer's
        // coordinates when both sit at the same origin.
        int width = blockWidth * 3;
        LayoutParams layoutParams = new LayoutParams(width, width);
        this.setLayoutParams(layoutParams);
        gestureDrawline.setLayoutParams(new LayoutParams(width, width));
        parent.addView(gestureDrawline);
        parent.addView(this);
    }

    /**
     * 清除连线，delayTime 毫秒后恢复
     */
    public void clearDrawlineState(long delayTime) {
        gestureDrawline.clearDrawlineState(delayTime);
    }
}
