/*
 * Bridges JavaScript calls from the Cordova web layer to native session and server handling.
 * execute matches the action string and passes the first JSON argument to a handler. Saving server
 * info or settings stores the whole JSON under its serverID, resets static apps, and may run an
 * update check that reports progress through the same callback. Saving a login result stores the
 * user and session, sets WebView cookies, and starts the post-login services and requests.
 * Clearing the login and showing a session-expired alert are lighter: one clears user data and
 * broadcasts logout, the other broadcasts a dialog request.
 */
package com.rentedex.cmp.plugins.apps;

import android.content.Intent;
import android.net.Uri;

import com.rentedex.cmp.database.ServerInfoRealmObject;
import com.rentedex.cmp.entity.ServerInfo;
import com.rentedex.cmp.entity.SessionInfo;
import com.rentedex.cmp.ui.broadcast.ShowDialogBroadReciver;
import com.rentedex.cmp.entity.UserInfo;
import com.rentedex.cmp.manager.bg.CMPBackgroundRequestsManager;
import com.rentedex.cmp.manager.service.ServerInfoManager;
import com.rentedex.cmp.manager.updateapp.CMPCheckUpdateManager;
import com.rentedex.cmp.manager.user.CMPUserInfoManager;
import com.rentedex.cmp.manager.xiaozi.SpeechRobotSettingManager;
import com.rentedex.cmp.plugins.cookie.CookieManager;
import com.rentedex.cmp.plugins.offlinecontacts.service.OffContactService;
import com.rentedex.cmp.plugins.push.CmpPushManager;
import com.rentedex.cmp.plugins.xunfei.broadcastReceiver.SpeechRobotBReceiver;
import com.rentedex.cmp.ui.service.StateService;
import com.rentedex.cmp.utiles.GsonUtils;
import com.rentedex.cmp.utiles.dialog.CMPDialogEntity;
import com.rentedex.cmp.utiles.http.utile.HeaderUtile;
import com.rentedex.speech.SpeechAuthManager;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.ICordovaCookieManager;
import org.apache.cordova.PluginResult;
import org.jalnedex.engine.MAppManager;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CMPServerPlugin extends CordovaPlugin {
    /**
     * These action names must match exactly the strings the JavaScript side passes to execute.
     */
    private final static String SAVE_ACTION = "saveServerInfo";
    private final static String SAVESETTIONS_ACTION = "saveServerSettings";
    private final static String SAVELOGINRESULT_ACTION = "saveLoginResult";
    private final static String ACTION_CLEARLOGINRESULT = "clearLoginResult";
    private final static String ACTION_SHOWALERT = "showSessionInvalidAlert";

    @Override
    public boolean execute(String action, JSONArray jsonArray, CallbackContext callbackContext) throws JSONException {
        // Stays false for any action not matched below; Cordova treats a false return as an
        // unknown action.
        boolean result = false;

        if(action.equals(SAVE_ACTION)){
            // Each handler expects the first argument to be a JSON object; optJSONObject returns
            // null if it is absent or of another type.
            JSONObject jsonObject = jsonArray.optJSONObject(0);
            saveServerInfo(jsonObject,callbackContext);
            result = true;
        }else if(action.equals(SAVESETTIONS_ACTION)){
            JSONObject jsonObject = jsonArray.optJSONObject(0);
            saveServerSettings(jsonObject,callbackContext);
            result = true;
        }else if(action.equals(SAVELOGINRESULT_ACTION)){
            JSONObject jsonObject = jsonArray.optJSONObject(0);
            saveLoginResult(jsonObject,callbackContext);
            result = true;
        }else if(action.equals(ACTION_CLEARLOGINRESULT)){
            // Takes no arguments, so jsonArray is not read for this action.
            clearLoginResult(callbackContext);
            result = true;
        }else if(action.equals(ACTION_SHOWALERT)){
            JSONObject jsonObject = jsonArray.optJSONObject(0);
            // The dialog fields are read inside the handler, and it answers the callback itself.
            showSessionInvalidAlert(callbackContext,jsonObject);

        }

        return result;
    }

    /**
     * 保存服务器信息
     * @param jsonObject
     */
    private void saveServerInfo(JSONObject jsonObject,final CallbackContext callbackContext){
        // The full object is kept as a JSON string, with serverID pulled out as the key; a missing
        // serverID becomes an empty string through optString.
        final String jsons = jsonObject.toString();
        String ServerID = jsonObject.optString("serverID");
        ServerInfoRealmObject object = new ServerInfoRealmObject();
        object.setServerID(ServerID);
        object.setJsonString(jsons);
        ServerInfoManager.setServerInfo(object);
        // Runs only after the new server record is stored, so the reset happens after the server
        // has changed.
        MAppManager.resetStaticApps();

        //检查更新
        boolean needCheckUpdate =  jsonObject.optBoolean("needCheckUpdate");
        if(needCheckUpdate){
            // Start and error send OK results with keepCallback set, so the JavaScript callback
            // stays registered. A finish with flag true calls success, which ends the callback. A
            // finish with flag false sends nothing.
            CMPCheckUpdateManager.DownloadListener downloadListener =  new CMPCheckUpdateManager.DownloadListener(){
                @Override
                public void isDownloadFinish(boolean flag) {
                    if (flag) {
                        JSONObject jsonObject1 = new JSONObject();
                        try {
                            // All three outcomes use OK status, so JavaScript tells them apart by
                            // code: 57001 start, 57002 downloaded, 57003 failed.
                            jsonObject1.put("code","57002");
                            jsonObject1.put("message","应用包下载成功");
                            callbackContext.success(jsonObject1);
                        } catch (JSONException e) {
                            // If building the payload fails, success is still sent without data,
                            // so the callback is closed either way.
                            callbackContext.success();
                        }
                    }
                }

                @Override
                public void isDownloadStart() {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("code","57001");
                        jsonObject.put("message","应用包开始下载。");
                        PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, jsonObject);
                        // Without keepCallback the first progress message would end the callback,
                        // and the later success or error would not reach JavaScript.
                        pluginResult.setKeepCallback(true);
                        callbackContext.sendPluginResult(pluginResult);
                    } catch (JSONException e) {

                    }
                }

                @Override
                public void isDownloadError(int error) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("code","57003");
                        jsonObject.put("message","应用下载失败");
                        PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, jsonObject);
                        pluginResult.setKeepCallback(true);
                        callbackContext.sendPluginResult(pluginResult);
                    } catch (JSONException e) {

                    }
                }
            };
            // The listener captures callbackContext, so the JavaScript callback is answered
            // asynchronously from the update manager rather than on return from this method.
            CMPCheckUpdateManager cmpCheckUpdateManager=new CMPCheckUpdateManager(this.cordova.getActivity(),downloadListener);
            cmpCheckUpdateManager.checkUpdateForAsy();
        }
    }

    /**
     * 保存服务器设置
     * @param jsonObject
     */
    private void saveServerSettings(JSONObject jsonObject, final CallbackContext callbackContext) {
        // Stores the record the same way as saveServerInfo, but always runs the update check, with
        // no needCheckUpdate flag.
        final String jsons = jsonObject.toString();
        String ServerID = jsonObject.optString("serverID");
        ServerInfoRealmObject object = new ServerInfoRealmObject();
        object.setServerID(ServerID);
        object.setJsonString(jsons);
        ServerInfoManager.setServerInfo(object);
        MAppManager.resetStaticApps();

        CMPCheckUpdateManager.DownloadListener downloadListener =  new CMPCheckUpdateManager.DownloadListener(){
            @Override
            public void isDownloadFinish(boolean flag) {
                if(flag) {
                    JSONObject jsonObject1 = new JSONObject();
                    try {
                        jsonObject1.put("code","57002");
                        jsonObject1.put("message","应用包下载成功");
                        callbackContext.success(jsonObject1);
                    } catch (JSONException e) {
                        callbackContext.success();
                    }
                }
            }

            @Override
            public void isDownloadStart() {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("code","57001");
                    jsonObject.put("message","应用包开始下载。");
                    PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, jsonObject);
                    pluginResult.setKeepCallback(true);
                    callbackContext.sendPluginResult(pluginResult);
                } catch (JSONException e) {

                }
            }

            @Override
            public void isDownloadError(int error) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("code","57003");
                    jsonObject.put("message","应用下载失败。");
                    PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, jsonObject);
                    pluginResult.setKeepCallback(true);
                    callbackContext.sendPluginResult(pluginResult);
                } catch (JSONException e) {

                }
            }
        };
        CMPCheckUpdateManager cmpCheckUpdateManager=new CMPCheckUpdateManager(this.cordova.getActivity(),downloadListener);
        cmpCheckUpdateManager.checkUpdateForAsy();
    }


    /**
     * 保存登录结果
     * @param jsonObject
     */
    private void saveLoginResult(JSONObject jsonObject, CallbackContext callbackContext) {
        // Success is sent before any of the work below, so JavaScript continues whatever happens
        // in the following steps.
        callbackContext.success();
        String userID = jsonObject.optString("userID");
        String userName = jsonObject.optString("userName");
        String loginName = jsonObject.optString("loginName");
        String jsessionId = jsonObject.optString("jsessionId");
        String loginUrl = jsonObject.optString("loginUrl");
        String accountID = jsonObject.optString("accountID");
        String departmentID = jsonObject.optString("departmentID");
        String levelID = jsonObject.optString("levelID");
        String postID = jsonObject.optString("postID");
        String userPassword =jsonObject.optString("userPassword");

        // A missing field is read as a strong password that has not expired, since the defaults
        // are true and false.
        boolean passwordStrong = jsonObject.optBoolean("passwordStrong",true);
        boolean passwordOvertime = jsonObject.optBoolean("passwordOvertime",false);

        UserInfo info = new UserInfo();
        info.setPasswordStrong(passwordStrong);
        info.setPasswordOvertime(passwordOvertime);

        info.setUserID(userID);
        info.setUserName(userName);
        info.setLoginName(loginName);
        info.setUserPassword(userPassword);
        info.setJessionId(jsessionId);
        info.setLoginUrl(loginUrl);
        info.setAccountID(accountID);
        info.setDepartmentID(departmentID);
        info.setLevelID(levelID);
        info.setPostID(postID);
        CMPUserInfoManager.setUserInfo(info);

        SpeechRobotSettingManager.resetSpeechRobotSetting();

        SessionInfo sessionInfo = new SessionInfo();
        Uri loginUri = Uri.parse(loginUrl);
        String loginScheme = loginUri.getScheme();
        if (loginScheme == null || loginScheme.length() == 0) {
            loginScheme = "http";
        }
        String baseUrl = loginScheme + "://" + loginUri.getAuthority();
        sessionInfo.setBaseUrl(baseUrl);
        sessionInfo.setJsessionId(jsessionId);
        CookieManager.setSession(sessionInfo);

        ICordovaCookieManager cookieManager = this.webView.getCookieManager();
        cookieManager.setCookiesEnabled(true);
        // All WebView cookies are cleared first, so cookies from an earlier login do not stay next
        // to the new JSESSIONID.
        cookieManager.clearCookies();
        // The cookie is bound to loginUrl with path "/", so it applies to the whole site of that
        // URL.
        String cookieStr = "JSESSIONID="+jsessionId+"; Path=/; HttpOnly";
        cookieManager.setCookie(loginUrl,cookieStr);

        //设置安全策略cookie
        Map<String, List<String>> cacheMapHeader = HeaderUtile.getCacheMapHander();
        if(cacheMapHeader!=null) {
            for (String itemKey : cacheMapHeader.keySet()) {
                List<String> itemValues = cacheMapHeader.get(itemKey);
                if(itemValues!=null){
                    for(String itemValue : itemValues) {
                        String cookieStr1 = itemKey + "=" + itemValue + "; Path=/; HttpOnly";
                        cookieManager.setCookie(loginUrl, cookieStr1);
                    }
                }
            }
        }
        // From here on, the login-dependent tasks start: push registration, start-page data, the
        // speech login broadcast and services.
        CmpPushManager.registerRemoteNotification(this.cordova.getActivity());
        //请求自定义启动页后台数据
        CMPBackgroundRequestsManager.requestCustomStartPage(this.cordova.getActivity());

        //发送小致语音助手登录成功广播
        SpeechRobotBReceiver.sendLoginInSpeechRobotBroadcast(cordova.getActivity());
        //成功登录后启动OffContactService
        Intent intent = new Intent(cordova.getActivity(), OffContactService.class);
        // The offline contacts service is started on each saved login. A repeated start of an
        // already running service is delivered to that same service.
        cordova.getActivity().startService(intent);

        this.startStateService();
        //请求UC聊天服务器
        CMPBackgroundRequestsManager.ucLogin(cordova.getActivity());
        // These calls use the user and session stored above, so they must stay after
        // CMPUserInfoManager.setUserInfo and CookieManager.setSession.
        SpeechAuthManager.getSpeechAuth(cordova.getActivity());

        String userUnique = "";
        // Any failure while reading or parsing the server URL, for example a URL with no host,
        // leaves userUnique empty instead of stopping the login.
        try {
            ServerInfo serverInfo = ServerInfoManager.getServerInfo();
            if (serverInfo != null && serverInfo.getServerurl() != null) {
                String ServerURL = serverInfo.getServerurl();
                userUnique = Uri.parse(ServerURL).getHost().replaceAll("\\.", "");
            }
        } catch (Exception e) {

        }
        CrashReport.setUserId(userUnique + userName);
    }

    /**
     * Clears only the stored user info and broadcasts logout. Cookies, session info and the
     * services started at login are left as they are.
     */
    private void clearLoginResult(CallbackContext callbackContext){
        CMPUserInfoManager.clearUserInfo();
        //发送小致语音助手登出广播
        SpeechRobotBReceiver.sendLoginOutSpeechRobotBroadcast(cordova.getActivity());
        callbackContext.success();
    }

    /**
     * Fields missing from the JSON become empty strings through optString, so the dialog always
     * has exactly one button, even if its title is empty.
     */
    private void showSessionInvalidAlert(CallbackContext callbackContext,JSONObject jsonObject){
        String title = jsonObject.optString("title");
        String content = jsonObject.optString("content");
        String buttonTitle = jsonObject.optString("buttonTitle");
        CMPDialogEntity dialogEntity = new CMPDialogEntity();
        dialogEntity.setTitle(title);
        dialogEntity.setMessage(content);
        List<String> listbutton = new ArrayList<>();
        listbutton.add(buttonTitle);
        dialogEntity.setButtonTitles(listbutton);
        // The dialog travels as a Gson JSON string in the "data" extra, and "type" lets the
        // receiver tell this alert apart from other dialog requests.
        String cmpDialog = GsonUtils.pojoToJson(dialogEntity);
        Intent intent = new Intent("CMP.ShowDialogBroadReciver");
        intent.putExtra("data",cmpDialog);
        intent.putExtra("type","showSessionInvalidAlert");
        // Sent with a permission, so only receivers that hold ShowDialogBroadReciver's permission
        // get the broadcast. Success is sent right after, without waiting for the dialog to show.
        this.cordova.getActivity().sendBroadcast(intent, ShowDialogBroadReciver.C_sShowDialogBroadReciver_Permission);
        callbackContext.success();
    }

    /**
     * Called only from saveLoginResult, after the login data is stored, so StateService starts
     * once a user is logged in.
     */
    private void startStateService(){
        Intent intent = new Intent(cordova.getActivity(), StateService.class);
        cordova.getActivity().startService(intent);
    }
}
