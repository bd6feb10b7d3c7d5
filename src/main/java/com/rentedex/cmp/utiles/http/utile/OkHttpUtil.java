/*
 * Hands out OkHttpClient instances derived from one base client, built on first use with 30-second
 * connect, read and write timeouts. Each getClient call copies the base through newBuilder, so the
 * clients share its connection pool. On top of the copy it applies the current static redirect
 * flag, plus either a custom timeout or an interceptor that adds session headers.
 */
package com.rentedex.cmp.utiles.http.utile;

import android.content.Context;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 提供 OkHttpClient：共用连接池，默认 30 秒超时；isFellowRedirects 决定之后取得的客户端是否跟随重定向。
 */
public class OkHttpUtil {

    /**
     * In milliseconds, so 30 seconds.
     */
    private static final long C_lDefaultTimeout = 30000;

    private static OkHttpClient baseClient;
    private static boolean followRedirects = true;

    /**
     * Synchronized so that concurrent first calls build only one base client.
     */
    private static synchronized OkHttpClient base() {
        if (baseClient == null) {
            baseClient = new OkHttpClient.Builder()
                    .connectTimeout(C_lDefaultTimeout, TimeUnit.MILLISECONDS)
                    .readTimeout(C_lDefaultTimeout, TimeUnit.MILLISECONDS)
                    .writeTimeout(C_lDefaultTimeout, TimeUnit.MILLISECONDS)
                    .build();
        }
        return baseClient;
    }

    /**
     * Only affects clients built afterwards; clients already handed out keep the setting they were
     * built with.
     */
    public static void isFellowRedirects(boolean follow) {
        followRedirects = follow;
    }

    public static OkHttpClient getClient(Context context) {
        // Plain redirects and HTTP-to-HTTPS redirects both follow the same flag.
        return base().newBuilder()
                .followRedirects(followRedirects)
                .followSslRedirects(followRedirects)
                .build();
    }

    /**
     * timeout 为毫秒，用于连接、读和写
     */
    public static OkHttpClient getClient(Context context, long timeout) {
        // Starts from the redirect-configured client, so the custom timeout keeps the current
        // redirect setting.
        return getClient(context).newBuilder()
                .connectTimeout(timeout, TimeUnit.MILLISECONDS)
                .readTimeout(timeout, TimeUnit.MILLISECONDS)
                .writeTimeout(timeout, TimeUnit.MILLISECONDS)
                .build();
    }

    /**
     * withSession 为 true 时每个请求带上当前会话的 Cookie 等公共头
     */
    public static OkHttpClient getClient(Context context, boolean withSession) {
        OkHttpClient client = getClient(context);
        if (!withSession) {
            return client;
        }
        return client.newBuilder().addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                // Headers are read again on every request, so changes to the session values reach
                // later requests without rebuilding the client.
                Map<String, String> headers = HeaderUtile.getHander(new HashMap<String, String>());
                Request.Builder builder = chain.request().newBuilder();
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    // header() replaces any existing header of the same name instead of adding a
                    // second value.
                    builder.header(header.getKey(), header.getValue());
                }
                return chain.proceed(builder.build());
            }
        }).build();
    }
}
