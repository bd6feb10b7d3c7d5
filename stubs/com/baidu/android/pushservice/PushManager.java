// Plain stand-in for the Baidu push SDK's manager (not served by any registry). There is no Baidu push
// service here: starting and stopping only remember the state; no channel id ever arrives.
package com.baidu.android.pushservice;

import android.content.Context;

public class PushManager {

    private static boolean started;

    public static void startWork(Context context, int loginType, String apiKey) {
        started = true;
    }

    public static void stopWork(Context context) {
        started = false;
    }
}
