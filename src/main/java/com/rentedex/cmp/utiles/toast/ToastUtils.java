/*
 * Raises a top-of-screen message in one of two ways: by broadcasting a notification intent for a
 * receiver to handle, or by building and showing a styled CMPSuperToast on an activity.
 */
package com.rentedex.cmp.utiles.toast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.widget.TextView;

import com.rentedex.cmp.R;
import com.rentedex.cmp.ui.broadcast.NotifacationBroadReciever;


public class ToastUtils {
    /**
     * Sends an implicit broadcast with the text under the receiver's content key and the caller's
     * type under notifacation_type; nothing is shown here.
     */
    public static void sendTopToastBroad(Context context, int type, String content) {
        Intent intent = new Intent();
        intent.setAction("com.rentedex.cmp.notifacation");
        intent.putExtra(NotifacationBroadReciever.C_sNotifacationBroad_Content, content);
        intent.putExtra("notifacation_type", type);
        context.sendBroadcast(intent);
    }

    public static void showTopToast(Activity activity, String txt) {
        // A null or finishing activity gets no toast.
        if (activity != null && !activity.isFinishing()) {
            CMPSuperToast superToast = new CMPSuperToast(activity);
            superToast.setText(txt);

            try {
                // Centers the message at once; setTextViewGravity below makes onPrepareShow center
                // it again at show time, with full-size layout params.
                TextView tv = (TextView) superToast.getView().findViewById(R.id.message);
                tv.setGravity(android.view.Gravity.CENTER);
            } catch (Exception e) {
            }

            superToast.setTypefaceStyle(1);
            superToast.setAnimations(1);
            superToast.setColor(Color.argb(155, 0, 0, 0));
            superToast.setFrame(3);
            superToast.setPriorityColor(Color.argb(255, 0, 0, 0));
            superToast.setGravity(android.view.Gravity.TOP);
            superToast.setDuration(2000);
            superToast.setTextColor(Color.argb(255, 255, 255, 255));
            superToast.setTextSize(16);
            superToast.setTextViewGravity(android.view.Gravity.CENTER);
            superToast.show();
        }
    }
}
