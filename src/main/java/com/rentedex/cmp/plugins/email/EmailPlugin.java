/*
 * Cordova plugin that opens a mail app for a sendEmail call from JavaScript and answers through a
 * stored callback. execute keeps the callback context. sendEmail builds a mailto intent with
 * subject and body and starts it through a chooser via cordova.startActivityForResult, and
 * onActivityResult turns the returned result code into success or error 19001. If no app can take
 * the intent, error 19002 is sent at once.
 */
package com.rentedex.cmp.plugins.email;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.rentedex.cmp.R;
import com.rentedex.cmp.cmpex.CMPToJsErrorEntityUtile;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmailPlugin extends CordovaPlugin {
    /**
     * This is the only action handled. Any other name returns false, which Cordova reports as an
     * invalid action.
     */
    private static final String ACTION_SEND = "sendEmail";
    private static final String RECEIVER_KEY = "receiver";
    private static final String SUBJECT_KEY = "subject";
    private static final String BODY_STRING_KEY = "bodystr";
    private static final String ATTADATA_KEY = "attadata";
    private static final String ATTANAME_KEY = "attaname";
    private static final int REQUEST_COEE = 1001;
    /**
     * Callback of the latest execute call. onActivityResult answers through it, so a second call
     * made before the first returns replaces the target.
     */
    private CallbackContext callbackContext;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext)
            throws JSONException {
        this.callbackContext = callbackContext;

        boolean result = false;
        if (action.equals(ACTION_SEND)) {
            // optJSONObject gives null when the first argument is missing or is not an object.
            JSONObject params = args.optJSONObject(0);
            sendEmail(params, callbackContext);
            result = true;
        }
        return result;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1001 with RESULT_OK counts as sent. Every other outcome, including
        // backing out of the chooser, is reported as failure 19001.
        if (requestCode == REQUEST_COEE && resultCode == Activity.RESULT_OK) {
            callbackContext.success(cordova.getActivity().getString(R.string.send_email_sucess));
        } else {
            JSONObject errorInfo = CMPToJsErrorEntityUtile.creatError(19001,
                    cordova.getActivity().getString(R.string.send_email_fail), null);
            callbackContext.error(errorInfo);
        }
    }

    private void sendEmail(JSONObject params, CallbackContext callbackContext) {
        final String subject = params.optString(SUBJECT_KEY);
        final String bodyStr = params.optString(BODY_STRING_KEY);
        params.optString(ATTADATA_KEY);
        final String receiver = params.optString(RECEIVER_KEY);
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        // The receiver is appended to mailto: unchanged, and ACTION_SENDTO with a mailto URI
        // limits the chooser to email apps.
        emailIntent.setData(Uri.parse("mailto:" + receiver));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(Intent.EXTRA_TEXT, bodyStr);
        try {

            // Started with startActivityForResult so that this plugin's onActivityResult
            // answers the callback.
            cordova.startActivityForResult(this, Intent.createChooser(emailIntent, "发送邮件"),
                    REQUEST_COEE);
        } catch (ActivityNotFoundException ex) {
            JSONObject errorInfo = CMPToJsErrorEntityUtile.creatError(19002,
                    cordova.getActivity().getString(R.string.send_email_notsupport), null);
            callbackContext.error(errorInfo);
        }
    }
}
