// Plain stand-in for the Huawei push SDK's receiver (not served by any registry): only the event kinds.
package com.huawei.android.pushagent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushReceiver extends BroadcastReceiver {

    public enum Event {
        NOTIFICATION_OPENED, NOTIFICATION_CLICK_BTN, PLUGINRSP
    }

    /**
     * Does nothing here, whereas the Huawei SDK dispatches each push broadcast from this method.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
