// Plain stand-in for the Baidu push SDK's settings (not served by any registry).
package com.baidu.android.pushservice;

import android.content.Context;

public class PushSettings {

    private static boolean debugMode;

    public static void enableDebugMode(Context context, boolean debug) {
        debugMode = debug;
    }
}
