/*
 * Implements Cordova's engine interface on a Crosswalk view. The context constructor builds a
 * MyXWalkCordovaView and keeps the preferences. init must then be called exactly once to receive
 * the parent webview, plugin manager, resource API and message queue. It registers the bridge
 * modes, builds the bridge, gives the view its resource client and exposes two JavaScript objects.
 * Most other methods forward to the view or its navigation history, and cookies go through the
 * platform CookieManager.
 */
package org.jalnedex.engine;

import android.content.Context;
import android.view.View;
import android.webkit.ValueCallback;

import com.rentedex.cmp.engine.CMPExposedJsApi;

import org.apache.cordova.CordovaBridge;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.CordovaResourceApi;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewEngine;
import org.apache.cordova.ExposedJsApi;
import org.apache.cordova.ICordovaCookieManager;
import org.apache.cordova.NativeToJsMessageQueue;
import org.apache.cordova.PluginManager;
import org.apache.cordova.WebviewManager;
import org.json.JSONException;
import org.xwalk.core.XWalkNavigationHistory;

/**
 * 基于 Crosswalk 的 Cordova webview 引擎（偏好 "webview" 指定本类时使用，默认用系统 webview）
 */
public class XWalkWebViewEngine implements CordovaWebViewEngine {

    /**
     * Final and set by both constructors, so every method can use it without a null check, even
     * before init.
     */
    protected final XWalkCordovaView webView;
    /**
     * Created in init. The resource client resets it on each page start, and XWalkExposedJsApi
     * forwards script calls to it.
     */
    protected CordovaBridge bridge;
    /**
     * Null until init; XWalkCordovaView.dispatchKeyEvent checks for null before asking it about
     * key events.
     */
    protected CordovaWebViewEngine.Client client;
    protected CordovaWebView parentWebView;
    protected CordovaInterface cordova;
    protected PluginManager pluginManager;
    protected CordovaResourceApi resourceApi;
    protected NativeToJsMessageQueue nativeToJsMessageQueue;
    protected CordovaPreferences preferences;

    /**
     * CordovaWebViewImpl.createEngine 通过反射调用
     */
    public XWalkWebViewEngine(Context context, CordovaPreferences preferences) {
        this(new MyXWalkCordovaView(context));
        // Only this constructor stores preferences; the constructor that takes a view leaves them
        // null.
        this.preferences = preferences;
    }

    public XWalkWebViewEngine(XWalkCordovaView webView) {
        this.webView = webView;
    }

    @Override
    public void init(CordovaWebView parentWebView, CordovaInterface cordova, Client client,
                     CordovaResourceApi resourceApi, PluginManager pluginManager,
                     NativeToJsMessageQueue nativeToJsMessageQueue) {
        // Only init sets cordova, so a non-null value means init already ran. A second call fails
        // instead of registering the bridge modes and JavaScript objects twice.
        if (this.cordova != null) {
            throw new IllegalStateException();
        }
        this.parentWebView = parentWebView;
        this.cordova = cordova;
        this.client = client;
        this.resourceApi = resourceApi;
        this.pluginManager = pluginManager;
        this.nativeToJsMessageQueue = nativeToJsMessageQueue;
        // The order of these two calls gives each mode its index, and that index is the value page
        // script passes to setNativeToJsBridgeMode.
        nativeToJsMessageQueue.addBridgeMode(new NativeToJsMessageQueue.NoOpBridgeMode());
        nativeToJsMessageQueue.addBridgeMode(new NativeToJsMessageQueue.EvalBridgeMode(this, cordova));
        // The bridge must exist before webView.init installs the resource client, because that
        // client resets parentEngine.bridge whenever a page starts loading.
        bridge = new CordovaBridge(pluginManager, nativeToJsMessageQueue);
        webView.init(this);
        // "_cordovaNative" is the name page script calls. Each call passes the bridge secret
        // through to CordovaBridge for checking.
        webView.addJavascriptInterface(new XWalkExposedJsApi(bridge), "_cordovaNative");
        // addCordovaWebview tags the view if it has no tag and registers the parent webview; the
        // tag it returns is given to CMPExposedJsApi.
        webView.addJavascriptInterface(new CMPExposedJsApi(WebviewManager.addCordovaWebview(parentWebView)), "CMPExposedJsApi");
    }

