/*
 * Handles callbacks from the Xiaomi push SDK. A successful register result stores its first
 * command argument as the "xiaomi" token. A pass-through message is turned into a
 * PushMessageEntity and shown through NotifierUtils, and a clicked notification opens the activity
 * that NotifierIntentUtils builds from the message options. The remaining callbacks only delegate
 * to the base class.
 */
package com.rentedex.cmp.plugins.push.receiver;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.rentedex.cmp.plugins.push.entity.PushConfigParm;
import com.rentedex.cmp.plugins.push.entity.PushMessageEntity;
import com.rentedex.cmp.plugins.push.utiles.NotifierIntentUtils;
import com.rentedex.cmp.plugins.push.utiles.NotifierUtils;
import com.rentedex.cmp.plugins.push.utiles.PushUtile;
import com.rentedex.cmp.utiles.LogUtils;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;
import java.util.Map;

public class CmpXiaoMiReceiver extends PushMessageReceiver {

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // Takes the first argument when the list is present and non-empty, otherwise null; it is
        // logged before the command and result code are checked, so failed attempts are logged
        // too.
        String cmdArg = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        LogUtils.init("pushtoken");
        LogUtils.i("xiaomi token:" + cmdArg);

        // 注册成功时，第一个参数即为推送令牌
        if ("register".equals(command)) {
            // A result code of 0 marks success; any other code leaves the stored token untouched.
            if (message.getResultCode() == 0L) {
                PushUtile.setPushToken(PushConfigParm.C_spushPlatformType_Xiaomi, cmdArg);
            }
        }
    }

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        LogUtils.init("pushtoken");
        LogUtils.i(message.getContent());
        try {
            PushMessageEntity messageEntity = new PushMessageEntity();
            messageEntity.setDescription(message.getDescription());
            messageEntity.setTitle(message.getTitle());
            Gson gson = new Gson();
            // The content string must be a JSON object; Gson maps it to string keys with generic
            // values, so a number such as {"id":5} comes back as the Double 5.0.
            Map<String,Object> options = gson.fromJson(message.getContent(),Map.class);
            messageEntity.setOptions(options);
            NotifierUtils.disintegrateMessage(messageEntity,context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        super.onNotificationMessageArrived(context, message);

    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        super.onNotificationMessageClicked(context, message);
        LogUtils.init("pushtoken");
        LogUtils.i(message.getContent());
        try {
            PushMessageEntity messageEntity = new PushMessageEntity();
            messageEntity.setDescription(message.getDescription());
            messageEntity.setTitle(message.getTitle());
            Gson gson = new Gson();
            Map<String, Object> options = gson.fromJson(message.getContent(), Map.class);
            messageEntity.setOptions(options);
            // The activity to open depends only on the parsed options; a parse or startActivity
            // failure is caught and printed, so the click then does nothing.
            Intent intent = NotifierIntentUtils.createNotifierIntent(options, context);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        super.onCommandResult(context, message);
    }
}
