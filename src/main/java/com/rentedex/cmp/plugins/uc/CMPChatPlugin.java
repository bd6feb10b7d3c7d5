/*
 * Bridges a Cordova web page to a native UC chat layer built on Smack XMPP packets. execute
 * dispatches each JS action by name to a handler that logs in or out, opens chat screens, passes
 * person-selection data, sends raw packets, or reports connection info and state. Incoming packets
 * reach processPacket(Packet) through the listener registered in initialize and removed in
 * onDestroy. A packet whose ID matches a pending sendPacket request answers that request's
 * callback; any other packet is pushed to the page as a UC_getMessage event. Connection
 * broadcasts, listened for once checkChatState has run, become chatStateListener events.
 */
package com.rentedex.cmp.plugins.uc;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.orhanobut.logger.Logger;
import com.rentedex.cmp.SpeechApp;
import com.rentedex.cmp.cmpex.CMPToJsErrorEntityUtile;
import com.rentedex.cmp.manager.user.CMPUserInfoManager;
import com.rentedex.cmp.plugins.uc.entity.CMPPluginEntity;
import com.rentedex.cmp.plugins.uc.listener.CMPPacketListener;
import com.rentedex.cmp.plugins.uc.utile.CMPSendPackt;
import com.rentedex.cmp.ui.SelectPersonActivity;
import com.rentedex.cmp.utiles.NetworkUtils;
import com.rentedex.cmp.utiles.intent.CMPIntentUtile;
import com.rentedex.uc.AppContext;
import com.rentedex.uc.KUCActivity;
import com.rentedex.uc.entity.common.MUcLoginInfo;
import com.rentedex.uc.utils.CMPLog;
import com.rentedex.uc.utils.UCJumpUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CMPChatPlugin extends CordovaPlugin implements CMPPacketListener {
    /**
     * Action names the page passes as the first argument of cordova exec; execute compares them
     * with equals, so they are case-sensitive.
     */
    private static final String C_sCMPChatPluginAction_OpenChat = "openChat";
    private static final String C_sCMPChatPluginAction_LoginChat = "loginChat";
    private static final String C_sCMPChatPluginAction_LogoutChat = "logoutChat";
    private static final String C_sCMPChatPluginAction_GetSelectOrgParam = "getSelectOrgParam";
    private static final String C_sCMPChatPluginAction_SetSelectedOrgResult = "setSelectedOrgResult";
    private static final String C_sCMPChatPluginAction_GetUnreadChatNumber = "getUnreadChatNumber";
    private static final String C_sCMPChatPluginAction_ChatToOther = "chatToOther";
    private static final String C_sCMPChatPluginAction_sendPackt = "sendPacket";
    private static final String C_sCMPChatPluginAction_GetLocalMessage = "getLocalMessage";
    private static final String C_sCMPChatPluginAction_ConfirmMessage = "confirmMessage";
    private static final String C_sCMPChatPluginAction_ChatInfo = "chatInfo";
    private static final String C_sCMPChatPluginAction_CheckChatState = "checkChatState";



    /**
     * Pending sendPacket callbacks keyed by the packet id the page supplied. sendPackt fills it
     * and processPacket(Packet) removes each entry when the matching reply arrives. It stays null
     * until the first sendPacket that carries an id.
     */
    private Map<String , CMPPluginEntity> mapCallbackContext;



    /**
     * Registers this instance for incoming packets only if AppContext and its packetListener
     * already exist at this point; nothing in this class registers it later.
     */
    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        AppContext appContext = AppContext.getInstance();
        if (appContext != null && appContext.packetListener != null) {
            appContext.packetListener.addCmpPacketListener(this);
        }
    }


    /**
     * Returns true for every action handled here, including those answered with an error. Unknown
     * actions go to the base class, and its result is returned.
     */
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        boolean result = true;
        if(C_sCMPChatPluginAction_OpenChat.equals(action)){
            openChat();
        }else if(C_sCMPChatPluginAction_ChatToOther.equals(action)){
            // A missing first argument gives error 36001. A first argument that is present but not
            // a JSON object yields null from optJSONObject, and each handler then deals with that
            // null itself.
            if (args == null || args.length() < 1) {
                JSONObject jsonObject = CMPToJsErrorEntityUtile.creatError(36001, "传递参数不对！", "传递参数不对！");
                callbackContext.error(jsonObject);
                return true;
            }
            JSONObject jsonObject = args.optJSONObject(0);
            chatToOther(jsonObject , callbackContext);
        }else if(C_sCMPChatPluginAction_GetSelectOrgParam.equals(action)){
            getSelectOrgParam(callbackContext);
        }else if(C_sCMPChatPluginAction_SetSelectedOrgResult.equals(action)){
            if (args == null || args.length() < 1) {
                JSONObject jsonObject = CMPToJsErrorEntityUtile.creatError(36001, "传递参数不对！", "传递参数不对！");
                callbackContext.error(jsonObject);
                return true;
            }
            JSONObject jsonObject = args.optJSONObject(0);
            setSelectedOrgResult(jsonObject , callbackContext);
        }else if(C_sCMPChatPluginAction_LoginChat.equals(action)){
            if (args == null || args.length() < 1) {
                JSONObject jsonObject = CMPToJsErrorEntityUtile.creatError(36001, "传递参数不对！", "传递参数不对！");
                callbackContext.error(jsonObject);
                return true;
            }
            JSONObject jsonObject = args.optJSONObject(0);
            loginChat(jsonObject , callbackContext);
        }else if(C_sCMPChatPluginAction_LogoutChat.equals(action)){
            loginOut(callbackContext);
        }else if(C_sCMPChatPluginAction_GetUnreadChatNumber.equals(action)){
            // The count comes from stored preferences via UCJumpUtils, not from a live query of
            // the chat server.
            callbackContext.success(UCJumpUtils.getInstance().getUnreadCountFromSP(cordova.getActivity()));
        }else if(C_sCMPChatPluginAction_sendPackt.equals(action)){
            if (args == null || args.length() < 1) {
                JSONObject jsonObject = CMPToJsErrorEntityUtile.creatError(36001, "传递参数不对！", "传递参数不对！");
                callbackContext.error(jsonObject);
                return true;
            }
            JSONObject jsonObject = args.optJSONObject(0);
            sendPackt(jsonObject , callbackContext);
        }else if(C_sCMPChatPluginAction_GetLocalMessage.equals(action)){

        }else if(C_sCMPChatPluginAction_ConfirmMessage.equals(action)){

        }else if(C_sCMPChatPluginAction_ChatInfo.equals(action)){
            chatInfo(callbackContext);
        }else if(C_sCMPChatPluginAction_CheckChatState.equals(action)){
            checkChatState(callbackContext);
        }else{
            // Reached only for names outside the list above.
            result = super.execute(action, args, callbackContext);
        }
        return result;
    }


    private void loginChat(JSONObject jsonObject , CallbackContext callbackContext){
        if(jsonObject == null){
            JSONObject error = CMPToJsErrorEntityUtile.creatError(36001, "传递参数错误！", "传递参数错误！");
            callbackContext.error(error);
            return;
        }

        // Keys the page doesn't send come from the stored uc config (as the native login got it).
        // Values are read as strings, so a numeric "port" becomes its text form.
        JSONObject stored = CMPUserInfoManager.getUcInfoJsonObj();
        if (stored != null) {
            for (Iterator<String> keys = stored.keys(); keys.hasNext(); ) {
                String key = keys.next();
                if (!jsonObject.has(key)) {
                    try {
                        jsonObject.put(key, stored.get(key));
                    } catch (JSONException e) {
                    }
                }
            }
        }
        // Only keys present after the merge are copied; absent ones leave the MUcLoginInfo field
        // at whatever the new object holds by default. optString also turns a JSON null into text
        // rather than skipping it.
        MUcLoginInfo info = new MUcLoginInfo();
        if(jsonObject.has("extranetIp")){
            info.setExtranetIp(jsonObject.optString("extranetIp"));
        }
        if(jsonObject.has("intranetIp")){
            info.setIntranetIp(jsonObject.optString("intranetIp"));
        }
        if(jsonObject.has("jid")){
            info.setJid(jsonObject.optString("jid"));
        }
        if(jsonObject.has("port")){
            info.setPort(jsonObject.optString("port"));
        }
        if(jsonObject.has("token")){
            info.setToken(jsonObject.optString("token"));
        }
        if(jsonObject.has("userid")){
            info.setUserId(jsonObject.optString("userid"));
        }
        if(jsonObject.has("username")){
            info.setUserName(jsonObject.optString("username"));
        }
        if(jsonObject.has("ip")){
            info.setIp(jsonObject.optString("ip"));
        }
        if(jsonObject.has("secretValue")){
            info.setSecretValue(jsonObject.optString("secretValue"));
        }
        if(jsonObject.has("jsessionValue")){
            info.setJsessionValue(jsonObject.optString("jsessionValue"));
        }
        // The cast needs the Android application to be an AppContext. A ClassCastException here,
        // or any exception from initUcLoginInfo, is reported as error 36002.
        try {
            AppContext app = (AppContext) cordova.getActivity().getApplication();
            UCJumpUtils.getInstance().initUcLoginInfo(info, app, cordova.getActivity());
            callbackContext.success("登录UC成功");
        } catch (Exception e) {
            JSONObject error = CMPToJsErrorEntityUtile.creatError(36002, "登录UC失败", "登录UC失败");
            callbackContext.error(error);
        }
    }

    /**
     * Clears every notification this app has posted, closes the UC connection, answers the page,
     * and only then opens the login screen.
     */
    private void loginOut(CallbackContext callbackContext) {
        NotificationManager notificationManager = (NotificationManager) cordova.getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
        AppContext app = (AppContext) cordova.getActivity().getApplication();
        UCJumpUtils.getInstance().closeUCConnection(cordova.getActivity(), app);
        callbackContext.success();
        CMPIntentUtile.toLoginActivity(cordova.getActivity());
    }

    /**
     * Launches KUCActivity from the Cordova activity with no extras and does not reply on the
     * callback.
     */
    private void openChat() {
        Intent intent = new Intent();
        intent.setClass(cordova.getActivity(), KUCActivity.class);
        cordova.getActivity().startActivity(intent);
    }

    /**
     * memberid is required; optString returns its text form, so a numeric id such as 1001 is
     * passed as "1001". The third argument to UCJumpUtils.chatToOther is passed as null.
     */
    private void chatToOther(JSONObject jsonObject , CallbackContext callbackContext) {
        if (jsonObject == null || !jsonObject.has("memberid")) {
            JSONObject error = CMPToJsErrorEntityUtile.creatError(36001, "传递参数错误!", "传递参数错误!");
            callbackContext.error(error);
        } else {
            String memberId = jsonObject.optString("memberid");
            UCJumpUtils utils = UCJumpUtils.getInstance();
            // When isFastDoubleClick reports a repeated tap, the request is dropped with no chat
            // opened and no reply.
            boolean fastDoubleClick = utils.isFastDoubleClick();
            if (!fastDoubleClick)
                UCJumpUtils.chatToOther(cordova.getActivity(), memberId, null);
        }
    }

    /**
     * Reads the static SelectPersonActivity.jsonSelectParm and returns it unchanged. It must
     * contain both maxSize and minSize; otherwise, or when it is null, error 36003 is returned.
     */
    private void getSelectOrgParam(CallbackContext callbackContext) {
        JSONObject jsonObject = SelectPersonActivity.jsonSelectParm;
        if (jsonObject == null || !jsonObject.has("maxSize") || !jsonObject.has("minSize")) {
            JSONObject error = CMPToJsErrorEntityUtile.creatError(36003, "加载选人参数出错啦", "加载选人参数出错啦");
            callbackContext.error(error);
        } else {
            callbackContext.success(jsonObject);
        }
    }

    /**
     * Requires a result key, else error 36004. The value is passed on through optString, so a JSON
     * array such as [{"id":1}] reaches the intent as its text form.
     */
    private void setSelectedOrgResult(JSONObject jsonObject , CallbackContext callbackContext) {
        if (jsonObject == null || !jsonObject.has("result")) {
            JSONObject error = CMPToJsErrorEntityUtile.creatError(36004, "选择结果参数错误!", "选择结果参数错误!");
            callbackContext.error(error);
            return;
        }
        Activity activity = cordova.getActivity();
        String result = jsonObject.optString("result");
        Intent intent = new Intent();
        intent.putExtra("type_key", SelectPersonActivity.selectType);
        intent.putExtra("result", result);
        // The result code and the "type_key" extra, taken from SelectPersonActivity.selectType,
        // are what the activity that started the selection reads. The callback is never answered
        // because the activity finishes.
        activity.setResult(SelectPersonActivity.C_iSelectPersonActivity_ResultCode, intent);
        activity.finish();
    }

    /**
     * Replies at once with state 1 when the connection check passes. Otherwise it replies with
     * state 0 plus networkActive. It then (re)registers the connection broadcast receiver and,
     * when not connected, asks the XMPP manager to connect.
     */
    private void checkChatState(CallbackContext callbackContext) {
        boolean re = false;
        AppContext appContext = AppContext.getInstance();
        JSONObject object = new JSONObject();
        try {
            // With no AppContext the reply starts at state 0. The requireConnection call below
            // then throws and is caught, so the reply still ends as state 0 with networkActive
            // added.
            if (appContext == null) {
                object.put("state", 0);
                re = true;
            }
            // The connection counts as up only if requireConnection() returns without throwing. Any
            // exception is treated as disconnected, and the reply then also reports whether the
            // device network is active.
            boolean connectionState = false;
            try {
                appContext.requireConnection();
                connectionState = true;
            } catch (Exception e) {
            }
            if (connectionState) {
                object.put("state", 1);
            } else {
                object.put("state", 0);
                boolean connected = NetworkUtils.isConnected(SpeechApp.getInstance());
                if (connected) {
                    object.put("networkActive", "true");
                } else {
                    object.put("networkActive", "false");
                }
                re = true;
            }
        } catch (JSONException e) {
        }

        // The reply goes out before the receiver is set up and before any reconnect, so the page
        // sees the state as it was at the time of the call; later changes arrive only as
        // chatStateListener events.
        callbackContext.success(object);

        // The receiver relays UC connection broadcasts to JS as chatStateListener events, carrying
        // the broadcast "type" extra as the state. It is registered on each checkChatState call,
        // replacing the earlier receiver, and the current one is kept in the field for onDestroy.
        if (mBroadcastReceiver != null) {
            cordova.getActivity().unregisterReceiver(mBroadcastReceiver);
        }
        mBroadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if ("com.rentedex.mobile.android.UC_CONNECTION".equals(intent.getAction())) {
                    final int state = intent.getIntExtra("type", 0);
                    sendChatState(state);
                }

            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.rentedex.mobile.android.UC_CONNECTION");
        cordova.getActivity().registerReceiver(mBroadcastReceiver, filter);

        // re is true only when the check failed, so a connected client is never asked to connect
        // again here.
        if (re && appContext != null && appContext.getUcXmppManager() != null) {
            appContext.getUcXmppManager().connect();
        }

    }


    /**
     * Sends the data string, with an optional xmlns, through CMPSendPackt. With an id, the reply
     * is deferred until processPacket(Packet) sees a packet with that id. Without one, success is
     * sent as soon as sendMessage returns.
     */
    private void sendPackt(JSONObject jsonObject , CallbackContext callbackContext){
        try {
            String data = null;
            String xmlns = null;
            String id = null;
            if(jsonObject.has("data")){
                data = jsonObject.getString("data");
                if(jsonObject.has("id")){
                    id = jsonObject.getString("id");
                    // The map is created on first use. Reusing an id that is still pending
                    // replaces the earlier callback, so only the newest one is answered.
                    if(mapCallbackContext == null){
                        mapCallbackContext = new HashMap<String , CMPPluginEntity>();
                    }
                    CMPPluginEntity cmpPluginEntity = new CMPPluginEntity();
                    cmpPluginEntity.setCallbackContext(callbackContext);
                    long sendTime = System.currentTimeMillis();
                    cmpPluginEntity.setSendTime(sendTime);

                    mapCallbackContext.put(id, cmpPluginEntity);

                }
                if(jsonObject.has("xmlns")){
                    xmlns = jsonObject.getString("xmlns");
                }
                try{
                    CMPSendPackt.sendMessage(data , xmlns);
                    // A callback stored under an id is not answered here; an empty id, though
                    // stored, is answered at once.
                    if(id == null || "".equals(id)){
                        callbackContext.success();
                    }
                }catch (Exception e){
                    JSONObject error = CMPToJsErrorEntityUtile.creatError(36005, e.getMessage(), e.toString());
                    callbackContext.error(error);
                }
            }else{
                JSONObject error = CMPToJsErrorEntityUtile.creatError(36005, "传递参数不对！", "传递参数不对！");
                callbackContext.error(error);
            }

        }catch (Exception e){
            JSONObject error = CMPToJsErrorEntityUtile.creatError(36005, "传递参数不对！", "传递参数不对！");
            callbackContext.error(error);
        }
    }


    /**
     * Starts from the stored UC info, or an empty object when none is stored. It overwrites ip and
     * port with the in-memory cache values and fills defaults for the file port and server style.
     * For example, a stored {"ucServerStyle":""} is returned with ucServerStyle "http" and
     * ucFilePort "7777".
     */
    public void chatInfo(CallbackContext callbackContext) {
        AppContext appContext = (AppContext) cordova.getActivity().getApplication();
        String ip = appContext.getMemCache("ip");
        String port = appContext.getMemCache("port");
        JSONObject ucLoginInfo = CMPUserInfoManager.getUcInfoJsonObj();
        try {
            if (ucLoginInfo == null) {
                ucLoginInfo = new JSONObject();
            }
            // org.json's put with a null value removes the key, so a missing cache entry drops ip
            // or port from the reply instead of writing null.
            ucLoginInfo.put("ip" , ip);
            ucLoginInfo.put("port", port);
            // The file port default is the string "7777", while a stored numeric value is left as
            // a number.
            if (!ucLoginInfo.has("ucFilePort")) {
                ucLoginInfo.put("ucFilePort", "7777");
            }
            if (!ucLoginInfo.has("ucServerStyle")) {
                ucLoginInfo.put("ucServerStyle", "http");
            }else{
                String ucServerStyle = ucLoginInfo.getString("ucServerStyle");
                if(ucServerStyle == null || "".equals(ucServerStyle)){
                    ucLoginInfo.put("ucServerStyle", "http");
                }
            }
        } catch (Exception e) {
        }
        callbackContext.success(ucLoginInfo);
    }

    /**
     * Forwards one packet to the page as a UC_getMessage event. The work is posted with
     * runOnUiThread because WebView calls belong on the UI thread, which lets this be called from
     * any thread. Nothing is sent once webView is null.
     */
    public void processPacket(final String id, final String params, final String type) {
        if (webView != null) {
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    JSONObject json = new JSONObject();
                    try {
                        json.put("id", id);
                        json.put("params", params);
                        json.put("type", type);
                        // The JSON text is spliced in as a JS object literal. JSONObject.toString
                        // escapes quotes and backslashes inside params, so packet XML such as <iq
                        // id="a"/> stays inside one JS string.
                        webView.loadUrl("javascript:cmp.event.trigger(\"UC_getMessage\",document," + json.toString() + ")");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Logger.e("通知消息到js出错：" + e.toString());
                    }
                }
            });
        }
    }

    /**
     * Same UI-thread pattern as processPacket. state is the broadcast's int "type" extra, or 0
     * when the broadcast carries none.
     */
    private void sendChatState(final int state) {
        if (webView != null) {
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    JSONObject json = new JSONObject();
                    try {
                        json.put("state", state);
                        String data = json.toString();
                        webView.loadUrl("javascript:cmp.event.trigger(\"chatStateListener\",document," + data + ")");
                        CMPLog.i("更新uc连接状态" + data);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Logger.e("通知消息到js出错：" + e.toString());
                    }
                }
            });
        }
    }

    /**
     * Undoes initialize and checkChatState: removes the packet listener and unregisters the
     * current receiver, if one was registered, before the base class cleanup.
     */
    @Override
    public void onDestroy() {
        AppContext appContext = AppContext.getInstance();
        if (appContext != null && appContext.packetListener != null) {
            appContext.packetListener.removeCmpPacketListener(this);
        }
        if(mBroadcastReceiver != null){
            cordova.getActivity().unregisterReceiver(mBroadcastReceiver);
        }
        super.onDestroy();
    }




    /**
     * Holds the receiver registered by the latest checkChatState call; it stays null until that
     * first call, which is why both unregister sites test it.
     */
    private  BroadcastReceiver mBroadcastReceiver;


    /**
     * Routes each incoming packet. If its ID is a pending sendPacket id, the entry is removed and
     * its callback gets the packet XML, as an error when the packet carries one and as success
     * otherwise. Every other packet is forwarded to the page.
     */
    @Override
    public void processPacket(Packet packet) {
        String packetID = packet.getPacketID();
        // Removing the entry means each pending callback is answered at most once; a second packet
        // with the same ID falls through to the forwarding branch.
        if(mapCallbackContext != null && mapCallbackContext.containsKey(packetID)){
            CMPPluginEntity cmpPluginEntity = mapCallbackContext.remove(packetID);
            if(packet.getError() != null){
                cmpPluginEntity.getCallbackContext().error(packet.toXML());
            }else{
                cmpPluginEntity.getCallbackContext().success(packet.toXML());
            }
        }else{
            // The forwarded id is the current time in milliseconds as text, so two packets
            // forwarded in the same millisecond share an id. The type code is "1" for IQ, "2" for
            // Message and "3" for any other packet.
            String romID = System.currentTimeMillis() + "";
            if (packet instanceof IQ) {
                processPacket(romID, packet.toXML(), "1");
            } else if (packet instanceof Message) {
                processPacket(romID, packet.toXML(), "2");
            } else {
                processPacket(romID, packet.toXML(), "3");
            }
        }
    }
}
