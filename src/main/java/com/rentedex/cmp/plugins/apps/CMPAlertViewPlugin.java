/*
 * Cordova plugin for showAlertView. It reads a title, a message and button titles from the first
 * argument, builds a CMPDialogEntity, and shows it with CMPDialogUtile on the UI thread. The index
 * of the tapped button is sent back to JavaScript. Any other action returns false, which Cordova
 * reports as an unknown action.
 */
package com.rentedex.cmp.plugins.apps;

import com.rentedex.cmp.cmpex.CMPToJsErrorEntityUtile;
import com.rentedex.cmp.utiles.dialog.CMPDialogEntity;
import com.rentedex.cmp.utiles.dialog.CMPDialogUtile;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CMPAlertViewPlugin extends CordovaPlugin {

    private static final String ACTION_SHOW = "showAlertView";


    @Override
    public boolean execute(String action, final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        boolean result = false;
        if (action.equals(ACTION_SHOW)) {
            // optJSONObject returns null when the first argument is missing or is not an object.
            // The null then fails inside showAlertView and is reported through its catch block.
            JSONObject params = args.optJSONObject(0);
            showAlertView(params, callbackContext);
            result = true;
        }
        return result;
    }

    private void showAlertView(JSONObject params, final CallbackContext callbackContext) {
        try {
            String title = params.optString("title");
            String message = params.optString("message");
            // Null when buttonTitles is absent or not an array. The loop then throws, and the
            // catch block reports the error.
            JSONArray array = params.optJSONArray("buttonTitles");
            List<String> listButtons = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                String button = array.optString(i);
                listButtons.add(button);
            }

            final CMPDialogEntity cmpDialogEntity = new CMPDialogEntity();
            cmpDialogEntity.setTitle(title);
            cmpDialogEntity.setMessage(message);
            cmpDialogEntity.setButtonTitles(listButtons);
            // The dialog is built and shown on the UI thread, because execute is not called on it.
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CMPDialogUtile.showAlertView(cordova.getActivity(), cmpDialogEntity, new CMPDialogUtile.DilagOnClickButton() {
                        @Override
                        public void buttonOnClick(int index) {
                            // The zero-based index of the pressed button is sent as an integer
                            // result.
                            callbackContext.success(index);
                        }
                    }, false);
                }
            });
        } catch (Exception e) {
            // Reports code -1000 with the exception text for any failure while reading parameters.
            // Exceptions thrown later inside the Runnable do not reach this block.
            callbackContext.error(CMPToJsErrorEntityUtile.creatError(-1000, "传递参数错误", e.toString()));
        }

    }


}
