/*
 * Checks the current server for app package updates and the shell client for a newer version, then
 * downloads, verifies and installs the packages the server flags. Work starts on a background pool
 * thread, which posts numbered messages to a main-thread Handler. The Handler shows dialogs or
 * progress and, on a start message, launches the download loop back on the pool. The download
 * queue, the full list and the success list are static, so every instance shares them, and each
 * check clears them first. When the loop stops for no network, a 4G prompt or an error, the item
 * goes back on the queue, and the choice made in a dialog resumes the loop; the listener hears
 * start, error codes and finish.
 */
package com.rentedex.cmp.manager.updateapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.daimajia.numberprogressbar.NumberProgressBar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rentedex.cmp.R;
import com.rentedex.cmp.SpeechApp;
import com.rentedex.cmp.database.ServerInfoRealmObject;
import com.rentedex.cmp.database.UpdateServer;
import com.rentedex.cmp.entity.AppBean;
import com.rentedex.cmp.entity.ServerInfo;
import com.rentedex.cmp.manager.service.ServerInfoManager;
import com.rentedex.cmp.plugins.apps.entity.AppInfo;
import com.rentedex.cmp.plugins.apps.utiles.ManagerAppUtile;
import com.rentedex.cmp.plugins.manifest.ManifestUtile;
import com.rentedex.cmp.utiles.EncryptUtils;
import com.rentedex.cmp.utiles.FilePathUtils;
import com.rentedex.cmp.utiles.FileUtils;
import com.rentedex.cmp.utiles.GsonUtils;
import com.rentedex.cmp.utiles.IOUtility;
import com.rentedex.cmp.utiles.LogUtils;
import com.rentedex.cmp.utiles.NetworkUtils;
import com.rentedex.cmp.utiles.StringUtils;
import com.rentedex.cmp.utiles.TimeUtil;
import com.rentedex.cmp.utiles.ZipUtils;
import com.rentedex.cmp.utiles.http.entity.CMPProgressListener;
import com.rentedex.cmp.utiles.http.entity.CMPProgressResponseBody;
import com.rentedex.cmp.utiles.http.utile.OkHttpRequestUtil;
import com.rentedex.cmp.utiles.localdata.LocalDataUtile;
import com.rentedex.uc.utils.CMPLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Response;

import okio.BufferedSink;
import okio.Okio;

import org.jalnedex.engine.MAppManager;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An instance must be constructed before any check runs, because the constructor creates the
 * Handler that every sendMessage call posts to.
 */
public class CMPCheckUpdateManager {
    /**
     * Client version sent in both update requests and stored as the preset version of each
     * installed package; it is static and mutable, so chooseCmpVersion changes it for every
     * instance and for later checks.
     */
    public static String C_sCmpVersion = "1.5.4";
    /**
     * Runs on the main thread for the finish message and judges success by count: every item
     * queued in allDownList must also be in sucessList. With three packages queued and two
     * installed, the retry dialog appears instead of the finish callback; with nothing queued both
     * sizes are zero and the listener gets true.
     */
    private void checkCompleteState() {
        hideProgressDialog();
        if (allDownList.size() != sucessList.size()) {
            confirmDilog();
        } else {
            if (null != downloadListener) {
                downloadListener.isDownloadFinish(true);
            }
        }
    }
    /**
     * Appended to the update server URL; the client version follows directly, then
     * "&serverversion=" and the server version.
     */
    public static final String checkPath = "/validateversion?clienttype=androidphone&clientversion=";
    /**
     * Message codes posted from pool threads and handled in order on the main looper; one more
     * code, 124, is declared further down.
     */
    private static final int C_sHandlerMessage_Finish = 1;
    private static final int C_sHandlerMessage_4G = 2;
    private static final int C_sHandlerMessage_NoNetWork = 3;
    private static final int C_sHandlerMessage_Error = 4;
    private static final int C_sHandlerMessage_Error_Stop = 5;
    private static final int C_sHandlerMessage_Error_ShellMustUpdate = 6;
    private static final int C_sHandlerMessage_Error_ShellAdvUpdate = 7;
    private static final int C_sHandlerMessage_Start = 8;
    private static final int C_sHandlerMessage_UpdatePrgress = 9;
    private static final int C_sHandlerMessage_Error_Cal = 10;
    private static final int C_sHandlerMessage_UpdateUnzipPrgress = 11;
    private static final int C_sHandlerMessage_Error_Cal_ServerNull = 12;
    /**
     * Appended to the server URL and followed by the client version and "/android" to form the
     * package check POST URL.
     */
    private static final String checkAppPath = "/seeyon/rest/m3/appManager/getAppList/";
    /**
     * Followed by the app id, "?checkCode=" and the server md5 to form each package download URL.
     */
    private static final String downloadZipPath = "/api/mobile/app/download/";
    /**
     * Storage key for the time the user ignored an optional shell update.
     */
    private static final String C_sIgUpdate = "updataapp_time";

