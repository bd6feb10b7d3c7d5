/*
 * Reads and writes the speech assistant settings kept in Realm, one record per server and user,
 * for JavaScript callers. Every call opens a Realm instance and looks up the record before
 * dispatching on the action name. Read actions return all stored fields, while write actions
 * change one field inside a transaction. The page-switch display flag is kept in local storage
 * instead. A permission check maps a stored status code to a success or error payload. The finally
 * block rolls back any open transaction, closes Realm and, only after a successful write, resets
 * the settings manager and broadcasts an update.
 */
package com.rentedex.cmp.plugins.xunfei;

import com.rentedex.cmp.SpeechApp;
import com.rentedex.cmp.cmpex.CMPToJsErrorEntityUtile;
import com.rentedex.cmp.entity.UserInfo;
import com.rentedex.cmp.manager.service.ServerInfoManager;
import com.rentedex.cmp.manager.user.CMPUserInfoManager;
import com.rentedex.cmp.manager.xiaozi.SpeechRobotSettingManager;
import com.rentedex.cmp.plugins.xunfei.broadcastReceiver.SpeechRobotBReceiver;
import com.rentedex.cmp.plugins.xunfei.realmBean.SpeechSettingRealmBean;
import com.rentedex.cmp.utiles.localdata.LocalDataUtile;
import com.rentedex.speech.SpeechAuthManager;

import io.realm.Realm;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 讯飞语音唤醒小助手AssistiveTouch的配置插件
 */
public class CMPSpeechRobotConfigPlugin extends CordovaPlugin {
    static final private String C_iSpPlugin_FName_getRobotOnOffState = "getRobotOnOffState";
    static final private String C_iSpPlugin_FName_setRobotOnOffState = "setRobotOnOffState";
    static final private String C_iSpPlugin_FName_setRobotAssistiveTouchOnShowState = "setRobotAssistiveTouchOnShowState";
    static final private String C_iSpPlugin_FName_setRobotAutoAwakeState = "setRobotAutoAwakeState";
    static final private String C_iSpPlugin_FName_getRobotWorkTime = "getRobotWorkTime";
    static final private String C_iSpPlugin_FName_setRobotWorkTime = "setRobotWorkTime";
    static final private String C_iSpPlugin_FName_getRobotAssistiveTouchOnShowState = "getRobotAssistiveTouchOnShowState";//是否显示小助手
    static final private String C_iSpPlugin_FName_showSp = "toggleShowAssistiveTouchOnPageSwitch";  //切换页面是否显示小助手
    static final private String C_iSpPlugin_FName_getRobotAutoAwakeState = "getRobotAutoAwakeState";
    static final private String C_iSpPlugin_FName_getRobotConfig = "getRobotConfig";
    static final private String C_iSpPlugin_FName_checkXiaoZhiPermission = "checkXiaoZhiPermission";  //查询专属小助手授权状态

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Never changed, so every action name, including an unknown one that matches no case and
        // sends no callback, is reported to Cordova as handled.
        boolean result = true;

