/*
 * The view that the Crosswalk engine uses. init links it to its engine and installs the default
 * resource client only if none was set before. Key events go to the engine's client first and
 * reach Crosswalk only when the client returns null.
 */
package org.jalnedex.engine;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewEngine;
import org.xwalk.core.XWalkResourceClient;
import org.xwalk.core.XWalkView;

/**
 * Crosswalk 引擎使用的视图：按键先交给 Cordova 处理，资源回调默认交给 XWalkCordovaResourceClient
 */
public class XWalkCordovaView extends XWalkView implements CordovaWebViewEngine.EngineView {

    /**
     * Every client passed to setResourceClient is recorded here, which lets init tell whether one
     * was installed before it ran.
     */
    protected XWalkResourceClient resourceClient;
    protected XWalkWebViewEngine parentEngine;

    public XWalkCordovaView(Context context) {
        super(context);
    }

    public XWalkCordovaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    void init(XWalkWebViewEngine parentEngine) {
        this.parentEngine = parentEngine;
        if (resourceClient == null) {
            setResourceClient(new XWalkCordovaResourceClient(parentEngine));
        }
    }

    @Override
    public void setResourceClient(XWalkResourceClient client) {
        // Recording the client before calling through means init never replaces a client that was
        // set earlier.
        resourceClient = client;
        super.setResourceClient(client);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (parentEngine != null && parentEngine.client != null) {
            Boolean ret = parentEngine.client.onDispatchKeyEvent(event);
            // A null answer means the client made no decision, so the event falls through to
            // Crosswalk's own handling.
            if (ret != null) {
                return ret.booleanValue();
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public CordovaWebView getCordovaWebView() {
        // This is null until init has linked an engine.
        return parentEngine != null ? parentEngine.getCordovaWebView() : null;
    }
}
