/*
 * Bridges JavaScript HTTP calls to OkHttpRequestUtil. The "get" and "post" actions read an options
 * object from the first argument and decode the URL twice as UTF-8 URL-encoded text; "post"
 * decodes its body the same way. Each then turns the headers string into a map and issues an
 * asynchronous request. The anonymous handlers pass the response body to the callback's success
 * and the error object to its error, so the JavaScript callback resolves after execute has already
 * returned true. Other actions go to CordovaPlugin's own handling.
 */
package com.rentedex.cmp.plugins.request;

import com.rentedex.cmp.utiles.StringUtils;
import com.rentedex.cmp.utiles.http.handler.CMPStringHttpResponseHandler;
import com.rentedex.cmp.utiles.http.utile.OkHttpRequestUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestPlugin extends CordovaPlugin {

    private String URL_KEY = "url";
    private String PARAMETER_KEY = "parameter";
    private String DATATYPE_KEY = "dataType";
    private String HEADERS_KEY = "headers";
    private String TIMEOUT_KEY = "timeout";

    private String ACTION_GET = "get";
    private String ACTION_POST = "post";

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        boolean result = false;
        if (action.equals(ACTION_GET)) {
            this.get(args, callbackContext);
            result = true;
        } else if (action.equals(ACTION_POST)) {
            this.post(args, callbackContext);
            result = true;
        } else {
            // Unrecognised actions are deferred to the base class rather than rejected here.
            result = super.execute(action, args, callbackContext);
        }
        return result;
    }


    private void get(JSONArray objects, final CallbackContext callbackContext)
    {
        JSONObject parm = objects.optJSONObject(0);
        String urlParm = parm.optString(URL_KEY);
        String  url = urlParm;
        try {
            // Decoding twice unwraps a URL that was percent-encoded twice, e.g. "a%253Db" becomes
            // "a%3Db" and then "a=b"; a literal '+' also turns into a space.
            url = URLDecoder.decode(urlParm, "utf-8");
            url = URLDecoder.decode(url, "utf-8");
        } catch (UnsupportedEncodingException e) {
            // The error is sent before returning, so the callback is still resolved when decoding
            // fails.
            callbackContext.error(e.getLocalizedMessage());
            e.printStackTrace();
            return;
        }
        long timeout = parm.optLong(TIMEOUT_KEY);
        String headers = parm.optString(HEADERS_KEY);
        // optString returns "" for a missing key, so absent headers leave mapHeaders null.
        Map<String,String> mapHeaders = null;
        if(headers != null && !headers.equals(""))
        {
            mapHeaders = StringUtils.convertStringToMap(headers);
        }
        OkHttpRequestUtil.getAsync(url, timeout, mapHeaders, new CMPStringHttpResponseHandler() {
            @Override
            public void onSuccess(String responseString) {
                callbackContext.success(responseString);
            }

            @Override
            public void onError(JSONObject errObj) {
                callbackContext.error(errObj);
            }
        });
    }

    private void post(JSONArray objects, final CallbackContext callbackContext)
    {
        JSONObject parm = objects.optJSONObject(0);
        String url = parm.optString(URL_KEY);
        String headers = parm.optString(HEADERS_KEY);
        String params = parm.optString(PARAMETER_KEY);
        String datatype = parm.optString(DATATYPE_KEY);
        try {
            url =   URLDecoder.decode(url,"utf-8");
            url = URLDecoder.decode(url, "utf-8");

            // The body is decoded twice, just like the URL, before it is sent.
            params =   URLDecoder.decode(params,"utf-8");
            params = URLDecoder.decode(params, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            callbackContext.error(e.getLocalizedMessage());
            return;
        }
        long timeout = parm.optLong(TIMEOUT_KEY);
        Map<String,String> mapHeaders = null;

        // A Content-Type entry in the headers overrides "dataType"; the application/json default
        // applies only when a headers string was given.
        if(headers != null && !headers.equals(""))
        {
            mapHeaders = StringUtils.convertStringToMap(headers);
            // The header key is matched exactly, so a differently cased "content-type" does not
            // override dataType.
            if(mapHeaders.containsKey("Content-Type")){
                datatype = mapHeaders.get("Content-Type");
            } else if (datatype == null || datatype.equals("")) {
                datatype = "application/json";
            }
        }

        // "text" is shorthand that expands to the full media type "text/plain".
        if(datatype != null && datatype.equals("text")) {
            datatype = "text/plain";
        }
        // contains is used so a value with parameters still matches, e.g.
        // "application/x-www-form-urlencoded; charset=utf-8" takes the form branch.
        if(datatype.contains("application/x-www-form-urlencoded")) {
            // For form posts the decoded params string is parsed into a map of form fields instead
            // of being sent raw.
            OkHttpRequestUtil.postFromBodyAsync(url, StringUtils.convertStringToMap(params), timeout, mapHeaders, new CMPStringHttpResponseHandler() {
                @Override
                public void onSuccess(String responseString) {
                    callbackContext.success(responseString);
                }

                @Override
                public void onError(JSONObject errObj) {
                    callbackContext.error(errObj);
                }
            });
        } else {
            // Any other content type sends the params string as the raw body with datatype as its
            // media type.
            OkHttpRequestUtil.postAsync(url, params, timeout, datatype, mapHeaders, new CMPStringHttpResponseHandler() {
                @Override
                public void onSuccess(String responseString) {
                    callbackContext.success(responseString);
                }

                @Override
                public void onError(JSONObject errObj) {
                    callbackContext.error(errObj);
                }
            });
        }
    }
}
