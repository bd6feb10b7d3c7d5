/*
 * Cordova plugin that puts a string sent from JavaScript on the Android clipboard as plain text.
 * execute accepts only "setString" and hands its first argument object to copyToPast, which writes
 * the text under the clip label "Label" and reports success, or sends error 10091 when the key is
 * missing.
 */
package com.rentedex.cmp.plugins.pasteboard;

import android.content.ClipData;
import android.content.ClipboardManager;

import com.rentedex.cmp.cmpex.CMPToJsErrorEntityUtile;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//将字符串存入到剪贴板
public class CMPPasteboardPlugin extends CordovaPlugin {
    private static final String C_sCMPPasteboardPlugin_Action_CopyToPast = "setString";

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        if (C_sCMPPasteboardPlugin_Action_CopyToPast.equals(action)) {
            // Throws JSONException out of execute when the first argument is missing or not an
            // object.
            JSONObject jsonObject = args.getJSONObject(0);
            copyToPast(jsonObject, callbackContext);
            return true;
        } else {
            // Any other action goes to the CordovaPlugin base implementation.
            return super.execute(action, args, callbackContext);
        }
    }

    //action: setString参数:{"value":"value"}
    private void copyToPast(JSONObject jsonObj, CallbackContext callbackContext){
        if (jsonObj.has("value")) {
            String value = jsonObj.optString("value");
            ClipboardManager cm = (ClipboardManager) cordova.getActivity().getSystemService(cordova.getActivity().CLIPBOARD_SERVICE);
            ClipData mClipData = ClipData.newPlainText("Label", value);
            // Replaces whatever the primary clip held before.
            cm.setPrimaryClip(mClipData);
            callbackContext.success();
        } else {
            JSONObject jsonObject = CMPToJsErrorEntityUtile.creatError(10091,"参数错误","找不到关键字value");
            callbackContext.error(jsonObject);
        }
    }
}
