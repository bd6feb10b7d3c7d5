/*
 * Cordova bridge for app-version tasks: it reports the native app version, asks the configured
 * update server whether a newer client exists, and opens a download link in an external viewer.
 * checkVersion reads the stored server info and builds a validateversion GET query from the update
 * URL, the client version and the server version. It hands the parsed reply back to JavaScript
 * after replacing its downloadurl with a decrypted form. Every reply goes through the
 * CallbackContext given to execute, and no state is kept between calls.
 */
package com.rentedex.cmp.plugins.apps;

import android.content.Intent;
import android.net.Uri;
import android.webkit.URLUtil;

import com.rentedex.cmp.cmpex.CMPToJsErrorEntityUtile;
import com.rentedex.cmp.database.UpdateServer;
import com.rentedex.cmp.entity.ServerInfo;
import com.rentedex.cmp.manager.service.ServerInfoManager;
import com.rentedex.cmp.manager.updateapp.CMPCheckUpdateManager;
import com.rentedex.cmp.utiles.EncryptUtils;
import com.rentedex.cmp.utiles.http.handler.CMPStringHttpResponseHandler;
import com.rentedex.cmp.utiles.http.utile.OkHttpRequestUtil;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CMPShellPlugin extends CordovaPlugin {
    /**
     * Action names that JavaScript passes to execute; any other action makes execute return false,
     * so Cordova treats it as unhandled.
     */
    private static final String ACTION_CHECKVERSION = "checkVersion";
    private static final String ACTION_CMPVERSION = "version";
    private static final String ACTION_OPENURL = "openDownloadUrl";
    private static final int kDataIncomplete = 1;//数据不完整
    private static final int kNocorrespondingVersionInformation = 2;//未找到对应版本信息
    private static final int kMustUpdate = 3;//强制更新
    private static final int kAllowedUpdate = 4;//可选更新
    private static final int kNoUpdate = 5;//不需要更新

    private static final int kVerionAlertTag_MustUp = 23;//强制更新
    private static final int kVerionAlertTag_Optional = 24;//可选更新

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        boolean isHandled = true;
        //检查更新
        if(action.equals(ACTION_CHECKVERSION)){
            // optJSONObject(0) yields null when the first argument is missing or is not an object;
            // checkVersion ignores its params, so it proceeds either way.
            checkVersion(callbackContext,args.optJSONObject(0));
        }
        else if(action.equals(ACTION_CMPVERSION)){
            // version also ignores its param and only reads the static client version.
            version(callbackContext,args.optJSONObject(0));
        }
        else if(action.equals(ACTION_OPENURL)){
            // openDownloadUrl reads the url key straight from this object, so the first argument
            // must be an object.
            openDownloadUrl(callbackContext,args.optJSONObject(0));
        }
        else{
            isHandled = false;
        }
        return isHandled;
    }

    /**
     * 原生中APP版本
     * @param callbackContext callbackContext
     * @param param param
     */
    private void version(CallbackContext callbackContext, JSONObject param){
        JSONObject jsonObject = new JSONObject();
        try {
            // The reply has the shape {"value": version}. success is called after the catch, so
            // JavaScript gets a reply even if put failed.
            jsonObject.put("value", CMPCheckUpdateManager.C_sCmpVersion);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callbackContext.success(jsonObject);
    }

    /**
     * 检查更新操作
     * @param callbackContext
     * @param params
     */
    private void checkVersion(final CallbackContext callbackContext, JSONObject params){
        ServerInfo serverInfo  = ServerInfoManager.getServerInfo();
        // Each of the three checks replies with the same -1111 error and returns, so no request is
        // sent without a usable update URL.
        if(serverInfo==null){
            callbackContext.error(CMPToJsErrorEntityUtile.creatError(-1111, "更新地址错误", "更新地址错误"));
            return;
        }
        UpdateServer updateServer = serverInfo.getUpdateServer();
        String serverversion = serverInfo.getServerVersion();
        String updateUrl;
        // With no update server, an update-address error is returned before any request is sent.
        if (updateServer == null) {
            callbackContext.error(CMPToJsErrorEntityUtile.creatError(-1111, "更新地址错误", "更新地址错误"));
            return;
        } else {
            updateUrl = updateServer.getUrl();

            // A null URL, an empty string, or a string that URLUtil does not accept as a URL is
            // rejected here.
            if(updateUrl==null||updateUrl.equals("")||!URLUtil.isValidUrl(updateUrl)){
                callbackContext.error(CMPToJsErrorEntityUtile.creatError(-1111, "更新地址错误", "更新地址错误"));
                return;
            }
        }
        // For update URL U, client version V and server version S this gives
        // U/validateversion?clienttype=androidphone&clientversion=V&serverversion=S; the values
        // are concatenated without URL-encoding.
        String url = updateUrl+
                "/validateversion?" +
                "clienttype=androidphone" +
                "&clientversion="+ CMPCheckUpdateManager.C_sCmpVersion +
                "&serverversion="+serverversion;
        // Asynchronous GET with a 10000 ms timeout; the result reaches JavaScript only through one
        // of the two callbacks below.
        OkHttpRequestUtil.getAsync(url, 10000L, null, new CMPStringHttpResponseHandler() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    // optString gives "" when the reply has no downloadurl key.
                    String url= object.optString("downloadurl");

                    // If decryption throws, url keeps the raw value and the reply still carries
                    // it.
                    try {
                        url = EncryptUtils.decryptHexStr2Str( url, EncryptUtils.getAeskey());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Remove followed by put replaces the field, so the reply holds the decrypted
                    // link under the same key.
                    object.remove("downloadurl");
                    object.put("downloadurl",url);
                    String lastversion = object.optString("lastversion");
                    int msgcode = object.optInt("msgcode");
                    // The whole server object is returned, so JavaScript reads lastversion,
                    // msgcode and any other fields itself.
                    callbackContext.success(object);
                } catch (Exception e) {
                    e.printStackTrace();
                    // A body that does not parse as a JSON object ends up here as error 58001.
                    callbackContext.error(CMPToJsErrorEntityUtile.creatError(58001, "检测更新失败", "检测更新失败"));
                }
            }

            @Override
            public void onError(JSONObject object) {
                // Failures reported by the handler forward its error object to JavaScript
                // unchanged.
                callbackContext.error(object);
            }
        });
    }

    /**
     * 打开下载地址
     * @param callbackContext callbackContext
     * @param param param
     */
    private void openDownloadUrl(final CallbackContext callbackContext, JSONObject param){
        String url = param.optString("url");
        openUrlLink(url);
    }

    private void openUrlLink(String url) {
        // ACTION_VIEW with the BROWSABLE category and cleared component and selector leaves the
        // intent implicit, so the system chooses the app that opens the link; if no app can handle
        // the URI, startActivity throws ActivityNotFoundException.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setComponent(null);
        intent.setSelector(null);
        cordova.getActivity().startActivity(intent);
    }
}
