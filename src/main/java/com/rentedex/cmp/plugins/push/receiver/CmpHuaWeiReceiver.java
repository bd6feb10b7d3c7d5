/*
 * Handles callbacks from the Huawei push agent. A new token is stored under the "huawei" platform
 * name through PushUtile. A pushed payload is decoded as UTF-8 JSON into a PushMessageEntity and
 * passed to NotifierUtils for display.
 */
package com.rentedex.cmp.plugins.push.receiver;

import android.content.Context;
import android.os.Bundle;

import com.google.gson.Gson;
import com.huawei.android.pushagent.PushReceiver;
import com.huawei.android.pushagent.api.PushEventReceiver;
import com.rentedex.cmp.plugins.push.entity.PushConfigParm;
import com.rentedex.cmp.plugins.push.entity.PushMessageEntity;
import com.rentedex.cmp.plugins.push.utiles.NotifierUtils;
import com.rentedex.cmp.plugins.push.utiles.PushUtile;
import com.rentedex.cmp.utiles.LogUtils;

public class CmpHuaWeiReceiver extends PushEventReceiver {
    @Override
    public void onToken(Context context, String token, Bundle extras){
        LogUtils.init("pushtoken");
        LogUtils.i("huwei token:" + token);
        PushUtile.setPushToken(PushConfigParm.C_spushPlatformType_Huawei, token);
    }

    @Override
    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle){

        // Any failure in decoding, parsing or dispatching is caught and printed, so a bad payload
        // is dropped without a notification; the method returns false whatever happens.
        try {
            String content = new String(msg, "UTF-8");
            LogUtils.init("pushtoken");
            LogUtils.i(content);

            Gson g = new Gson();
            PushMessageEntity pushMessageEntity = g.fromJson(content, PushMessageEntity.class);
            NotifierUtils.disintegrateMessage(pushMessageEntity,context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onEvent(Context context, PushReceiver.Event event, Bundle extras){
        // The base class handles the event first; afterwards only the pushMsg extra is logged.
        super.onEvent(context,event,extras);

        String content = "收到通知附加消息： " + extras.getString("pushMsg");
        LogUtils.i(content);
    }
}
