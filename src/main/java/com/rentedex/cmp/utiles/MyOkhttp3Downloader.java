/*
 * Adapts an OkHttp client to Picasso's Downloader. load turns Picasso's network-policy flags into
 * OkHttp cache directives, runs the request synchronously and returns the body stream. shutdown
 * closes the client's disk cache.
 */
package com.rentedex.cmp.utiles;

import android.net.Uri;

import com.squareup.picasso.Downloader;
import com.squareup.picasso.NetworkPolicy;

import java.io.IOException;

import okhttp3.CacheControl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Picasso 的下载器，用 OkHttp3 客户端下载图片（带该客户端的会话和磁盘缓存）。
 */
public class MyOkhttp3Downloader implements Downloader {

    private final OkHttpClient client;

    public MyOkhttp3Downloader(OkHttpClient client) {
        this.client = client;
    }

    @Override
    public Response load(Uri uri, int networkPolicy) throws IOException {
        CacheControl cacheControl = null;
        // A policy of 0 sets no cache directives, so the client's normal caching rules apply.
        if (networkPolicy != 0) {
            if (NetworkPolicy.isOfflineOnly(networkPolicy)) {
                // Offline-only forces the cache. OkHttp answers 504 when nothing is cached, and
                // the status check below turns that into an exception.
                cacheControl = CacheControl.FORCE_CACHE;
            } else {
                CacheControl.Builder builder = new CacheControl.Builder();
                if (!NetworkPolicy.shouldReadFromDiskCache(networkPolicy)) {
                    // noCache makes OkHttp revalidate with the server instead of using a stored
                    // response, and noStore below keeps the response out of the disk cache.
                    builder.noCache();
                }
                if (!NetworkPolicy.shouldWriteToDiskCache(networkPolicy)) {
                    builder.noStore();
                }
                cacheControl = builder.build();
            }
        }
        Request.Builder builder = new Request.Builder().url(uri.toString());
        if (cacheControl != null) {
            builder.cacheControl(cacheControl);
        }
        okhttp3.Response response = client.newCall(builder.build()).execute();
        int responseCode = response.code();
        // Any status from 300 up is treated as a failure. The body is closed first to release the
        // connection, and Picasso receives both the policy and the status code.
        if (responseCode >= 300) {
            response.body().close();
            throw new ResponseException(responseCode + " " + response.message(), networkPolicy, responseCode);
        }
        // A non-null cacheResponse means the cache supplied the response, either fully or after
        // revalidation.
        boolean fromCache = response.cacheResponse() != null;
        ResponseBody body = response.body();
        // The body stays open for Picasso to read and close. contentLength is -1 when the length
        // is unknown.
        return new Response(body.byteStream(), fromCache, body.contentLength());
    }

    @Override
    public void shutdown() {
        // Only a client built with a cache has one to close, and close errors are ignored.
        if (client.cache() != null) {
            try {
                client.cache().close();
            } catch (IOException ignored) {
            }
        }
    }
}
