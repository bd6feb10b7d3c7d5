/*
 * Parameters of a pushPage call: the target url, a param string and option flags, plus the origin
 * url and webview id that are recorded when the page is pushed. Options starts as a fresh
 * instance, so getOptions is non-null unless setOptions(null) is called.
 */
package com.rentedex.cmp.manager.webview.cache;

/**
 * 页面跳转(pushPage)的参数：目标url、传给目标页的param、跳转选项，
 * 以及入栈时记录的来源页面地址和webview标识
 */
public class PageEntity {
    private String url;
    private String param;
    private String originUrl;
    private String webviewId;
    /**
     * Created eagerly so callers can set flags without a null check.
     */
    private Options options = new Options();

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public String getOriginUrl() {
        return originUrl;
    }

    public void setOriginUrl(String originUrl) {
        this.originUrl = originUrl;
    }

    public String getWebviewId() {
        return webviewId;
    }

    public void setWebviewId(String webviewId) {
        this.webviewId = webviewId;
    }

    public Options getOptions() {
        return options;
    }

    public void setOptions(Options options) {
        this.options = options;
    }

    /**
     * Both flags are primitive booleans that default to false, so a page stays out of the stack
     * and opens in no new webview unless a flag is set.
     */
    public static class Options {
        // 是否记入页面堆栈
        private boolean inStack;
        // 是否新开一个webview窗口
        private boolean openWebview;

        public boolean isInStack() {
            return inStack;
        }

        public void setInStack(boolean inStack) {
            this.inStack = inStack;
        }

        public boolean isOpenWebview() {
            return openWebview;
        }

        public void setOpenWebview(boolean openWebview) {
            this.openWebview = openWebview;
        }
    }
}