    @Override
    public CordovaWebView getCordovaWebView() {
        return parentWebView;
    }

    @Override
    public ICordovaCookieManager getCookieManager() {
        // Each call builds a new wrapper, and every wrapper delegates to the single process-wide
        // platform CookieManager.
        return new ICordovaCookieManager() {
            private final android.webkit.CookieManager cookieManager = android.webkit.CookieManager.getInstance();

            @Override
            public void setCookiesEnabled(boolean accept) {
                cookieManager.setAcceptCookie(accept);
            }

            @Override
            public void setCookie(String url, String value) {
                cookieManager.setCookie(url, value);
            }

            @Override
            public String getCookie(String url) {
                return cookieManager.getCookie(url);
            }

            @Override
            public void clearCookies() {
                // With a null callback, the removal runs without reporting its result.
                cookieManager.removeAllCookies(null);
            }

            @Override
            public void flush() {
                cookieManager.flush();
            }
        };
    }

    @Override
    public View getView() {
        return webView;
    }

    @Override
    public void loadUrl(String url, boolean clearNavigationStack) {
        webView.load(url, null);
    }

    @Override
    public void stopLoading() {
        webView.stopLoading();
    }

    @Override
    public String getUrl() {
        return webView.getUrl();
    }

    @Override
    public void clearCache() {
        webView.clearCache(true);
    }

    @Override
    public void clearHistory() {
        webView.getNavigationHistory().clear();
    }

    @Override
    public boolean canGoBack() {
        return webView.getNavigationHistory().canGoBack();
    }

    @Override
    public boolean goBack() {
        if (webView.getNavigationHistory().canGoBack()) {
            // Moves back exactly one entry; returning true tells the caller the back action was
            // handled.
            webView.getNavigationHistory().navigate(XWalkNavigationHistory.Direction.BACKWARD, 1);
            return true;
        }
        return false;
    }

    @Override
    public void setPaused(boolean value) {
        // Timers stop before the view is hidden and restart only after it is shown again, so they
        // are off for the whole hidden period.
        if (value) {
            webView.pauseTimers();
            webView.onHide();
        } else {
            webView.onShow();
            webView.resumeTimers();
        }
    }

    @Override
    public void destroy() {
        webView.onDestroy();
    }

    @Override
    public void evaluateJavascript(String js, ValueCallback<String> callback) {
        webView.evaluateJavascript(js, callback);
    }

    /**
     * 页面脚本调用原生插件的入口（cordova.js 的 _cordovaNative）
     */
    private static class XWalkExposedJsApi implements ExposedJsApi {
        private final CordovaBridge bridge;

        XWalkExposedJsApi(CordovaBridge bridge) {
            this.bridge = bridge;
        }

        @android.webkit.JavascriptInterface
        public String exec(int bridgeSecret, String service, String action, String callbackId, String arguments) throws JSONException, IllegalAccessException {
            // The arguments are passed through unchanged. An IllegalAccessException comes from
            // CordovaBridge when it rejects the secret.
            return bridge.jsExec(bridgeSecret, service, action, callbackId, arguments);
        }

        @android.webkit.JavascriptInterface
        public void setNativeToJsBridgeMode(int bridgeSecret, int value) throws IllegalAccessException {
            bridge.jsSetNativeToJsBridgeMode(bridgeSecret, value);
        }

        @android.webkit.JavascriptInterface
        public String retrieveJsMessages(int bridgeSecret, boolean fromOnlineEvent) throws IllegalAccessException {
            // The return value is the pending native-to-JS message text that CordovaBridge hands
            // back for the page to process.
            return bridge.jsRetrieveJsMessages(bridgeSecret, fromOnlineEvent);
        }
    }
}
