/*
 * Cordova plugin that hands a contact's details to the system contacts app after the user confirms
 * in a dialog. execute answers only the "syncToLocal" action and passes its first argument object
 * to savePhoneNumber. That method shows a dialog that outside touches can't dismiss, and pressing
 * save starts an insert intent filled from the object. createShortCut is not dispatched by
 * execute; it broadcasts a launcher request for a home-screen shortcut that opens MainActivity
 * with a URL.
 */
package com.rentedex.cmp.plugins.phone;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.KeyEvent;

import com.rentedex.cmp.R;
import com.rentedex.cmp.cmpex.CMPToJsErrorEntityUtile;
import com.rentedex.cmp.ui.MainActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 离线我的资料  添加联系人到本地通讯录
public class CMPTelPlugin extends CordovaPlugin {
    private final static String C_sCMPMemberInfoToLocalPlugin_SaveNumber = "syncToLocal";

    //action= syncToLocal 参数:{
    // "name":"",
    // "mobilePhone":"",
    // "email":"",
    // "officePhone":""
    // }
    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {
        // Stays false for any other action, which Cordova reports back as an invalid action.
        boolean bolResult = false;
        if (C_sCMPMemberInfoToLocalPlugin_SaveNumber.equals(action)) {
            // getJSONObject throws JSONException when the first argument is missing.
            final JSONObject jsonObject = args.getJSONObject(0);
            savePhoneNumber(jsonObject, callbackContext);
            bolResult = true;
        }
        return bolResult;
    }

    private void savePhoneNumber(final JSONObject jsonObject, final CallbackContext callbackContext) {
        //弹出 提示框
        AlertDialog builder = new AlertDialog.Builder(cordova.getActivity())
                .setTitle("提示")
                .setMessage("是否要保存到本地通讯录")
                .setPositiveButton("保存", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // optString yields an empty string for a missing key, so absent fields
                        // reach the contacts editor as empty extras.
                        String name = jsonObject.optString("name");
                        String phone = jsonObject.optString("mobilePhone");
                        String email = jsonObject.optString("email");
                        String officePhone = jsonObject.optString("officePhone");
                        Uri insertUri = ContactsContract.Contacts.CONTENT_URI;
                        Intent intent = new Intent(Intent.ACTION_INSERT, insertUri);
                        intent.putExtra(ContactsContract.Intents.Insert.NAME, name);
                        intent.putExtra(ContactsContract.Intents.Insert.PHONE, phone);
                        intent.putExtra(ContactsContract.Intents.Insert.EMAIL, email);
                        // Marks the mobile number as the primary phone; the office number goes
                        // into the third phone slot.
                        intent.putExtra(ContactsContract.Intents.Insert.PHONE_ISPRIMARY, true);
                        intent.putExtra(ContactsContract.Intents.Insert.TERTIARY_PHONE, officePhone);
                        cordova.getActivity().startActivity(intent);
                        // Success means the contacts editor was launched; whether the user then
                        // saves the contact is not reported.
                        callbackContext.success();
                        dialog.dismiss();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        //响应系统键
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning false lets the key event go on to default handling after the dismiss.
                if (keyCode == KeyEvent.KEYCODE_HOME||keyCode==KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                }
                return false;
            }
        });
        //别处点击无效
        builder.setCanceledOnTouchOutside(false);
        builder.show();
    }
    /**
     * Sends success after the broadcast; a missing "shortcutname", "url" or "iconurl" key makes
     * getString throw and leads to error 31002 instead.
     */
    public void createShortCut(JSONObject jsonObject, CallbackContext callbackContext){
        try {
            String shortcutname = jsonObject.getString("shortcutname");
            String url = jsonObject.getString("url");
            // The icon URL is read only so that its absence fails the call; the shortcut uses the
            // fixed drawable below.
            jsonObject.getString("iconurl");
            /* 创建快捷方式的intent广播 */
            Intent shortcutintent = new  Intent("com.android.launcher.action.INSTALL_SHORTCUT");
            /* 是否允许重复创建 */
            shortcutintent.putExtra("duplicate", false);
            /* 快捷方式的标题 */
            shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutname);
            /* 快捷方式的图标 */
            Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(cordova.getActivity(),R.drawable.sg_ic_color_red);
            shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);
          /* 快捷方式的动作 */
            Intent launcherIntent = new Intent(cordova.getActivity(),MainActivity.class);
            // MainActivity receives the page to open as the "url" extra when the shortcut is
            // tapped.
            launcherIntent.putExtra("url",url);
            shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launcherIntent);
            // The launcher decides whether to add the shortcut; success is reported once the
            // broadcast is sent, not when the shortcut appears.
            cordova.getActivity().sendBroadcast(shortcutintent);
            callbackContext.success();
        } catch (JSONException e) {
            e.printStackTrace();
            JSONObject errorInfo = CMPToJsErrorEntityUtile.creatError(31002, "创建失败" + e.toString(), "创建失败" + e.toString());
            callbackContext.error(errorInfo);
        }

    }

}
