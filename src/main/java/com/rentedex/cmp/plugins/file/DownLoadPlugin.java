/*
 * Cordova plugin that downloads an http or https URL into a file named by the caller's title, and
 * records finished downloads in Realm as DownloadedFileInfo rows. download checks url, scheme and
 * title, picks a target directory and rejects titles that resolve outside it. It then either
 * answers at once from a recorded file that still exists, or streams the response to disk through
 * OkHttpRequestUtil. On success the row keyed by fileId, origin and lastModified from extData is
 * replaced, images are sent to the media scanner, and the callback gets a JSON string with pos 1
 * and the target path. Failures delete any partial file and report through sendErrorResult.
 */
package com.rentedex.cmp.plugins.file;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Base64;

import com.rentedex.cmp.R;
import com.rentedex.cmp.SpeechApp;
import com.rentedex.cmp.cmpex.CMPToJsErrorEntityUtile;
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
import java.util.Map;

import okio.BufferedSink;
import okio.Okio;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownLoadPlugin extends CordovaPlugin {
    /**
     * This is the only action handled; any other name returns false.
     */
    private static final String ACTION_DOWNLOAD = "download";
    private static final String URL_KEY = "url";
    private static final String TITLE_KEY = "title";
    private static final String EXT_DATA_KEY = "extData";

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext)
            throws JSONException {
        boolean result = false;
        if (action.equals(ACTION_DOWNLOAD)) {
            JSONObject params = args.optJSONObject(0);
            download(params, callbackContext);
            result = true;
        }
        return result;
    }

    private void download(final JSONObject params, final CallbackContext callbackContext) {
        String url = params.optString(URL_KEY);
        if (url.startsWith("data")) {
            String base64 = url;
            byte[] decodedString = Base64.decode(base64, Base64.DEFAULT);
            BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
        }
        // schema stays empty when the URL has no scheme, so a relative URL gets error 22002 below.
        Uri uri = Uri.parse(url);
        String schema = "";
        if (uri != null && uri.getScheme() != null) {
            schema = uri.getScheme();
        }
        // The empty URL check comes before the scheme check, so an empty URL gets 22001 rather
        // than 22002.
        if (url.equals("")) {
            JSONObject errorInfo = CMPToJsErrorEntityUtile.creatError(22001,
                    cordova.getActivity().getString(R.string.download_url_null), null);
            callbackContext.error(errorInfo);
            return;
        }
        if (!schema.equals("http") && !schema.equals("https")) {
            JSONObject errorInfo = CMPToJsErrorEntityUtile.creatError(22002,
                    cordova.getActivity().getString(R.string.download_url_error), null);
            callbackContext.error(errorInfo);
            return;
        }
        // An empty title is rejected with 22003 before any directory is chosen.
        final String title = params.optString(TITLE_KEY);
        if (title.equals("")) {
            JSONObject errorInfo = CMPToJsErrorEntityUtile.creatError(22003,
                    cordova.getActivity().getString(R.string.download_title_error), null);
            callbackContext.error(errorInfo);
            return;
        }
        // isSaveToLocal defaults to true when the key is absent. True selects
        // FilePathUtils.getDownload and false selects getUcDownload.
        boolean isSaveToLocal = true;
        if (params.has("isSaveToLocal")) {
            isSaveToLocal = params.optBoolean("isSaveToLocal");
        }
        File fileDir;
        if (!isSaveToLocal) {
            fileDir = FilePathUtils.getUcDownload(SpeechApp.getInstance());
        } else {
            fileDir = FilePathUtils.getDownload(SpeechApp.getInstance());
        }
        // On a device whose Build.DEVICE equals this model name, the choice above is replaced by a
        // download folder in the app's private files directory, which is created if missing.
        if (Build.DEVICE.equals("PD1401CL")) {
            File fileDirTemp = cordova.getActivity().getFilesDir();
            fileDir = new File(fileDirTemp, "download");
            if (!fileDir.exists()) {
                fileDir.mkdirs();
            }
        }
        File baseDir = fileDir;
        // Titles ending in .jpg, .jpeg or .png go to the shared Pictures directory instead. The
        // test is case-sensitive, so photo.JPG stays in fileDir.
        if (title.endsWith(".jpg") || title.endsWith(".jpeg") || title.endsWith(".png")) {
            // 图片下载到系统公共图片目录
            baseDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        }
        final File fileDownload = new File(baseDir, title);
        // A title that resolves outside baseDir, such as ../x.pdf, is rejected with the same 22003
        // error as an empty title.
        if (!isInsideDir(baseDir, fileDownload)) {
            JSONObject errorInfo = CMPToJsErrorEntityUtile.creatError(22003,
                    cordova.getActivity().getString(R.string.download_title_error), null);
            callbackContext.error(errorInfo);
            return;
        }

        // A recorded file that still exists skips the network request. Its stored path is
        // returned, not fileDownload, so it may sit in a different directory from the one computed
        // above.
        boolean fileDownloadState = isFileDownloaded(params);
        if (fileDownloadState) {
            String filePath = getFilePath(params);
            try {
                JSONObject json = new JSONObject();
                json.put("pos", 1);
                json.put("target", filePath);
                callbackContext.success(json.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // update is left empty, so no progress is reported; the JavaScript side gets only the
            // final pos 1 result.
            OkHttpRequestUtil.download(url, new CMPProgressResponseBodyHandler() {

                @Override
                public void update(long numBytes, long totalBytes, boolean isDownloaded, Map<String, String>... map) {

                }

                @Override
                public void onSuccess(CMPProgressResponseBody responseBody, Map<String, String>... map) {
                    try {
                        // The whole response body is copied to fileDownload, replacing any
                        // existing file of that name.
                        BufferedSink sink = Okio.buffer(Okio.sink(fileDownload));
                        sink.writeAll(responseBody.source());
                        sink.close();
                        // Only downloads with extData are recorded. Without it, isFileDownloaded
                        // finds nothing, so the next call downloads again.
                        JSONObject ext = params.optJSONObject(EXT_DATA_KEY);
                        if (ext != null) {
                            String fileId = ext.optString("fileId");
                            String origin = ext.optString("origin");
                            String lastModified = ext.optString("lastModified");
                            Realm realm = Realm.getDefaultInstance();
                            try {
                            realm.beginTransaction();
                            DownloadedFileInfo fileInfo = new DownloadedFileInfo();
                            fileInfo.setOrigin(origin);
                            fileInfo.setLastModified(lastModified);
                            fileInfo.setDownload(true);//下载完成
                            fileInfo.setFileId(fileId);
                            fileInfo.setMediaType(FileUtils.getMimeType(fileDownload.getAbsolutePath()));
                            fileInfo.setFilePath(fileDownload.getPath());
                            // Earlier completed rows with the same fileId, origin and lastModified
                            // are deleted in the same transaction as the insert, so a single
                            // completed row per key remains.
                            RealmResults<DownloadedFileInfo> downloadedFileInfos = realm.where(DownloadedFileInfo.class).equalTo("fileId", fileId).equalTo("origin", origin).equalTo("lastModified", lastModified).equalTo("isDownload", true).findAll();
                            if (downloadedFileInfos != null && downloadedFileInfos.size() > 0) {
                                downloadedFileInfos.deleteAllFromRealm();
                            }
                            realm.copyToRealmOrUpdate(fileInfo);
                            realm.commitTransaction();
                            } finally {
                                // If a step after beginTransaction threw, cancelTransaction rolls
                                // back the partial write, and the Realm is then closed.
                                if (realm.isInTransaction()) {
                                    realm.cancelTransaction();
                                }
                                realm.close();
                            }
                        }
                        if (title.endsWith(".jpg") || title.endsWith(".jpeg") || title.endsWith(".png")) {
                            // The media scan broadcast makes the saved image visible to gallery
                            // apps. It uses the same extension test as the directory choice.
                            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            Uri contentUri = Uri.fromFile(fileDownload);
                            mediaScanIntent.setData(contentUri);
                            cordova.getActivity().sendBroadcast(mediaScanIntent);
                        }
                        JSONObject json = new JSONObject();
                        // pos 1 and the absolute path are sent as a JSON string, not an object, in
                        // the same shape as the cached-file answer above.
                        json.put("pos", 1);
                        json.put("target", fileDownload.getAbsolutePath());
                        callbackContext.success(json.toString());
                    } catch (IOException e) {
                        // A failed write deletes the partial file and reports the error.
                        if (fileDownload.exists()) {
                            fileDownload.delete();
                        }
                        e.printStackTrace();
                        sendErrorResult(callbackContext, null);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(JSONObject error, Map<String, String>... map) {
                    // Removes any file left by the failed request before the error is reported.
                    if (fileDownload.exists()) {
                        fileDownload.delete();
                    }
                    sendErrorResult(callbackContext, error);
                }
            });
        }
    }

    /**
     * Resolves both paths canonically, which follows .. and symlinks, then checks that the file
     * path starts with the directory plus a separator. The added separator stops /data/dl from
     * matching /data/dl2/x. A null dir is treated as the current directory, and an IOException
     * counts as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = (dir == null ? new File("") : dir).getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Returns the path of the last row matching the three extData keys. It is called only after
     * isFileDownloaded returned true, so ext is present and the query has at least that row.
     */
    private String getFilePath(JSONObject params) {
        JSONObject ext = params.optJSONObject(EXT_DATA_KEY);
        String fileId = ext.optString("fileId");
        String origin = ext.optString("origin");
        String lastModified = ext.optString("lastModified");
        Realm realm = Realm.getDefaultInstance();
        RealmResults<DownloadedFileInfo> downloadedFileInfos = realm.where(DownloadedFileInfo.class).equalTo("fileId", fileId).equalTo("origin", origin).equalTo("lastModified", lastModified).findAll();
        DownloadedFileInfo entity = downloadedFileInfos.last();
        return entity.getFilePath();
    }

    /**
     * True only when extData is an object, a row with isDownload true matches its fileId, origin
     * and lastModified, and the file at the last such row's path still exists. A deleted file
     * therefore leads to a fresh download.
     */
    private boolean isFileDownloaded(JSONObject params) {
        boolean result = false;
        if (params.has(EXT_DATA_KEY)) {
            JSONObject ext = params.optJSONObject(EXT_DATA_KEY);
            if (ext != null) {
                String fileId = ext.optString("fileId");
                String origin = ext.optString("origin");
                String lastModified = ext.optString("lastModified");
                Realm realm = Realm.getDefaultInstance();
                RealmResults<DownloadedFileInfo> downloadedFileInfos = realm.where(DownloadedFileInfo.class).equalTo("fileId", fileId).equalTo("origin", origin).equalTo("lastModified", lastModified).equalTo("isDownload", true).findAll();
                if (downloadedFileInfos.size() > 0) {
                    DownloadedFileInfo downloadFile = downloadedFileInfos.last();
                    String filePath = downloadFile.getFilePath();
                    File localFilePath = new File(filePath);
                    if (localFilePath.exists()) {
                        result = true;
                    }
                }
            }

        }
        return result;
    }

    /**
     * Uses the error's code and message when present, otherwise 22004 and the default failure
     * text. A code given as "500" becomes 500 through Integer.valueOf.
     */
    private void sendErrorResult(CallbackContext callbackContext, JSONObject error) {
        int code = 22004;
        String message = "文件下载失败";
        if (error != null) {
            if (error.has("code")) {
                code = Integer.valueOf(error.optString("code"));
            }
            if (error.has("message")) {
                message = error.optString("message");
            }
        }
        JSONObject errorInfo = CMPToJsErrorEntityUtile.creatError(code, message, null);
        callbackContext.error(errorInfo);
    }
}
