/*
 * Cordova plugin that opens the dialer, opens an SMS composer, or looks up a phone number by
 * contact name. execute reads the first argument object, takes the keys each action needs and
 * dispatches to call, send or findPhoneNumber, which report through the callback with error codes
 * 30001 to 30003. call and send only prefill the system apps and never place a call or send a
 * message themselves. findPhoneNumber reads the Contacts provider directly, holding its top-level
 * cursor in the personCursor field while it runs.
 */
package com.rentedex.cmp.plugins.phone;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.Toast;

import com.rentedex.cmp.R;
import com.rentedex.cmp.cmpex.CMPToJsErrorEntityUtile;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CallPhone extends CordovaPlugin {
    private static final String ACTION_CALL = "call";
    private static final String ACTION_SEND = "send";
    private static final String ACTION_FINDPHONENUMBER = "findPhoneNumber";
    private static final String PARAM_PHONENUMBER = "phonenumber";
    private static final String PARAM_PHONENAME = "phonename";
    private static final String PARAM_MESSAGE = "message";
    /**
     * Contacts cursor for the current findPhoneNumber run; each call replaces it.
     */
    private Cursor personCursor;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Only an unknown action sets this to false; a missing key makes getString throw before
        // any dispatch.
        boolean result = true;
        if (action.equals(ACTION_CALL)) {
            JSONObject jsonObject = args.getJSONObject(0);
            String phoneNumber = jsonObject.getString(PARAM_PHONENUMBER);
            call(phoneNumber, callbackContext);
        } else if (action.equals(ACTION_SEND)) {
            JSONObject jsonObject = args.getJSONObject(0);
            String phoneNumber = jsonObject.getString(PARAM_PHONENUMBER);
            String messageInfo = jsonObject.getString(PARAM_MESSAGE);
            send(phoneNumber, messageInfo, callbackContext);
        } else if (action.equals(ACTION_FINDPHONENUMBER)) {
            JSONObject jsonObject = args.getJSONObject(0);
            String phoneName = jsonObject.getString(PARAM_PHONENAME);
            findPhoneNumber(phoneName, callbackContext);
        } else {
            result = false;
        }
        return result;
    }

    private void call(final String phoneNumber, final CallbackContext callbackContext) {
        if (!phoneNumber.equals("") && phoneNumber != null) {
            try {
                // ACTION_DIAL opens the dialer with the number filled in; the user still has to
                // press call.
                Intent intentPhone = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
                cordova.getActivity().startActivity(intentPhone);
                callbackContext.success();
            } catch (Exception e) {
                // Any failure to start the dialer is reported as error 30001 and also shown as a
                // toast.
                JSONObject errorInfo = CMPToJsErrorEntityUtile.creatError(30001, "没有拨打电话权限", "没有拨打电话权限");
                callbackContext.error(errorInfo);
                // A Toast has to be shown from a thread with a Looper, so it is posted to the UI
                // thread.
                cordova.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(cordova.getActivity(), "没有拨打电话权限", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        } else {
            // Error 30002 is shared by the empty-number case here, in send and in findPhoneNumber.
            JSONObject errorInfo = CMPToJsErrorEntityUtile.creatError(30002, cordova.getActivity().getString(R.string.phonenumber_error), cordova.getActivity().getString(R.string.phonenumber_error));
            callbackContext.error(errorInfo);
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(cordova.getActivity(), cordova.getActivity().getString(R.string.phonenumber_error), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    private void send(String phoneNumber, String messageInfo, CallbackContext callbackContext) {
        if (!phoneNumber.equals("") && phoneNumber != null) {
            // The smsto: scheme addresses the composer to the number; the sms_body extra prefills
            // the text.
            Uri uri = Uri.parse("smsto:" + phoneNumber);
            Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
            intent.putExtra("sms_body", messageInfo);
            intent.putExtra("compose_mode", true);
            // resolveActivity returns null when no app handles SENDTO, which is reported as error
            // 30003 instead of letting startActivity throw.
            if (intent.resolveActivity(cordova.getActivity().getPackageManager()) != null) {
                cordova.getActivity().startActivity(intent);
                callbackContext.success();
            } else {
                JSONObject errorInfo = CMPToJsErrorEntityUtile.creatError(30003, cordova.getActivity().getString(R.string.send_not_support), cordova.getActivity().getString(R.string.send_not_support));
                callbackContext.error(errorInfo);
            }
        } else {
            // Unlike call, this path shows no toast.
            JSONObject errorInfo = CMPToJsErrorEntityUtile.creatError(30002, cordova.getActivity().getString(R.string.phonenumber_error), cordova.getActivity().getString(R.string.phonenumber_error));
            callbackContext.error(errorInfo);
        }
    }

    /**
     * Walks all contacts for an exact display-name match and keeps the last number found for it.
     * Success is sent with an array holding one JSON object with the number. If no matching contact
     * has a number, error 30002 is sent.
     */
    private void findPhoneNumber(String phoneName, CallbackContext callbackContext) throws JSONException {
        ContentResolver contentResolver = cordova.getActivity().getContentResolver();
        // The cursor is kept in a field and is closed once the search ends.
        personCursor = contentResolver.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);

        while (personCursor.moveToNext()) {
            String cnum = "";
            // The contact ID stays a string for the selection clause below and is parsed only for
            // the positive-ID check.
            String ID = personCursor.getString(personCursor.getColumnIndex(ContactsContract.Contacts._ID));

            // Names must match exactly, with case and spacing as stored.
            if (personCursor.getString(
                    personCursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)).equals(phoneName)) {
                int id = Integer.parseInt(ID);
                // 是否有联系人

                if (id > 0) {
                    // 根据contactId 查询data表，获取联系人的电话
                    Cursor c = contentResolver.query(
                            ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID
                                    + "=" + ID, null, null);

                    while (c.moveToNext()) {
                        cnum = c.getString(
                                c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    }
                    // The inner cursor is closed before any result is built, on both the found and
                    // not-found paths.
                    c.close();
                    JSONArray jsonArray = new JSONArray();
                    JSONObject jsonObject = new JSONObject();
                    // A matching contact with no numbers leaves cnum empty and the outer loop
                    // moves on; with two contacts of the same name where only the second has a
                    // number, the second one answers.
                    if (!cnum.equals("")) {
                        jsonObject.put(PARAM_PHONENUMBER, cnum);
                        jsonArray.put(jsonObject);
                        callbackContext.success(jsonArray);
                        // Breaking leaves personCursor on the matched row, even when it is the
                        // last row, so isAfterLast below stays false and no error follows the
                        // success.
                        break;
                    }
                }
            }
        }
        // The search ran past the last contact: no match with a number was sent.
        if (personCursor.isAfterLast()) {
            callbackContext.error(CMPToJsErrorEntityUtile.creatError(30002, cordova.getActivity().getString(R.string.phonenumber_error), cordova.getActivity().getString(R.string.phonenumber_error)));
        }
        personCursor.close();
    }
}
