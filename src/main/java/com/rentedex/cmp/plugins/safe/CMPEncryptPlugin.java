/*
 * Lets JavaScript encrypt or decrypt a batch of strings with AndroidDesUtil. Both actions read the
 * "value" array from the first argument object, transform each element in order and return a JSON
 * array of results at the same indexes. Errors reach JavaScript as CMPToJsErrorEntityUtile objects
 * with numeric codes. The first element that fails aborts the batch, so no partial array is
 * returned.
 */
package com.rentedex.cmp.plugins.safe;

import com.rentedex.cmp.cmpex.CMPToJsErrorEntityUtile;
import com.rentedex.cmp.plugins.safe.utile.AndroidDesUtil;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CMPEncryptPlugin extends CordovaPlugin {
    /**
     *      网络登录M3加密
     */
    private static String C_sCMPEncryptPlugin_EncryptM3Login = "encryptM3Login";
    /**
     *      网络登录M3解密
     */
    private static String C_sCMPEncryptPlugin_DecryptM3Login = "decryptM3Login";


    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException
    {
        // Calling equals on the constant means a null action falls through to false without
        // throwing.
        if(C_sCMPEncryptPlugin_EncryptM3Login.equals(action))
        {
            this.encryptM3Login(args, callbackContext);
            return true;
        }else if(C_sCMPEncryptPlugin_DecryptM3Login.equals(action))
        {
            this.decryptM3Login(args, callbackContext);
            return true;
        }
        return false;
    }


    /**
     * 网络登录M3加密
     */
    private void encryptM3Login(JSONArray jsonArray, CallbackContext callbackContext)
    {
        JSONArray arrys = null;
        try
        {
            // getJSONObject throws when the first argument is missing or not an object, which
            // leads to error 34002; optJSONArray gives null when "value" is absent or not an
            // array.
            arrys = jsonArray.getJSONObject(0).optJSONArray("value");
            // A missing or empty array is rejected with code 34001 before any encryption runs.
            if(arrys==null || arrys.length() < 1)
            {
                JSONObject errorInfo = CMPToJsErrorEntityUtile.
                        creatError(34001, "需要加密参数为空", "需要加密参数为空");
                callbackContext.error(errorInfo);
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            JSONObject errorInfo = CMPToJsErrorEntityUtile.
                    creatError(34002, "传递参数错误", "传递参数错误");
            callbackContext.error(errorInfo);
            return;
        }

        JSONArray rJsonArray = new JSONArray();
        if(arrys != null)
        {
            for (int i = 0;arrys != null && i < arrys.length();i++)
            {
                String st;
                try {
                    // optString turns non-string elements such as numbers into their text form
                    // before encoding.
                    st = arrys.optString(i);
                    String eSt = AndroidDesUtil.encode(st);
                    // Putting at index i keeps each result aligned with its input, e.g. input
                    // ["a","b"] yields [enc(a), enc(b)].
                    rJsonArray.put(i, eSt);
                } catch (Exception e) {
                    e.printStackTrace();
                    JSONObject errorInfo = CMPToJsErrorEntityUtile.
                            creatError(34003, "加密失败!", "加密失败!");
                    callbackContext.error(errorInfo);
                    return;
                }

            }

        }
        // Success carries the whole result array only after every element has been encoded.
        callbackContext.success(rJsonArray);

    }


    /**
     * 网络登录M3解密
     */
    private void decryptM3Login(JSONArray jsonArray, CallbackContext callbackContext)
    {
        JSONArray arrys = null;
        try
        {
            // Argument parsing mirrors encryption; only the empty-input and failure codes differ
            // (34004, 34005).
            arrys = jsonArray.getJSONObject(0).optJSONArray("value");
            if(arrys == null || arrys.length() < 1)
            {
                JSONObject errorInfo = CMPToJsErrorEntityUtile.
                        creatError(34004, "需要解密参数为空", "需要解密参数为空");
                callbackContext.error(errorInfo);
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            JSONObject errorInfo = CMPToJsErrorEntityUtile.
                    creatError(34002, "传递参数错误", "传递参数错误");
            callbackContext.error(errorInfo);
            return;
        }

        JSONArray rJsonArray = new JSONArray();
        if(arrys != null)
        {
            for (int i = 0;i < arrys.length();i++)
            {
                String st;
                try {
                    st = arrys.optString(i);
                    // Any exception from decoding, such as input that is not valid ciphertext,
                    // stops the loop with code 34005.
                    String eSt = AndroidDesUtil.decode(st);
                    rJsonArray.put(i, eSt);
                } catch (Exception e) {
                    e.printStackTrace();
                    JSONObject errorInfo = CMPToJsErrorEntityUtile.
                            creatError(34005, "解密失败!", "解密失败!");
                    callbackContext.error(errorInfo);
                    return;
                }

            }

        }
        // Decrypted strings are returned at the same indexes as their encrypted inputs.
        callbackContext.success(rJsonArray);

    }
}
