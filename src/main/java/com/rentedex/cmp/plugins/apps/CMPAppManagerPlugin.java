package com.rentedex.cmp.plugins.apps;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.rentedex.cmp.R;
import com.rentedex.cmp.cmpex.CMPToJsErrorEntityUtile;
import com.rentedex.cmp.entity.ServerInfo;
import com.rentedex.cmp.manager.service.ServerInfoManager;
import com.rentedex.cmp.manager.updateapp.CMPCheckUpdateManager;
import com.rentedex.cmp.plugins.apps.entity.AppInfo;
import com.rentedex.cmp.plugins.apps.utiles.ManagerAppUtile;
import com.rentedex.cmp.plugins.manifest.ManifestUtile;
import com.rentedex.cmp.ui.WebViewActivity;
import com.rentedex.cmp.utiles.CipherUtils;
import com.rentedex.cmp.utiles.FilePathUtils;
import com.rentedex.cmp.utiles.FileUtils;
import com.rentedex.cmp.utiles.LogUtils;
import com.rentedex.cmp.utiles.StringUtils;
import com.rentedex.cmp.utiles.TimeUtil;
import com.rentedex.cmp.utiles.ZipUtils;
import com.rentedex.cmp.utiles.http.entity.CMPProgressResponseBody;
import com.rentedex.cmp.utiles.http.handler.CMPProgressResponseBodyHandler;
import com.rentedex.cmp.utiles.http.handler.CMPStringHttpResponseHandler;
import com.rentedex.cmp.utiles.http.utile.OkHttpRequestUtil;

import io.realm.Realm;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Map;

