/*
 * Wraps OkHttp for the app's GET, JSON or multipart POST, form POST and file-upload calls, in
 * blocking forms that return or throw and callback forms that report to a handler. Most request
 * methods follow one path: raise a timeout between 0 and 9999 to 10000, pick a client from
 * OkHttpUtil, set the URL, add the headers built by HeaderUtile (session cookie and cached
 * values), build the body, then execute or enqueue the call. Every call queued with enqueue is
 * kept in one static field, so cancelRequest can stop the most recent one.
 */
package com.rentedex.cmp.utiles.http.utile;

import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.rentedex.cmp.utiles.FileUtils;
import com.rentedex.cmp.utiles.LogUtils;
import com.rentedex.cmp.utiles.http.entity.CMPProgressListener;
import com.rentedex.cmp.utiles.http.entity.CountingFileRequestBody;
import com.rentedex.cmp.utiles.http.handler.CMPProgressStringHandler;
import com.rentedex.cmp.utiles.http.handler.ICMPHttpResponseHandler;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * OKHTTP同步/异步 GET请求工具类
 * post工具类
 * 文件上传和下载
 */
public class OkHttpRequestUtil {
    /**
     * Holds only the last call queued by any method here. It is overwritten on each enqueue and
     * shared across threads, and the blocking and AsyncTask methods never set it.
     */
    private static Call call;

    public static void getAsync(String url, ICMPHttpResponseHandler callback) {
        // Passes a null header map, so the default JSON and language headers are sent, and -1, so
        // the default client is used.
        getAsync(url, -1, null, callback);
    }


    /**
     * 下载文件
     *
     * @param url      下载地址
     * @param callback 回调 在回调中处理文件保存流程
     */
    public static void download(String url, ICMPHttpResponseHandler callback) {
        // An empty map instead of null means HeaderUtile adds no default Content-Type, Accept or
        // Accept-Language headers; only Cookie and cached values are sent.
        getAsync(url, -1, new HashMap<String, String>(), callback);
    }

    /**
     * 同步请求打开一个网络链接(通常用在比较耗时的操作中)
     *
     * @param url     请求路径
     * @param timeout 请求超时毫秒数
     * @return Response
     */
    public static Response getSync(String url, long timeout) throws Exception {
        // Timeouts from 0 to 9999 become 10000; for example 3000 and 0 both become 10000. A value
        // of -1 or lower skips the clamp and selects the default client below.
        if (-1 < timeout && timeout < 10000) {
            timeout = 10000;
        }
        OkHttpClient client = null;
        if (timeout > 0) {
            client = OkHttpUtil.getClient(null, timeout);
        } else {
            client = OkHttpUtil.getClient(null);
        }
        // No HeaderUtile headers are added here, so no session cookie is sent.
        final Request request = new Request.Builder()
                .url(url)
                .build();
        try {
            // Blocks the calling thread; the caller receives the open Response and must read or
            // close its body.
            Response response = client.newCall(request).execute();
            return response;
        } catch (IOException e) {
            throw e;
        }
    }

    /**
     * 同步Get方式请求，获取String数据
     */
    public static String getSyncString(String url, long timeout) throws Exception {
        Response response = null;
        String ss;
        try {
            response = getSync(url, timeout);
            // string() reads the whole body into memory and closes it, and any exception from the
            // request or the read is rethrown unchanged.
            ss = response.body().string();
        } catch (Exception e) {
            throw  e;
        }

        return ss;
    }

