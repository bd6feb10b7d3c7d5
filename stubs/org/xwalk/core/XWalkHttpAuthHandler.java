// Stand-in for the Crosswalk runtime (org.xwalk.core): answers an HTTP authentication request,
// handing on to the system web view's HttpAuthHandler.
package org.xwalk.core;

import android.webkit.HttpAuthHandler;

public class XWalkHttpAuthHandler {
    private final HttpAuthHandler handler;

    public XWalkHttpAuthHandler(HttpAuthHandler handler) {
        this.handler = handler;
    }

    public void proceed(String username, String password) {
        handler.proceed(username, password);
    }

    public void cancel() {
        handler.cancel();
    }
}