        Realm realm = null;
        boolean isSendUpdata = false;
        try {
            realm = Realm.getDefaultInstance();
            String id = ServerInfoManager.getServerInfo().getServerID();
            UserInfo userInfo = CMPUserInfoManager.getUserInfo();
            String userId = userInfo.getUserID();
            // The record key joins server and user IDs with an underscore, e.g. server "s1" and
            // user "42" give "s1_42".
            String realmId = id + "_" + userId;
            SpeechSettingRealmBean realmBean = realm.where(SpeechSettingRealmBean.class).equalTo("servieId_userID", realmId).findFirst();
            // A missing record is replaced by an unmanaged bean with default values; reads return
            // those defaults without saving, and writes persist it through copyToRealmOrUpdate.
            if(realmBean==null){
                realmBean = new SpeechSettingRealmBean();
                realmBean.setServieId_userID(realmId);
            }
            switch (action) {
                case C_iSpPlugin_FName_getRobotOnOffState:
                case C_iSpPlugin_FName_getRobotAssistiveTouchOnShowState:
                case C_iSpPlugin_FName_getRobotAutoAwakeState:
                case C_iSpPlugin_FName_getRobotWorkTime:
                // All five read actions share one reply carrying every setting, whichever field
                // the action name mentions.
                case C_iSpPlugin_FName_getRobotConfig:
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("startTime", realmBean.getStartTime());
                    jsonObject.put("endTime", realmBean.getEndTime());
                    jsonObject.put("isOnOff", realmBean.isOnOff());
                    jsonObject.put("isOnShow", realmBean.isOnShow());
                    jsonObject.put("isAutoAwake", realmBean.isAutoAwake());
                    callbackContext.success(jsonObject);
                    break;
                case C_iSpPlugin_FName_setRobotOnOffState:
                    boolean isOnOff;
                    try{
                        // optJSONObject returns null when the argument is missing, so getBoolean
                        // then throws and the generic catch reports a parameter error; org.json
                        // getBoolean also accepts the strings "true" and "false".
                        JSONObject inputObject = args.optJSONObject(0);
                        isOnOff = inputObject.getBoolean("isOnOff");

                    }catch (Exception e){
                        callbackContext.error(CMPToJsErrorEntityUtile.creatError(1,"参数错误",e.toString()));
                        break;
                    }
                    try{
                        realm.beginTransaction();
                        realmBean.setOnOff(isOnOff);
                        realm.copyToRealmOrUpdate(realmBean);
                        realm.commitTransaction();
                        // The reply is sent before the re-authorisation attempt, and the flag
                        // marks the change for the reset and broadcast in finally.
                        callbackContext.success(isOnOff+"");
                        isSendUpdata = true;

                        // Switching on while the stored status is 44001, the code the permission
                        // check reports as needing rebinding, triggers a new speech auth bind.
                        if(isOnOff){ //尝试重新获取权限
                            String n = null;
                            try {
                                n = LocalDataUtile.getDataForKey("speesh_n");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if(String.valueOf(44001).equals(n)){
                                SpeechAuthManager.bindSpeechAuth(SpeechApp.getInstance().getApplicationContext());//尝试重新授权
                            }
                        }
                    }catch (Exception e){
                        // This catch does not cancel the transaction itself; if the commit failed,
                        // the finally block rolls it back.
                        callbackContext.error(CMPToJsErrorEntityUtile.creatError(1,"设置错误",e.toString()));
                        break;
                    }
                    break;
                case C_iSpPlugin_FName_setRobotAssistiveTouchOnShowState:
                    boolean isOnShow;
                    try{
                        JSONObject inputObject = args.optJSONObject(0);
                        isOnShow = inputObject.getBoolean("isOnShow");
                    }catch (Exception e){
                        callbackContext.error(CMPToJsErrorEntityUtile.creatError(1,"参数错误",e.toString()));
                        break;
                    }
                    try{
                        realm.beginTransaction();
                        realmBean.setOnShow(isOnShow);
                        realm.copyToRealmOrUpdate(realmBean);
                        realm.commitTransaction();
                        callbackContext.success(isOnShow+"");
                        isSendUpdata = true;
                    }catch (Exception e){
                        realm.cancelTransaction();
                        callbackContext.error(CMPToJsErrorEntityUtile.creatError(1,"设置错误",e.toString()));
                        break;
                    }
                    break;
                case C_iSpPlugin_FName_setRobotAutoAwakeState:
                    boolean isAutoAwake;
                    try{
                        JSONObject inputObject = args.optJSONObject(0);
                        isAutoAwake = inputObject.getBoolean("isAutoAwake");
                    }catch (Exception e){
                        callbackContext.error(CMPToJsErrorEntityUtile.creatError(1,"参数错误",e.toString()));
                        break;
                    }
                    try{
                        realm.beginTransaction();
                        realmBean.setAutoAwake(isAutoAwake);
                        realm.copyToRealmOrUpdate(realmBean);
                        realm.commitTransaction();
                        callbackContext.success(isAutoAwake+"");
                        isSendUpdata = true;
                    }catch (Exception e){
                        realm.cancelTransaction();
                        callbackContext.error(CMPToJsErrorEntityUtile.creatError(1,"设置错误",e.toString()));
                        break;
                    }
                    break;
                case C_iSpPlugin_FName_setRobotWorkTime://设置小助手的开关时间点
                    String startTime;
                    String endTime;
                    try {
                        JSONObject inputObject = args.optJSONObject(0);
                        startTime = inputObject.getString("startTime");
                        endTime = inputObject.getString("endTime");
                    }catch (Exception e){
                        callbackContext.error(CMPToJsErrorEntityUtile.creatError(1,"参数错误",e.toString()));
                        break;
                    }
                    try{
                        realm.beginTransaction();
                        realmBean.setStartTime(startTime);
                        realmBean.setEndTime(endTime);
                        realm.copyToRealmOrUpdate(realmBean);
                        realm.commitTransaction();
                        JSONObject outputObject = new JSONObject();
                        outputObject.put("startTime",startTime);
                        outputObject.put("endTime",endTime);
                        callbackContext.success(outputObject);
                        isSendUpdata = true;
                    }catch (Exception e){
                        realm.cancelTransaction();
                        callbackContext.error(CMPToJsErrorEntityUtile.creatError(1,"设置错误",e.toString()));
                        break;
                    }
                    break;
                case C_iSpPlugin_FName_showSp:
                    boolean showOrNot;
                    try{
                        JSONObject inputObject = args.optJSONObject(0);
                        showOrNot = inputObject.getBoolean("showOrNot");
                    }catch (Exception e){
                        callbackContext.error(CMPToJsErrorEntityUtile.creatError(1,"参数错误",e.toString()));
                        break;
                    }
                    try{
                        // This flag is saved in local storage as "true" or "false" rather than in
                        // the Realm record, yet it still sets the update flag.
                        LocalDataUtile.saveDataForKey("show_or_not", String.valueOf(showOrNot), true);
                        callbackContext.success(showOrNot+"");
                        isSendUpdata = true;
                    }catch (Exception e){
                        realm.cancelTransaction();
                        callbackContext.error(CMPToJsErrorEntityUtile.creatError(1,"设置错误",e.toString()));
                        break;
                    }
                    break;
                case C_iSpPlugin_FName_checkXiaoZhiPermission:
                    // A missing message falls back to a fixed unknown-error text that goes into
                    // every error payload below.
                    String msg = LocalDataUtile.getDataForKey("speesh_meesage_n");
                    if(msg == null){
                        msg = "未知错误";
                    }
                    String n = null;
                    try {
                        n = LocalDataUtile.getDataForKey("speesh_n");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // 44004 is the fallback when the stored status is missing or not numeric;
                    // Integer.valueOf throws NumberFormatException for null as well, so no stored
                    // status ends up as error 57001.
                    int nValue = 44004;
                    try {
                        nValue = Integer.valueOf(n);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    // Statuses 200 and 44002 succeed with status 1, and 44001 succeeds with status
                    // 2; -3003, 44003, 44004 and 44005 map to errors 57002, 57003, 57001 and
                    // 57004. For example, a stored "44005" returns error 57004 with the stored
                    // message, and any other number returns 57006.
                    switch (nValue) {
                        case -3003:
                            callbackContext.error(CMPToJsErrorEntityUtile.creatError(57002,msg,null));
                            break;
                        case 200: //可用
                        case 44002:
                            JSONObject okObj = new JSONObject();
                            okObj.put("success",true);
                            okObj.put("status",1);
                            callbackContext.success(okObj);
                            break;
                        case 44001: //需要重新绑定
                            JSONObject bindObj = new JSONObject();
                            bindObj.put("success",true);
                            bindObj.put("status",2);
                            callbackContext.success(bindObj);
                            break;
                        case 44003:
                            callbackContext.error(CMPToJsErrorEntityUtile.creatError(57003,msg,null));
                            break;
                        case 44004:
                            callbackContext.error(CMPToJsErrorEntityUtile.creatError(57001,msg,null));
                            break;
                        case 44005:
                            callbackContext.error(CMPToJsErrorEntityUtile.creatError(57004,msg,null));
                            break;
                        default:
                            callbackContext.error(CMPToJsErrorEntityUtile.creatError(57006, msg, null));
                            break;
                    }
                    break;
            }

        } finally {
            if (realm != null) {
                // A transaction still open here means a write threw before commit, so it is
                // cancelled before the instance is closed.
                if (realm.isInTransaction()) {
                    realm.cancelTransaction();
                }
                realm.close();
            }
            // Runs only when a write action succeeded; failed writes, reads and the permission
            // check skip the reset and the broadcast.
            if (isSendUpdata) {
                SpeechRobotSettingManager.resetSpeechRobotSetting();
                SpeechRobotBReceiver.sendUpdateSpeechRobotBroadcast(cordova.getActivity());
            }
        }

        return result;
    }
}
