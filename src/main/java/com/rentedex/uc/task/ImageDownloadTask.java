/*
 * Downloads one file over HTTP with a shared OkHttp client and writes the response body to a local
 * file found by file name. execute takes the file name first and the URL second. The callback's
 * onSuccess receives the file name when the response succeeded and was written, and ERROR
 * otherwise, so receivers must compare the path against ERROR.
 */
package com.rentedex.uc.task;

import android.os.AsyncTask;

import com.rentedex.uc.common.CommonUtil;
import com.rentedex.uc.common.UploadUtil;
import com.rentedex.uc.utils.CMPLog;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import okio.BufferedSink;
import okio.Okio;

public class ImageDownloadTask extends AsyncTask<String, Integer, String> {

    public interface ImageCallback {

        void onSuccess(String path);

        void onProgressUpdate(int pro);
    }

    public static final String ERROR = "error";

    private ImageCallback callback;

    /**
     * Built once in the static block and shared by every task, with 60-second connect, write and
     * read timeouts.
     */
    private static OkHttpClient mOkHttpClient;

    private static final int TIME_OUT = 60 * 1000;

    static {
        mOkHttpClient = new OkHttpClient().newBuilder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .build();
    }

    public ImageDownloadTask(ImageCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        // Without an available SD card the task cancels itself before doInBackground runs.
        // AsyncTask then calls onCancelled instead of onPostExecute, so onSuccess is not invoked.
        if (!CommonUtil.sdCardIsAvailable()) {
            cancel(true);
        } else
            super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... params) {
        String filename = params[0];
        String downLoadUrl = params[1];

        return download(downLoadUrl, filename);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);

        callback.onProgressUpdate(values[0]);
    }

    @Override
    protected void onPostExecute(String path) {
        super.onPostExecute(path);
        callback.onSuccess(path);
    }

    private String download(String destUrl, String fileName) {
        CMPLog.i("im", "download" + "=" + destUrl + "," + "fileName" + "=" + fileName);

        String resultString = ERROR;

        Request request = new Request.Builder()
                .url(destUrl)
                .build();
        Call call = mOkHttpClient.newCall(request);
        try {

            Response response = call.execute();
            // A non-successful response leaves resultString as ERROR, and no file is opened for
            // writing.
            if (response.isSuccessful()) {
                File file = UploadUtil.getFileByFileName(fileName);
                // 将响应内容写入本地文件
                BufferedSink bufferedSink = Okio.buffer(Okio.sink(file));
                bufferedSink.writeAll(response.body().source());
                bufferedSink.close();
                resultString = fileName;

            }
        } catch (IOException e) {
            resultString = ERROR;
            e.printStackTrace();
            CMPLog.e("uc_error", e.toString());

        }

        return resultString;
    }
}
