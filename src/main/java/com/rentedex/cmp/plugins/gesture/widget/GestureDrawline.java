/*
 * Draws and records a gesture over the shared grid points. onTouchEvent adds each point the finger
 * enters to an ordered selection. onDraw joins the selected centres and, while drawing is enabled,
 * draws a trailing line to the finger. On finger up the selection becomes a string of point
 * numbers, which is either compared with passWord or passed on as input. Drawing then stays locked
 * until the delayed reset from clearDrawlineState runs, so the owner has to call it after each
 * attempt.
 */
package com.rentedex.cmp.plugins.gesture.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 手势密码的连线层：跟随手指连接各点，抬起时把经过的点编号（如 "1235"）交给回调。
 * 校验模式下与传入的密码比较，给出 checkedSuccess / checkedFail；录入模式下给出 onGestureCodeInput。
 */
public class GestureDrawline extends View {

    private final List<GesturePoint> points;
    private final List<GesturePoint> selected = new ArrayList<GesturePoint>();
    private final boolean isVerify;
    private final String passWord;
    private final GestureCallBack callBack;
    private final Paint paint;
    /**
     * Handler() binds to the constructing thread's looper, so the posted reset runs on that
     * thread.
     */
    private final Handler handler = new Handler();
    private float moveX;
    private float moveY;
    /**
     * False from finger up until the delayed reset runs; while it is false, touches are swallowed
     * and the trailing line is not drawn.
     */
    private boolean isDrawEnable = true;
    /**
     * Set only while clearDrawlineState shows an error, to switch the line colour.
     */
    private boolean wrong;

    public GestureDrawline(Context context, List<GesturePoint> points, boolean isVerify, String passWord,
                           GestureCallBack callBack) {
        super(context);
        this.points = points;
        this.isVerify = isVerify;
        this.passWord = passWord;
        this.callBack = callBack;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        // Stroke width is 3 dp in pixels, for example 9 px at density 3.
        paint.setStrokeWidth(context.getResources().getDisplayMetrics().density * 3);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true while locked still consumes the events, so nothing beneath receives them.
        if (!isDrawEnable) {
            return true;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                moveX = x;
                moveY = y;
                // A point can be picked on the first touch as well as on moves; the first redraw
                // comes with the first move.
                select(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                moveX = x;
                moveY = y;
                select(x, y);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                // A lift with no point selected sends no callback and keeps drawing enabled, so
                // the user can try again at once.
                if (selected.isEmpty()) {
                    break;
                }
                isDrawEnable = false;
                String code = getCode();
                if (isVerify) {
                    // Exact string comparison, so order matters: 1235 and 5321 differ, and a null
                    // passWord makes every attempt fail.
                    if (code.equals(passWord)) {
                        callBack.checkedSuccess();
                    } else {
                        // checkedFail receives the code that was drawn.
                        callBack.checkedFail(code);
                    }
                } else {
                    callBack.onGestureCodeInput(code);
                }
                break;
            default:
                break;
        }
        return true;
    }

    private void select(float x, float y) {
        for (GesturePoint point : points) {
            // At most one point is added per event, and already selected points are skipped, so
            // each number appears at most once. Points crossed between two move events are not
            // filled in.
            if (point.contains(x, y) && !selected.contains(point)) {
                point.setPointState(GesturePoint.POINT_STATE_SELECTED);
                selected.add(point);
                return;
            }
        }
    }

    private String getCode() {
        StringBuilder code = new StringBuilder();
        for (GesturePoint point : selected) {
            // num runs from 1 to 9, so each point adds one digit; passing 1, 2, 3 and 5 yields
            // "1235".
            code.append(point.num);
        }
        return code.toString();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (selected.isEmpty()) {
            return;
        }
        // Uses the error colour while wrong is set and the normal line colour otherwise.
        paint.setColor(wrong ? 0xFFFF6060 : 0xFF037AFF);
        // Segments join consecutive selections in order, so a single selected point draws no
        // segment.
        for (int i = 1; i < selected.size(); i++) {
            GesturePoint from = selected.get(i - 1);
            GesturePoint to = selected.get(i);
            canvas.drawLine(from.centerX, from.centerY, to.centerX, to.centerY, paint);
        }
        // The trailing segment to the finger is drawn only while drawing is enabled, so the figure
        // freezes after finger up.
        if (isDrawEnable) {
            GesturePoint lastPoint = selected.get(selected.size() - 1);
            canvas.drawLine(lastPoint.centerX, lastPoint.centerY, moveX, moveY, paint);
        }
    }

    /**
     * 清除连线；delayTime 大于 0 时先以错误颜色显示这么多毫秒再清除
     */
    public void clearDrawlineState(long delayTime) {
        // With delayTime 0 the error display is skipped, but the reset is still posted and runs on
        // the handler's next turn.
        if (delayTime > 0) {
            wrong = true;
            for (GesturePoint point : selected) {
                point.setPointState(GesturePoint.POINT_STATE_WRONG);
            }
            invalidate();
        }
        // The reset clears the colours and the selection and re-enables drawing; until it runs,
        // touches are ignored.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                wrong = false;
                for (GesturePoint point : selected) {
                    point.setPointState(GesturePoint.POINT_STATE_NORMAL);
                }
                selected.clear();
                isDrawEnable = true;
                invalidate();
            }
        }, delayTime);
    }

    public interface GestureCallBack {
        /**
         * 录入模式：用户绘制完成
         */
        void onGestureCodeInput(String inputCode);

        /**
         * 校验模式：与密码一致
         */
        void checkedSuccess();

        /**
         * 校验模式：与密码不一致
         */
        void checkedFail(String password);
    }
}
