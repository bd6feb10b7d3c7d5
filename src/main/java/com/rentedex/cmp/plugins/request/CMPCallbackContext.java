package com.rentedex.cmp.plugins.request;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaWebView;

/**
 * Only the String overloads of success and error are silenced; every other overload keeps its
 * inherited behaviour.
 */
public class CMPCallbackContext extends CallbackContext {

    public CMPCallbackContext(String callbackId, CordovaWebView webView) {
        super(callbackId, webView);
    }

    // Results are deliberately not forwarded to the web view.
    @Override
    public void success(String message) {
    }

    @Override
    public void error(String message) {
    }
}
