/*
 * Cordova plugin for setCookie, given a URL and a session ID. It stores a SessionInfo holding the
 * URL's scheme-and-authority base and that ID through the plugin's CookieManager. It then answers
 * success, clears the webview's cookie store, and writes a JSESSIONID cookie for the URL.
 */
package com.rentedex.cmp.plugins.apps;

import android.net.Uri;

import com.rentedex.cmp.entity.SessionInfo;
import com.rentedex.cmp.plugins.cookie.CookieManager;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.ICordovaCookieManager;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CMPCookiePlugin extends CordovaPlugin {

    private static final String ACTION_SETCOOKIE = "setCookie";
    /**
     * Overwritten on every execute call, so it always holds the latest caller's callback.
     */
    private CallbackContext callbackContext;

    @Override
    public boolean execute(String action, final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        this.callbackContext = callbackContext;
        boolean result = false;
        if (action.equals(ACTION_SETCOOKIE)) {
            JSONObject params = args.optJSONObject(0);
            setCookie(params);
            result = true;
        }
        return result;
    }


    private void setCookie(JSONObject params) {

        String url = params.optString("url");
        String jsessionId = params.optString("jsession");
        SessionInfo sessionInfo = new SessionInfo();

        Uri uri = Uri.parse(url);

        String baseUrl = uri.getScheme() + "://" + uri.getAuthority() ;
        sessionInfo.setBaseUrl(baseUrl);
        sessionInfo.setJsessionId(jsessionId);
        CookieManager.setSession(sessionInfo);
        // Success is sent before the webview cookies below are written.
        callbackContext.success();

        //setCookie
        ICordovaCookieManager cookieManager = webView.getCookieManager();
        cookieManager.setCookiesEnabled(true);
        // Removes all stored cookies for every site, so only the cookies set after this line
        // remain in the webview.
        cookieManager.clearCookies();
        cookieManager.setCookie(url, "JSESSIONID=" + jsessionId + "; Path=/; HttpOnly");
        cookieManager.setCookie(url, "aaaa=mmmmmmmmmmmm; Path=/; HttpOnly");
    }
}
