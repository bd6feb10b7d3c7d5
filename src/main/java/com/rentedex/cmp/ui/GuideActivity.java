/*
 * Shows a swipeable set of guide pages, one per entry in PAGE_COLORS, built in code with no layout
 * file. Only the last page gets a start button. Tapping it hands off to
 * CMPGuidePagesPlugin.SendResult when a callback was stored beforehand through the static setter;
 * otherwise the activity just finishes.
 */
package com.rentedex.cmp.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.rentedex.cmp.plugins.apps.CMPGuidePagesPlugin;

import org.apache.cordova.CallbackContext;

/**
 * 引导页：左右滑动浏览，最后一页点击“立即体验”后通知页面并关闭
 */
public class GuideActivity extends Activity {

    /**
     * The length sets both the page count and which page is last, so adding a color adds a page
     * and moves the button.
     */
    private static final int[] PAGE_COLORS = {0xFF3CBAFF, 0xFF037AFF, 0xFF1E5BB8};
    /**
     * Static, so it outlives any single activity and is shared by every instance; it must be set
     * before the activity starts and is never cleared here.
     */
    private static CallbackContext callbackContext;

    public static void setCallbackContext(CallbackContext callbackContext) {
        GuideActivity.callbackContext = callbackContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewPager pager = new ViewPager(this);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return PAGE_COLORS.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // The page view is returned as the key object, so matching is plain identity.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                FrameLayout page = new FrameLayout(GuideActivity.this);
                page.setBackgroundColor(PAGE_COLORS[position]);
                if (position == PAGE_COLORS.length - 1) {
                    TextView start = new TextView(GuideActivity.this);
                    start.setText("立即体验");
                    start.setTextColor(Color.WHITE);
                    start.setTextSize(18);
                    // Padding and the bottom margin below are raw pixels, not dp, while
                    // setTextSize above uses sp by default.
                    start.setPadding(48, 24, 48, 24);
                    start.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finishGuide();
                        }
                    });
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                            Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
                    lp.bottomMargin = 96;
                    page.addView(start, lp);
                }
                // The page must be in the container before it is returned, or ViewPager has
                // nothing to show.
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        setContentView(pager);
    }

    /**
     * With a callback, closing is left to SendResult, which is given this activity and result 1;
     * without one, the activity finishes here.
     */
    private void finishGuide() {
        if (callbackContext != null) {
            CMPGuidePagesPlugin.SendResult(1, this, callbackContext);
        } else {
            finish();
        }
    }
}
