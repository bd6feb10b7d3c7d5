/*
 * Lets web pages drive native navigation through a Cordova bridge: execute stores the callback
 * context in a field and dispatches one of four action names. Opening a URL either starts
 * MainActivity, starts an auth or web page activity for a result, or loads the URL into the
 * current web view. close hands an optional callback name and payload back to the launching
 * activity as its result before finishing it. isRootWebView reads the stored callback field
 * instead of a parameter, so it relies on execute having set it first.
 */
package com.rentedex.cmp.plugins.webview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.rentedex.cmp.cmpex.CMPToJsErrorEntityUtile;
import com.rentedex.cmp.ui.AuthActivity;
import com.rentedex.cmp.ui.MainActivity;
import com.rentedex.cmp.ui.WebViewActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  原生跳转
 * */
public class WebViewPlugin extends CordovaPlugin {

    private static final String ACTION_OPEN = "open";
    private static final String ACTION_CLOSE = "close";
    private static final String ACTION_OPENROOT = "openRootWebView";
    private static final String ACTION_ISROOTWEBVIEW = "isRootWebView";
    /**
     * Shared by the auth launch and the new-page launch, so a result handler cannot tell those two
     * apart by request code alone.
     */
    private static final int REQUSTCODE_WEBVIEW = 9876;

    private static final String FUNCTION_KEY = "jsFunctionName";
    private static final String JSFUNCTION_KEY = "callback";
    private static final String PARMA_KEY = "jsFunctionData";
    private static final String JSDATA_KEY = "data";
    public static final String URL_KEY = "sp_url_key";
    private static final String COOKIE_KEY = "sp_cookie_key";
    private static final String COOKIE_SP = "main_activity_cookie";


    /**
     * Overwritten on every execute call; isRootWebView is the one reader.
     */
    private CallbackContext callbackContext;


    @Override
    public boolean execute(String action, JSONArray args,
                           CallbackContext callbackContext) throws JSONException {
        // An unrecognised action returns false so Cordova treats it as unknown; recognised actions
        // return true even when they report an error through the callback, because the helpers'
        // return values are ignored.
        boolean status = true;
        this.callbackContext = callbackContext;

        if (action.equals(ACTION_OPEN)) {
            openUrl(args, callbackContext);
        }else if(action.equals(ACTION_CLOSE)){
            close(args.optJSONObject(0));
        }else if(action.equals(ACTION_OPENROOT)){
            openRootWebView(args.optJSONObject(0),callbackContext);
        }else if(action.equals(ACTION_ISROOTWEBVIEW)){
            isRootWebView();
        }else {
            status = false;
        }

        return status;
    }

    /**
     * 打开原生页面
     * @param args json 数据
     * @param callbackContext 回调
     * @return true/false
     */
    private boolean openUrl(JSONArray args, CallbackContext callbackContext) {
        try {
            boolean data = true;
            // getJSONObject throws when the first argument is absent or not an object, which lands
            // in the catch below; the optX reads fall back to an empty string or false when a key
            // is missing.
            JSONObject jsonObj = args.getJSONObject(0);
            String url = jsonObj.optString("url");
            boolean isNew = jsonObj.optBoolean("isNew");
            String header = jsonObj.optString("header");
            boolean useNativebanner = jsonObj.optBoolean("useNativebanner");


            // The literal url "local" starts MainActivity and returns without invoking the
            // callback.
            if(url.equals("local")){
                Intent intent = new Intent();
                intent.setClass(this.cordova.getActivity(), MainActivity.class);
                this.cordova.getActivity().startActivity(intent);
            }else {
                Uri uri = Uri.parse(url);
                if ( uri.getScheme() != null && (!"".equals(uri.getScheme())) &&  ( uri.getScheme().toLowerCase().equals("http") || uri.getScheme().toLowerCase().equals("https") || uri.getScheme().toLowerCase().equals("file") )) {

                    Intent intent = new Intent();
                    intent.putExtra("url", url);
                    intent.putExtra("header", header);
                    intent.putExtra("useNativebanner", useNativebanner);

                    // A header of "auth" takes precedence over isNew and always routes to
                    // AuthActivity.
                    if(header.equals("auth")){
                        intent.setClass(this.cordova.getActivity(), AuthActivity.class);
                        this.cordova.getActivity().startActivityForResult(intent, REQUSTCODE_WEBVIEW);
                    }else {
                        if (isNew) {
                            intent.setClass(this.cordova.getActivity(), WebViewActivity.class);
                            this.cordova.getActivity().startActivityForResult(intent, REQUSTCODE_WEBVIEW);
                        } else {
                            // With isNew false the plugin's own web view navigates in place and no
                            // activity is started.
                            this.webView.loadUrlIntoView(url, false);
                        }
                    }

                }
                callbackContext.success();
            }
            return data;
        } catch (JSONException e) {
            e.printStackTrace();
            // Parse failures go back to JavaScript as error code 37001, with the exception message
            // in both text slots.
            JSONObject err = CMPToJsErrorEntityUtile.creatError(37001, e.getLocalizedMessage(), e.getLocalizedMessage());
            callbackContext.error(err);
            return false;
        }

    }

    private boolean close(JSONObject jsonObject) {

        Intent intent = new Intent();

        // Without an argument object no result is set, so the launching activity receives the
        // default cancelled result.
        if(jsonObject!=null) {
            String function = jsonObject.optString(JSFUNCTION_KEY);
            // optString yields an empty string for a missing key, so an absent callback name or
            // data is left out of the intent rather than stored blank.
            if (!function.equals("")) {
                intent.putExtra(FUNCTION_KEY, function);
            }
            String data = jsonObject.optString(JSDATA_KEY);
            if (!data.equals("")) {
                intent.putExtra(PARMA_KEY, data);
            }

            this.cordova.getActivity().setResult(Activity.RESULT_OK, intent);
        }

        // The activity finishes in every case, with or without a result.
        this.cordova.getActivity().finish();
        return true;
    }

    //打开Webview的首个界面
    private void openRootWebView(JSONObject jsonObject, CallbackContext callbackContext){
        Intent intent = new Intent(this.cordova.getActivity(), MainActivity.class);
        String url = jsonObject.optString("url");
        intent.putExtra("url", url);
        // SINGLE_TOP makes an existing MainActivity at the top of the stack receive this intent
        // instead of a second instance being created.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        this.cordova.getActivity().startActivity(intent);
    }

    private void isRootWebView(){
        JSONObject jsonObject = new JSONObject();
        // True when this activity is the first in its task; the answer is sent as value 1 or 0
        // rather than as a boolean.
        boolean isRoot = this.cordova.getActivity().isTaskRoot();
        if(isRoot){
            try {
                jsonObject.put("value", 1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else {
            try {
                jsonObject.put("value", 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        callbackContext.success(jsonObject);
    }
}
