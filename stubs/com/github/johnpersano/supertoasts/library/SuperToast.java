// Stand-in for SuperToasts 2.x (com.github.johnpersano.supertoasts.library), which no registry
// serves. A SuperToast here is a styled android.widget.Toast: the view comes from onCreateView,
// its first TextView shows the message, and the style is applied in onPrepareShow.
package com.github.johnpersano.supertoasts.library;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * SuperToasts queues each toast and adds its view to the window itself; this stub shows it at once
 * as an android.widget.Toast, so the animations, frame and priority colour are stored but never
 * drawn.
 */
public class SuperToast {
    public static final int ORIENTATION_HORIZONTAL = 0;
    public static final int ORIENTATION_VERTICAL = 1;

    private final Context mContext;
    private final Style mStyle;
    private final View mView;
    private final TextView mMessage;

    public SuperToast(Context context) {
        this(context, new Style(), ORIENTATION_HORIZONTAL);
    }

    protected SuperToast(Context context, int orientation) {
        this(context, new Style(), orientation);
    }

    public SuperToast(Context context, Style style) {
        this(context, style, ORIENTATION_HORIZONTAL);
    }

    protected SuperToast(Context context, Style style, int orientation) {
        this(context, style, orientation, View.NO_ID);
    }

    protected SuperToast(Context context, Style style, int orientation, int id) {
        mContext = context;
        mStyle = style;
        mView = onCreateView(context, LayoutInflater.from(context), orientation);
        if (id != View.NO_ID) {
            mView.setId(id);
        }
        mMessage = findTextView(mView);
    }

    /**
     * The toast's view; the default is a text on a plain bar.
     */
    protected View onCreateView(Context context, LayoutInflater layoutInflater, int orientation) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(orientation == ORIENTATION_VERTICAL ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        TextView textView = new TextView(context);
        layout.addView(textView);
        return layout;
    }

    /**
     * Applies the style to the view just before it shows.
     */
    protected void onPrepareShow() {
        mView.setBackgroundColor(mStyle.color);
        if (mMessage != null) {
            mMessage.setText(mStyle.message);
            mMessage.setTextColor(mStyle.messageTextColor);
            mMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, mStyle.messageTextSize);
            mMessage.setTypeface(mMessage.getTypeface(), mStyle.messageTypefaceStyle);
        }
    }

    public void show() {
        onPrepareShow();
        Toast toast = new Toast(mContext);
        toast.setView(mView);
        toast.setGravity(mStyle.gravity, 0, 0);
        // SuperToasts shows a toast for its duration in milliseconds, but a Toast has only two
        // lengths: a duration above 2000, such as 3500, gives LENGTH_LONG, and 2000 or below gives
        // LENGTH_SHORT.
        toast.setDuration(mStyle.duration > Style.DURATION_SHORT ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        toast.show();
    }

    public View getView() {
        return mView;
    }

    public SuperToast setText(String text) {
        mStyle.message = text;
        return this;
    }

    public SuperToast setTypefaceStyle(int typefaceStyle) {
        mStyle.messageTypefaceStyle = typefaceStyle;
        return this;
    }

    public SuperToast setAnimations(int animations) {
        mStyle.animations = animations;
        return this;
    }

    public SuperToast setColor(int color) {
        mStyle.color = color;
        return this;
    }

    public SuperToast setFrame(int frame) {
        mStyle.frame = frame;
        return this;
    }

    public SuperToast setPriorityColor(int priorityColor) {
        mStyle.priorityColor = priorityColor;
        return this;
    }

    public SuperToast setGravity(int gravity) {
        mStyle.gravity = gravity;
        return this;
    }

    public SuperToast setDuration(int duration) {
        mStyle.duration = duration;
        return this;
    }

    public SuperToast setTextColor(int textColor) {
        mStyle.messageTextColor = textColor;
        return this;
    }

    public SuperToast setTextSize(int textSize) {
        mStyle.messageTextSize = textSize;
        return this;
    }

    private static TextView findTextView(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findTextView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
