/*
 * Fetches a script file from the host named by the caller and saves it under the app's client
 * root, for the "downloadSdk" action. execute only dispatches the action. downloadSdk builds the
 * URL and starts an asynchronous GET. On success it writes the body to the local file before
 * reporting success to JavaScript. On error it passes the error object through unchanged.
 */
package com.rentedex.cmp.plugins.file;

import com.rentedex.cmp.utiles.FilePathUtils;
import com.rentedex.cmp.utiles.FileUtils;
import com.rentedex.cmp.utiles.http.handler.CMPStringHttpResponseHandler;
import com.rentedex.cmp.utiles.http.utile.OkHttpRequestUtil;

import java.io.File;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下载seeyon.js
 */

public class DownloadSdkPlugin extends CordovaPlugin {
    private final static String DOWNLOAD_SEEYONSDK = "downloadSdk";
    private final static String absPath = "/rest/jssdk/stub";

    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {

        boolean hasExecuted = false;

        // Any other action returns false, which tells Cordova the plugin did not handle it.
        if (action.equals(DOWNLOAD_SEEYONSDK)) {
            JSONObject params = args.optJSONObject(0);
            downloadSdk(params, callbackContext);
            hasExecuted = true;
        }
        return hasExecuted;
    }

    private void downloadSdk(JSONObject params, final CallbackContext callbackContext) {
        // optString gives "" when "host" is missing, so the request URL would then be just the
        // path above.
        String host = params.optString("host");
        String url = host + absPath;
        File root = FilePathUtils.getClientRoot(cordova.getActivity());
        // The path is fixed, so each download replaces the same local script.
        final File tempfile = new File(root.getPath() + "/commons/rentedex-js-sdk/rentedex-js-sdk.js");
        OkHttpRequestUtil.getAsync(url, new CMPStringHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                FileUtils.writeFile(tempfile.getAbsolutePath(), response, false);
                // Success is sent only after the write, so JavaScript can load the file as soon as
                // the callback fires.
                callbackContext.success();
            }

            @Override
            public void onError(JSONObject error) {
                callbackContext.error(error);
            }
        });

    }
}
