/*
 * Letter index bar: draws the letters in equal-height rows and maps each touch to a row. Down and
 * move events highlight the row under the finger and notify the listener only when the row
 * changes; up or cancel clears the highlight. setLetters replaces the rows and resets the choice.
 */
package com.rentedex.cmp.plugins.offlinecontacts.activity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * 通讯录右侧的字母索引条：竖排显示 setLetters 给出的字母，按下或滑动到某个字母时
 * 通过 UpdateListView 通知列表跳转（"" 表示列表顶部）。
 */
public class ContactRightView extends View {

    public interface UpdateListView {
        void updateListView(String currentChar);
    }

    private String[] letters = new String[0];
    private UpdateListView updateListView;
    /**
     * Index of the highlighted row, or -1 for none.
     */
    private int choose = -1;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ContactRightView(Context context) {
        super(context);
        init();
    }

    public ContactRightView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ContactRightView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint.setTextAlign(Paint.Align.CENTER);
        // Text size is 11 sp converted to pixels.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11,
                getResources().getDisplayMetrics()));
    }

    public void setUpdateListView(UpdateListView updateListView) {
        this.updateListView = updateListView;
    }

    public void setLetters(String[] letters) {
        // Null becomes an empty array, so drawing and touch handling see zero rows.
        this.letters = letters == null ? new String[0] : letters;
        choose = -1;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (letters.length == 0) {
            return;
        }
        // Rows share the view height equally; 27 letters in 540 px give 20 px rows.
        float itemHeight = (float) getHeight() / letters.length;
        for (int i = 0; i < letters.length; i++) {
            paint.setColor(i == choose ? Color.parseColor("#3AADFB") : Color.parseColor("#666666"));
            // Subtracting the mean of descent and ascent centres the glyphs vertically on the
            // middle of the row.
            float y = itemHeight * i + itemHeight / 2 - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(letters[i], getWidth() / 2f, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (letters.length == 0 || getHeight() <= 0) {
            // With no letters or no height the touch is not consumed, so the parent can handle it.
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // For example, y = 250 in a 540 px view with 27 letters gives 12.5, truncated to
                // 12. The clamps cover drags above or below the view.
                int index = (int) (event.getY() / getHeight() * letters.length);
                if (index < 0) {
                    index = 0;
                } else if (index >= letters.length) {
                    index = letters.length - 1;
                }
                // Moving within the same row does not notify again.
                if (index != choose) {
                    choose = index;
                    if (updateListView != null) {
                        updateListView.updateListView(letters[index]);
                    }
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Clearing the choice means the next touch notifies again, even on the same
                // letter.
                choose = -1;
                invalidate();
                return true;
        }
        // Other actions fall back to View's default handling.
        return super.onTouchEvent(event);
    }
}
