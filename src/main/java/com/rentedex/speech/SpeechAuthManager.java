/*
 * Asks the server whether this device may use the speech assistant, or binds the device to it, and
 * stores the server's code and message in local data under speesh_n and speesh_meesage_n. Both
 * requests call the configured server's base URL plus a fixed path plus the device's ANDROID_ID,
 * and do nothing when no server is configured. An accepted code initializes the iFlytek speech
 * utility. After a bind, an accepted code also waits until a recognizer can start, then starts
 * SpeechMyServerOpen and broadcasts a settings refresh. Refused bind codes reset the user's stored
 * speech settings to off.
 */
package com.rentedex.speech;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;
import com.rentedex.cmp.R;
import com.rentedex.cmp.SpeechApp;
import com.rentedex.cmp.entity.ServerInfo;
import com.rentedex.cmp.entity.UserInfo;
import com.rentedex.cmp.manager.service.ServerInfoManager;
import com.rentedex.cmp.manager.user.CMPUserInfoManager;
import com.rentedex.cmp.plugins.xunfei.realmBean.SpeechSettingRealmBean;
import com.rentedex.cmp.utiles.http.handler.CMPStringHttpResponseHandler;
import com.rentedex.cmp.utiles.http.utile.OkHttpRequestUtil;
import com.rentedex.cmp.utiles.localdata.LocalDataUtile;
import com.rentedex.speech.model.myserver.SpeechMyServerOpen;
import com.rentedex.uc.utils.CMPLog;

import io.realm.Realm;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.cordova.device.Device;
import org.json.JSONException;
import org.json.JSONObject;

public class SpeechAuthManager {
    /**
     * These are the result codes the server returns in its code field; the switches below compare
     * against them, where the literal -3003 equals xiaoZhiPermission_NoPermission.
     */
    public static final int XiaoZhiPermission_HttpSuccess           = 200;
    public static final int XiaoZhiPermission_MaxDevice             = 44003;
    public static final int XiaoZhiPermission_NoPlugin              = 44004;
    public static final int xiaoZhiPermission_default               = 44002;
    public static final int xiaoZhiPermission_NoBind               = 44001;
    public static final int XiaoZhiPermission_OutTime                = 44005;
    public static final int xiaoZhiPermission_NoPermission          = -3003;
    public static final int xiaoZhiPermission_param_error          = 500002;

    public static final String BIND_PATH = "/rentedex/rest/m3/individual/xiaozhi/bind/";
    private static final String PERMISSION_PATH = "/rentedex/rest/m3/individual/xiaozhi/permission/";

