/*
 * Draws a gray minus sign as one 4-pixel anti-aliased horizontal line through the vertical center
 * of the view.
 */
package com.rentedex.uc.group.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

@SuppressLint("DrawAllocation")
public class UCSubtractView extends View {

	public UCSubtractView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public UCSubtractView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public UCSubtractView(Context context) {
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
		
		// The bar spans the middle half of the width; a view 120 pixels wide draws it from x=30 to
		// x=90 at height/2.
		int sx = width / 4;
		int ex = 3 * width / 4;

		canvas.drawLine(sx, y, ex, y, p);
	}
}
