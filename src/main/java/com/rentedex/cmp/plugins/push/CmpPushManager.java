/*
 * Connects the web layer to the Baidu, Xiaomi and Huawei push services: it saves a push
 * configuration, starts the services that suit the device brand, and reports the tokens they
 * produce. Setup and token requests both end in startPushWork, which answers its callback at once
 * when PushUtile already holds a token, or otherwise polls on a background thread.
 * registerRemoteNotification builds on getLocalNotificationToken and posts the resulting tokens to
 * the server's device registration endpoint. NotifierIntentUtils.mapOptions is shared with the
 * notification code and is read once, then cleared, by getRemoteNotification.
 */
package com.rentedex.cmp.plugins.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;

import com.baidu.android.pushservice.PushManager;
import com.baidu.android.pushservice.PushSettings;
import com.google.gson.Gson;
import com.rentedex.cmp.R;
import com.rentedex.cmp.cmpex.CMPToJsErrorEntityUtile;
import com.rentedex.cmp.entity.ServerInfo;
import com.rentedex.cmp.entity.UserInfo;
import com.rentedex.cmp.manager.service.ServerInfoManager;
import com.rentedex.cmp.manager.user.CMPUserInfoManager;
import com.rentedex.cmp.plugins.push.entity.PushConfigParm;
import com.rentedex.cmp.plugins.push.entity.PushRerturnParm;
import com.rentedex.cmp.plugins.push.entity.PushToken;
import com.rentedex.cmp.plugins.push.utiles.NotifierIntentUtils;
import com.rentedex.cmp.plugins.push.utiles.PushUtile;
import com.rentedex.cmp.plugins.userinfo.utiles.OperateUserInfo;
import com.rentedex.cmp.utiles.LogUtils;
import com.rentedex.cmp.utiles.http.utile.OkHttpRequestUtil;
import com.rentedex.uc.utils.CMPLog;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.device.Device;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CmpPushManager {

    /**
     * Appended to the current server's base URL in registerRemoteNotification to form the device
     * registration URL.
     */
    private static String REGISTER_PATH = "/api/pns/device/register";

    /***百度推送参数***/
    public static final String C_sBaidu_aa = "YOUR_BAIDU_API_KEY";
    /***
     * 小米推送参数
     */
    public static final String C_sXiaomi_AppID = "YOUR_XIAOMI_APP_ID";
    public static final String C_sXiaomi_aa = "YOUR_XIAOMI_APP_KEY";

    /**
     * Brand constants are compared against Build.BRAND after it is lowercased, so they must stay
     * lowercase.
     */
    private static final String C_sBrand_Huawei = "huawei";

    private static final String C_sBrand_Honor = "honor";

    private static final String C_sBrand_Xiaomi = "xiaomi";


    /***
     * 获取第三方的推送token值
     *
     * @param context
     * @param obj
     * @param callbackContext
     */
    public static void getRemoteNotificationToken(Context context, JSONObject obj, CallbackContext callbackContext) throws JSONException {
        // When obj is null nothing is saved and the callback is never answered.
        if (obj != null) {
            PushConfigParm tParm = new Gson().fromJson(obj.toString(), PushConfigParm.class);
            String tUserId = tParm.getUserId();
            // The save key is the user id followed by the server identifier, e.g. user "u1" on
            // server "s9" gives "u1s9".
            String tSaveKey = tUserId + tParm.getServerIdentifier();
            tParm.setSaveKey(tSaveKey);
            OperateUserInfo.saveSaveKey(context, tSaveKey);
            tParm.serializationToSharee(context);
            PushUtile.clean();
            CmpPushManager.startPushWork(context, callbackContext);
        }
    }

    /***
     * 获取本地推送token并注册到服务器
     *
     * @param context
     */
    public static void registerRemoteNotification(Context context) {
        try {
            // The anonymous CallbackContext is only a local receiver. Its success posts the tokens
            // to the server, and its error only logs.
            getLocalNotificationToken(context, new CallbackContext("", null) {
                @Override
                public void success(JSONObject message) {
                    try {
                        // Works out the firm name sent to the server. For example, a brand of
                        // "HONOR" lowercases to "honor" and maps to "huawei", "Samsung" is sent as
                        // "samsung", and a null or blank brand stays "other".
                        String tFirm = "other";
                        String tBrand = Build.BRAND;
                        if (tBrand != null) {
                            tBrand = tBrand.toLowerCase();
                        }
                        if (C_sBrand_Xiaomi.equals(tBrand)) {
                            tFirm = "xiaomi";
                        } else if (C_sBrand_Huawei.equals(tBrand)) {
                            tFirm = "huawei";
                        } else if (C_sBrand_Honor.equals(tBrand)) {
                            tFirm = "huawei";
                        } else if (tBrand != null && !"".equals(tBrand.trim())) {
                            tFirm = tBrand;
                        }
                        ServerInfo serverInfo = ServerInfoManager.getServerInfo();
                        String registerUrl = serverInfo.getServerurl() + REGISTER_PATH;
                        UserInfo userInfo = CMPUserInfoManager.getUserInfo();
                        JSONObject params = new JSONObject();
                        // The platform list always names all three services, even when only one
                        // was started for this brand.
                        JSONArray platforms = new JSONArray();
                        platforms.put("baidu");
                        platforms.put("xiaomi");
                        platforms.put("huawei");
                        params.put("registerPlatform", platforms);
                        // JSONObject.get throws if the message has no "tokens" entry, and the
                        // catch below then logs a failure.
                        params.put("registerNumber", message.get("tokens"));
                        params.put("deviceId", Device.uuid);
                        params.put("deviceType", "androidphone");
                        params.put("userId", userInfo.getUserID());
                        params.put("deviceFirm", tFirm);
                        // The server's reply is only logged. Nothing here checks it or retries.
                        String result = OkHttpRequestUtil.postSyncString(registerUrl, params.toString());
                        CMPLog.i("注册离线结果" + result);
                    } catch (Exception e) {
                        CMPLog.e("注册离线消息失败！！");
                        e.printStackTrace();
                    }
                }

                @Override
                public void error(JSONObject message) {
                    CMPLog.e("注册离线消息失败！！" + (message != null ? message.toString() : ""));
                }
            });
        } catch (JSONException e) {
            CMPLog.e("注册离线消息失败！！");
            e.printStackTrace();
        }
    }

    /***
     * 获取第三方信息token值
     *
     * @param context
     * @param callbackContext
     */
    public static void getLocalNotificationToken(Context context, CallbackContext callbackContext) throws JSONException {
        PushConfigParm tParm = new PushConfigParm();
        // Uses fixed "def" values in place of a real user and server, so every call saves the same
        // key.
        tParm.setServerIdentifier("def");
        tParm.setSaveKey("def");
        tParm.setPlatforms(new String[]{"baidu", "huawei", "xiaomi"});
        String tUserId = "def";
        tParm.setSaveKey(tUserId);
        OperateUserInfo.saveSaveKey(context, tUserId);
        tParm.serializationToSharee(context);
        PushUtile.clean();
        CmpPushManager.startPushWork(context, callbackContext);
    }


    /***
     * 后续不再注册推送；只刷新相关的配置
     *
     * @param context
     * @param obj
     */
    public static void setPushConfig(Context context, JSONObject obj) throws JSONException {
        // Saves the configuration exactly as getRemoteNotificationToken does, but never calls
        // startPushWork, so no service is started or restarted.
        if (obj != null) {
            PushConfigParm tParm = new Gson().fromJson(obj.toString(), PushConfigParm.class);
            String tUserId = tParm.getUserId();
            String tSaveKey = tUserId + tParm.getServerIdentifier();
            tParm.setSaveKey(tSaveKey);
            OperateUserInfo.saveSaveKey(context, tSaveKey);
            tParm.serializationToSharee(context);
            PushUtile.clean();
        }
    }

    /***
     * 穿透消息接口；
     *
     * @param callbackContext
     */
    public static void getRemoteNotification(CallbackContext callbackContext) {
        // The options map is a single hand-off: whatever was stored before this call is returned
        // once.
        Map<String, Object> tMap = NotifierIntentUtils.mapOptions;
        if (tMap == null) {
            JSONObject errorInfo = CMPToJsErrorEntityUtile.creatError(1000, "消息参数为空", "消息参数为空");
            callbackContext.error(errorInfo);
        } else {
            JSONObject tJson = new JSONObject(tMap);
            callbackContext.success(tJson);
        }
        // Cleared in both branches, so a second call without a new notification gets error 1000.
        NotifierIntentUtils.mapOptions = null;
    }

    /***
     * 停止所有的消息推送
     *
     * @param context
     */
    public static void stopPushWork(Context context) {
        // Only the Baidu and Xiaomi services are stopped here. No Huawei call is made.
        LogUtils.e("停止所有消息推送服务");
        //停止百度推送消息服务
        PushManager.stopWork(context);
        //停止小米推送消息服务
        MiPushClient.unregisterPush(context);
        //清空所有缓存的token值
        PushUtile.clean();
    }


    /**
     * 按设备品牌启动推送服务
     */
    private static void startPushWork(final Context context, final CallbackContext callbackback) {
        // When needStartPushService is false, no service starts and the callback is never
        // answered.
        boolean isUsePush = PushUtile.needStartPushService(context);
        if (isUsePush) {
            //获取设备品牌
            String tBrand = Build.BRAND;
            if (tBrand != null) {
                tBrand = tBrand.toLowerCase();
            }

            //获取第三方的推送
            final String[] tts;
            //只启动当前设备相关的推送
            if(C_sBrand_Xiaomi.equals(tBrand)){
                initXiaoMi(context);
                tts = new String[]{"xiaomi"};
            }else if(C_sBrand_Huawei.equals(tBrand)){
                initHuaWei(context);
                tts = new String[]{"huawei"};
            }else if(C_sBrand_Honor.equals(tBrand)){
                initHuaWei(context);
                tts = new String[]{"huawei"};
            }else{
                //其它设备 都启动华为、小米和百度的
                initHuaWei(context);
                initXiaoMi(context);
                initBaidu(context);
                tts = new String[]{"xiaomi",  "baidu","huawei"};
            }


            final String[] finalTts = tts;


            // The first check is made with isLast false, so it gives null unless at least one
            // token is already present, and the callback is then answered on the caller's thread.
            PushRerturnParm prp = getPushReturnParm(tts, false);
            if(prp != null){
                callbackback.success(prp.getJSONObject());
                notifactionTip(context,prp);
            }else{
                //如果为空；启动线程来获取第三方token；
                new Thread() {
                    @Override
                    public void run() {
                        boolean falg = true;
                        int count = 0;
                        while (falg) {
                            // The exit flag is set before the sleep and poll, so the loop still
                            // runs one more time. With count running from 0 to 5 that gives at
                            // most six polls, about six seconds.
                            if (count > 4) {//最多轮询6次
                                falg = false;
                            }
                            SystemClock.sleep(1000);
                            PushRerturnParm prp = getPushReturnParm(finalTts, false);
                            if (prp != null) {
                                falg = false;
                            }
                            count++;
                        }
                        // The result is read again with isLast true. This gives a non-null but
                        // possibly token-less result whenever a PushToken exists, so error 1021 is
                        // sent only when PushUtile has no PushToken at all.
                        PushRerturnParm prp = getPushReturnParm(finalTts, true);
                        notifactionTip(context,prp);
                        if(prp != null){
                            callbackback.success(prp.getJSONObject());
                        }else{
                            //提示注册失败
                            JSONObject errorInfo  = CMPToJsErrorEntityUtile.creatError(1021, "注册离线消息失败！", "注册离线消息失败！");
                            callbackback.error(errorInfo);
                        }
                    }
                }.start();
            }
        }
    }

    /***
     * 将启动设备返回给；
     * @param tts
     * @param isLast
     * @return
     */
    private static PushRerturnParm getPushReturnParm(String[] tts,boolean isLast){
        PushRerturnParm pp = null;
        // Gives null for a null platform list or a missing PushToken. Otherwise it builds a result
        // listing the platforms and adding each non-empty token under its platform name.
        if(tts == null){
            return null;
        }
        PushToken pt = PushUtile.getPushToken();
        if(pt == null){
            return null;
        }
        boolean isSuccess = false;

        pp = new PushRerturnParm();
        pp.setPlatforms(tts);

        for(String pItem : tts){
            String token = null;
            // Each platform is matched by name to its getter on PushToken. A name that matches
            // none leaves the token null, and it is skipped.
            if("baidu".endsWith(pItem)){
                token = pt.getBaidu();
            }else if("huawei".endsWith(pItem)){
                token = pt.getHuawei();
            }else if("xiaomi".endsWith(pItem)){
                token = pt.getXiaomi();
            }
            if(token != null && !"".equals(token)){
                isSuccess = true;
                Map<String,String> tokens = pp.getTokens();
                if(tokens == null){
                    tokens = new HashMap<>();
                    pp.setTokens(tokens);
                }
                pp.getTokens().put(pItem,token);

            }
        }

        // A non-final check with no tokens gives null so that polling goes on. The final check
        // keeps the empty result so that notifactionTip can warn the user.
        if(!isLast && ! isSuccess){
            pp  = null;
        }

        return pp;
    }

    /**
     * 华为的推送的服务初始化
     * @param context
     */
    private static void initHuaWei(Context context) {
        //华为推送的使用
        com.huawei.android.pushagent.api.PushManager.requestToken(context);
    }

    /**
     * 初始化小米推送的服务
     * @param context
     */
    private static void initXiaoMi(Context context) {
        //小米推送的使用
        MiPushClient.registerPush(context, C_sXiaomi_AppID, C_sXiaomi_aa);
    }

    /***
     * 初始化百度推送的消息
     * @param context
     */
    private static void initBaidu(Context context) {
        // Starts Baidu with the API key, then turns off its debug mode.
        PushManager.startWork(context, 0, C_sBaidu_aa);
        PushSettings.enableDebugMode(context, false);
    }

    /***
     * 未获取到设备token时提示用户；
     * @param context
     * @param prp
     */
    private static void notifactionTip(Context context, PushRerturnParm prp){
        // The warning is shown only for a non-null result with no tokens, which can only come from
        // the final isLast check in startPushWork.
        boolean flag = prp != null && (prp.getTokens() == null || prp.getTokens().size() <1);
        if(flag){
            NotificationCompat.Builder notification = new  NotificationCompat.Builder(context);
            notification.setWhen(System.currentTimeMillis());
            notification.setOnlyAlertOnce(true);
            notification.setContentTitle("提示");
            notification.setContentText("未获取到设备标示，将无法获取到消息推送");// 设置要显示的数据内容
            NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
            inboxStyle.setBigContentTitle("提示");
            inboxStyle.addLine("未获取到设备标示，将无法获取到消息推送");
            inboxStyle.addLine("设置开启程序自启动和关联启动");
            inboxStyle.addLine("再次重新尝试登录");
            notification.setStyle(inboxStyle);
            notification.setSmallIcon(R.drawable.icon_notifacation);
            notification.setLights(1, 300, 300);
            notification.setAutoCancel(true);
            Notification model = notification.build();
            NotificationManager tManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Uses a random id from 0 to 9999 seeded from the clock, so repeated warnings usually
            // appear as separate notifications and do not replace one another.
            tManager.notify(new Random(System.currentTimeMillis()).nextInt(10000), model);
        }
    }




}
