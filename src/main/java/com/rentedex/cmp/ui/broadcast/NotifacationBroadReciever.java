/*
 * Relays each received broadcast to the listener passed to the constructor, handing over the
 * content, type and tag extras it carries.
 */
package com.rentedex.cmp.ui.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotifacationBroadReciever extends BroadcastReceiver {
    public static final int C_iNotifacationBroad_Type_Common = 1;
    public static final int C_iNotifacationBroad_Type_App = 2;
    public static final int C_iNotifacationBroad_Type_UC = 3;

    public static final String C_iNotifacationBroad_Type = "notifacation_type";
    public static String C_sNotifacationBroad_Content = "content";
    public static final String C_sNotifacationBroad_Intent = "com.rentedex.cmp.notifacation";

    private NotifacationBroadLisener notifacationLisener;

    public NotifacationBroadReciever( NotifacationBroadLisener notifacationLisener) {
        this.notifacationLisener = notifacationLisener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String content = intent.getStringExtra(C_sNotifacationBroad_Content);
        // The type falls back to C_iNotifacationBroad_Type_Common (1) when the intent has no such
        // extra; content and tag are null when they are absent.
        int type = intent.getIntExtra(C_iNotifacationBroad_Type, C_iNotifacationBroad_Type_Common);
		String tag = intent.getStringExtra("tag");

        notifacationLisener.recievedBroad(content, type, tag);
    }

    /**
     * Callback that receives the three values read out of each intent.
     */
    public interface NotifacationBroadLisener {
        void recievedBroad(final String content, final int type, final String tag);
    }
}
