// Plain stand-in for the Huawei push SDK's manager (not served by any registry). There is no Huawei
// push service here, so a token request gets no answer.
package com.huawei.android.pushagent.api;

import android.content.Context;

public class PushManager {

    public static void requestToken(Context context) {
    }
}