import okio.BufferedSink;
import okio.Okio;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.jalnedex.engine.MAppManager;
import org.jalnedex.engine.UrlInterceptParserUtil;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CMPAppManagerPlugin extends CordovaPlugin {
    /**
     * Context of the most recent execute call. deleteApp, getJSAPIUrl and getAppInfo reply through
     * it, and getPresetAppsMd5 copies it before its request starts.
     */
    private CallbackContext         callbackContext;
    private final static    String  DOWNLOAD_ACTION     = "downloadApp";
    private final static    String  LOADAPP_ACTION      = "loadApp";
    private final static    String  DELETE_ACTION       = "deleteApp";
    private final static    String  GETAPPLIST_ACTION   = "getDownloadAppList";
    private final static    String  GETAPPSMD5_ACTION   = "getPresetAppsMd5";
    private final static    String  GETJSAPI_ACTION     = "getJSAPIUrl";
    private final static    String  GETENTRYURL_ACTION  = "getAppEntryUrl";
    private final static    String  ACTION_GETAPPINFO   = "getAppInfo";
    private final static    String  ACTION_CANCEL       = "cancelDownloadApp";
    private final static    String  GETLocalResourceUrl = "getLocalResourceUrl";
    private final static    String  ACTION_OPEN         = "openThirdNative";
    /**
     * JSON key for download progress as a fraction: values below 1 while bytes arrive, and exactly
     * 1 only once the package is unpacked and registered.
     */
    private final static    String  FILE_DOWNLOAD_SIZE  = "pos";

    private static final    String  URL_KEY             = "url";
    private static final    String  TITLE_KEY           = "title";
    private static final    String  EXT_DATA_KEY        = "extData";

    /**
     * Log buffers kept for the life of the plugin instance: every requested download URL, those
     * that finished, and those that failed with their reason. Nothing clears them, so each log
     * line prints the whole history so far.
     */
    private StringBuffer sb = new StringBuffer();
    private StringBuffer ssb = new StringBuffer();
    private StringBuffer esb = new StringBuffer();

    //预置应用类型
    /**
     * default / integration_local_h5: 本地H5应用
     * integration_native: 第三方原生应用
     * integration_remote_url: 第三方远程url应用
     */
    private final static String C_sCMPAppManagerPlugin_AppType_Def = "default";
    private final static String C_sCMPAppManagerPlugin_AppType_H5 = "integration_local_h5";
    private final static String C_sCMPAppManagerPlugin_AppType_Native = "integration_native";
    private final static String C_sCMPAppManagerPlugin_AppType_Url = "integration_remote_url";

    /**
     * Set by openThirdNative and read by goToMarket, so goToMarket only sees the right link when
     * openThirdNative has stored it for the same request.
     */
    private String downloadUrl;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // An unknown action leaves flag false, which Cordova reports to JavaScript as an invalid
        // action.
        boolean flag = true;
        // Saved before dispatch so the handlers that reply through the field answer this call's
        // context.
        this.callbackContext = callbackContext;
        if (action.equals(DOWNLOAD_ACTION)) {
            this.download(args.optJSONObject(0), callbackContext);
        } else if(action.equals(GETAPPLIST_ACTION)){
            this.getDownloadAppList(args.optJSONObject(0), callbackContext);
        } else if(action.equals(LOADAPP_ACTION)){
            this.loadApp(args.optJSONObject(0), callbackContext);
        } else if(action.equals(DELETE_ACTION)){
            this.deleteApp(args.optJSONObject(0));
        } else if(action.equals(GETJSAPI_ACTION)){
            this.getJSAPIUrl(args.optJSONObject(0));
        } else if(action.equals(GETAPPSMD5_ACTION)) {
            this.getPresetAppsMd5();
        } else if(action.equals(GETENTRYURL_ACTION)){
            this.getAppEntryUrl(args.optJSONObject(0), callbackContext);
        } else if(action.equals(ACTION_GETAPPINFO)){
            this.getAppInfo(args.optJSONObject(0));
        } else if(action.equals(ACTION_CANCEL)){
            this.cancelDownloadApp();
        }else if(action.equals(GETLocalResourceUrl)){
            this.getLocalResourceUrl(args.optJSONObject(0), callbackContext);
        }else if(action.equals(ACTION_OPEN)){
            this.openThirdNative(args.optJSONObject(0), callbackContext);
        }  else {
            flag = false;
        }

        return flag;
    }

    /**
     * Handles only two fixed appEntry values; any other value sends no result at all. For those
     * two, params must be present and carry packageName. An installed package is started through
     * its launch intent, while a missing one falls back to the androidDownloadUrl link.
     */
    private void openThirdNative(JSONObject jsonObject, CallbackContext callbackContext) {
        String appEntry = jsonObject.optString("androidAppEntry");
        JSONObject argumentsObj = jsonObject.optJSONObject("params");
        downloadUrl = jsonObject.optString("androidDownloadUrl");
        if(appEntry.equals("quanshiappandroid")||appEntry.equals("com.rentedex.zhumu")){
            final String PACKAGE_NAME = argumentsObj.optString("packageName");
            boolean isInstalled = isAppInstalled(cordova.getActivity(), PACKAGE_NAME);
            if (isInstalled){
                //加密
                Intent intent = cordova.getActivity().getPackageManager().getLaunchIntentForPackage(PACKAGE_NAME);
                // The whole params object, packageName included, travels as one encrypted string
                // in the "params" extra.
                intent.putExtra("params", AesString(argumentsObj.toString()));
                cordova.getActivity().startActivity(intent);
            } else {
                //获取应用商店url
                goToMarket(cordova.getActivity(), PACKAGE_NAME);
            }
        }


    }

    /**
     * Encrypts the JSON text with CipherUtils.encrypt and the passphrase fixed here, so the
     * receiving app must use the same passphrase and scheme to read it.
     */
    private String AesString(String json) {
        String passwd = "PLACEHOLDER_KEY";
        String s = CipherUtils.encrypt(passwd, json);
        return s;
    }

    /**
     * Starts one fixed component by explicit ComponentName with ACTION_MAIN in a new task; execute
     * has no action that reaches it.
     */
    @Deprecated
    private void open_otherApp() {
        Intent intent = new Intent();
        ComponentName cn = new ComponentName("com.shanxunvip.shanxunvip", "com.shanxunvip.shanxunvip.SplashActivity");
        intent.setComponent(cn);
        intent.setAction(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        cordova.getActivity().startActivity(intent);
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, which
     * becomes false; a normal return counts as installed.
     */
    public boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

    /**
     * 跳转到应用市场
     * @param context
     * @param packageName
     */
    public void goToMarket(Context context, String packageName) {
        // The target comes from downloadUrl, stored earlier by openThirdNative. When no activity
        // handles that URI, the exception is only printed and JavaScript gets no reply.
        Uri uri = Uri.parse(downloadUrl);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            context.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }



    /**
     * 加载一个模块应用。
     * loadApp( JSONObject json): json中的参数应为
     * appType:appType, (应用类型)
     * bundle_name:bundle_name,            (应用名称)
     * team: team  (应用命名空间)
     * version:version
     * entry:entry (三方应用入口)
     *
     * @param json
     */

    public void loadApp(JSONObject json, CallbackContext callbackContext) {
        // appType "default" and "integration_local_h5" open an installed module in
        // WebViewActivity, and "integration_native" sends an ACTION_VIEW intent for entry.
        // "integration_remote_url" opens entry in WebViewActivity with useNativebanner set, and
        // any other type returns error 12006 carrying the appType.
        String appType = json.optString("appType");
        if (C_sCMPAppManagerPlugin_AppType_Def.equals(appType) ||
                C_sCMPAppManagerPlugin_AppType_H5.equals(appType)) {
            String bundle_name = json.optString("bundle_name");
            String team = json.optString("team");
            String version = json.optString("version");

            String appPath = MAppManager.getAppPath(bundle_name, team, version);
            if (appPath != null) {
                String filePath = appPath.substring(7, appPath.length());
                JSONObject manifestObj;
                try {
                    manifestObj = ManifestUtile.getManifest(filePath);
                    // A null manifest here, or a manifest without an entry object below, ends the
                    // call with neither success nor error sent back.
                    if (manifestObj == null) {
                        return;
                    }
                } catch (Exception e) {
                    JSONObject error = CMPToJsErrorEntityUtile.creatError(12001, "加载manifest文件出错",
                            e.toString());
                    callbackContext.error(error);
                    return;
                }

                JSONObject entry = manifestObj.optJSONObject("entry");
                if (entry == null) {
                    return;
                }
                String phone = entry.optString("phone");

                String loadUrl = appPath + "/" + phone;
                Intent intent = new Intent(cordova.getActivity(), WebViewActivity.class);
                intent.putExtra("url", loadUrl);
                // No success is sent for local modules, so the caller hears back only on failure.
                cordova.getActivity().startActivity(intent);
            } else {
                JSONObject error = CMPToJsErrorEntityUtile.creatError(12002, "没有加载到对应模块", "没有加载到对应模块");
                callbackContext.error(error);
            }
        } else if (C_sCMPAppManagerPlugin_AppType_Native.equals(appType)) {
            String entryUrl = json.optString("entry");
            if (entryUrl != null && !"".equals(entryUrl)) {
                try {
                    // startActivity throws ActivityNotFoundException when no installed app handles
                    // the URI, and that is reported as 12004.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(entryUrl));
                    cordova.getActivity().startActivity(intent);
                } catch(Exception e) {
                    JSONObject error = CMPToJsErrorEntityUtile.creatError(12004, "该设备未检测到合适的应用打开该数据", "该设备未检测到合适的应用打开该数据");
                    callbackContext.error(error);
                }
            } else {
                JSONObject error = CMPToJsErrorEntityUtile.creatError(12003, "三方应用调用参数为空!", "三方应用调用参数为空!");
                callbackContext.error(error);
            }
        } else if (C_sCMPAppManagerPlugin_AppType_Url.equals(appType)) {
            String entryUrl = json.optString("entry");
            if (entryUrl != null && !"".equals(entryUrl)) {
                Intent intent = new Intent(cordova.getActivity(), WebViewActivity.class);
                intent.putExtra(URL_KEY, entryUrl);
                intent.putExtra("useNativebanner", true);
                cordova.getActivity().startActivity(intent);
                // Of the three branches, only the remote URL one reports success, right after the
                // activity is started.
                callbackContext.success();
            } else {
                JSONObject error = CMPToJsErrorEntityUtile.creatError(12005, "打开url地址为空!", "打开url地址为空!");
                callbackContext.error(error);
            }
        } else{
            String jsonS = json.toString();
            JSONObject error = CMPToJsErrorEntityUtile.creatError(12006, "未找到对应的应用类型", appType);
            callbackContext.error(error);
        }
    }

    /**
     * download(JSONObject json, CallbackContext cxt): json中的参数应为
     * url:url, (下载地址)
     * extData:extData (随进度回传的附加数据)
     *
     * @param json
     * @param cxt
     */
    public void download(final JSONObject json, final CallbackContext cxt) {
        // The URL goes into the request log before validation, so rejected URLs also appear in
        // that list.
        String url = json.optString(URL_KEY);
        sb.append(url + "\n");
        Uri uri = Uri.parse(url);
        String schema = "";
        // A string without a scheme, such as a relative path, leaves schema empty and fails the
        // http/https check below.
        if (uri != null && uri.getScheme() != null) {
            schema = uri.getScheme();
        }
        // The empty URL is tested first so it gets 12007 rather than the scheme error 12008.
        if (url.equals("")) {
            JSONObject error = CMPToJsErrorEntityUtile.creatError(12007, cordova.getActivity().getString(R.string.download_url_null), null);
            cxt.error(error);
            return;
        }
        if (!schema.equals("http") && !schema.equals("https")) {
            JSONObject error = CMPToJsErrorEntityUtile.creatError(12008, cordova.getActivity().getString(R.string.download_url_error), null);
            cxt.error(error);
            return;
        }

        // FreeMemory is divided by 1024*1024 and truncated to int before comparing with 200. Only
        // a value above 200 starts the download; otherwise 12016 is returned.
        if ((int) (FileUtils.FreeMemory() / (1024 * 1024)) > 200) {
            // Asynchronous GET with a timeout argument of 200000. The handler later receives
            // progress updates, then either the body or an error.
            OkHttpRequestUtil.getAsync(url, 200000, null, new CMPProgressResponseBodyHandler() {
                @Override
                public void update(long bytesRead, long contentLength, boolean done, Map<String, String>... parmas) {
                    JSONObject item = new JSONObject();
                    try {
                        item.put("receiveBytes", bytesRead);
                        item.put("totalBytes", contentLength);
                        // Fraction of bytes received; 512 of 2048 gives 0.25.
                        float pos = ((float) bytesRead / (float) contentLength);
                        item.put(EXT_DATA_KEY, json.optJSONObject(EXT_DATA_KEY));
                        // A fraction of exactly 1 is held back here. onSuccess sends the final 1
                        // only after unpacking and registering, so JavaScript sees 1 only for a
                        // fully installed module.
                        if (pos != 1) {
                            item.put(FILE_DOWNLOAD_SIZE, pos);
                            PluginResult mPlugin = new PluginResult(PluginResult.Status.OK, item.toString());
                            // Keeps the JavaScript callback open so every progress message and the
                            // final result reach the same callback.
                            mPlugin.setKeepCallback(true);
                            cxt.sendPluginResult(mPlugin);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onSuccess(CMPProgressResponseBody responseBody, Map<String, String>... map) {
                    try {
                        // A random 6-character name plus ".zip" names the temporary archive, for
                        // example "a1b2c3.zip". Any old file with that name is removed first.
                        String title = StringUtils.RandomString(6);
                        title += ".zip";
                        if (title.equals("")) {
                            JSONObject errorInfo = CMPToJsErrorEntityUtile.creatError(12009, cordova.getActivity().getString(R.string.download_title_error), cordova.getActivity().getString(R.string.download_title_error));
                            cxt.error(errorInfo);
                            return;
                        }

                        File zipDir = FilePathUtils.getAppsZip(cordova.getActivity());
                        File zipfile = new File(zipDir, title);
                        if (zipfile.exists()) {
                            zipfile.delete();
                        }
                        // Streams the whole response body into the archive. Closing the sink
                        // flushes the buffer before unzipping reads the file.
                        BufferedSink sink = Okio.buffer(Okio.sink(zipfile));
                        sink.writeAll(responseBody.source());
                        sink.close();
                        File appsZip = FilePathUtils.getDataCache(cordova.getActivity());
                        // Strips the extension to name the unpack folder, so "a1b2c3.zip" unpacks
                        // into data-cache folder "a1b2c3".
                        String moduleName = title.substring(0, title.lastIndexOf("."));
                        File fzip = new File(appsZip, moduleName);
                        if (fzip.exists() == false) {
                            fzip.mkdir();
                        }
                        try {
                            ZipUtils.unZipFiles(zipfile, fzip.getAbsolutePath(), null);
                        } catch (IOException e) {
                            JSONObject errorInfo = CMPToJsErrorEntityUtile.creatError(12010, "应用包解压出错", e.toString());
                            cxt.error(errorInfo);
                            e.printStackTrace();
                            return;
                        } finally {
                            // Runs whether or not unzipping succeeds, so no archive is left behind
                            // after a failure.
                            zipfile.delete();
                        }

                        JSONObject manifestObj;
                        try {
                            // Only JSONException is caught here; other failures reach the outer
                            // catch as 12013. A null manifest skips registration, but the final
                            // progress of 1 is still sent.
                            manifestObj = ManifestUtile.getManifest(fzip.getAbsolutePath());
                        } catch (JSONException e) {
                            JSONObject errorInfo = CMPToJsErrorEntityUtile.creatError(12011, "读取manifest.json出错", e.toString());
                            cxt.error(errorInfo);
                            e.printStackTrace();
                            return;
                        }

                        AppInfo appinfo = new AppInfo();
                        LogUtils.init(CMPAppManagerPlugin.class.getSimpleName());
                        appinfo.setDownloadTime(TimeUtil.getCurrentTimeStamp());
                        if (manifestObj != null) {
                            String pkgName = manifestObj.optString("team");
                            String bundle_name = manifestObj.optString("bundleName");
                            LogUtils.i("DownloadApp, app 模块下载解压成功, 模块名称: " + bundle_name);

                            String version = manifestObj.optString("version");
                            // The install folder name joins the MD5-based name from bundleName and
                            // team with team and bundleName, as "<md5>_team_bundle". A re-download
                            // of the same bundle and team therefore lands in the same folder.
                            String moudleName = ManagerAppUtile.getAppFileNameMD5(bundle_name, pkgName) + "_" + pkgName + "_" + bundle_name;
                            File downloadMoudle = FilePathUtils.getMoudle(cordova.getActivity(), moudleName);
                            String appsPath = downloadMoudle.getPath();
                            // Existing files in that folder are deleted first, so a newer package
                            // replaces the old one instead of merging with it.
                            if (downloadMoudle.isDirectory() && downloadMoudle.exists()) {
                                if (downloadMoudle.listFiles().length != 0) {
                                    FileUtils.deleteFile(appsPath);
                                }
                            }
                            try {
                                FilePathUtils.copyDirectory(fzip, downloadMoudle);
                            } catch (IOException e) {
                                JSONObject errorInfo = CMPToJsErrorEntityUtile.creatError(12012, "文件复制到存储目录出错", e.toString());
                                cxt.error(errorInfo);
                                e.printStackTrace();
                                return;
                            }
                            // The unpacked copy in the data cache is removed once it has been
                            // copied to the install folder.
                            FileUtils.deleteFile(fzip.getAbsolutePath());
                            String path = "file://" + appsPath;
                            String urlSchemes = manifestObj.optString("urlSchemes");
                            String appId = manifestObj.optString("appId");
                            appinfo.setName(manifestObj.optString("bundleName"));
                            appinfo.setAppId(appId);
                            appinfo.setDomain(manifestObj.optString("team"));
                            appinfo.setUrlSchemes(urlSchemes);
                            appinfo.setPath(path);
                            appinfo.setVersion(version);
                            // Records the host version at install time and, when a server is
                            // configured, its ID, which deleteApp later uses to match records.
                            appinfo.setPresetVersion(CMPCheckUpdateManager.C_sCmpVersion);
                            ServerInfo serverInfo = ServerInfoManager.getServerInfo();
                            if(serverInfo != null){
                                appinfo.setServerID(serverInfo.getServerID());
                            }
                            MAppManager.saveAppInfo(appinfo);
                        }
                        // Runs even when the manifest was null and nothing was saved.
                        MAppManager.resetStaticApps();
                    } catch (Exception e) {
                        JSONObject errorInfo = CMPToJsErrorEntityUtile.creatError(12013, "下载应用包出错", e.toString());
                        cxt.error(errorInfo);
                        e.printStackTrace();
                        esb.append(url+" 原因：   "+e.toString()+"\n");
                        return;
                    }

                    // The final message carries pos 1 without keepCallback, so it is the last
                    // result this callback receives.
                    JSONObject item = new JSONObject();
                    try {
                        item.put(FILE_DOWNLOAD_SIZE, 1);
                    } catch (JSONException e) {
                        JSONObject errorInfo = CMPToJsErrorEntityUtile.creatError(12014, "更新进度错误", e.toString());
                        cxt.error(errorInfo);
                        e.printStackTrace();
                        return;
                    }
                    ssb.append(url + "\n");
                    cxt.sendPluginResult(new PluginResult(PluginResult.Status.OK, item));
                    LogUtils.i(sb+"\n"+" 已经下载的:\n"+ssb+"\n"+"失败的："+"\n"+esb);
                }

                @Override
                public void onError(JSONObject result, Map<String, String>... parmas) {
                    // Network or server failures become 12015 with the handler's result object as
                    // text, and the URL goes to the failure log.
                    String errorMsg = result.toString();
                    JSONObject errorInfo = CMPToJsErrorEntityUtile.creatError(12015, result.toString(), null);
                    cxt.error(errorInfo);
                    esb.append(url+" 原因：   "+errorMsg+"\n");
                    LogUtils.i(sb+"\n"+" 已经下载的:\n"+ssb+"\n"+"失败的:\n"+esb);

                }
            });
        } else {
            JSONObject result = CMPToJsErrorEntityUtile.creatError(12016, "设备存储空间不足200M，请清理空间后再下载", null);
            cxt.error(result);
        }
    }

    /**
     * 获取本地地址
     * @param json
     * @param cxt
     */
    public void getLocalResourceUrl(final JSONObject json, final CallbackContext cxt){
        // A missing argument or a missing "url" key gives 12017. Otherwise the URL is rewritten by
        // UrlInterceptParserUtil.ReplaceLoadUrl and returned as {"localUrl": ...}, and any
        // exception from the rewrite is reported as 12018.
        if (json != null && json.has("url")) {
            try {
                String url = json.getString("url");
                url = UrlInterceptParserUtil.ReplaceLoadUrl(url);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("localUrl", url);
                cxt.success(jsonObject);
            } catch (Exception e) {
                cxt.error(CMPToJsErrorEntityUtile.creatError(12018, "获取本地资源路径错误", e.toString()));
                e.printStackTrace();
            }
        } else {
            cxt.error(CMPToJsErrorEntityUtile.creatError(12017, "参数错误", "参数错误"));
        }
    }

    /**
     * 取消下载文件
     */
    private void cancelDownloadApp() {
        // No result is sent on the context of the cancel call itself.
        OkHttpRequestUtil.cancelRequest();
    }

    /**
     * getDownloadAppList(JSONObject json,CallbackContext cxt) 获取应用列表。
     * json:前台传来的空对象
     *
     * @param json
     * @param cxt
     */
    public void getDownloadAppList(JSONObject json, CallbackContext cxt) {
        // Each record becomes an object with bundle_identifier, bundle_name, team, version,
        // downloadTime and serverID. The array is sent as a JSON string, which the JavaScript side
        // must parse.
        List<AppInfo> appInfos = MAppManager.getAppsList();
        JSONArray result = new JSONArray();
        for (int i = 0; i < appInfos.size(); i++) {
            JSONObject temp = new JSONObject();
            AppInfo appInfo = appInfos.get(i);
            try {
                temp.put("bundle_identifier", appInfo.getAppId());
                temp.put("bundle_name", appInfo.getName());
                temp.put("team", appInfo.getDomain());
                temp.put("version", appInfo.getVersion());
                temp.put("downloadTime", appInfo.getDownloadTime());
                temp.put("serverID", appInfo.getServerID());
                // If building one record fails, index i stays unset and the next put at i+1 pads
                // it with null, so positions still line up with the record list.
                result.put(i, temp);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        cxt.success(result.toString());
    }

    /**
     * 获取jsapi文件
     *
     * @param json
     */
    private void getJSAPIUrl(JSONObject json) {
        String ownerID = json.optString("ownerId");
        String serverIdentifier = json.optString("serverIdentifier");
        String version = json.optString("serverVersion");
        String appID = json.optString("appId");
        // Looks up the record by appId and serverVersion and takes its stored path. Results go
        // through the saved callbackContext, not a parameter.
        String appPath = MAppManager.getAppPath(appID, version).getPath();
        if (appPath != null) {
            String filePath = appPath.substring(7, appPath.length());
            JSONObject manifestObj;
            try {
                manifestObj = ManifestUtile.getManifest(filePath);
                // A null manifest, or a missing entry below, returns without any reply.
                if (manifestObj == null) {
                    return;
                }
            } catch (Exception e) {
                JSONObject errorInfo = CMPToJsErrorEntityUtile.creatError(12019, "加载应用配置文件出错", e.toString());
                callbackContext.error(errorInfo);
                e.printStackTrace();
                return;
            }
            JSONObject entry = manifestObj.optJSONObject("entry");
            if (entry == null) {
                return;
            }
            String jsAPIUrl = entry.optString("jsapi");
            String openAppMethod = entry.optString("openAppMethod");

            jsAPIUrl = filePath + "/" + jsAPIUrl;
            JSONObject result = new JSONObject();
            try {
                result.put("openAppMethod", openAppMethod);
                result.put("jsapiurl", jsAPIUrl);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            callbackContext.success(result);
        } else {
            JSONObject errorInfo = CMPToJsErrorEntityUtile.creatError(12020, "没有加载到对应模块", "没有加载到对应模块");
            callbackContext.error(errorInfo);
        }
    }

    /***** 删除应用 *******/
    private void deleteApp(JSONObject jsonObject) {

        // Removes every installed record whose name, team and server ID match, deleting its files
        // and its database entry. success is sent once for each match, and 12021 is sent when
        // nothing matches.
        String bundle_name = jsonObject.optString("bundle_name");
        String team = jsonObject.optString("team");
        final String version = jsonObject.optString("version");
        ServerInfo serverInfo = ServerInfoManager.getServerInfo();
        // Without a configured server the ID "def" is used, which matches only records saved with
        // that serverID.
        final String serverID = serverInfo != null ? serverInfo.getServerID() : "def";
        List<AppInfo> appInfos = MAppManager.getAppsList();
        String filePath = "";
        boolean found = false;
        for (final AppInfo appInfo : appInfos) {
            if (bundle_name.equals(appInfo.getName()) && team.equals(appInfo.getDomain()) && serverID.equals(appInfo.getServerID())) {
                found = true;
                filePath = appInfo.getPath();
                FileUtils.deleteFile(filePath.substring(7, filePath.length()));
                Realm mrealm = Realm.getDefaultInstance();
                // The record is deleted inside a Realm write transaction on the default instance.
                mrealm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        appInfo.deleteFromRealm();
                    }
                });

                try {
                    // A second folder name is derived from bundle name, team and server ID, and
                    // that folder is deleted too. If hashing throws, the exception is only printed
                    // and no success is sent for that match.
                    String moudleName = ManagerAppUtile.getAppFileNameMD5(bundle_name, team, serverID) + "_" + team + "_" + bundle_name;
                    File downloadMoudle = FilePathUtils.getMoudle(cordova.getActivity(), moudleName);
                    String appsPath = downloadMoudle.getPath();
                    FileUtils.deleteFile(appsPath);
                    this.callbackContext.success();
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
        if (!found) {
            JSONObject error = CMPToJsErrorEntityUtile.creatError(12021, "未找到应用信息",
                    null);
            this.callbackContext.error(error);
        }
    }

    /**
     * Fetches a fixed checkVersion endpoint and answers {"cmp", "m3_apps_login",
     * "m3_apps_commons"} with each name's md5. A name absent from the response stays an empty
     * string.
     */
    private void getPresetAppsMd5() {
        String url = "http://dev-server.example:8088/mobile_portal/rentedex/m3/coreController.do?method=checkVersion";
        final JSONObject resultJson = new JSONObject();
        // Copied before the asynchronous request, so a later execute call that replaces the field
        // cannot redirect this reply.
        final CallbackContext cxt = callbackContext;
        OkHttpRequestUtil.getAsync(url, -1, null, new CMPStringHttpResponseHandler() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONArray appsArray = new JSONArray(result);
                    String cmpMd5 = "";
                    String m3AppCommMd5 = "";
                    String m3AppMd5 = "";
                    for (int i = 0; i < appsArray.length(); i++) {
                        JSONObject app = appsArray.optJSONObject(i);
                        // getString throws for an element without appName. That ends the loop and
                        // is reported through the catch below as the exception text.
                        if (app.getString("appName").equals("cmp")) {
                            cmpMd5 = app.optString("md5");
                        } else if (app.optString("appName").equals("m3_apps_commons")) {
                            m3AppCommMd5 = app.optString("md5");
                        } else if (app.optString("appName").equals("m3_apps_login")) {
                            m3AppMd5 = app.optString("md5");
                        }
                    }
                    resultJson.put("cmp", cmpMd5);
                    resultJson.put("m3_apps_login", m3AppMd5);
                    resultJson.put("m3_apps_commons", m3AppCommMd5);
                    cxt.success(resultJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                    cxt.error(e.toString());
                }
            }

            @Override
            public void onError(JSONObject result) {
                // The request's error object is passed to JavaScript unchanged.
                cxt.error(result);
            }
        });
    }


    private void getAppEntryUrl(JSONObject json, CallbackContext cxt){
        String appID = json.optString("appId");
        String version = json.optString("version");
        String appPath = MAppManager.getAppPath(appID, version).getPath();
        if (appPath != null) {
            String filePath = appPath.substring(7, appPath.length());
            JSONObject manifestObj;
            try {
                manifestObj = ManifestUtile.getManifest(filePath);
                if (manifestObj == null) {
                    return;
                }
            } catch (Exception e) {
                JSONObject errorInfo = CMPToJsErrorEntityUtile.creatError(12022, "加载应用配置文件出错", e.toString());
                cxt.error(errorInfo);
                e.printStackTrace();
                return;
            }

            JSONObject entry = manifestObj.optJSONObject("entry");
            if (entry == null) {
                return;
            }
            String phone = entry.optString("phone");

            String loadUrl = appPath + "/" + phone;
            JSONObject result = new JSONObject();
            try {
                result.put("url", loadUrl);
                cxt.success(result);
            } catch (JSONException e) {
                e.printStackTrace();
            }


        } else {
            JSONObject errorInfo = CMPToJsErrorEntityUtile.creatError(12023, "没有加载到对应模块", "没有加载到对应模块");
            cxt.error(errorInfo);
        }
    }

    /**
     * Finds the record by appId and version and returns only its appId string through the saved
     * callbackContext.
     */
    private void getAppInfo(JSONObject jsonObject){
        //通过appId、版本号拿到应用信息并返回appid
        String bundle_name = jsonObject.optString("appId");
        String version = jsonObject.optString("version");
        AppInfo appinfo = MAppManager.getAppPath(bundle_name, version);
        callbackContext.success(appinfo.getAppId());
    }
}
