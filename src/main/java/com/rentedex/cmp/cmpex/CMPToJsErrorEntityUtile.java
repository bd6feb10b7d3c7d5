/*
 * Builds org.json error objects with the keys code, message and detail; on a JSONException the
 * stack trace is printed and the object built so far is returned.
 */
package com.rentedex.cmp.cmpex;

import org.json.JSONException;
import org.json.JSONObject;

public class CMPToJsErrorEntityUtile {
    public static JSONObject creatError(int code, String msg, String detail) {
        JSONObject cmpErrorJSON = new JSONObject();
        try {
            cmpErrorJSON.put("code", code);
            // A null or empty msg or detail leaves that key out, so creatError(5, "", null) gives
            // {"code":5}.
            if (null != msg && !msg.equals("")) {
                cmpErrorJSON.put("message", msg);
            }
            if (null != detail && !detail.equals("")) {
                cmpErrorJSON.put("detail", detail);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return cmpErrorJSON;
    }

    public static JSONObject creatError(int errcode, JSONObject errmsg, String errdetail) {
        JSONObject cmpErrorJSON = new JSONObject();
        try {
            cmpErrorJSON.put("code", errcode);
            // Values go in unchecked, and org.json drops any key whose value is null.
            cmpErrorJSON.put("message", errmsg);
            cmpErrorJSON.put("detail", errdetail);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return cmpErrorJSON;
    }
}
