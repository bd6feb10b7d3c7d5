// Plain stand-in for the Xiaomi push SDK client (not served by any registry). There is no Xiaomi push
// service here: registering and unregistering only remember the state; no token ever arrives.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {

    private static boolean registered;

    public static void registerPush(Context context, String appID, String appKey) {
        registered = true;
    }

    public static void unregisterPush(Context context) {
        registered = false;
    }
}
