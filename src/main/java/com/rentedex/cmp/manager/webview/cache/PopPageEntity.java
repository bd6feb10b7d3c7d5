/*
 * Parameters of a popPage call: how many pages to go back, a param to pass back, and options for
 * closing the window, appending url parameters and firing an event on the target page.
 */
package com.rentedex.cmp.manager.webview.cache;

/**
 * 页面返回(popPage)的参数：返回的层数backIndex、传回的param和返回选项
 */
public class PopPageEntity {
    private String param;
    /**
     * Defaults to going back one page; nothing here checks the value, so zero or negative values
     * pass through unchanged.
     */
    private int backIndex = 1;
    /**
     * Created eagerly so getOptions is non-null unless setOptions(null) is called.
     */
    private Options options = new Options();

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public int getBackIndex() {
        return backIndex;
    }

    public void setBackIndex(int backIndex) {
        this.backIndex = backIndex;
    }

    public Options getOptions() {
        return options;
    }

    public void setOptions(Options options) {
        this.options = options;
    }

    /**
     * closePage defaults to false and the three strings default to null, which means no url
     * parameters and no event unless they are set.
     */
    public static class Options {
        // 是否关闭当前窗口
        private boolean closePage;
        // 返回后追加到目标页面url上的参数
        private String urlParams;
        // 返回后在目标页面触发的事件类型和数据
        private String fireType;
        private String fireData;

        public boolean isClosePage() {
            return closePage;
        }

        public void setClosePage(boolean closePage) {
            this.closePage = closePage;
        }

        public String getUrlParams() {
            return urlParams;
        }

        public void setUrlParams(String urlParams) {
            this.urlParams = urlParams;
        }

        public String getFireType() {
            return fireType;
        }

        public void setFireType(String fireType) {
            this.fireType = fireType;
        }

        public String getFireData() {
            return fireData;
        }

        public void setFireData(String fireData) {
            this.fireData = fireData;
        }
    }
}
