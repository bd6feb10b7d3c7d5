/*
 * Shows an edit mode by rocking the grid's item views back and forth. startEditMode and
 * stopEditMode act only on API 11 and above; on older versions both do nothing. Starting builds
 * one endless rotation animator per child, keeps it in mWobbleAnimators and tags the child so a
 * second start leaves it alone. Stopping cancels every kept animator, empties the list,
 * straightens the children and clears their tags.
 */
package com.rentedex.uc.group.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

import com.rentedex.cmp.R;

import java.util.LinkedList;
import java.util.List;

public class UCDynamicGridView extends GridView {
	
	/** 标记动画 */
	private static final int TAG_KEY = R.id.uc_group_item;
	
	private boolean editMode = false;        // 编辑模式标记
	
	/** 摇摆动画的list */
	private List<ObjectAnimator> mWobbleAnimators = new LinkedList<ObjectAnimator>();
	
	public UCDynamicGridView(Context context) {
		super(context);
	}
	
	public UCDynamicGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public UCDynamicGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/** 当前 sdk 是否不低于 Android 3.0 */
	private boolean isPostHoneycomb() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}
	
	/** 基础摇摆动画设置 */
	@TargetApi(11)
	private ObjectAnimator createBaseWobble(View v) {
		// Each animator swings its target's rotation for 180 ms and reverses forever, so it runs
		// until stopWobble cancels it.
		ObjectAnimator animator = new ObjectAnimator();
		animator.setDuration(180);
	    animator.setRepeatMode(ValueAnimator.REVERSE);
	    animator.setRepeatCount(ValueAnimator.INFINITE);
	    animator.setPropertyName("rotation");
	    animator.setTarget(v);
	    return animator;
	}
	
	/** 普通摇摆动画 */
	@TargetApi(11)
	private void animateWobble(View v) {
		ObjectAnimator animator = createBaseWobble(v);
	    animator.setFloatValues(-2f, 2f);
	    animator.start();
	    mWobbleAnimators.add(animator);
	}
	
	/** 逆向摇摆动画 */
	@TargetApi(11)
	private void animateWobbleInverse(View v) {
		ObjectAnimator animator = createBaseWobble(v);
	    animator.setFloatValues(2f, -2f);
	    animator.start();
	    mWobbleAnimators.add(animator);
	}
	
	/** 开始摇摆动画 */
	@TargetApi(11)
	private void startWobbleAnimation() { //start wiggle mode
		// Only the first adapter count minus two positions rock, and i is used as a child index;
		// with 10 items, children 0 to 7 move, even ones from -2 to 2 degrees and odd ones from 2
		// to -2, so neighbours swing in opposite directions.
		int count = getAdapter().getCount()-2;
		for (int i=0; i<count; i++) {
			View v = getChildAt(i);
			if (v != null) {
				if (Boolean.TRUE == v.getTag(TAG_KEY))
					continue; // Animation already running

				if (i % 2 == 0)
					animateWobble(v);
				else
					animateWobbleInverse(v);
				v.setTag(TAG_KEY, Boolean.TRUE);
			}
		}
		editMode = true;
	}
	
	/** 停止摇摆动画;resetRotation 重置角度或位置 */
	@TargetApi(11)
	private void stopWobble(boolean resetRotation) {
		for (Animator wobbleAnimator : mWobbleAnimators)
			wobbleAnimator.cancel();
		mWobbleAnimators.clear();
		int count = getAdapter().getCount()-2;
		for (int i=0; i<count; i++) {
			View v = getChildAt(i);
			if (v != null) {
				if (resetRotation)
					v.setRotation(0);
				// Resetting the tag to FALSE lets the next start animate this child again.
				v.setTag(TAG_KEY, Boolean.FALSE);
			}
		}
		editMode = false;
	}
	
	/** 开始编辑模式 */
	public void startEditMode() {
		if (isPostHoneycomb()) {
			startWobbleAnimation();
		}
	}
	
	/** 停止编辑模式 */
	public void stopEditMode() {
		if (isPostHoneycomb()) {
			stopWobble(true);
		}
	}
}
