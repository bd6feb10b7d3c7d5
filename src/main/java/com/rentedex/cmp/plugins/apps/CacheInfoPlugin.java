/*
 * Reports the size of the app's external cache directory to JavaScript and clears that cache.
 * execute stores the current CallbackContext in a field, then calls getCacheLength or clearCache.
 * getCacheLength sends CacheUtil's size string; clearCache replies success, or error 11001 with a
 * localized message. Both helpers reply through that field, so they rely on execute having set it
 * just before.
 */
package com.rentedex.cmp.plugins.apps;

import com.rentedex.cmp.R;
import com.rentedex.cmp.cmpex.CMPToJsErrorEntityUtile;
import com.rentedex.cmp.utiles.CacheUtil;

import java.io.File;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CacheInfoPlugin extends CordovaPlugin {
    private final static String ACTION_GETLENGTH = "getCacheLength";
    private final static String ACTION_CLEARCACHE= "clearCache";
    /**
     * Overwritten on every execute call; the helpers run synchronously inside execute, so each
     * reply goes to the call that set it.
     */
    private CallbackContext callbackContext;

    /**
     * 处理缓存相关动作
     * @param action 动作
     * @param args 参数
     * @param callbackContext callbackContext
     * @return boolean
     * @throws JSONException JSONException
     */
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        boolean isHandled = true;
        this.callbackContext = callbackContext;
        if (action.equals(ACTION_GETLENGTH)) {
            // The argument objects are passed through, but neither helper reads them.
            getCacheLength(args.optJSONObject(0));
        } else if (action.equals(ACTION_CLEARCACHE)) {
            clearCache(args.optJSONObject(0));
        } else {
            isHandled = false;
        }
        return isHandled;
    }

    /**
     * 获取缓存大小
     * @param jsonObj jsonObj
     */
    private void getCacheLength(JSONObject jsonObj) {
        // getExternalCacheDir returns null when shared storage is unavailable, and that null is
        // passed to CacheUtil as it is.
        File cacheDir = cordova.getActivity().getExternalCacheDir();
        try {
            String size = CacheUtil.getCacheSize(cacheDir);
            callbackContext.success(size);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void clearCache(JSONObject jsonObj) {
        // cleanExternalCache reports success as a boolean; false produces error 11001 with the
        // delete_cache_fail string and a null detail.
        if (CacheUtil.cleanExternalCache(cordova.getActivity())) {
            callbackContext.success();
        } else {
            JSONObject errorInfo = CMPToJsErrorEntityUtile.creatError(11001,cordova.getActivity().getResources().getString(R.string.delete_cache_fail),null);
            callbackContext.error(errorInfo);
        }
    }
}