    /**
     * 异步请求打开一个网络链接
     *
     * @param url      请求路径
     * @param callback 请求结果回调
     */
    public static void getSync(final String url, long timeout, final ICMPHttpResponseHandler callback) {
        // Despite sharing the name of the blocking getSync, this returns at once. The request runs
        // in an AsyncTask background thread, and the callback is invoked on that thread, with no
        // HeaderUtile headers sent.
        if (-1 < timeout && timeout < 10000) {
            timeout = 10000;
        }
        OkHttpClient client = null;
        if (timeout > 0) {
            client = OkHttpUtil.getClient(null, timeout);
        } else {
            client = OkHttpUtil.getClient(null);
        }
        final Request request = new Request.Builder()
                .url(url)
                .build();
        final OkHttpClient client1 = client;
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    Response response = client1.newCall(request).execute();
                    // A non-2xx status is reported as a failure with an IOException that names the
                    // response, so callback.onResponse only receives successful responses from
                    // this method.
                    if (!response.isSuccessful())
                        callback.onFailure(null, new IOException("Unexpected code " + response));
                    else {
                        callback.onResponse(response);
                    }
                } catch (IOException e) {
                    callback.onFailure(null, e);
                    e.printStackTrace();
                }
                return null;
            }
        }.execute();


    }

    public static void getAsync(final String url, long timeout, Map<String, String> headerMap,
                                final ICMPHttpResponseHandler callback) {
        if (-1 < timeout && timeout < 10000) {
            timeout = 10000;
        }
        OkHttpClient client = null;
        if (timeout > 0) {
            client = OkHttpUtil.getClient(null, timeout);
        } else {
            client = OkHttpUtil.getClient(null);
        }
        // Failures before the call is queued (no client, bad URL) go to callback.onFailure with a
        // null Call, and nothing is sent.
        if (client == null) {
            callback.onFailure(null, new Exception("OkHttpClient 为空"));
            return;
        }
        Request.Builder builder = new Request.Builder();
        try {
            // Request.Builder.url throws on a malformed or unsupported URL; here that becomes a
            // callback failure instead of an exception.
            builder.url(url);
        } catch (Exception e) {
            callback.onFailure(null, e);
            return;
        }
        // A null headerMap yields the defaults; a non-null map is changed in place and gets only
        // Cookie and cached values added.
        Map<String, String> hander = HeaderUtile.getHander(headerMap);
        if (hander != null) {
            Set<String> keys = hander.keySet();
            for (String key : keys) {
                builder.addHeader(key, hander.get(key));
            }
        }
        LogUtils.init("request");
        LogUtils.i("请求地址GET:" + url);
        final Request request = builder.build();
        // Stored so that cancelRequest can stop it; the next queued request replaces it.
        call = client.newCall(request);
        //异步请求
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                callback.onResponse(response);
            }

            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(call, e);
            }
        });
    }


    /**
     * 打开一个http连接请求同步获取String数据
     *
     * @param url       服务地址
     * @param parameter 参数
     * @return String
     */
    public static String postSyncString(String url, String parameter) throws Exception {
        // Uses a JSON body type and the default client, with default headers built up front, so
        // HeaderUtile later adds only Cookie and cached values to them.
        Map<String, String> headerMap = HeaderUtile.getHander();
        String dataType = "application/json";
        return postSyncString(url, parameter, -1, dataType, headerMap);
    }
    /**
     * 打开一个http连接请求同步获取String数据
     *
     * @param timeout 请求超时时间 小于0 使用默认超时
     * @param url     服务地址
     * @param parameter
     * @return String
     */
    public static String postSyncString(String url, long timeout, String parameter) throws Exception {
        Map<String, String> headerMap = HeaderUtile.getHander();
        String dataType = "application/json";
        return postSyncString(url, parameter, timeout, dataType, headerMap);
    }

    /**
     * 打开一个http连接请求同步获取String数据
     *
     * @param url         服务地址
     * @param parameter   参数 JSONObject
     * @param contentType 数据类型
     * @param timeout     请求超时时间 小于0 使用默认超时
     * @param headerMap   请求头
     * @return String
     */
    public static String postSyncString(String url, String parameter,
                                        long timeout, @NonNull String contentType, Map<String, String> headerMap) throws Exception {
        String ss;
        Response response = null;
        try {
            response = postSyncResponse(url, parameter, timeout, contentType, headerMap);
            ss = response.body().string();
        } catch (Exception e) {
            throw e;
        }
        return ss;
    }
    /**
     * 打开一个http连接请求同步获取Response
     *
     * @param url       服务地址
     * @param parameter 请求参数
     * @return Response
     */
    public static Response postSyncResponse(String url, String parameter) throws Exception {
        Map<String, String> headerMap = HeaderUtile.getHander();
        String dataType = "application/json";
        return postSyncResponse(url, parameter, -1, dataType, headerMap);
    }
    /**
     * 打开一个http连接请求同步获取Response
     *
     * @param url         服务地址
     * @param parameter   请求参数
     * @param contentType 数据类型
     * @param timeout     请求超时时间 小于0 使用默认超时
     * @return Response
     */
    public static Response postSyncResponse(String url, String parameter,long timeout,@NonNull String contentType,Map<String, String> headerMap) throws Exception{
        // Same timeout rule as getSync. Unlike postAsync, setup failures (null client, bad URL)
        // and I/O errors are thrown instead of reported.
        if (-1 < timeout && timeout < 10000) {
            timeout = 10000;//设置最少超时时间10s
        }
        OkHttpClient client = null;
        if (timeout > 0) {
            client = OkHttpUtil.getClient(null, timeout);
        } else {
            client = OkHttpUtil.getClient(null);
        }
        if (client == null) {
            throw new Exception("OkHttpClient 为空");
        }
        Request.Builder builder = new Request.Builder();
        try {
            builder.url(url);

        } catch (Exception e) {
            throw e;
        }
        Map<String, String> hander = HeaderUtile.getHander(headerMap);
        if (hander != null) {
            Set<String> keys = hander.keySet();
            for (String key : keys) {
                builder.addHeader(key, hander.get(key));
            }
        }
        // A null parameter is sent as an empty body.
        if (parameter == null) {
            parameter = "";
        }
        Request.Builder reqBuilder = new Request.Builder();
        MediaType type = MediaType.parse(contentType);
        // The body's media type comes from contentType, separately from the Content-Type entry
        // that the header map adds.
        RequestBody body = RequestBody.create(type, parameter);
        // For a multipart content type, the parameter string replaces the plain body as one form
        // field named upload_file.
        if (contentType.contains("multipart/form-data")) {
            body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("upload_file", parameter)
                    .build();
            reqBuilder.addHeader("Content-Type", "multipart/form-data");
        }
        LogUtils.init("request");
        LogUtils.i("请求地址POST:" + url);
        Request request = builder.post(body).build();
        Response response = null;
        try {
            response = client.newCall(request).execute();
            return response;
        } catch (IOException e) {
            throw  e;
        }
    }
    /**
     * 打开一个http连接请求异步获取String数据
     *
     * @param url      服务地址
     * @param callback 请求结果回调
     */
    public static void postAsync(final String requestId ,final String url, String parameter, final ICMPHttpResponseHandler callback) {
        // Delegates with a JSON content type, the default timeout and a null header map, and uses
        // requestId as the request tag.
        postAsync(requestId, url, parameter,-1, "application/json", null, callback);
    }
    /**
     * 打开一个http连接请求异步获取String数据
     *
     * @param url      服务地址
     * @param callback 请求结果回调
     */
    public static void postAsync(final String url, final String parameter, final ICMPHttpResponseHandler callback) {
        // Same as the tagged variant, but the request carries no tag.
        postAsync(url, parameter, -1, "application/json", null, callback);

    }

    public static void postAsync(final String url, String parameter, long timeout, @NonNull final String contentType,
                                 Map<String, String> headerMap, final ICMPHttpResponseHandler callback) {
        if (-1 < timeout && timeout < 10000) {
            timeout = 10000;//设置最少超时时间10s
        }
        OkHttpClient client = null;
        if (timeout > 0) {
            client = OkHttpUtil.getClient(null, timeout);
        } else {
            client = OkHttpUtil.getClient(null);
        }
        // Setup failures are reported to callback with a null Call, as in getAsync, and the method
        // returns without queuing anything.
        if (client == null) {
            callback.onFailure(null, new Exception("OkHttpClient 为空"));
            return;
        }
        Request.Builder builder = new Request.Builder();
        try {
            builder.url(url);

        } catch (Exception e) {
            callback.onFailure(null, e);
            return;
        }
        Map<String, String> hander = HeaderUtile.getHander(headerMap);
        if (hander != null) {
            Set<String> keys = hander.keySet();
            for (String key : keys) {
                builder.addHeader(key, hander.get(key));
            }
        }
        if (parameter == null) {
            parameter = "";
        }
        Request.Builder reqBuilder = new Request.Builder();
        MediaType type = MediaType.parse(contentType);
        RequestBody body = RequestBody.create(type, parameter);
        if (contentType.contains("multipart/form-data")) {
            body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("upload_file", parameter)
                    .build();
            reqBuilder.addHeader("Content-Type", "multipart/form-data");
        }
        LogUtils.init("request");
        LogUtils.i("请求地址POST:" + url);
        Request request = builder.post(body).build();
        call = client.newCall(request);
        //异步请求 在类中封装回调函数
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                callback.onResponse(response);
            }

            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(call, e);
            }
        });
    }

    /**
     * 打开http连接异步请求String数据
     */
    public static void postAsync(final String requestId,
                                 final String url,
                                 String parameter,
                                 long timeout,
                                 @NonNull final String contentType,
                                 Map<String, String> headerMap,
                                 final ICMPHttpResponseHandler callback) {
        if (-1 < timeout && timeout < 10000) {
            timeout = 10000;//设置最少超时时间10s
        }
        OkHttpClient client = null;
        if (timeout > 0) {
            client = OkHttpUtil.getClient(null, timeout);
        } else {
            client = OkHttpUtil.getClient(null);
        }
        if (client == null) {
            callback.onFailure(null, new Exception("OkHttpClient 为空"));
            return;
        }
        Request.Builder builder = new Request.Builder();
        // The tag only lets the request be identified later through Request.tag(); it changes
        // nothing that is sent.
        builder.tag(requestId);
        try {
            builder.url(url);
        } catch (Exception e) {
            callback.onFailure(null, e);
            return;
        }
        Map<String, String> hander = HeaderUtile.getHander(headerMap);
        if (hander != null) {
            Set<String> keys = hander.keySet();
            for (String key : keys) {
                builder.addHeader(key, hander.get(key));
            }
        }
        if (parameter == null) {
            parameter = "";
        }
        Request.Builder reqBuilder = new Request.Builder();
        MediaType type = MediaType.parse(contentType);
        RequestBody body = RequestBody.create(type, parameter);
        if (contentType.contains("multipart/form-data")) {
            body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("upload_file", parameter)
                    .build();
            reqBuilder.addHeader("Content-Type", "multipart/form-data");
        }
        LogUtils.init("request");
        LogUtils.i("请求地址POST:" + url);
        Request request = builder.post(body).build();
        call = client.newCall(request);
        //异步请求 在类中封装回调函数
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                callback.onResponse(response);
            }

            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(call, e);
            }
        });
    }

    /**
     * 打开一个http连接异步请求Response
     *
     * @param url
     */
    public static void postFromBodyAsync(String url, Map<String, String> parameter, long timeout, Map<String, String> headerMap, final ICMPHttpResponseHandler callback) {
        // Sends parameter as URL-encoded form fields, so parameter must not be null. Headers are
        // added before the URL is set, which Request.Builder accepts in either order, and no
        // request log is written.
        if (-1 < timeout && timeout < 10000) {
            timeout = 10000;//设置最少超时时间10s
        }
        OkHttpClient client = null;
        if (timeout > 0) {
            client = OkHttpUtil.getClient(null, timeout);
        } else {
            client = OkHttpUtil.getClient(null);
        }
        if (client == null) {
            callback.onFailure(null, new Exception("OkHttpClient 为空"));
            return;
        }
        Request.Builder builder = new Request.Builder();
        Map<String, String> hander = HeaderUtile.getHander(headerMap);
        if (hander != null) {
            Set<String> keys = hander.keySet();
            for (String key : keys) {
                builder.addHeader(key, hander.get(key));
            }
        }
        try {
            builder.url(url);
        } catch (Exception e) {
            callback.onFailure(null, e);
            return;
        }
        FormBody.Builder body = new FormBody.Builder();
        // Example: {a=1, b=2} becomes a body such as a=1&b=2, in the map's iteration order.
        Set<String> keys = parameter.keySet();
        for (String key : keys) {
            body.add(key, parameter.get(key));
        }
        RequestBody formBody = body.build();
        Request request = builder.post(formBody).build();
        call = client.newCall(request);
        //异步
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                callback.onResponse(response);
            }

            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(call, e);
            }
        });
    }

    /**
     * 带文件类型上传
     * 将文件读成流，并且写入到RequestBody中，同时在RequestBody中添加ProgressListener
     *
     * @param url
     * @param file
     * @param callback
     */
    public static void uploadFile(final String url, File file, final CMPProgressStringHandler callback) {
        // There is no timeout argument here, so the default client is always used and no clamp
        // applies.
        final OkHttpClient client = OkHttpUtil.getClient(null);
        if (client == null) {
            callback.onFailure(null, new IOException("OkHttpClient 为空"));
            return;
        }
        // Passes each progress report from the counting body straight on to the handler's update
        // method.
        CMPProgressListener upLoadListener = new CMPProgressListener() {
            @Override
            public void update(long bytesRead, long contentLength, boolean done) {
                callback.update(bytesRead, contentLength, done);
            }
        };
        // The MIME type is derived from the file's absolute path.
        CountingFileRequestBody requestBody = new CountingFileRequestBody
                (file, FileUtils.getMimeType(file.getAbsolutePath()), upLoadListener);
        // The file becomes the single form part named upload_file and keeps its own file name.
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("upload_file", file.getName(), requestBody)
                .build();
        Request.Builder requestBuilder = new Request.Builder();
        Map<String, String> headerMap = new HashMap<String, String>();
        // Because this map is non-null, HeaderUtile adds only Cookie and cached values to it, not
        // the JSON defaults.
        headerMap.put("Content-Type", "multipart/form-data");
        headerMap = HeaderUtile.getHander(headerMap);
        if (headerMap != null) {
            Set<String> keys = headerMap.keySet();
            for (String key : keys) {
                requestBuilder.addHeader(key, headerMap.get(key));
            }
        }
        try {
            requestBuilder.url(url);
        } catch (Exception e) {
            callback.onFailure(null, e);
            return;
        }
        Request request = requestBuilder.post(body).build();
        call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                callback.onResponse(response);
            }

            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(call, e);
            }
        });
    }

    public static void cancelRequest(){
        // Cancels only the call held in the shared field, so an earlier call replaced by a later
        // one keeps running. A cancelled queued call ends in its callback's onFailure.
        if (call != null) {
            call.cancel();
        }
    }
}
