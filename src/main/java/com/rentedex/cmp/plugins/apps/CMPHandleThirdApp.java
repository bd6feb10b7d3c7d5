/*
 * Cordova plugin that opens another app from a URL scheme for openThirdApp. It builds an
 * ACTION_VIEW intent for the parsed URI and starts it when the package manager finds an activity
 * to handle it. Otherwise it returns error 14001 with a localized message. A successful start
 * sends nothing back to the callback.
 */
package com.rentedex.cmp.plugins.apps;

import android.content.Intent;
import android.net.Uri;

import com.rentedex.cmp.R;
import com.rentedex.cmp.cmpex.CMPToJsErrorEntityUtile;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CMPHandleThirdApp extends CordovaPlugin {

    private CallbackContext callbackContext;
    private static final String ACTION_NAME = "openThirdApp";
    private static final String URL_KEY = "urlScheme";

    @Override
    public boolean execute(final String action, final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        this.callbackContext = callbackContext;
        boolean result = false;
        if (action.equals(ACTION_NAME)) {
            JSONObject params = args.optJSONObject(0);
            // params is null when the first argument is missing or is not an object; optString
            // returns "" for an absent urlScheme.
            String urlScheme = params.optString(URL_KEY);
            openThirdApp(urlScheme);
            result = true;
        }

        return result;

    }

    private void openThirdApp(String name) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(name));
        // Checked first, because startActivity throws ActivityNotFoundException when no app
        // handles the URI.
        if (intent.resolveActivity(cordova.getActivity().getPackageManager()) != null) {
            cordova.getActivity().startActivity(intent);
        } else {
            JSONObject error = CMPToJsErrorEntityUtile.creatError(14001, cordova.getActivity().getString(R.string.app_url_error), null);
            callbackContext.error(error);
        }
    }

}
