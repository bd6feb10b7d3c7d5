// Stand-in for the Crosswalk runtime (org.xwalk.core): the back/forward history of an XWalkView,
// handing on to the system web view's history.
package org.xwalk.core;

import android.webkit.WebView;

public class XWalkNavigationHistory {
    public enum Direction {
        BACKWARD,
        FORWARD
    }

    private final WebView webView;

    XWalkNavigationHistory(WebView webView) {
        this.webView = webView;
    }

    public boolean canGoBack() {
        return webView.canGoBack();
    }

    public boolean canGoForward() {
        return webView.canGoForward();
    }

    public void navigate(Direction direction, int steps) {
        webView.goBackOrForward(direction == Direction.BACKWARD ? -steps : steps);
    }

    public void clear() {
        webView.clearHistory();
    }
}
