package com.rentedex.cmp.plugins.file;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.widget.Toast;

import com.almetix.iappoffice.IAppOffice;
import com.rentedex.cmp.database.DownloadedFileInfo;
import com.rentedex.cmp.utiles.FilePathUtils;
import com.rentedex.cmp.utiles.http.entity.CMPProgressResponseBody;
import com.rentedex.cmp.utiles.http.handler.CMPProgressResponseBodyHandler;
import com.rentedex.cmp.utiles.http.utile.OkHttpRequestUtil;
import com.rentedex.uc.base.FileUtils;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import okio.BufferedSink;
import okio.Okio;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OfficePlugin extends CordovaPlugin {
    /**
     * Replaced on every execute call; closeDocument and onDestroy act on the latest instance.
     */
    private IAppOffice iAppOffice;

    private static final String ACTION_OPEN = "openDocument";
    private static final String ACTION_CLOSE = "closeDocument";

    /**
     * Target of the most recent download; closeDocument reports its path.
     */
    private File fileDownload;

    private String copyRight;   //授权信息
    private String fileName;    //文件的名字
    private String fileType;    //文件的类型
    private String url;         //文件的下载路径
    private boolean readOnly;   //是否是只读权限
    /**
     * Static, so shared by all plugin instances; set in openDocument and read when the download
     * finishes.
     */
    private static long lastModified;   //文件的最近一次的修改时间
    private static String fileId; //文件的id

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        boolean hasExecuted = true;
        iAppOffice = new IAppOffice(cordova.getActivity());
        copyRight = args.optJSONObject(0).optString("copyRight");
        iAppOffice.setCopyRight(copyRight);
        iAppOffice.init();

        if (action.equals(ACTION_OPEN)) {
            openDocument(args.optJSONObject(0), callbackContext);
        } else if (action.equals(ACTION_CLOSE)) {
            closeDocument(args.optJSONObject(0), callbackContext);
        } else {
            hasExecuted = false;
        }

        return hasExecuted;
    }

    private void openDocument(JSONObject params, CallbackContext callbackContext) {
        fileName = params.optString("filename");
        fileType = params.optString("fileType");
        url = params.optString("path");
        JSONObject extData = params.optJSONObject("extData");
        // readonly and isClearTrace default to false when absent.
        readOnly = extData.optBoolean("readonly");  //是否只读
        boolean isClearTrace = extData.optBoolean("isClearTrace");  //是否清除修订痕迹
        //查询数据库，看该文件是否已经下载，如果下载那么直接本地打开，否则从服务器下载文件

        if (isFileDownloaded(params)) {
            String filePath = getFilePath(params);
            iAppOffice.setFileName(filePath);
            iAppOffice.setIsClearTrace(isClearTrace);
            // A new IAppOffice is built per call, so only the true case needs setting.
            if (readOnly) {
                iAppOffice.setReadOnly(true);
            }
            //该机型需wps进程已在运行才打开文档
            if (Build.DEVICE.equals("a7ltectc")) {
                if (!isAppRunning(cordova.getActivity(), "com.kingsoft.moffice_pro")) {
                    cordova.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(cordova.getActivity(), "请先打开wps,再修改正文", Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    iAppOffice.appOpen(true);
                }
            } else {
                iAppOffice.appOpen(true);
            }
            callbackContext.success(filePath);
        } else {    //文件未下载或已不存在，重新下载

            // Without extData nothing is sent back to JavaScript.
            if (extData != null) {
                lastModified = extData.optLong("lastModified");
                fileId = extData.optString("fileId");
                boolean isServerBase = extData.optBoolean("isServerBase");

                if (iAppOffice.isWPSInstalled()) {
                    iAppOffice.setFileType(fileType);
                    //文件的下载路径
                    File download = FilePathUtils.getDownload(cordova.getActivity());
                    // fileType is appended with no separator, so "a" and ".doc" give "a.doc".
                    fileDownload = new File(download, fileName + fileType);
                    try {
                        if (fileDownload.exists()) {
                            // With isServerBase false, an existing file is reused without a
                            // database check; with true, it is replaced by a fresh download.
                            if (!isServerBase) {  //判断文件更新与否
                                iAppOffice.setFileName(fileDownload.getAbsolutePath());
                                if (readOnly) {
                                    iAppOffice.setReadOnly(true);
                                }

                                //该机型需wps进程已在运行才打开文档
                                if (Build.DEVICE.equals("a7ltectc")) {
                                    if (!isAppRunning(cordova.getActivity(), "com.kingsoft.moffice_pro")) {
                                        cordova.getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(cordova.getActivity(), "请先打开wps,再修改正文", Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    } else {
                                        iAppOffice.appOpen(true);
                                    }
                                } else {
                                    iAppOffice.appOpen(true);
                                }
                                callbackContext.success(fileDownload.getAbsolutePath());
                            } else {
                                // Deleted and recreated empty so the download writes into a fresh
                                // file.
                                fileDownload.delete();
                                fileDownload.createNewFile();
                                download(url, fileDownload, callbackContext);
                            }
                        } else {      //下载
                            fileDownload.createNewFile();
                            download(url, fileDownload, callbackContext);
                        }
                    } catch (IOException e) {
                        // An IOException from createNewFile is only logged, and no callback is
                        // sent.
                        e.printStackTrace();
                    }
                } else {
                    callbackContext.error("请安装WPS专业版!");
                }
            }
        }
    }

    private void closeDocument(JSONObject params, CallbackContext callbackContext) {
        if (iAppOffice != null) {
            // closeDocument is a static call on the library, made whenever an instance exists.
            IAppOffice.closeDocument();
        }
        // Nothing is sent back when no downloaded file exists.
        if (fileDownload != null && fileDownload.exists()) {
            callbackContext.success(fileDownload.getAbsolutePath());
        }
    }

    private void download(String url, final File fileDownload, final CallbackContext callbackContext) {
        OkHttpRequestUtil.download(url, new CMPProgressResponseBodyHandler() {
            @Override
            public void update(long bytesRead, long contentLength, boolean done, Map<String, String>... parmas) {

            }

            @Override
            public void onSuccess(CMPProgressResponseBody responseBody, Map<String, String>... parmas) {

                try {
                    BufferedSink sink = Okio.buffer(Okio.sink(fileDownload));
                    sink.writeAll(responseBody.source());
                    sink.close();

                    //------- 数据库存储更改
                    Realm realm = Realm.getDefaultInstance();
                    realm.beginTransaction();
                    DownloadedFileInfo fileInfo = new DownloadedFileInfo();
                    fileInfo.setLastModified(String.valueOf(lastModified));
                    fileInfo.setFileId(fileId);
                    fileInfo.setMediaType(FileUtils.getMimeType(fileDownload.getAbsolutePath()));
                    fileInfo.setFilePath(fileDownload.getPath());
                    // Inserts the row, or updates an existing matching row instead of adding a
                    // duplicate.
                    realm.copyToRealmOrUpdate(fileInfo);
                    realm.commitTransaction();

                    // The file's modification time is set to the value the caller supplied.
                    fileDownload.setLastModified(lastModified);
                    iAppOffice.setFileName(fileDownload.getAbsolutePath());
                    if (readOnly) {
                        iAppOffice.setReadOnly(true);
                    }
                    iAppOffice.appOpen(true);
                    callbackContext.success(fileDownload.getAbsolutePath());
                } catch (IOException e) {
                    // Write failures and download failures both report the bare error value 0.
                    callbackContext.error(0);
                }
            }

            @Override
            public void onError(JSONObject error, Map<String, String>... parmas) {
                // The partial file is removed so a later call with isServerBase false cannot reuse
                // it.
                if (fileDownload.exists()) {
                    fileDownload.delete();
                }
                callbackContext.error(0);

            }

        });
    }

    //返回当前filepath
    private String getFilePath(JSONObject params) {
        // Called only after isFileDownloaded returned true, so the query below has at least one
        // match.
        JSONObject ext = params.optJSONObject("extData");
        String fileId = ext.optString("fileId");
        String lastModified = ext.optString("lastModified");

        Realm realm = Realm.getDefaultInstance();
        RealmResults<DownloadedFileInfo> fileInfos = realm.where(DownloadedFileInfo.class)
                .equalTo("fileId", fileId).equalTo("lastModified", lastModified).findAll();

        // Several rows can share fileId and lastModified; the last match is used, the same one
        // isFileDownloaded checked.
        DownloadedFileInfo downloadedFileInfos = fileInfos.last();
        String filePath = downloadedFileInfos.getFilePath();
        return filePath;
    }

    //到数据库查询文件是否可以使用已经下载好的文件
    private boolean isFileDownloaded(JSONObject params) {
        // Returns false unless extData is present as an object.
        if (params.has("extData") && params.optJSONObject("extData") != null) {
            JSONObject ext = params.optJSONObject("extData");
            String fileId = ext.optString("fileId");
            String lastModified = ext.optString("lastModified");

            Realm realm = Realm.getDefaultInstance();
            RealmResults<DownloadedFileInfo> fileInfos = realm.where(DownloadedFileInfo.class)
                    .equalTo("fileId", fileId).equalTo("lastModified", lastModified).findAll();
            if (fileInfos.size() > 0) {
                DownloadedFileInfo downloadedFileInfos1 = fileInfos.last();
                String filePath = downloadedFileInfos1.getFilePath();
                File file = new File(filePath);
                // A recorded row whose file has since been deleted counts as not downloaded, which
                // leads to a new download.
                return file.exists();
            }
        }
        return false;
    }

    //释放wps服务
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the library service started by init.
        if (iAppOffice != null) {
            iAppOffice.unInit();
        }
    }

    //------- 检验是否存在该包名的进程
    public static boolean isAppRunning(Context context, String packageName) {
        // Checks for a running process whose name exactly equals the given package name. A null
        // process list counts as not running.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
        if (list != null) {
            for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : list) {
                if (runningAppProcessInfo.processName.equals(packageName)) {
                    return true;
                }
            }
        }
        return false;
    }
}
