/*
 * Exposes the push features to Cordova JavaScript by sending each action name to the matching
 * CmpPushManager method. Setting the config, requesting tokens and reading a notification run on
 * the activity's UI thread and answer the callback from there, while stopPush runs at once.
 * startPush and unknown actions return false.
 */
package com.rentedex.cmp.plugins.push;

import com.rentedex.cmp.cmpex.CMPToJsErrorEntityUtile;
import com.rentedex.cmp.entity.UserInfo;
import com.rentedex.cmp.manager.user.CMPUserInfoManager;
import com.rentedex.cmp.ui.fragment.GestureDialogFragment;
import com.rentedex.cmp.utiles.LogUtils;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushPlugin extends CordovaPlugin {

    //启动所有推送服务插件名
    private static String C_sPushPlugin_StartPush = "startPush";

    //停止所有推送服务插件名
    private static String C_sPushPlugin_StopPush = "stopPush";
    //设置推送配置信息
    private static String C_sPushPlugin_setingPushConfig = "setPushConfig";

    //获取RemoteNotification的token
    private static String C_sPushPlugin_getRemoteNotificationToken = "getRemoteNotificationToken";

    //获取RemoteNotification
    private static String C_sPushPlugin_getRemoteNotification = "getRemoteNotification";


    @Override
    public boolean execute(String action, final JSONArray args, final CallbackContext callbackContext) throws JSONException {

        // Returning false tells Cordova that the action is not handled.
        if (C_sPushPlugin_StartPush.equals(action)) {
            //此操作不做处理
            return false;
        }

        //保存接收到WebSite设置的参数
        if (C_sPushPlugin_setingPushConfig.equals(action)) {
            //获取到配置参数

            final JSONObject params = args.optJSONObject(0);

            final CallbackContext tCallbackContext = callbackContext;

            // The success callback is sent only after the configuration has been saved. If saving
            // throws, error 32001 is sent instead.
            cordova.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        CmpPushManager.setPushConfig(cordova.getActivity(), params);
                        tCallbackContext.success();
                    } catch (JSONException e) {
                        LogUtils.e(e.toString());
                        tCallbackContext.error(CMPToJsErrorEntityUtile.creatError(32001, "保存消息提醒设置失败!", "保存消息提醒设置失败!"));
                    }

                }
            });

            return true;
        }

        //停止所有的推送服务
        if (C_sPushPlugin_StopPush.equals(action)) {
            // Runs on the thread that called execute rather than the UI thread, and reports
            // success without checking the outcome.
            CmpPushManager.stopPushWork(cordova.getActivity());
            callbackContext.success();
            return true;
        }

        if (C_sPushPlugin_getRemoteNotificationToken.equals(action)) {
            //获取到配置参数

            final JSONObject params = args.optJSONObject(0);

            final CallbackContext tCallbackContext = callbackContext;

            // The token callback is answered later by CmpPushManager, possibly from its polling
            // thread. Only a JSONException thrown synchronously becomes error 32002.
            cordova.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        CmpPushManager.getRemoteNotificationToken(cordova.getActivity(), params, tCallbackContext);
                    } catch (JSONException e) {
                        LogUtils.e(e.toString());
                        tCallbackContext.error(CMPToJsErrorEntityUtile.creatError(32002, "注册消息推送服务失败！", "注册消息推送服务失败！"));
                    }
                }
            });

            // Each token request also resets the current user's gesture-password error count to
            // zero. This runs right away, not on the UI thread.
            UserInfo userInfo = CMPUserInfoManager.getUserInfo();
            if (userInfo != null) {
                GestureDialogFragment.setErrorEnterPasswordCount(userInfo.getUserName(), 0, cordova.getActivity());
            }


            return true;
        }


        if (C_sPushPlugin_getRemoteNotification.equals(action)) {
            // At least one argument is required, even though its value is not passed on.
            if (args == null || args.length() < 1) {
                callbackContext.error(CMPToJsErrorEntityUtile.creatError(32003, "传递的参数错误", "传递的参数错误"));
                return true;
            }
            final CallbackContext tCallbackContext = callbackContext;


            cordova.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    CmpPushManager.getRemoteNotification(tCallbackContext);
                }
            });

            return true;
        }

        // Any other action name is reported to Cordova as unhandled.
        return false;
    }


}