    /**
     * Checks permission without binding. For example, a reply {"code":200,"message":"ok"} stores
     * "200" and "ok" and initializes the speech utility with the app id from resources. A reply
     * with an unlisted code such as 1 stores the NoPlugin code and a fixed unknown-error message
     * instead.
     */
    public static void getSpeechAuth(final Context mContext) {
        ServerInfo serverInfo = ServerInfoManager.getServerInfo();
        if(serverInfo != null){
            String baseURL = serverInfo.getServerurl();
            Device device = new Device();
            String GUID = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            // The trailing GUID is the device's ANDROID_ID, so the server answers per device.
            String aUrl = baseURL + PERMISSION_PATH + GUID;
            OkHttpRequestUtil.getAsync(aUrl, new CMPStringHttpResponseHandler() {
                @Override
                public void onSuccess(String result) {
                    try {
                        CMPLog.i("speechauth",result);
                        JSONObject jsonObject = new JSONObject(result);
                        // Message and code are stored before any branching, so a listed code
                        // leaves exactly what the server sent; a missing field leaves the earlier
                        // stored value in place.
                        if(jsonObject.has("message")){
                            String message = jsonObject.getString("message");
                            LocalDataUtile.saveDataForKey("speesh_meesage_n",message,true);
                        }
                        if(jsonObject.has("code")){
                            int code = jsonObject.getInt("code");
                            LocalDataUtile.saveDataForKey("speesh_n",String.valueOf(code),true);
                            switch (code){
                                case -3003:
                                    break;
                                case xiaoZhiPermission_default:
                                case XiaoZhiPermission_HttpSuccess:
                                    // Uses the caller's context here, whereas bindSpeechAuth
                                    // passes the application instance.
                                    SpeechUtility.createUtility(mContext, "appid=" + mContext.getString(R.string.app_id));
                                    break;
                                case xiaoZhiPermission_NoBind:
                                    break;
                                case  XiaoZhiPermission_MaxDevice:
                                case XiaoZhiPermission_NoPlugin:
                                case XiaoZhiPermission_OutTime:
                                    break;
                                case xiaoZhiPermission_param_error:
                                    break;
                                default:
                                    // Overwrites the code just stored with NoPlugin, so after any
                                    // parsed reply speesh_n holds one of the listed codes.
                                    LocalDataUtile.saveDataForKey("speesh_n",String.valueOf(XiaoZhiPermission_NoPlugin),true);
                                    LocalDataUtile.saveDataForKey("speesh_meesage_n","未知错误",true);

                                    break;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                @Override
                public void onError(JSONObject error) {
                    LocalDataUtile.saveDataForKey("speesh_n",String.valueOf(XiaoZhiPermission_NoPlugin),true);
                    LocalDataUtile.saveDataForKey("speesh_meesage_n","没有语音插件",true);

                }
            });
        }
    }

    /**
     * Binds this device and reacts to the result. Accepted codes start the speech stack, and the
     * device-limit code also shows a centered toast. Every other listed or unknown code resets the
     * stored speech settings.
     */
    public static void bindSpeechAuth(final Context mContext) {
        ServerInfo serverInfo = ServerInfoManager.getServerInfo();
        if(serverInfo != null){
            String baseURL = serverInfo.getServerurl();
            Device device = new Device();
            String GUID = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            String aUrl = baseURL + BIND_PATH + GUID;

            OkHttpRequestUtil.getAsync(aUrl, new CMPStringHttpResponseHandler() {
                @Override
                public void onSuccess(String result) {
                    CMPLog.i("speechauth",result);
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if(jsonObject.has("message")){
                            String message = jsonObject.getString("message");
                            LocalDataUtile.saveDataForKey("speesh_meesage_n",message,true);
                        }
                        if(jsonObject.has("code")){
                            int code = jsonObject.getInt("code");
                            LocalDataUtile.saveDataForKey("speesh_n",String.valueOf(code),true);
                            switch (code){
                                case -3003:
                                    // Resets stored settings so the assistant stays switched off
                                    // for this server and user.
                                    resetSpeechSettingRealmBean();
                                    break;
                                case xiaoZhiPermission_default:
                                case XiaoZhiPermission_HttpSuccess:
                                    SpeechUtility.createUtility(SpeechApp.getInstance(), "appid=" + mContext.getString(R.string.app_id));
                                    // retry until the recognizer can start, then launch the wake-up service
                                    Timer timer = new Timer();
                                    // The first attempt comes after 1000 ms, then one every 500
                                    // ms. Each attempt creates a fresh recognizer and tries to
                                    // start listening, and a return of 0 ends the polling. For
                                    // example, if the engine is ready on the third attempt, the
                                    // service starts at about 1000 + 2 × 500 = 2000 ms.
                                    timer.schedule(new TimerTask() {
                                        @Override
                                        public void run() {
                                            SpeechRecognizer mIat = SpeechRecognizer.createRecognizer(mContext, null);
                                            int code = mIat.startListening(null);
                                            if (code == 0) {
                                                Intent intent = new Intent(SpeechApp.getInstance(), SpeechMyServerOpen.class);

                                                SpeechApp.getInstance().startService(intent);
                                                // The trial recognizer is stopped and cancelled at
                                                // once, since it only served to show that listening
                                                // can start.
                                                mIat.stopListening();
                                                mIat.cancel();
                                                Timer timer1 = new Timer();
                                                // Half a second after the service starts, this
                                                // broadcasts CMP.SpeechRobotBReceiver with type
                                                // Setting once, then cancels its own timer so that
                                                // timer's thread ends.
                                                timer1.schedule(new TimerTask() {
                                                    @Override
                                                    public void run() {
                                                        Intent mIntent = new Intent("CMP.SpeechRobotBReceiver");
                                                        mIntent.putExtra("type","Setting");
                                                        mContext.sendBroadcast(mIntent);
                                                        timer1.cancel();
                                                    }
                                                },500);
                                                // Cancelling inside the task stops further attempts;
                                                // an attempt that does not return 0 leaves the timer
                                                // running for the next one.
                                                timer.cancel();
                                            }
                                        }
                                    },1000,500);

                                    break;
                                case XiaoZhiPermission_NoPlugin:
                                    resetSpeechSettingRealmBean();
                                    break;
                                case  XiaoZhiPermission_MaxDevice:
                                    try{
                                        // Resizes and pads the text by reaching into the toast's
                                        // default view, taken to be a LinearLayout whose first
                                        // child is the TextView. If the view differs, the
                                        // exception is printed and the toast is not shown, but the
                                        // reset below still runs.
                                        Toast toast = Toast.makeText(mContext,
                                                "您已达到设备使用上限，如需开通当前设备使用权限，请联系管理员进行授权。", Toast.LENGTH_LONG);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        LinearLayout lLayout = (LinearLayout) toast.getView();

                                        View row = lLayout.getChildAt(0);
                                        TextView messageTextView = (TextView)row;
                                        messageTextView.setTextSize(16);
                                        messageTextView.setPadding(20, 20, 0, 20);
                                        toast.show();
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                    resetSpeechSettingRealmBean();
                                    break;
                                case XiaoZhiPermission_OutTime:
                                    resetSpeechSettingRealmBean();
                                    break;
                                case xiaoZhiPermission_param_error:
                                    resetSpeechSettingRealmBean();
                                    break;
                                default:
                                    // Stores the server's own code again, unlike getSpeechAuth,
                                    // which replaces it with NoPlugin, then records the
                                    // unknown-error message and resets settings.
                                    LocalDataUtile.saveDataForKey("speesh_n",String.valueOf(code),true);
                                    LocalDataUtile.saveDataForKey("speesh_meesage_n","未知错误",true);
                                    resetSpeechSettingRealmBean();
                                    break;
                            }
                        }
                    } catch (JSONException e) {

                        e.printStackTrace();
                    }
                }
                @Override
                public void onError(JSONObject error) {
                    LocalDataUtile.saveDataForKey("speesh_n",String.valueOf(XiaoZhiPermission_NoPlugin),true);
                    LocalDataUtile.saveDataForKey("speesh_meesage_n","没有语音插件",true);
                }
            });
        }
    }


    /**
     * Turns off the onShow, onOff and autoAwake flags of the speech settings row for the current
     * server and user, creating the row if it is missing. Server info and user info must be
     * present, since their ids are read without null checks.
     */
    public static void resetSpeechSettingRealmBean() {

        String serverID = ServerInfoManager.getServerInfo().getServerID();
        UserInfo userInfo = CMPUserInfoManager.getUserInfo();
        String userID = userInfo.getUserID();
        // The row key is serverID_userID; for example, server s1 and user u7 give s1_u7.
        String key = serverID + "_" + userID;

        Realm realm = Realm.getDefaultInstance();
        SpeechSettingRealmBean speechSettingRealmBean = realm.where(SpeechSettingRealmBean.class).equalTo("servieId_userID", key).findFirst();
        // A row built here is unmanaged, so copyToRealmOrUpdate writes it in. A row found by the
        // query is managed, which is why the setters run inside the transaction.
        if (speechSettingRealmBean == null) {
            speechSettingRealmBean = new SpeechSettingRealmBean();
            speechSettingRealmBean.setServieId_userID(key);
        }
        realm.beginTransaction();
        speechSettingRealmBean.setOnShow(false);
        speechSettingRealmBean.setOnOff(false);
        speechSettingRealmBean.setAutoAwake(false);

        realm.copyToRealmOrUpdate(speechSettingRealmBean);
        realm.commitTransaction();

    }

}
