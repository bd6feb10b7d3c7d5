/*
 * A horizontal LinearLayout of TextView tabs in which one tab is highlighted at a time.
 * setDefautPress and setDefautPressByTag first reset every child to the default background and
 * text color through setTextViewStyle. They then give the view matched by id or by tag the pressed
 * drawable and color; if nothing matches, all tabs stay default. After the first layout, a delayed
 * runnable gives each child a touch listener that does not consume events.
 */
package com.rentedex.uc.ui.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentedex.cmp.R;
import com.rentedex.uc.utils.CMPLog;

public class TabLayout extends LinearLayout {

	/**
	 * Cleared on the first onLayout, so the touch-listener runnable is scheduled at most once,
	 * even if that layout had no children.
	 */
	private boolean flag = true;
	private Handler handler = new Handler();

	private Context context;
	public TabLayout(Context context) {
		this(context, null);
	}

	public TabLayout(Context context, AttributeSet paramAttributeSet) {
		super(context, paramAttributeSet);
		this.context = context;
		this.setOrientation(HORIZONTAL);
	}

	public void setDefautPress(int id) {
		setTextViewStyle();
		 View view = this.findViewById(id);
		 if (null != view) {
		 setTextViewStyle();
		 view.setBackgroundResource(R.drawable.uc_tab_pressdown3);
		 ((TextView)view).setTextColor(context.getResources().getColor(R.color.tab_list_press));
		 }
	}

	public void setDefautPressByTag(Object tag) {
		setTextViewStyle();
		View view = this.findViewWithTag(tag);

		if (null != view) {
			setTextViewStyle();
			view.setBackgroundResource(R.drawable.uc_tab_pressdown3);
			((TextView) view).setTextColor(context.getResources().getColor(R.color.tab_list_press));
		}
	}

	// 给每个子view设置不消费事件的触摸监听
	private Runnable run = new Runnable() {
		@Override
		public void run() {
			for (int i = 0; i < getChildCount(); i++) {
				View view = getChildAt(i);
				getChildAt(i).setOnTouchListener(new OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Returning false leaves the event unconsumed, so the child's own click
						// handling still runs.
						return false;
					}
				});
			}
		}

	};
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (flag) {
			int count = getChildCount();
			if (count > 0) {
				handler.postDelayed(run, 50);
			}
			flag = false;
		}
	}

	/**
	 * Every child is cast to TextView, so a child of any other type throws ClassCastException
	 * here.
	 */
	private void setTextViewStyle() {
		int count = this.getChildCount();
		for (int i = 0; i < count; i++) {
			View view = getChildAt(i);
				view.setBackgroundResource(R.drawable.uc_tab_default3);
				((TextView) view).setTextColor(context.getResources().getColor(R.color.tab_list_default));
			CMPLog.i("TabLayout setbackgroundresource is tab default");
		}
	}
}