    private AlertDialog alertDialog;
    private Handler handler;
    private Activity activity;
    private View view;
    private final int kMustUpdate = 3;
    private final int kAllowedUpdate = 4;
    /**
     * Set from the length of the server list, which counts entries whether or not they are flagged
     * for update; shown as the denominator of "n of total" in the progress dialogs.
     */
    private int total = 0; //全部更新应用包数量
    /**
     * Reset on each check and set only by the 4G dialog; once set, the loop downloads over 4G
     * without asking again until the next check.
     */
    private boolean allow4G = false;
    /**
     * Time of the last posted progress message, used to limit progress updates to one per 20 ms.
     */
    private long curr = 0;
    private DownloadListener downloadListener;
    /**
     * Latest shell version reported by the update server, appended to the forced-update dialog
     * text.
     */
    private String lastversion = "";
    /**
     * Names pool threads with a running number that starts at 1.
     */
    private static final ThreadFactory sThreadFactory = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        public Thread newThread(Runnable r) {
            return new Thread(r, "线程#" + mCount.getAndIncrement());
        }
    };
    private static final BlockingQueue<Runnable> sPoolWorkQueuee = new LinkedBlockingQueue<Runnable>(128);
    /**
     * With one core thread and a bounded queue of 128, ThreadPoolExecutor starts extra threads (up
     * to five) only once 128 tasks are waiting, so checks and download runs normally execute one
     * after another on a single thread.
     */
    public static final Executor THREAD_POOL_EXECUTOR
            = new ThreadPoolExecutor(1, 5, 1, TimeUnit.SECONDS,
            sPoolWorkQueuee, sThreadFactory);
    /**
     * Every package queued in the current check; retries never remove entries, so its size is the
     * target count for checkCompleteState.
     */
    private static final List<AppInfoForDownload> allDownList = new ArrayList<>(); //封装的应用包列表
    /**
     * Work queue drained by the download loop; failed items are put back at the tail. Its capacity
     * is 64, and add throws IllegalStateException when it is full.
     */
    private static final BlockingQueue<AppInfoForDownload> waitUpdateFilesQueue = new LinkedBlockingQueue<>(64); //封装应用信息存入此列表
    /**
     * Packages installed in the current check, in completion order; its size plus one is the
     * current item number shown in the dialogs.
     */
    private static final List<AppInfoForDownload> sucessList = new ArrayList<>(); //下载成功的应用信息
    /**
     * Maps an app id to its bundled asset package, read from md5.json on the first download run.
     * It stays null if that file cannot be read, so the next run tries to load it again.
     */
    private Map<String, PreparatoryEntity> preparatoryApp = null;

    /**
     * One md5.json entry: the asset file name of a bundled zip, a display name for the loading
     * dialog, and the md5 the server must report for the asset to be used.
     */
    private class PreparatoryEntity{
        private String filename;
        private String name;
        private String md5;

        public String getFilename() {
            return filename;
        }

        public void setFilename(String filename) {
            this.filename = filename;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getMd5() {
            return md5;
        }

        public void setMd5(String md5) {
            this.md5 = md5;
        }
    }

    /**
     * Public entry point; runs the whole check on the pool thread so the blocking HTTP calls stay
     * off the caller's thread.
     */
    public void checkUpdateForAsy() {
        THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                checkUpdate();
            }
        });

    }


    private void checkUpdate() {
        // Clearing the shared lists and the 4G flag first starts each check from an empty state,
        // so a success count from an earlier check cannot satisfy checkCompleteState.
        allDownList.clear();
        waitUpdateFilesQueue.clear();
        sucessList.clear();
        allow4G = false;
        // Without server info nothing is requested and the listener receives error 1; any
        // exception from the check, including a malformed response, gives error 0.
        ServerInfo serverInfo = ServerInfoManager.getServerInfo();
        if (null != serverInfo) {
            try {
                check_Zips_M3_Update();
            } catch (Exception e) {
                sendMessage(C_sHandlerMessage_Error_Cal, "请求应用包更新数据错误");
                CMPLog.e("请求应用包更新数据错误");
                e.printStackTrace();
            }
        } else {
            sendMessage(C_sHandlerMessage_Error_Cal_ServerNull, "服务器信息为空");
            CMPLog.e("服务器信息为空");
        }
    }


    public CMPCheckUpdateManager(Activity pActivity, DownloadListener pDownloadListener) {
        // Bound to the main looper so the dialogs and listener calls below run on the UI thread,
        // even though the messages come from pool threads.
        handler = new Handler(Looper.getMainLooper()){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                int what = msg.what;
                switch (what) {
                    case C_sHandlerMessage_Finish:
                        //下载完成
                        checkCompleteState();
                        break;
                    case C_sHandlerMessage_4G:
                        allowNetwork_4G();
                        break;
                    case C_sHandlerMessage_NoNetWork:
                    case C_sHandlerMessage_Error:
                        confirmDilog();
                        break;
                    case C_sHandlerMessage_Error_Stop:
                        //出现错误,停止更新
                        break;
                    // The obj of both shell-update messages is the decrypted download URL; it is
                    // an empty string if the update server call failed.
                    case C_sHandlerMessage_Error_ShellMustUpdate:
                        //提示强制更新壳子
                        Object objMust = msg.obj;
                        String downloadUrl = objMust.toString();
                        mustUpdateVersion(downloadUrl);
                        break;
                    case C_sHandlerMessage_Error_ShellAdvUpdate:
                        //提示可选更新壳子
                        Object objAdv = msg.obj;
                        String downloadUrlAdv = objAdv.toString();
                        optionalUpdateVersion(downloadUrlAdv);
                        break;
                    case C_sHandlerMessage_Start:
                        if (null != downloadListener) {
                            downloadListener.isDownloadStart();
                        }
                        //开始下载队列中的应用包
                        downloadAppZip();
                        break;
                    // arg1 is bytes read and arg2 is content length, both truncated to int by the
                    // sender; the first message of each download is 0 of 5, which opens the dialog
                    // before the response arrives.
                    case C_sHandlerMessage_UpdatePrgress:
                        int currNum = msg.arg1;
                        int ttotal = msg.arg2;
                        //更新下载进度
                        showProgressDialog(currNum, ttotal);
                        break;
                    case C_sHandlerMessage_Error_Cal:
                        if (null != downloadListener) {
                            downloadListener.isDownloadError(0);
                        }
                        break;
                    case C_sHandlerMessage_UpdateUnzipPrgress:
                        Object obj = msg.obj;
                        String name = obj.toString();
                        showUnzipProgressDialog(name);
                        break;
                    case C_sHandlerMessage_Error_Cal_ServerNull:
                        if (null != downloadListener) {
                            downloadListener.isDownloadError(1);
                        }
                        break;
                    case C_sHandlerMessage_ChooseCmpVersion:
                        chooseCmpVersion();
                        break;
                }
            }
        };
        this.activity = pActivity;
        this.downloadListener = pDownloadListener;
    }


    /**
     * 联网请求服务器是否需要更新应用
     */
    public void check_Zips_M3_Update() throws Exception {
        // Posts the installed packages' ids and md5s to the server and saves any update-server
        // settings it returns. It then asks the update server about the shell version and posts
        // exactly one outcome message: forced update, optional update or start.
        ServerInfo serverInfo = ServerInfoManager.getServerInfo();
        String serverUrl = serverInfo.getServerurl();
        // For version 1.5.4 this gives serverUrl +
        // "/seeyon/rest/m3/appManager/getAppList/1.5.4/android".
        String checkUrl = serverUrl + checkAppPath + C_sCmpVersion + "/android";
        List<AppBean> apps = MAppManager.getCurrentServierAllAppInfoBeanExDef();
        JSONArray array = new JSONArray();
        for (AppBean app : apps) {
            String appId = app.getAppId();
            String md5 = app.getMd5();
            // Packages without an md5 are left out of the request; a JSONException for one entry
            // is logged and skips only that entry.
            if (md5 != null && !md5.equals("")) {
                JSONObject json = new JSONObject();
                try {
                    json.put("appId", appId);
                    json.put("md5", md5);
                    array.put(json);
                } catch (JSONException e) {
                    CMPLog.e("拼接检查应用包参数错误!");
                    e.printStackTrace();
                }
            }
        }

        LogUtils.e("服务器ID:"+serverInfo.getServerID() + "   " + array.toString());
        // Synchronous POST with an 11000 ms timeout; the body is the array text, for example
        // [{"appId":"a1","md5":"..."}].
        String result = OkHttpRequestUtil.postSyncString(checkUrl, 11000, array.toString());
        LogUtils.i(result);
        // If the response has no data object, data is null and the next line throws, which
        // checkUpdate reports as error 0.
        JSONObject jsonResult = new JSONObject(result);
        JSONObject data = jsonResult.optJSONObject("data");
        boolean mustUpdateShell = data.optBoolean("mustUpdateShell");

        //服务器返回了更新服务器信息时保存下来
        try {
            // The returned settings are copied into the cached ServerInfo and persisted as JSON
            // under the same server ID, so the shell check below reads the new URL. Any failure
            // here is ignored and the old settings stay in place.
            if (data.has("updateServer")) {
                JSONObject jsonObject = data.optJSONObject("updateServer");
                UpdateServer updateServer = serverInfo.getUpdateServer();
                if (null == updateServer) {
                    updateServer = new UpdateServer();
                }
                String key = jsonObject.optString("key");
                String transkey = jsonObject.optString("transkey");
                String url = jsonObject.optString("url");
                //这里我们设置UpdateServer的属性
                updateServer.setKey(key);
                updateServer.setTranskey(transkey);
                updateServer.setUrl(url);
                //这里设置ServerInfo 属性
                serverInfo.setUpdateServer(updateServer);
                //根据ServerInfo对象重新建立ServerInfoRealmObject 来保存数据
                ServerInfoRealmObject serverInfoRealmObject = new ServerInfoRealmObject();
                serverInfoRealmObject.setServerID(serverInfo.getServerID());
                serverInfoRealmObject.setJsonString(GsonUtils.pojoToJson(serverInfo));
                ServerInfoManager.setServerInfo(serverInfoRealmObject);
            }
        } catch (Exception e) {
        }

        // Stays 0, with an empty downloadUrl, if any step of the shell check throws, so a failed
        // shell check falls through to the package download.
        int msgCode = 0; //3:强制更新壳子  4:选择更新壳子
        String downloadUrl = "";
        //默认不需要更新壳子
        try {
            String serverVersion = serverInfo.getServerVersion();
            String clientVersion = C_sCmpVersion;
            UpdateServer updateServer = serverInfo.getUpdateServer();
            //向更新服务器校验当前客户端版本
            String updateResult = OkHttpRequestUtil.getSyncString(updateServer.getUrl() + checkPath + clientVersion + "&serverversion=" + serverVersion, 10000);
            JSONObject jsonObject = new JSONObject(updateResult);
            downloadUrl = jsonObject.optString("downloadurl");
            //解密
            downloadUrl = EncryptUtils.decryptHexStr2Str(downloadUrl, EncryptUtils.getAeskey());
            jsonObject.put("downloadurl", downloadUrl);
            lastversion = jsonObject.optString("lastversion");
            msgCode = jsonObject.optInt("msgcode");
        } catch (Exception e) {
            CMPLog.e("检查更新M3壳错误:" + e.toString());
            e.printStackTrace();
        }
        // Precedence: the package server's mustUpdateShell flag, then msgcode 3, both of which
        // show the forced dialog without queueing any package. Otherwise packages are queued, and
        // msgcode 4 asks about the shell before downloading while any other code starts at once.
        if (mustUpdateShell) {
            //需要强制更新壳子
            sendMessage(C_sHandlerMessage_Error_ShellMustUpdate, downloadUrl);
        } else {
            if (msgCode == 3) {//如果需要强制更新壳子
                //需要强制更新壳子
                sendMessage(C_sHandlerMessage_Error_ShellMustUpdate, downloadUrl);
            } else {
                JSONArray jsonArray = data.optJSONArray("list");
                //加入下载列表
                addAppInfoToQueue(jsonArray);
                if (msgCode == 4) { //如果选择更新壳子
                    //提示可选更新壳子
                    sendMessage(C_sHandlerMessage_Error_ShellAdvUpdate, downloadUrl);
                } else {
                    //直接开始下载
                    sendMessage(C_sHandlerMessage_Start, "开始下载");
                }
            }
        }
    }


    /**
     * A null list queues nothing, and the later start message then finishes at once with an empty
     * queue.
     */
    private void addAppInfoToQueue(JSONArray jsonArrayDownLoads) {
        if (null != jsonArrayDownLoads) {
            ServerInfo serverInfo = ServerInfoManager.getServerInfo();
            String serverUrl = serverInfo.getServerurl();
            total = jsonArrayDownLoads.length();
            for (int i = 0; i < jsonArrayDownLoads.length(); i++) {
                JSONObject json = jsonArrayDownLoads.optJSONObject(i);
                // Queues only entries whose isUpdate string is exactly "1"; a missing field reads
                // as "" and is skipped.
                boolean isUpdate = json.optString("isUpdate").equals("1");
                if (isUpdate) {
                    AppInfoForDownload appInfo = new AppInfoForDownload();
                    String appId = json.optString("appId");
                    String md5 = json.optString("md5");
                    // For app id "a1" and md5 "abc" this gives serverUrl +
                    // "/api/mobile/app/download/a1?checkCode=abc".
                    String downloadUrl = serverUrl + downloadZipPath + appId + "?checkCode=" + md5;
                    appInfo.setAppID(appId);
                    appInfo.setMd5(md5);
                    appInfo.setDownloadUrl(downloadUrl);
                    // Each item goes into both the work queue and the full list, so a later retry
                    // does not change the target count.
                    waitUpdateFilesQueue.add(appInfo);
                    allDownList.add(appInfo);
                }
            }
        }
    }

    //批量下载Zip
    private void downloadAppZip() {
        // Called by the start message and again by the retry and 4G dialogs; each call drains the
        // shared queue on the pool thread until the queue is empty or an item fails.
        if (waitUpdateFilesQueue.size() == 0) {
            sendMessage(C_sHandlerMessage_Finish, "下载完成");
        } else {
            THREAD_POOL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    //拿出MD5
                    if(null == preparatoryApp){
                        loadPreparatoryAppInfo();
                    }
                    // poll returns null once the queue is empty, which ends the loop.
                    AppInfoForDownload downloadFile = waitUpdateFilesQueue.poll();
                    while (null != downloadFile) {
                        try {

                            String md5Value = downloadFile.getMd5();
                            // A new six-character random name for each item keeps zips from
                            // different items apart in the apps zip folder.
                            String random = StringUtils.RandomString(6);
                            String title = random + ".zip";
                            File appsZip = FilePathUtils.getAppsZip(SpeechApp.getInstance());
                            File fileDownload = new File(appsZip, title);
                            if (fileDownload.exists()) {
                                fileDownload.delete();
                            }

                            //预置在assets中且md5一致的应用直接从assets加载
                            boolean isPreparatory = false;
                            PreparatoryEntity pAppInfo = null;
                            // The asset is used only when md5.json lists the app id and its md5
                            // equals the server md5 exactly; otherwise the package is fetched.
                            if(null != preparatoryApp && preparatoryApp.containsKey(downloadFile.getAppID())){
                                String sMd5 = downloadFile.getMd5();
                                pAppInfo = preparatoryApp.get(downloadFile.getAppID());
                                if(pAppInfo.getMd5().equals(sMd5)){
                                    isPreparatory = true;
                                }
                            }
                            boolean isLoadSuccess = false;
                            // A failed asset copy leaves isLoadSuccess false, so the item falls
                            // back to the network branch. The copied asset is not hashed; the
                            // match rests on the md5 listed in md5.json.
                            if(isPreparatory) {
                                try {
                                    sendMessage(C_sHandlerMessage_UpdateUnzipPrgress, pAppInfo.getName());
                                    InputStream is = activity.getAssets().open(pAppInfo.getFilename());
                                    FileOutputStream fos = new FileOutputStream(fileDownload);
                                    IOUtility.copy(is,fos);
                                    IOUtility.shutdownStream(is);
                                    IOUtility.shutdownStream(fos);
                                    isLoadSuccess = true;
                                }catch (Exception e){
                                }
                            }

                            if (!isLoadSuccess) {
                                // With no network, or on 4G before the user has allowed it, the
                                // item goes back at the tail and this run ends; the dialog raised
                                // by the message decides whether downloadAppZip runs again.
                                if (!NetworkUtils.isConnected(activity)) {
                                    waitUpdateFilesQueue.add(downloadFile);
                                    sendMessage(C_sHandlerMessage_NoNetWork, "无网络");
                                    return;
                                } else if (NetworkUtils.is4G(activity)) {
                                    if (!allow4G) {
                                        waitUpdateFilesQueue.add(downloadFile);
                                        sendMessage(C_sHandlerMessage_4G, "当前网络为4G");
                                        return;
                                    }
                                }

                                sendMessage(C_sHandlerMessage_UpdatePrgress, 0, 5);
                                Response response = OkHttpRequestUtil.getSync(downloadFile.getDownloadUrl(), 60000);
                                // Wraps the body so each read reports progress; the shared curr
                                // timestamp allows at most one progress message per 20 ms.
                                CMPProgressResponseBody cmpProgressResponseBody = new CMPProgressResponseBody(response.body(), new CMPProgressListener() {
                                    @Override
                                    public void update(long bytesRead, long contentLength, boolean done) {
                                        long temp = System.currentTimeMillis();
                                        if (temp - curr > 20) {
                                            sendMessage(C_sHandlerMessage_UpdatePrgress, (int) bytesRead, (int) contentLength);
                                            curr = temp;
                                        }
                                    }
                                });
                                // writeAll streams the whole body into the zip file through the
                                // progress wrapper before the file is hashed.
                                BufferedSink sink = Okio.buffer(Okio.sink(fileDownload));
                                sink.writeAll(cmpProgressResponseBody.source());
                                sink.close();
                                // The server md5 is trimmed and compared case-insensitively with
                                // the lowercase hex digest; a null md5 or a mismatch deletes the
                                // file and fails the item.
                                if (md5Value == null || !md5Value.trim().equalsIgnoreCase(fileMd5Hex(fileDownload))) {
                                    fileDownload.delete();
                                    throw new UpdateAppException(2, "应用包校验失败");
                                }
                            }
                            // Reached only after a successful asset copy or a verified download;
                            // an exception thrown during installation also goes to the retry path
                            // below.
                            unZipAndSaveMainifest(fileDownload, md5Value);
                            sucessList.add(downloadFile);
                        } catch (Exception e) {
                            // Any failure raises the retry count, puts the item back at the tail
                            // and stops this run, leaving the retry-or-quit choice to the dialog.
                            // sucessList is not updated, so checkCompleteState will count a
                            // shortfall.
                            e.printStackTrace();
                            int retryCount = downloadFile.getRetryCount();
                            downloadFile.setRetryCount(retryCount + 1);
                            waitUpdateFilesQueue.add(downloadFile);
                            sendMessage(C_sHandlerMessage_Error, "当前网络为4G");
                            return;
                        }
                        downloadFile = waitUpdateFilesQueue.poll();
                    }
                    //下载成功清MAppManager缓存
                    MAppManager.resetStaticApps();
                    //执行完成一次合并客开代码
                    try {
                        // Runs once each time the queue is fully drained; a merge error is logged
                        // and does not stop the finish message.
                        AutomergeHtmlUtile.automereHtml(AutomergeHtmlUtile.getMereInfo());
                    } catch (Exception e) {
                        CMPLog.e("合并客开代码错误;" + e.toString());
                        e.printStackTrace();
                    }
                    MAppManager.resetStaticApps();

                    // Posted only after the queue is empty; checkCompleteState then closes the
                    // progress dialog and reports to the listener.
                    sendMessage(C_sHandlerMessage_Finish, "下载完成");
                }
            });
        }
    }


    /**
     * 解压应用包并保存应用包描述信息
     * @param cacheDownloadFile
     * @param md5Value
     * @throws Exception
     */
    private void unZipAndSaveMainifest(File cacheDownloadFile, String md5Value) throws Exception {
        // Unpacks into a random folder under the data cache and reads the manifest there. It then
        // replaces any existing module folder with the unpacked contents and saves an AppInfo
        // record through MAppManager.
        String random = StringUtils.RandomString(6);
        File cache = FilePathUtils.getDataCache(SpeechApp.getInstance());
        File tem = new File(cache, random);
        if (!tem.exists()) {
            tem.mkdir();
        }

        try {
            ZipUtils.unZipFiles(cacheDownloadFile, tem.getAbsolutePath(), null);
        } catch (IOException e) {
            CMPLog.e("解压应用包失败");
            e.printStackTrace();
            throw new Exception("解压应用包失败");
        } finally {
            // The zip is deleted whether unzipping succeeded or not, so a retry always downloads
            // into a new file.
            cacheDownloadFile.delete();
        }

        JSONObject manifestObj = null;
        try {
            // A failed read is rethrown so the caller requeues the item; a null manifest instead
            // skips everything below, and the method returns normally.
            manifestObj = ManifestUtile.getManifest(tem.getAbsolutePath());
        } catch (Exception e) {
            CMPLog.e("读取应用包配置信息出错" + e.toString());
            e.printStackTrace();
            throw new Exception("读取应用包配置信息出错");
        }

        AppInfo appInfo = new AppInfo();
        LogUtils.init(CMPCheckUpdateManager.class.getSimpleName());//配置日志工具类
        appInfo.setDownloadTime(TimeUtil.getCurrentTimeStamp());
        if (manifestObj != null) {
            String moudleName = tem.getName();
            String domain = manifestObj.optString("team");
            String bundleName = manifestObj.optString("bundleName");
            LogUtils.i("DownloadApp, app 模块下载解压成功, 模块名称: " + bundleName);
            String version = manifestObj.optString("version");
            try {
                // The folder name is the helper's md5, then the domain, then the bundle name; for
                // domain "team1" and bundle "notes" it reads "<md5>_team1_notes". If the helper
                // throws, the random temp folder name is used.
                moudleName = ManagerAppUtile.getAppFileNameMD5(bundleName, domain) + "_" + domain + "_" + bundleName;
            } catch (Exception e) {
                CMPLog.e("生成Md5 码名称出错,设置为随机名称" + random);
                e.printStackTrace();
            }
            //检查应用包是否已经存在
            File moudle = FilePathUtils.getMoudle(activity, moudleName);
            String moudlePath = moudle.getPath();
            // A non-empty module folder is deleted first, so files left from an older version do
            // not mix with the new copy.
            if (moudle.isDirectory() && moudle.exists() && (moudle.listFiles().length != 0)) {
                //如果应用包已经存在,删除此应用包
                FileUtils.deleteFile(moudlePath);
            }
            try {
                //复制到应用包目录
                FilePathUtils.copyDirectory(tem, moudle);
            } catch (IOException e) {
                CMPLog.e("拷贝文件到正式目录错误");
                e.printStackTrace();
                throw new UpdateAppException(1, "读取应用包配置信息出错", e);
            }
            //删除temp
            FileUtils.deleteFile(tem.getAbsolutePath());

            String path = "file://" + moudlePath;
            String urlSchemes = manifestObj.optString("urlSchemes");
            String appId = manifestObj.optString("appId");
            String sdomain = manifestObj.optString("team");
            String appName = manifestObj.optString("bundleName");
            appInfo.setName(appName);
            appInfo.setAppId(appId);
            appInfo.setDomain(sdomain);
            appInfo.setUrlSchemes(urlSchemes);
            appInfo.setPath(path);
            appInfo.setVersion(version);
            appInfo.setAppZipMd5(md5Value);
            appInfo.setPresetVersion(C_sCmpVersion);
            // The record is tied to the current server ID, or to "def" when no server info is
            // available.
            ServerInfo serverInfo = ServerInfoManager.getServerInfo();
            if (null != serverInfo) {
                appInfo.setServerID(serverInfo.getServerID());
            } else {
                appInfo.setServerID("def");
                CMPLog.e("这里是异常情况，未找到服务器ID，以默认的服务器ID存入的");
            }
            // extend1 is "true" only when the manifest has an automerge key; otherwise it is not
            // set.
            if (manifestObj.has("automerge")) {
                appInfo.setExtend1("true");
            }

            appInfo.setExtend2("");
            // 保存应用包描述信息
            MAppManager.saveAppInfo(appInfo);
        }
    }

    /**
     * Reads the file in 8192-byte chunks and returns the MD5 digest as 32 lowercase hex
     * characters; the stream is closed even if a read throws.
     */
    private static String fileMd5Hex(File file) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        InputStream is = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = is.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
        } finally {
            IOUtility.shutdownStream(is);
        }
        StringBuilder sb = new StringBuilder();
        // b & 0xff maps the signed byte to 0..255, so a byte of -1 prints as "ff" and not as a
        // sign-extended value.
        for (byte b : digest.digest()) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /**
     * Parses assets/md5.json as an object keyed by app id; any read or parse error is logged and
     * leaves preparatoryApp unchanged.
     */
    private void loadPreparatoryAppInfo(){
        try {
            InputStream is = activity.getAssets().open("md5.json");
            String sApplist = IOUtility.toString(is);
            IOUtility.shutdownStream(is);
            Gson gson = new Gson();
            preparatoryApp = gson.fromJson(sApplist, new TypeToken<Map<String, PreparatoryEntity>>(){}.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both overloads build a new Message and post it to the main-thread Handler, which lets pool
     * threads hand UI work to the main thread.
     */
    private void sendMessage(int type, Object object) {
        Message message = new Message();
        message.what = type;
        message.obj = object;
        handler.sendMessage(message);
    }

    private void sendMessage(int type, int arg1, int arg2) {
        Message message = new Message();
        message.what = type;
        message.arg1 = arg1;
        message.arg2 = arg2;
        handler.sendMessage(message);
    }

    /**
     * 弹窗提示用户选择是否继续
     */
    private void confirmDilog() {
        // Shown after a failed item or when there is no network. Retrying calls downloadAppZip,
        // which resumes with the requeued item; the other button finishes the activity. Touching
        // outside does not close the dialog.
        MaterialDialog netDialog = new MaterialDialog.Builder(activity)
                .content("下载应用包失败，是否重新下载？")
                .positiveText("重新下载")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        downloadAppZip();
                    }
                })
                .negativeText("退出程序")
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        //退出程序
                        activity.finish();
                    }
                }).canceledOnTouchOutside(false).build();
        netDialog.show();
    }

    //当前是4G
    private void allowNetwork_4G() {
        // Confirming sets allow4G for the rest of this check and resumes the loop; cancelling
        // finishes the activity.
        MaterialDialog dialog = new MaterialDialog.Builder(activity)
                .content("当前处于4g网络,是否确认使用4g下载？")
                .positiveText("确定")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        allow4G = true;
                        //处理下载
                        downloadAppZip();
                    }
                })
                .negativeText("取消")
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        activity.finish();
                    }
                })
                .build();
        dialog.show();
    }

    //强制升级
    private void mustUpdateVersion(final String downloadUrl) {

        // Touch and back cannot dismiss it and autoDismiss is off, so the button is the only way
        // out; it opens the URL when the URL is not empty, then finishes the activity.
        MaterialDialog.Builder builder = new MaterialDialog.Builder(activity)
                .canceledOnTouchOutside(false)// 设置外部是否可以点击
                .cancelable(false)
                .autoDismiss(false)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        LogUtils.i("点击了确定");
                        if (!TextUtils.isEmpty(downloadUrl)) {
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse(downloadUrl));
                            activity.startActivity(i);
                        }
                        //退出程序
                        activity.finish();
                    }
                })
                .title(activity.getResources().getString(R.string.update_title))
                .content(activity.getResources().getString(R.string.must_update_content) + lastversion)
                .positiveText(activity.getResources().getString(R.string.check_now_downlod));
        MaterialDialog dialog = builder.build();
        dialog.show();
    }

    //提示更新
    //提示用户是否更新
    private void optionalUpdateVersion(final String downloadUrl) {
        // Confirming opens the URL and finishes the activity; ignoring stores the current time in
        // milliseconds under updataapp_time and posts the start message so package downloads
        // proceed.
        MaterialDialog.Builder builder = new MaterialDialog.Builder(activity)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        LogUtils.i("点击了确定");
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(downloadUrl));
                        activity.startActivity(i);
                        //退出程序
                        activity.finish();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        LogUtils.i("点击了忽略更新");
                        //忽略更新
                        // 记录下来当前时间
                        String currentTime = System.currentTimeMillis() + "";
                        LocalDataUtile.saveDataForKey(C_sIgUpdate, currentTime, true, false);
                        //开始下载
                        sendMessage(C_sHandlerMessage_Start, "开始下载");
                    }
                })
                .title(activity.getResources().getString(R.string.update_title))
                .content(activity.getResources().getString(R.string.allow_update_content))
                .positiveText(activity.getResources().getString(R.string.check_now_downlod))
                .negativeText(activity.getResources().getString(R.string.check_ignore_downlod))
                .canceledOnTouchOutside(false);
        MaterialDialog dialog = builder.build();
        dialog.show();
    }


    //显示下载进度条
    private void showProgressDialog(long byteRead, long contentLength) {
        // Reuses the open dialog or builds a new one from the layout. The bar's max and value are
        // raw byte counts, while the text shows them in KB: 2560000 of 5120000 bytes reads
        // "2500kb" and "5000kb".
        if (alertDialog == null || !alertDialog.isShowing()) {
            view = activity.getLayoutInflater().inflate(R.layout.download_progress_fragment, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setView(view);
            alertDialog = builder.create();
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.setCancelable(false);
            alertDialog.show();
        }

        //初始化控件

        TextView tvDownloadSize = (TextView) view.findViewById(R.id.tv_download_p_size);
        TextView tvCurrent = (TextView) view.findViewById(R.id.current);
        NumberProgressBar progressBar = (NumberProgressBar) view.findViewById(R.id.number_progress_bar);
        progressBar.setVisibility(View.VISIBLE);
        tvCurrent.setVisibility(View.VISIBLE);
        // The item shown is one past the number already installed; with two installed it reads "3"
        // of total.
        int currDownload = sucessList.size() + 1;
        //更新进度
        progressBar.setMax((int) contentLength);
        progressBar.setProgress((int) byteRead);

        String sSize = activity.getResources().getString(R.string.check_update_five);
        sSize = String.format(sSize, String.valueOf(byteRead / 1024) + "kb", String.valueOf(contentLength / 1024) + "kb");
        tvDownloadSize.setText(sSize);
        //更新文本信息
        String currentLength = activity.getResources().getString(R.string.check_update_second);
        currentLength = String.format(currentLength, String.valueOf(currDownload), String.valueOf(total));
        tvCurrent.setText(currentLength);
    }

    private void showUnzipProgressDialog(String text) {
        // Uses the same dialog and view as the download progress, hiding the bar and counter while
        // an asset package is copied.
        if (alertDialog == null || !alertDialog.isShowing()) {
            view = activity.getLayoutInflater().inflate(R.layout.download_progress_fragment, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setView(view);
            alertDialog = builder.create();
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.setCancelable(false);
            alertDialog.show();
        }

        TextView tvDownloadSize = (TextView) view.findViewById(R.id.tv_download_p_size);
        TextView tvCurrent = (TextView) view.findViewById(R.id.current);
        NumberProgressBar progressBar = (NumberProgressBar) view.findViewById(R.id.number_progress_bar);
        progressBar.setVisibility(View.INVISIBLE);
        tvCurrent.setVisibility(View.INVISIBLE);
        tvDownloadSize.setText("正在加载应用应用"+text);
        int currDownload = sucessList.size() + 1;
        //更新文本信息
        String currentLength = activity.getResources().getString(R.string.check_update_second);
        currentLength = String.format(currentLength, String.valueOf(currDownload), String.valueOf(total));
        tvDownloadSize.setText(currentLength);
    }

    /**
     * Dismisses only while the activity is alive; clearing the field makes the next progress
     * message build a new dialog.
     */
    private void hideProgressDialog() {
        if (null != activity && !activity.isFinishing()) {
            if (null != alertDialog && alertDialog.isShowing()) {
                alertDialog.dismiss();
                alertDialog = null;
            }
        }
    }



    private static final String sCmpVersions[] = {
            "1.2.0"
            ,"1.3.0"
            ,"1.5.0"
            ,"1.2.1"
    };
    private static final int C_sHandlerMessage_ChooseCmpVersion = 124;
    /**
     * Lists four version strings; the tapped index sets the static client version from
     * sCmpVersions at the same position, then reruns the whole check on the pool. Runs on message
     * 124.
     */
    public void chooseCmpVersion() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("选择一个城市");
        final String[] versions = {"1.2.0", "1.3.0", "1.5.0", "1.2.1"};
        builder.setItems(versions, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case 0:
                        C_sCmpVersion = sCmpVersions[0];
                        break;
                    case 1:
                        C_sCmpVersion = sCmpVersions[1];
                        break;
                    case 2:
                        C_sCmpVersion = sCmpVersions[2];
                        break;
                    case 3:
                        C_sCmpVersion = sCmpVersions[3];
                        break;
                }
                THREAD_POOL_EXECUTOR.execute(new Runnable() {
                    @Override
                    public void run() {
                        checkUpdate();
                    }
                });
            }
        });
        builder.show();
    }


    /**
     * Carries a numeric type with the message; the download loop throws type 2 for a checksum
     * mismatch, and installation throws type 1 for a failed copy.
     */
    private class UpdateAppException extends Exception {
        private int type = 0;

        public UpdateAppException(int ftype, String detailMessage) {
            super(detailMessage);
            this.type = ftype;
        }

        public UpdateAppException(int ftype, String detailMessage, Throwable throwable) {
            super(detailMessage, throwable);
            this.type = ftype;
        }
    }

    /**
     * 封装下载信息
     */
    private class AppInfoForDownload {
        private String appID;
        private String md5;
        private String downloadUrl;
        private long totalSize = 0;  //总大小
        private long progress = 0;   //当前进度
        /**
         * Incremented each time the item fails and is put back on the queue.
         */
        private int retryCount = 0;  //重试次数

        public String getAppID() {
            return appID;
        }

        public void setAppID(String appID) {
            this.appID = appID;
        }

        public String getMd5() {
            return md5;
        }

        public void setMd5(String md5) {
            this.md5 = md5;
        }

        public String getDownloadUrl() {
            return downloadUrl;
        }

        public void setDownloadUrl(String downloadUrl) {
            this.downloadUrl = downloadUrl;
        }

        public long getTotalSize() {
            return totalSize;
        }

        public void setTotalSize(long totalSize) {
            this.totalSize = totalSize;
        }

        public long getProgress() {
            return progress;
        }

        public void setProgress(long progress) {
            this.progress = progress;
        }

        public int getRetryCount() {
            return retryCount;
        }

        public void setRetryCount(int retryCount) {
            this.retryCount = retryCount;
        }
    }


    /**
     * Every callback is invoked from the main-thread Handler.
     */
    public interface DownloadListener {
        void isDownloadStart();

        /**
         * 0 when the package check fails, 1 when no server info exists.
         */
        void isDownloadError(int which);

        void isDownloadFinish(boolean isSuccess);
    }
}
