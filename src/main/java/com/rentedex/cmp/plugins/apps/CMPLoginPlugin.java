/*
 * Cordova plugin for login. It posts the username and password as form fields to the given URL
 * through OkHttpRequestUtil, after switching redirects off via OkHttpUtil. It judges the outcome
 * by the response body: an empty body counts as success, and a non-empty body or a request failure
 * is reported as error 15001.
 */
package com.rentedex.cmp.plugins.apps;

import com.rentedex.cmp.cmpex.CMPToJsErrorEntityUtile;
import com.rentedex.cmp.utiles.http.handler.ICMPHttpResponseHandler;
import com.rentedex.cmp.utiles.http.utile.OkHttpRequestUtil;
import com.rentedex.cmp.utiles.http.utile.OkHttpUtil;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CMPLoginPlugin extends CordovaPlugin {

    private static final String LOGIN_ACTION = "login";
    private static final String URL_KEY = "url";
    private static final String USER_NAME_KEY = "username";
    private static final String PASSWORD_KEY = "password";

    private CallbackContext callbackContext;
    private String url;


    @Override
    public boolean execute(String action, final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        this.callbackContext = callbackContext;
        if (LOGIN_ACTION.equals(action)) {
            login(args.optJSONObject(0), callbackContext);
        }
        // Returns true for every action, so an unknown action gets neither an error from Cordova
        // nor any callback.
        return true;
    }

    private void login(JSONObject params, final CallbackContext callbackContext) {
        // Kept in a field, which the next login call overwrites.
        url = params.optString(URL_KEY);
        String usenrname = params.optString(USER_NAME_KEY);
        String password = params.optString(PASSWORD_KEY);

        Map<String, String> reqParams = new HashMap<>();
        reqParams.put("login_username", usenrname);
        reqParams.put("login_password", password);
        // Sent as 1 on every login, next to the two credential fields.
        reqParams.put("login_validatePwdStrength", "1");

        OkHttpUtil.isFellowRedirects(false);
        OkHttpRequestUtil.postFromBodyAsync(url, reqParams, -1L, null, new ICMPHttpResponseHandler() {
            @Override
            public void onFailure(Call request, Exception e) {
                JSONObject error = CMPToJsErrorEntityUtile.creatError(15001, "登录失败", null);
                callbackContext.error(error);
            }

            @Override
            public void onResponse(Response response) {
                String s = "";
                try {
                    s = response.body().string();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Only an empty body means success, and the callback is answered before setCookie
                // receives the response.
                if ("".equals(s)) {
                    callbackContext.success();
                    setCookie(response);
                } else {
                    JSONObject error = CMPToJsErrorEntityUtile.creatError(15001, "登录失败", null);
                    callbackContext.error(error);
                }
            }
        });
    }

    private void setCookie(Response response) {
    }
}
