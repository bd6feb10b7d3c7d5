/*
 * Cordova entry point for the handwritten signature feature, dispatching on the action name.
 * "handWriteSignature" opens the signature popup for the field described by the first argument.
 * "initSignatureData" passes that argument to SignatureUtils, and "clear" drops the static state
 * held by SingnatureControl.
 */
package com.rentedex.cmp.plugins.signature;

import com.rentedex.cmp.plugins.signature.utile.SignatureUtils;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignaturePlugin extends CordovaPlugin {


    private static String C_sSignaturePlugin_Show = "handWriteSignature";

    private static String C_sSignaturePlugin_InitSignatureData = "initSignatureData";

    private static String C_sSignaturePlugin_Clear = "clear";

    /**
     * Constructor.
     */
    public SignaturePlugin() {
        
    	// The maps in SingnatureControl are static and outlive plugin instances, so each new
    	// plugin starts with empty caches and no stored callback.
    	SingnatureControl.clear();
    }

    @Override
    public boolean execute(String action, final JSONArray args, final CallbackContext callbackContext) throws JSONException {

        if (C_sSignaturePlugin_Show.equals(action)) {

            // The popup, its views and toasts are made on the main thread.
            cordova.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    try {

                        // A fresh controller is enough because all of its caches are static.
                        SingnatureControl control = new SingnatureControl();
                        // optJSONObject yields null when the first argument is missing or not an
                        // object, and showSignPop then shows nothing.
                        JSONObject tjson = args.optJSONObject(0);

                        control.showSignPop(cordova.getActivity(), webView.getView(), tjson, callbackContext);
                    } catch (Exception e) {
                        callbackContext.error("打开签章页面出错" + e.toString());
                    }
                }
            });
            // Returns true at once; a failure to show the popup is sent through the callback.
            return true;
        }else if (C_sSignaturePlugin_InitSignatureData.equals(action)) {
        	  JSONObject tjson = args.optJSONObject(0);
        	  SignatureUtils.initSignatureData(tjson,callbackContext);
        }else if (C_sSignaturePlugin_Clear.equals(action)){
        	SingnatureControl.clear();
        }

        return false;
    }

}
