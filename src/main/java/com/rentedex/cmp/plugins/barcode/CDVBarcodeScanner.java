/*
 * Cordova plugin that opens BarcodeScanActivity for one-shot or held scans, and encodes data as a
 * base64 PNG QR code. execute dispatches by action name and stores the last CallbackContext in a
 * static field, which sendResult later uses. In a one-shot scan, the result comes back through
 * onActivityResult. In a held scan, the activity calls sendResult directly while it stays open.
 * JavaScript then drives it with holdScanSendResult, which shows a dialog that resumes the camera
 * when closed, and with holdScanClose, which finishes it.
 */
package com.rentedex.cmp.plugins.barcode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.util.Base64;
import android.view.Display;
import android.view.WindowManager;

import com.google.zxing.WriterException;
import com.google.zxing.client.android.encode.QRCodeEncoder;
import com.rentedex.cmp.R;
import com.rentedex.cmp.cmpex.CMPToJsErrorEntityUtile;
import com.rentedex.uc.utils.CMPLog;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CDVBarcodeScanner extends CordovaPlugin {
    /**
     * Action names matched by execute; any other action makes execute return false.
     */
    private static final String ACTION_SCAN = "scan";
    private static final String ACTION_HOLD_SCAN = "holdScan";
    private static final String ACTION_HOLD_SCAN_SEND_RESULT = "holdScanSendResult";
    private static final String ACTION_HOLD_SCAN_CLOSE = "holdScanClose";
    private static final String ACTION_ENCODE = "encode";

    /**
     * REQUEST_CODE and REQUEST_HOLD_SCAN_CODE tell onActivityResult which mode finished.
     * REQUEST_HOLD_SCAN_CODE is also the type extra that BarcodeScanActivity checks for hold mode.
     */
    public static final int REQUEST_CODE = 1023;
    public static final int REQUEST_HOLD_SCAN_CODE = 1025;
    public static final int ENCODE_REQUEST_CODE = 1024;
    /**
     * Action of an intent built only to carry type and data into QRCodeEncoder; the intent is
     * never started.
     */
    private static final String ENCODE_INTENT = "com.google.zxing.client.android.ENCODE";
    private static final String TYPE_KEY = "type";
    private static final String DATA_KEY = "data";
    private static final String ENCODE_TYPE = "ENCODE_TYPE";
    private static final String ENCODE_DATA = "ENCODE_DATA";
    private static final String TEXT_TYPE = "TEXT_TYPE";
    private static final String EMAIL_TYPE = "EMAIL_TYPE";
    private static final String PHONE_TYPE = "PHONE_TYPE";
    private static final String SMS_TYPE = "SMS_TYPE";
    private static final String OVERLAY_KEY = "overlay";
    private QRCodeEncoder qrCodeEncoder;
    /**
     * Static, so it is shared by every instance. Each encode, scan and holdScan call replaces it,
     * and sendResult uses whichever was stored last; holdScanSendResult and holdScanClose leave it
     * unchanged.
     */
    private static CallbackContext callbackContext;
    /**
     * Constructor.
     */
    public CDVBarcodeScanner() {
    }

    /**
     * Executes the request.
     *
     * @param action          The action to execute.
     * @param args            JSONArry of arguments for the plugin.
     * @param callbackContext The callback context used when calling back into JavaScript.
     * @return True if the action was valid, or false otherwise.
     */
    @SuppressWarnings("null")
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        boolean result = true;
        // Only the first argument is read, as an optional object; it is null when absent or not an
        // object.
        JSONObject obj = args.optJSONObject(0);
        if (action.equals(ACTION_ENCODE)) {
            this.callbackContext = callbackContext;
            if(obj != null){
                String type = obj.optString(TYPE_KEY);
                String data = obj.optString(DATA_KEY);
                this.encode(type, data, callbackContext);
            }else{
                // Error 1007 is reported when encode is called without an object argument.
                JSONObject error = CMPToJsErrorEntityUtile.creatError(
                        1007,
                        cordova.getActivity().getString(R.string.encode_data_error), null);
                callbackContext.error(error);
            }

        } else if (action.equals(ACTION_SCAN)) {
            this.callbackContext = callbackContext;
            boolean isOverlay = false;

            if (obj != null) {
                isOverlay = obj.optBoolean(OVERLAY_KEY);
            }

            this.scan(isOverlay);
        }else if (action.equals(ACTION_HOLD_SCAN)){
            this.callbackContext = callbackContext;
            boolean isOverlay = false;

            if (obj != null) {
                isOverlay = obj.optBoolean(OVERLAY_KEY);
            }
            this.holdScan(isOverlay);
        }else if(action.equals(ACTION_HOLD_SCAN_SEND_RESULT)){
            // These two answer on the callback context passed in, leaving the stored one free for
            // the held scan's results.
            this.holdScanSendResult(obj, callbackContext);
        }else if(action.equals(ACTION_HOLD_SCAN_CLOSE)){
            this.holdScanClose(callbackContext);
        }

        else {
            result = false;
        }
        return result;
    }

    /**
     * Called when the barcode scanner intent completes.
     *
     * @param requestCode The request code originally supplied to startActivityForResult(),
     *                    allowing you to identify who this result came from.
     * @param resultCode  The integer result code returned by the child activity through its setResult().
     * @param intent      An Intent, which can return result data to the caller (various data can be attached to Intent "extras").
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // For REQUEST_CODE, RESULT_OK forwards the scanned text, RESULT_CANCELED reports a cancel
        // and any other code sends error 18001. Hold mode only reports a cancel, because its
        // results were already sent while the activity was open; the result 1000 set by
        // holdScanClose sends nothing.
        if (requestCode == REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                String rawResult = intent.getStringExtra(BarcodeScanActivity.SCAN_RESULT_KEY);
                String format = intent.getStringExtra(BarcodeScanActivity.SCAN_FORMAT_KEY);
                int type = 0;
                // SCAN_TYPE 1 means the text came from a picked image; any other value, or no
                // value, counts as a camera scan.
                if(intent.hasExtra(BarcodeScanActivity.SCAN_TYPE)){
                    if(intent.getIntExtra(BarcodeScanActivity.SCAN_TYPE,0) == 1){//photo
                        type = 1;
                    }
                }
                this.sendResult(rawResult, format, false, type);
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // Closing the screen without a result in one-shot mode sends cancelled true, which
                // sendResult turns into error 18005.
                this.sendResult("", "", true, 0);
            } else {
                JSONObject error = CMPToJsErrorEntityUtile.creatError(
                        18001,
                        "Unexpected error", "Unexpected error");
                callbackContext.error(error);
            }
        }else if(requestCode == ENCODE_REQUEST_CODE){


        }else if(requestCode == REQUEST_HOLD_SCAN_CODE){
            if (resultCode == Activity.RESULT_CANCELED) {
                this.sendResult("", "", true, 0);
            }
        }
    }

    /**
     * Starts an intent to scan and decode a barcode.
     */
    private void scan(boolean isOverlay) {
        this.cordova.startActivityForResult(this,
                new Intent(this.cordova.getActivity(), BarcodeScanActivity.class), REQUEST_CODE);
    }

    /**
     * Starts an intent to scan and decode a barcode.
     */
    private void holdScan(boolean isOverlay) {
        // Registering this instance first lets BarcodeScanActivity call sendResult for each hit
        // while it stays open.
        BarcodeScanActivity.cdvBarcodeScanner = this;
        Intent intent = new Intent(this.cordova.getActivity(), BarcodeScanActivity.class);
        intent.putExtra("type", CDVBarcodeScanner.REQUEST_HOLD_SCAN_CODE);
        this.cordova.startActivityForResult(this, intent, REQUEST_HOLD_SCAN_CODE);
    }

    /**
     * Reads callbackVal, falling back to a fixed message when the key is missing, and asks the
     * open activity to show its dialog; closing that dialog resumes the camera for the next code.
     * It reports success even when no activity is open.
     */
    private void holdScanSendResult(JSONObject jsonObject, CallbackContext callbackContext) {
        BarcodeScanActivity.cdvBarcodeScanner = this;
        BarcodeScanActivity barcodeScanActivity = BarcodeScanActivity.getInstatnce();
        if (barcodeScanActivity != null) {
            String callbackVal = "";
            try {
                callbackVal = jsonObject.getString("callbackVal");
            } catch (JSONException e) {
                e.printStackTrace();
                callbackVal = "二维码格式错误";
            }
            barcodeScanActivity.showDialogPop(callbackVal);
        }
        callbackContext.success();
    }

    /**
     * Result code 1000 is neither OK nor CANCELED, so onActivityResult sends nothing for this
     * close. It reports success whether or not a screen was open.
     */
    public void holdScanClose(CallbackContext callbackContext) {
        BarcodeScanActivity barcodeScanActivity = BarcodeScanActivity.getInstatnce();
        if (barcodeScanActivity != null && !barcodeScanActivity.isFinishing()) {
            barcodeScanActivity.setResult(1000);
            barcodeScanActivity.finish();
        }
        callbackContext.success();
    }


    /**
     * Called when encoding a barcode.
     *
     * @param type The type from the call
     * @param data THe data from the call
     */
    private void encode(String type, String data, final CallbackContext callbackContext) {
        if(type.equals("")){
            type = TEXT_TYPE;
        }
        try {
            //过滤掉null
            List<String> keysToDelete = new ArrayList<String>();
            JSONObject dataObj = new JSONObject(data);
            Iterator iter = dataObj.keys();
            while(iter.hasNext()) {
                String key = (String)iter.next();
                if(dataObj.isNull(key)) {
                    keysToDelete.add(key);
                }
            }
            for(String key: keysToDelete) {
                dataObj.remove(key);
            }
            data = dataObj.toString();

        } catch (JSONException e) {
            CMPLog.e(e.getLocalizedMessage());
            callbackContext.error(e.getLocalizedMessage());
            e.printStackTrace();
        }

        if(data.equals("")){
            String encodeError = cordova.getActivity().getString(R.string.encode_data_error);
            JSONObject error = CMPToJsErrorEntityUtile.creatError(
                    18002,
                    encodeError, encodeError);
            callbackContext.error(error);
        }else{
            Intent intent = new Intent(ENCODE_INTENT);
            intent.putExtra(ENCODE_TYPE, type);
            intent.putExtra(ENCODE_DATA, data);
            intent.setPackage(this.cordova.getActivity().getApplicationContext().getPackageName());

            Activity activity = cordova.getActivity();
            WindowManager manager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
            Display display = manager.getDefaultDisplay();
            Point displaySize = new Point();
            display.getSize(displaySize);
            int width = displaySize.x;
            int height = displaySize.y;
            int smallerDimension = width < height ? width : height;
            // The QR image is sized to 7/8 of the screen's shorter side; e.g. a 1080 x 1920
            // display gives 1080 * 7 / 8 = 945 px.
            smallerDimension = smallerDimension * 7/8;
            // Encode the data as a QR code bitmap
            try {
                qrCodeEncoder = new QRCodeEncoder(cordova.getActivity(), intent, smallerDimension, false);
                Bitmap bitmap = qrCodeEncoder.encodeAsBitmap();
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                byte[] byteArray = baos.toByteArray();
                // Flag 0 is Base64.DEFAULT, which inserts line breaks into the encoded string.
                String imageStr = Base64.encodeToString(byteArray, 0);
                JSONObject _dataObj = new JSONObject();
                try {
                    _dataObj.put("image",imageStr);
                    callbackContext.success(_dataObj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (WriterException e) {
                String encodeError = cordova.getActivity().getString(R.string.encode_fail);
                JSONObject error = CMPToJsErrorEntityUtile.creatError(
                        18003,
                        encodeError, encodeError);
                callbackContext.error(error);
            }
        }
    }

    /**
     * Called when the barcode scanner intent completes.
     *
     * @param text      The text contents of the barcode
     * @param format    The format of the barcode
     * @param cancelled Boolean to determine if cancelled
     * @param type      1 if the barcode was decoded from a picked image, otherwise 0
     */
    public void sendResult(String text, String format, boolean cancelled, int type) {
        // Nothing is sent until a callback context has been stored. Success results keep the
        // callback alive, so a held scan can deliver several codes over one callback. A cancel is
        // delivered as error 18005, whose message is the JSON of text, format, cancelled and code.
        if(callbackContext != null){
            JSONObject obj = new JSONObject();
            try {
                // removeNull passes non-JSON text through unchanged, so plain barcode content
                // reaches JavaScript exactly as scanned.
                obj.put("text", this.removeNull(text));
                obj.put("format", format);
                obj.put("cancelled", cancelled);
                obj.put("code", type);
            } catch (JSONException e) {
                JSONObject error = CMPToJsErrorEntityUtile.creatError(
                        18004,
                        "封装数据错误", "封装数据错误");
                callbackContext.equals(error);
                e.printStackTrace();
                return;
            }
            if (cancelled) {
                JSONObject error = CMPToJsErrorEntityUtile.creatError(
                        18005,
                        obj.toString(), obj.toString());
                callbackContext.error(error);
            } else {
                PluginResult mPlugin = new PluginResult(PluginResult.Status.OK, obj);
                mPlugin.setKeepCallback(true);
                callbackContext.sendPluginResult(mPlugin);
            }
        }

    }
    /**
     * If data parses as a JSON object, drops the keys whose values are null and returns the object
     * reserialised; otherwise returns the input unchanged. For example, {"a":1,"b":null} becomes
     * {"a":1}.
     */
    private String removeNull( String data) {
        try {
            //过滤掉null
            List<String> keysToDelete = new ArrayList<String>();
            JSONObject dataObj = new JSONObject(data);
            Iterator iter = dataObj.keys();
            while(iter.hasNext()) {
                String key = (String)iter.next();
                if(dataObj.isNull(key)) {
                    keysToDelete.add(key);
                }
            }
            for(String key: keysToDelete) {
                dataObj.remove(key);
            }
            data = dataObj.toString();

        } catch (JSONException e) {
            CMPLog.e(e.getLocalizedMessage());
            e.printStackTrace();
        }
        return data;
    }
}
