// Plain stand-in for AMap search SDK (com.amap.api.services, not served by any registry). The search is a
// cloud service that is not reachable here: every search answers, on the main thread, with a network error.
package com.amap.api.services.core;

import android.os.Handler;
import android.os.Looper;

/** Posts a search answer to the main thread, as the SDK does. */
public final class SearchOffline {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void post(Runnable answer) {
        MAIN.post(answer);
    }

    public static AMapException error() {
        return AMapException.offline();
    }
}
