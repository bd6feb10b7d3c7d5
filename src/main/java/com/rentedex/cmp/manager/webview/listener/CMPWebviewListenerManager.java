/*
 * Carries named events from native code into the JavaScript of registered Cordova webviews.
 * addWebview records a list of webview IDs for each event type. Each run overload looks that list
 * up, resolves every ID through WebviewManager, and loads a javascript: URL that calls
 * cmp.event.trigger with the type name and the data. The callback overload reports whether any
 * webview was reached. The boolean overload posts the load onto each view and reports only whether
 * a listener list exists. The private helpers quote and escape values so they survive inside that
 * URL.
 */
package com.rentedex.cmp.manager.webview.listener;

import com.rentedex.cmp.cmpex.CMPToJsErrorEntityUtile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.WebviewManager;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class CMPWebviewListenerManager {
    /**
     * Maps an event type to its webview IDs. It is static and unsynchronized, and entries are
     * never removed.
     */
    static private Map<String,List<String>> cordovaWebViewMap = new HashMap<>();
    static public void addWebview(String typeName,String cordovaWebViewID){
        List<String> webviews;
        if(cordovaWebViewMap.containsKey(typeName)){
            webviews = cordovaWebViewMap.get(typeName);
            // A key that maps to null gets a fresh list, and the put below stores it.
            if(webviews == null){
                webviews = new ArrayList<>();
            }
        }else{
            webviews = new ArrayList<>();
        }
        // Registering the same ID twice for a type leaves one entry, so each webview receives an
        // event once per run.
        if(!webviews.contains(cordovaWebViewID)) {
            webviews.add(cordovaWebViewID);
        }
        cordovaWebViewMap.put(typeName,webviews);
    }
    /**
     * Loads the script directly on the calling thread, unlike the boolean overload. The data goes
     * through toJsValue, so valid JSON reaches JavaScript as a structured value.
     */
    static public void run(final String typeName, final String data, CallbackContext callbackContext){
        List<String> webviews = cordovaWebViewMap.get(typeName);
        if(webviews != null && webviews.size() > 0){
            boolean delivered = false;
            for (final String webviewId : webviews) {
                CordovaWebView cordovaWebView = WebviewManager.getCordovaWebview(webviewId);
                if(cordovaWebView!=null) {
                    // Example: typeName "login" with data {"a":1} loads
                    // javascript:cmp.event.trigger("login",document,{"a":1}).
                    cordovaWebView.loadUrl("javascript:cmp.event.trigger(" + toJsString(typeName) + ",document," + toJsValue(data) + ")");
                    delivered = true;
                }
            }
            // Becomes true once any ID resolves to a live webview. IDs that resolve to null are
            // skipped but stay registered.
            if(delivered) {
                callbackContext.success();
            }else{
                callbackContext.error(CMPToJsErrorEntityUtile.creatError(11, "未找到要执行事件的webview", "未找到要执行事件的webview"));
            }
        }else {
            callbackContext.error(CMPToJsErrorEntityUtile.creatError(11, "未找到注册的监听", "未找到注册的监听"));
        }
    }
    // 返回是否有注册该事件的webview
    static public boolean run(final String typeName, final String data){
        // Stays true even when none of the registered IDs resolve to a webview. It is false only
        // when the type has no list or an empty one.
        boolean hasEvnet = true;
        List<String> webviews = cordovaWebViewMap.get(typeName);
        if(webviews != null && webviews.size() > 0){
            for (final String webviewId : webviews) {
                final CordovaWebView cordovaWebView = WebviewManager.getCordovaWebview(webviewId);
                if(cordovaWebView!=null) {
                    cordovaWebView.getView().post(new Runnable() {
                        @Override
                        public void run() {
                            // Here the data is always passed as a quoted JavaScript string, so
                            // JSON text arrives unparsed and null arrives as "null".
                            cordovaWebView.loadUrl("javascript:cmp.event.trigger(" + toJsString(typeName) + ",document," + toJsString(String.valueOf(data)) + ")");
                        }
                    });
                }
            }
        }else {
            hasEvnet = false;
        }
        return hasEvnet;
    }

    private static String toJsString(String text) {
        return escapeForUrl(JSONObject.quote(String.valueOf(text)));
    }

    /**
     * Sends data as a raw JavaScript value only when it parses as exactly one JSON value.
     * nextClean returning 0 means no text follows that value. Objects and arrays are
     * re-serialized, strings are re-quoted, and numbers, booleans and JSON null are written as is.
     * Example: "true" becomes true. Leftover text, a parse error or any other value type falls
     * through to the quoted raw string at the end.
     */
    private static String toJsValue(String data) {
        if (data == null) {
            // An unquoted JavaScript null, not the string "null".
            return "null";
        }
        try {
            JSONTokener tokener = new JSONTokener(data);
            Object value = tokener.nextValue();
            if (tokener.nextClean() == 0) {
                if (value instanceof JSONObject || value instanceof JSONArray) {
                    return escapeForUrl(value.toString());
                }
                if (value instanceof String) {
                    return toJsString((String) value);
                }
                if (value instanceof Number || value instanceof Boolean || value == JSONObject.NULL) {
                    return String.valueOf(value);
                }
            }
        } catch (JSONException e) {
            // 非JSON数据按字符串传递
        }
        return toJsString(data);
    }

    private static String escapeForUrl(String script) {
        return script.replace("%", "\\u0025")
                .replace(String.valueOf((char) 0x2028), "\\u2028")
                .replace(String.valueOf((char) 0x2029), "\\u2029");
    }
}
