/*
 * Sends two asynchronous GET requests to the current server's base URL. requestCustomStartPage
 * fetches custom start-page settings, stores the raw reply under BGEntity's key, and broadcasts a
 * load-picture event so that a receiver can refresh. ucLogin fetches the UC configuration, records
 * its data object with CMPUserInfoManager, and copies its fields into an MUcLoginInfo that it uses
 * to start UC login. Both read ServerInfoManager when called and send nothing when it gives no
 * server.
 */
package com.rentedex.cmp.manager.bg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.webkit.URLUtil;

import com.orhanobut.logger.Logger;
import com.rentedex.cmp.entity.ServerInfo;
import com.rentedex.cmp.manager.service.ServerInfoManager;
import com.rentedex.cmp.manager.user.CMPUserInfoManager;
import com.rentedex.cmp.ui.broadcast.ShowNavBroadReciever;
import com.rentedex.cmp.utiles.http.handler.CMPStringHttpResponseHandler;
import com.rentedex.cmp.utiles.http.utile.OkHttpRequestUtil;
import com.rentedex.cmp.utiles.localdata.LocalDataUtile;
import com.rentedex.uc.AppContext;
import com.rentedex.uc.entity.common.MUcLoginInfo;
import com.rentedex.uc.utils.UCJumpUtils;

import org.json.JSONObject;

public class CMPBackgroundRequestsManager {
    /**
     * Appended to the base URL only after the null and empty checks; ucLogin builds its own path
     * inline instead.
     */
    private  static String REQUESTSARTPAGE_PATH="/seeyon/rest/m3/startPage/getCustom/androidphone";

    /**
     * 请求自定义背景图片
     */
    public static void requestCustomStartPage(final Context context){
        // getServerInfo may return null, as ucLogin also allows; then nothing is requested.
        ServerInfo serverInfo = ServerInfoManager.getServerInfo();
        if(serverInfo==null){
            return;
        }
        String baseURL=serverInfo.getServerurl();
        if(null==baseURL||baseURL.equals("")){
            return;
        }
        final String url =baseURL+REQUESTSARTPAGE_PATH;
        // isValidUrl accepts only URLs with a recognised scheme prefix, so a base URL without one,
        // such as host:8080, stops here and no request is sent.
        if(!URLUtil.isValidUrl(url)){
            return;
        }
        OkHttpRequestUtil.getAsync(url, new CMPStringHttpResponseHandler(){
            @Override
            public void onSuccess(String result) {
                // Saved before the broadcast, so a receiver handling the event can already read
                // the new settings under the key.
                LocalDataUtile.saveDataForKey(BGEntity.C_sBGEntity_Key,result,true,false);
                // Delivered by action name to receivers registered for CMP.ShowNavBroadReciever;
                // the type extra selects picture loading.
                Intent refreshItemIntent = new Intent("CMP.ShowNavBroadReciever");
                refreshItemIntent.putExtra("type", ShowNavBroadReciever.C_sShowNavBroadReciever_Type_LoadPic);
                context.sendBroadcast(refreshItemIntent);
            }

            @Override
            public void onError(JSONObject error) {
                // A failure is only logged. Settings saved earlier stay under the key, and no
                // broadcast is sent.
                Logger.e("request to "+url+" fail");
            }
        });
    }
    /**
     * uc登录
     */
    public static void ucLogin(final Activity activity ) {

        // Unlike requestCustomStartPage, the URL is built and requested without the empty or
        // validity checks.
        ServerInfo serverInfo = ServerInfoManager.getServerInfo();
        if(serverInfo!=null){
            final String baseURL=serverInfo.getServerurl();
            String aUrl=baseURL+"/rentedex/rest/m3/config/uc";
            OkHttpRequestUtil.getAsync(aUrl, new CMPStringHttpResponseHandler() {
                @Override
                public void onSuccess(String result) {
                    // Logged before parsing, so it appears even when the reply is then rejected.
                    Log.v("tag22","aaa正确");
                    //登陆成功:
                    MUcLoginInfo info;
                    JSONObject jsonObject2data ;
                    try {
                        // A reply that is not JSON or has no data object throws here, and the
                        // catch returns before any login setup. CMPUserInfoManager is updated only
                        // once data has parsed.
                        jsonObject2data = new JSONObject(result).getJSONObject("data");
                        CMPUserInfoManager.setUcInfoJsonObj(jsonObject2data);
                        info = new MUcLoginInfo();
                        // Each field is copied only when its key is present, so MUcLoginInfo keeps
                        // its own value for absent keys. optString turns a non-string value into
                        // text, for example a numeric port 8080 into the string 8080.
                        if(jsonObject2data.has("extranetIp")) {
                            info.setExtranetIp(jsonObject2data.optString("extranetIp"));
                        }
                        if(jsonObject2data.has("intranetIp")) {
                            info.setIntranetIp(jsonObject2data.optString("intranetIp"));
                        }
                        if(jsonObject2data.has("jid")) {
                            info.setJid(jsonObject2data.optString("jid"));
                        }
                        if(jsonObject2data.has("port")) {
                            info.setPort(jsonObject2data.optString("port"));
                        }
                        if(jsonObject2data.has("token")) {
                            info.setToken(jsonObject2data.optString("token"));
                        }
                        if(jsonObject2data.has("userid")) {
                            info.setUserId(jsonObject2data.optString("userid"));
                        }
                        if(jsonObject2data.has("username")) {
                            info.setUserName(jsonObject2data.optString("username"));
                        }
                        if(jsonObject2data.has("ip")) {
                            info.setIp(jsonObject2data.optString("ip"));
                        }
                        if(jsonObject2data.has("secretValue")) {
                            info.setSecretValue(jsonObject2data.optString("secretValue"));
                        }
                        if(jsonObject2data.has("jsessionValue")) {
                            info.setJsessionValue(jsonObject2data.optString("jsessionValue"));
                        }
                        // Replaces any userid from the reply with the locally stored user ID. If
                        // getUserInfo returns null, the resulting exception is caught and the
                        // method returns before initUcLoginInfo runs.
                        info.setUserId(CMPUserInfoManager.getUserInfo().getUserID());
                    }catch (Exception e){
                        e.printStackTrace();
                        return;
                    }
                    // Any exception from getInstance or initUcLoginInfo is caught and dropped, so
                    // this callback returns normally.
                    try{
                        AppContext app =  AppContext.getInstance();
                        UCJumpUtils.getInstance().initUcLoginInfo(info,app,activity);
                    }catch (Exception e){
                    }
                }
                // HTTP failures do nothing here: no login setup happens and nothing is logged.
                @Override
                public void onError(JSONObject error) {
                }
            });
        }
    }
}
