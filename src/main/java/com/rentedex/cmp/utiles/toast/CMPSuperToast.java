/*
 * Customizes a SuperToast so it inflates the app's own supertoast layout and can realign its
 * message text just before display. Callers choose the alignment with setTextViewGravity before
 * calling show, and onPrepareShow applies it after the base class has prepared the toast.
 */
package com.rentedex.cmp.utiles.toast;

import android.content.Context;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.johnpersano.supertoasts.library.Style;
import com.github.johnpersano.supertoasts.library.SuperToast;
import com.rentedex.cmp.R;


public class CMPSuperToast extends SuperToast {
    public CMPSuperToast(@NonNull Context context) {
        super(context);
    }

    protected CMPSuperToast(@NonNull Context context, int orientation) {
        super(context, orientation);
    }

    public CMPSuperToast(@NonNull Context context, @NonNull Style style) {
        super(context, style);
    }

    protected CMPSuperToast(@NonNull Context context, @NonNull Style style, int orientation) {
        super(context, style, orientation);
    }

    protected CMPSuperToast(@NonNull Context context, @NonNull Style style, int orientation, @IdRes int id) {
        super(context, style, orientation, id);
    }

    @Override
    protected View onCreateView(Context context, LayoutInflater inflater, int orientation) {
        return inflater.inflate(R.layout.supertoast, null);
    }

    @Override
    protected void onPrepareShow() {
        super.onPrepareShow();
        try {
            // 3 equals android.view.Gravity.LEFT, the field's default, so the message view is
            // resized and realigned only when a caller chose another gravity.
            if (Gravity != 3) {
                TextView tv = (TextView) this.getView().findViewById(R.id.message);
                // Stretching the message view to fill its parent in both directions lets the
                // gravity place the text within the whole area given to it.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                tv.setLayoutParams(lp);
                tv.setGravity(Gravity);
            }
        } catch (Exception e) {
        }
    }


    /**
     * This field's name shadows the android.view.Gravity class inside this type, which is why that
     * class is written out in full here.
     */
    private int Gravity = android.view.Gravity.LEFT;

    public void setTextViewGravity(int g) {
        this.Gravity = g;
    }

}
