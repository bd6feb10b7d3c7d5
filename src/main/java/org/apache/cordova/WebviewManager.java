/*
 * Each plugin instance registers its webview in initialize, keeps the returned tag, and removes
 * that entry in onDestroy. All static access is synchronized on the class, so registration, lookup
 * and removal made from different threads share one consistent map.
 */
package org.apache.cordova;

import android.webkit.WebView;

import com.rentedex.cmp.engine.CMPExposedJsApi;

import java.util.HashMap;
import java.util.Map;

/**
 * 存活的 CordovaWebView 登记表，按 tag 查找。
 * 它作为随页面启动(onload)的插件加载，每个 CordovaWebView 初始化时给它的视图设置一个唯一的 tag
 * 并登记，webview 销毁时注销。系统 webview 在这里加上页面的同步桥 CMPExposedJsApi（Crosswalk 引擎自己加）。
 */
public class WebviewManager extends CordovaPlugin {

    /**
     * Shared by every instance. Keys are tag.toString() values, so registering a second webview
     * under the same tag replaces the first.
     */
    private static final Map<String, CordovaWebView> cordovaWebviews = new HashMap<String, CordovaWebView>();
    /**
     * Only ever incremented, so generated tags stay distinct within the process: the first
     * untagged view gets "cmp_webview_1" and the next gets "cmp_webview_2".
     */
    private static int count = 0;

    private String webviewTag;

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        // The tag is kept so that onDestroy removes exactly the entry this instance added.
        webviewTag = addCordovaWebview(webView);
        if (webView.getView() instanceof WebView) {
            ((WebView) webView.getView()).addJavascriptInterface(new CMPExposedJsApi(webviewTag), "CMPExposedJsApi");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        removeCordovaWebview(webviewTag);
    }

    /**
     * 登记 webview，视图还没有 tag 时先给它一个
     * @return webview 的 tag
     */
    public static synchronized String addCordovaWebview(CordovaWebView webView) {
        // A tag set earlier by anyone is reused unchanged, and only its string form is used as the
        // key.
        Object tag = webView.getView().getTag();
        if (tag == null) {
            tag = "cmp_webview_" + (++count);
            webView.getView().setTag(tag);
        }
        cordovaWebviews.put(tag.toString(), webView);
        return tag.toString();
    }

    public static synchronized CordovaWebView getCordovaWebview(String tag) {
        if (tag == null) {
            return null;
        }
        return cordovaWebviews.get(tag);
    }

    public static synchronized void removeCordovaWebview(String tag) {
        if (tag != null) {
            cordovaWebviews.remove(tag);
        }
    }
}
