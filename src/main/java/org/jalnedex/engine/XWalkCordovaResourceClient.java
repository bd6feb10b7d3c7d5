/*
 * Connects a Crosswalk view's resource callbacks to the Cordova engine that owns it. A page start
 * resets the JavaScript bridge before the client is told, and a load error cancels the load
 * timeout before it is reported. Link navigation is decided by the client. Each resource request
 * is first checked by the plugin manager's allow-list. URLs that the resource API remaps are
 * served from the remapped location, and other allowed URLs are left to the view by returning
 * null.
 */
package org.jalnedex.engine;

import android.net.Uri;
import android.webkit.WebResourceResponse;

import org.apache.cordova.CordovaResourceApi;
import org.apache.cordova.LOG;
import org.xwalk.core.XWalkResourceClient;
import org.xwalk.core.XWalkView;

import java.io.IOException;

/**
 * Crosswalk 视图的资源回调：把页面开始、结束、出错和跳转交给 Cordova，
 * 请求先经白名单检查，插件重映射过的地址由 CordovaResourceApi 读取
 */
public class XWalkCordovaResourceClient extends XWalkResourceClient {

    private static final String TAG = "XWalkCordovaResourceClient";
    protected final XWalkWebViewEngine parentEngine;

    public XWalkCordovaResourceClient(XWalkWebViewEngine parentEngine) {
        super(parentEngine.webView);
        this.parentEngine = parentEngine;
    }

    @Override
    public void onLoadStarted(XWalkView view, String url) {
        parentEngine.bridge.reset();
        parentEngine.client.onPageStarted(url);
    }

    @Override
    public void onLoadFinished(XWalkView view, String url) {
        parentEngine.client.onPageFinishedLoading(url);
    }

    @Override
    public void onReceivedLoadError(XWalkView view, int errorCode, String description, String failingUrl) {
        LOG.d(TAG, "CordovaWebViewClient.onReceivedError: Error code=%s Description=%s URL=%s", errorCode, description, failingUrl);
        parentEngine.client.clearLoadTimeoutTimer();
        parentEngine.client.onReceivedError(errorCode, description, failingUrl);
    }

    @Override
    public WebResourceResponse shouldInterceptLoadRequest(XWalkView view, String url) {
        try {
            if (!parentEngine.pluginManager.shouldAllowRequest(url)) {
                LOG.w(TAG, "URL blocked by whitelist: " + url);
                // Results in a 404.
                return new WebResourceResponse("text/plain", "UTF-8", null);
            }
            CordovaResourceApi resourceApi = parentEngine.resourceApi;
            Uri origUri = Uri.parse(url);
            Uri remappedUri = resourceApi.remapUri(origUri);
            // An unchanged URI means nothing remapped it, so null lets Crosswalk load the URL
            // itself.
            if (!origUri.equals(remappedUri)) {
                // The true argument asks openForRead to skip its thread check, because this
                // callback does not run on the thread that check expects.
                CordovaResourceApi.OpenForReadResult result = resourceApi.openForRead(remappedUri, true);
                return new WebResourceResponse(result.mimeType, "UTF-8", result.inputStream);
            }
            return null;
        } catch (IOException e) {
            // A missing file is the expected failure for a remapped path that does not exist, so
            // only other IO errors are logged. Both cases still return the empty response.
            if (!(e instanceof java.io.FileNotFoundException)) {
                LOG.e(TAG, "Error occurred while loading a file (returning a 404).", e);
            }
            return new WebResourceResponse("text/plain", "UTF-8", null);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(XWalkView view, String url) {
        return parentEngine.client.onNavigationAttempt(url);
    }
}
