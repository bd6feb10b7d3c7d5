/*
 * Cordova plugin that shows gesture-lock set and verify dialogs on the UI thread and reports their
 * outcomes back to JavaScript. It also closes the current dialog and stores a lock time interval
 * in Realm. Set and verify calls save their CallbackContext in a static field. Dialog callbacks
 * and setResultFormVerify then put a PluginResult into the static mPlugin and send it through
 * sendPluginResult with keepCallback set, so the same JS callback can receive later results.
 * currenDialog holds the last shown dialog so the static closeGestureLock can dismiss it.
 */
package com.rentedex.cmp.plugins.gesture;

import android.app.Activity;
import android.app.Dialog;

import com.rentedex.cmp.cmpex.CMPToJsErrorEntityUtile;
import com.rentedex.cmp.plugins.gesture.entity.GestureInfo;
import com.rentedex.cmp.plugins.safe.utile.AndroidDesUtil;
import com.rentedex.cmp.ui.GestureEditDialog;
import com.rentedex.cmp.ui.GestureVerifyDialog;
import com.rentedex.cmp.utiles.EncryptUtils;

import io.realm.Realm;
import io.realm.RealmResults;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GestureLockPlugin extends CordovaPlugin {

    /**
     * Missing in the arguments means true for both dialogs, because optBoolean is called with a
     * default of true.
     */
    public static final String AUTOHIDE_KEY = "autoHide";
    private static final String IMGURL_KEY = "imgUrl";
    private static final String USERNAME_KEY = "username";
    private static final String GESTURE_PASSWORD = "gespassword";
    private static final String USER_PASSWORD = "userpassword";
    private static final String SHOWLEFT_KEY = "showLeftArrow";
    public static final String ACTION_ENTERGESTURE = "setGestureLock";
    public static final String ACTION_VERRIFYGESTURE = "verifyGestureLock";
    public static final String ACTION_CLOSEGESTURE = "closeGestureLock";
    public static final String ACTION_REGISERTIMEINTERVAL = "registerTimeInterval";
    public static final String ACTION_UNREGISTERTIMEINTERVAL = "unRegisterTimeInterval";
    /**
     * The context of the latest set or verify call, which its dialog reports to; the other actions
     * answer on their own context.
     */
    private static CallbackContext callbackContext;
    /**
     * Shared by both dialog callbacks and setResultFormVerify and overwritten on each outcome; a
     * result type that no case matches leaves the earlier value in place.
     */
    private static PluginResult mPlugin;

    private static final int REQUST_CODE_EDIT = 1024;
    private static final int REQUEST_CODE_VERIFY = 1025;
    private static String key;

    /**
     * Assigned right after a dialog is shown and reset to null by closeGestureLock.
     */
    public static Dialog currenDialog = null;


    @Override
    public boolean execute(final String action, final JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Only set and verify replace the static context, so close and interval calls never
        // redirect where dialog results go.
        if (action.equals(ACTION_ENTERGESTURE) || action.equals(ACTION_VERRIFYGESTURE)) {
            GestureLockPlugin.callbackContext = callbackContext;
        }
        if (action.equals(ACTION_ENTERGESTURE)) {

            //开始进入手势密码编辑界面
            cordova.getActivity().runOnUiThread(new Runnable() {    //放到主线程中
                @Override
                public void run() {
                    setGestureLock(args.optJSONObject(0));
                }
            });

        } else if (action.equals(ACTION_VERRIFYGESTURE)) {
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    verifyGestureLock(args.optJSONObject(0));
                }
            });

        } else if (action.equals(ACTION_CLOSEGESTURE)) {

            // Runs on the calling thread, not posted, and success is sent whether or not a dialog
            // was showing.
            closeGestureLock();
            callbackContext.success();
        } else if (action.equals(ACTION_REGISERTIMEINTERVAL)) {

            JSONObject obj = args.optJSONObject(0);
            registerTimeInterval(obj);
            callbackContext.success();
        } else if (action.equals(ACTION_UNREGISTERTIMEINTERVAL)) {

            unRegisterTimeInterval(callbackContext);
            callbackContext.success();

        } else {
            return false;
        }
        return true;
    }

    /**
     * 设置手势密码
     */
    public void setGestureLock(JSONObject data) {
        // The argument object must be present, since data is dereferenced without a check; a
        // missing showLeftArrow reads as false.
        boolean isShowLeftArrow = data.optBoolean(SHOWLEFT_KEY); // 是否显示箭头
        String username = data.optString(USERNAME_KEY); // 创建手势密码用户名
        boolean autoHide = data.optBoolean(AUTOHIDE_KEY, true);

        //开始进入手势密码编辑界面
        GestureEditDialog gestureEditDialog = new GestureEditDialog(cordova.getActivity(),
                isShowLeftArrow, autoHide, username);
        gestureEditDialog.setGestureEditResultCallback(new GestureEditDialog.GestureEditResultCallback() {
            @Override
            public void success(GestureEditDialog.GestureEditResult gestureEditResult) {
                int type = gestureEditResult.getType();

                switch (type) {
                    // The string the dialog produced is passed to JS as the success value.
                    case GestureEditDialog.GestureEditResult.C_iGestureEditResult_OK:

                        //录入成功
                        String result = gestureEditResult.getResult();
                        mPlugin = new PluginResult(PluginResult.Status.OK, result);
                        break;
                    case GestureEditDialog.GestureEditResult.C_iGestureEditResult_Cancel:

                        //点击了回退按钮
                        JSONObject backError = CMPToJsErrorEntityUtile.creatError(25002, "点击了回退按钮", String.valueOf(1));
                        mPlugin = new PluginResult(PluginResult.Status.ERROR, backError);
                        break;
                    case GestureEditDialog.GestureEditResult.C_iGestureEditResult_Skip:

                        //点击了跳过按钮
                        JSONObject keyError = CMPToJsErrorEntityUtile.creatError(25001, "点击了跳过按钮", String.valueOf(2));
                        mPlugin = new PluginResult(PluginResult.Status.ERROR, keyError);
                        break;
                    default:
                        break;
                }

                // Guards only the case where no result has been built since the class loaded.
                if (mPlugin != null) {

                    sendPluginResult(mPlugin);
                }
            }
        });
        gestureEditDialog.show();
        currenDialog = gestureEditDialog;

    }

    /**
     * 校验手势密码
     */
    public void verifyGestureLock(JSONObject data) {
        String gespassword = data.optString(GESTURE_PASSWORD);
        String userpassword = data.optString(USER_PASSWORD);
        boolean autoHide = data.optBoolean(AUTOHIDE_KEY, true);
        try {
            // If Base64 decoding throws, both values stay encoded; if only the DES decode throws,
            // gespassword is decoded but userpassword stays as received. Either way the dialog is
            // still shown.
            gespassword = new String(EncryptUtils.decryptBASE64(gespassword));
            userpassword = AndroidDesUtil.decode(userpassword);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String username = data.optString(USERNAME_KEY); // 创建手势密码用户名
        String imgurl = data.optString(IMGURL_KEY);

        GestureVerifyDialog gestureVerifyDialog = new GestureVerifyDialog(cordova.getActivity(),
                gespassword, autoHide, imgurl, username, userpassword);

        gestureVerifyDialog.setGestureVerifyResultCallback(new GestureVerifyDialog.GestureVerifyResultCallback() {
            @Override
            public void success(GestureVerifyDialog.GestureVerifyResult gestureVerifyResult) {
                int type = gestureVerifyResult.getType();
                switch (type) {
                    case GestureVerifyDialog.GestureVerifyResult.C_iGestureVerifyResult_OK:
                        //验证成功
                        mPlugin = new PluginResult(PluginResult.Status.OK, "verify success");
                        break;
                    // Forget and Error both send 25004 with third field "2", so JS cannot tell
                    // them apart; Change sends 25003 with "1".
                    case GestureVerifyDialog.GestureVerifyResult.C_iGestureVerifyResult_Forget:
                        JSONObject typeOne = CMPToJsErrorEntityUtile.creatError(25004, "验证失败", String.valueOf(2));
                        mPlugin = new PluginResult(PluginResult.Status.ERROR, typeOne);
                        break;
                    case GestureVerifyDialog.GestureVerifyResult.C_iGestureVerifyResult_Error:
                        JSONObject typeTwo = CMPToJsErrorEntityUtile.creatError(25004, "验证失败", String.valueOf(2));
                        mPlugin = new PluginResult(PluginResult.Status.ERROR, typeTwo);
                        break;
                    case GestureVerifyDialog.GestureVerifyResult.C_iGestureVerifyResult_Change:
                        //点击了右边的其他账号登陆
                        JSONObject otherAccount = CMPToJsErrorEntityUtile.creatError(25003, "点击了右边的其他账号登陆", String.valueOf(1));
                        mPlugin = new PluginResult(PluginResult.Status.ERROR, otherAccount);
                        break;
                    default:
                        break;
                }
                //返回结果
                sendPluginResult(mPlugin);
            }
        });
        gestureVerifyDialog.show();
        currenDialog = gestureVerifyDialog;


    }

    /**
     * 点击忘记密码，返回错误消息
     */
    public static void setResultFormVerify(String password){
        JSONObject backCancel = CMPToJsErrorEntityUtile.creatError(25006, "点击了左边的忘记手势密码", String.valueOf(password));
        mPlugin = new PluginResult(PluginResult.Status.ERROR, backCancel);
        sendPluginResult(mPlugin);
    }

    /**
     * 启用异步回调机制
     */
    public static void sendPluginResult(PluginResult pluginResult) {
        // Keeping the callback lets one JS call receive several results, for example a verify
        // error followed by a forgot-password error. With no set or verify call yet, the context
        // is null and the result is dropped.
        pluginResult.setKeepCallback(true);
        if (callbackContext != null){
            callbackContext.sendPluginResult(pluginResult);
        }

    }

    /**
     * 关闭手势密码界面
     */
    public static void closeGestureLock() {
        // The dialog is dismissed only when it is showing and its owner activity is not finishing;
        // the reference is cleared in every case.
        if (currenDialog != null && currenDialog.isShowing()) {
            Activity ownerActivity = currenDialog.getOwnerActivity();
            if (!ownerActivity.isFinishing()) {
                currenDialog.dismiss();
            }
        }
        currenDialog = null;
    }

    private void registerTimeInterval(JSONObject jsonObject) {
        // Missing timeInterval reads as 0; the argument object itself must be present.
        long timeInterval = jsonObject.optLong("timeInterval");

        Realm realm = Realm.getDefaultInstance();
        try {
        // 删除数据同样需要在事务中进行
        realm.beginTransaction();
        RealmResults<GestureInfo> gestureInfos = realm.where(GestureInfo.class).findAll();
        if (null != gestureInfos && gestureInfos.size() != 0) {
            //先删除数据库中的所有数据
            gestureInfos.deleteAllFromRealm();
        }

        GestureInfo gestureInfo = new GestureInfo();
        gestureInfo.setTimeInterval(timeInterval);
        realm.copyToRealm(gestureInfo);
        realm.commitTransaction();
        } finally {
            // Reached with an open transaction only when something threw before commit; cancelling
            // it before close keeps the Realm from being closed mid-write.
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            // Each getDefaultInstance call must be matched by close, on every path.
            realm.close();
        }
    }

    /**
     * This sends success itself on both of its paths. A stored row is kept and its interval set to
     * 0 rather than deleted.
     */
    private void unRegisterTimeInterval(CallbackContext callbackContext) {
        Realm realm = Realm.getDefaultInstance();
        try {
        final RealmResults<GestureInfo> gestureInfos = realm.where(GestureInfo.class).findAll();

        if (null == gestureInfos || gestureInfos.size() == 0) {

            callbackContext.success();
            return;
        }

        // last() would throw on an empty result, which the size check above rules out.
        GestureInfo gestureInfo = gestureInfos.last();
        if (null != gestureInfo) {

            //通知数据库 开始改变本地数据
            realm.beginTransaction();
            gestureInfo.setTimeInterval(0);
            realm.commitTransaction();
        }

        callbackContext.success();
        } finally {
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            realm.close();
        }
    }

}
