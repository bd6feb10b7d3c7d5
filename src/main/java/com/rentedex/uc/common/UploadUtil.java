/*
 * Moves files between the device and HTTP servers: a multipart upload through a shared OkHttp
 * client, and several download helpers that choose a local path and hand it to one streaming
 * download. Each URL is first passed through UCJumpUtils.replaceIPAddress. Failure is reported
 * through the return value instead of by throwing: null for downloads, the ERROR string for
 * uploads.
 */
package com.rentedex.uc.common;

import android.content.Context;

import com.rentedex.cmp.utiles.FileUtils;
import com.rentedex.uc.utils.CMPLog;
import com.rentedex.uc.utils.IOUtility;
import com.rentedex.uc.utils.UCJumpUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class UploadUtil {

    private final static String TAG = "uploadFile";


    /**
     * One client is shared by all uploads, with 60-second connect, write and read timeouts;
     * downloads use HttpURLConnection with TIME_OUT instead.
     */
    private static OkHttpClient mOkHttpClient = new OkHttpClient()
        .newBuilder()
        .connectTimeout(60, TimeUnit.SECONDS)
        .writeTimeout(60, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .build();

    /**
     * Returns filePath once the body has been fully written, or null on any failure; the response
     * is streamed in 4 KB chunks into the file, and missing parent directories are created.
     */
    private static String download(String destUrl, String filePath) {
        String resultUrl = UCJumpUtils.getInstance().replaceIPAddress(destUrl);
        CMPLog.i(TAG, "download.destUrl=" + destUrl + ",resultUrl=" + resultUrl);
        HttpURLConnection httpUrl = null;
        URL url;
        InputStream ins = null;
        BufferedInputStream bis = null;
        FileOutputStream fos = null;
        File f = null;
        String ret = filePath;
        try {
            url = new URL(resultUrl);
            httpUrl = (HttpURLConnection) url.openConnection();
            httpUrl.setConnectTimeout(TIME_OUT);
            httpUrl.setReadTimeout(TIME_OUT);
            httpUrl.connect();
            int StatusCode;
            StatusCode = httpUrl.getResponseCode();
            CMPLog.i("im", "download.StatusCode()=" + StatusCode);
            // Only 200 and 304 count as success; any other code returns null before a local file
            // is opened, so an existing file at filePath is left as it was.
            if (StatusCode != 200 && StatusCode != 304) {
                CMPLog.i("im", "下载失败=" + filePath + ",download.StatusCode()=" + StatusCode);
                return null;
            }
            ins = httpUrl.getInputStream();
            bis = new BufferedInputStream(ins);
            f = getFileByFileName(filePath);
            fos = new FileOutputStream(f);
            byte[] bt = new byte[4 * 1024];
            int len;
            while ((len = bis.read(bt)) != -1) {
                fos.write(bt, 0, len);
            }
            fos.flush();
            CMPLog.i("im", "下载成功=" + filePath);
        } catch (Exception e) {
            e.printStackTrace();
            ret = null;
            // A partly written file is deleted so a truncated download is not left at filePath; f
            // is still null if the failure came before the file was opened.
            if (f != null)
                f.delete();
            CMPLog.e("im", "下载失败download.Exception= " + e);
        } finally {
            IOUtility.shutdownStream(fos);
            IOUtility.shutdownStream(bis);
            IOUtility.shutdownStream(ins);
            if (httpUrl != null) {
                httpUrl.disconnect();
            }
        }
        return ret;
    }

    /**
     * Creates missing parent directories and an empty file for path; creation errors are only
     * logged, so the returned File may not exist.
     */
    public static File getFileByFileName(String path) {
        File file = new File(path);
        if (!file.exists()) {
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            try {
                file.createNewFile();//不存在会创建
            } catch (IOException e) {
                e.printStackTrace();
                CMPLog.e("im", "getFileByFileName.IOException=" + e);
            }
        }
        return file;
    }

    /**
     * Connect and read timeout, in milliseconds, for download.
     */
    private static final int TIME_OUT = 30 * 1000;
    private static final String CHARSET = "utf-8";
    private static final String ERROR = "error";
    private static final int BUFFER_SIZE = 8 * 1024; // 8kb

    /**
     * 上传文件到服务器
     */
    public static String uploadToServer(String filePath, String targetURL) {
        String resultUrl = UCJumpUtils.getInstance().replaceIPAddress(targetURL);
        CMPLog.i(TAG, "uploadToServer.targetURL=" + targetURL + ",resultUrl=" + resultUrl);
        String ret = ERROR;
        File file = new File(filePath);
        // A missing path or a directory skips the request and returns ERROR.
        if (file.exists() && file.isFile()) {
            // The file is sent as one form part named imgFile, with its own name and a MIME type
            // derived from its path.
            RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM).addFormDataPart("imgFile", file.getName()
                    , RequestBody.create(MediaType.parse(FileUtils.getMimeType(file.getAbsolutePath())), file))
                .build();
            Request request = new Request.Builder().url(resultUrl).post(body).build();
            final Call call = mOkHttpClient.newCall(request);
            try {
                // The response body text is returned whatever the HTTP status, so callers get the
                // server's text even for error statuses; only an IOException yields ERROR.
                Response response = call.execute();
                String s = response.body().string();
                response.body().close();
                ret = s;
            } catch (IOException e) {
                CMPLog.e(e.toString());
            }
        }
        return ret;
    }

    public static String downloadVoiceFileToCache(Context context, String destUrl, String messageid) {
        // Voice clips are stored as messageid.amr at the location given by getUCVoice, and a
        // successful call returns that absolute path.
        String path = com.rentedex.uc.base.FileUtils.getUCVoice(context, messageid + ".amr").getAbsolutePath();
        return download(destUrl, path);
    }

    public static String downloadVideoFileToCatch(Context context, String destUrl, String messageid) {
        // Works like the voice helper, but with an .mp4 name resolved through getUCVideo.
        String path = com.rentedex.uc.base.FileUtils.getUCVideo(context, messageid + ".mp4").getAbsolutePath();
        return download(destUrl, path);
    }

    public static String downloadFileToCatch(Context context, String destUrl, String path) {
        // Here path is a name resolved through getUCFile, not a destination;
        // downloadUCAttachmentFile below uses its path argument unchanged.
        path = com.rentedex.uc.base.FileUtils.getUCFile(context, path).getAbsolutePath();
        return download(destUrl, path);
    }

    public static String downloadUCAttachmentFile(String destUrl, String path) {
        return download(destUrl, path);
    }

    /**
     * The image is saved as messageid.jpg in the save directory, its original as messageid_org.jpg.
     */
    public static String downloadImageFile(String destUrl, String messageid) {
        String path = com.rentedex.uc.base.FileUtils.createFile(com.rentedex.uc.base.FileUtils.getSaveDir(),
            messageid + ".jpg");
        return download(destUrl, path);
    }

    public static String downloadOrgImageFile(String destUrl, String messageid) {
        String path = com.rentedex.uc.base.FileUtils.createFile(com.rentedex.uc.base.FileUtils.getSaveDir(),
            messageid + "_org.jpg");
        return download(destUrl, path);
    }

}
