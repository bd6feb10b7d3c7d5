/*
 * Draws a gray plus sign centered in the view as two 4-pixel anti-aliased lines that each span the
 * middle half of the view.
 */
package com.rentedex.uc.group.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 添加按钮
 * 
 */
@SuppressLint("DrawAllocation")
public class UCAddView extends View {

	public UCAddView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public UCAddView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public UCAddView(Context context) {
		super(context);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();

		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setStyle(Paint.Style.FILL);
		p.setColor(0xFF888888);//灰色
		p.setStrokeWidth(4);
		
		int x = width / 2;
		int y = height / 2;
		
		// Each bar runs from a quarter to three quarters of its side; for a 100x80 view the
		// vertical bar is at x=50 from y=20 to 60 and the horizontal bar is at y=40 from x=25 to
		// 75.
		int sx = width / 4;
		int ex = 3 * width / 4;
		int sy = height / 4;
		int ey = 3 * height / 4;

		canvas.drawLine(x, sy, x, ey, p);
		canvas.drawLine(sx, y, ex, y, p);
	}
}
