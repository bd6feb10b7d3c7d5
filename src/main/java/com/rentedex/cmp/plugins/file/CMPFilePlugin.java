/*
 * Cordova plugin with two actions. getFileInfo reports size, modification time, extension and path
 * for each listed local file. saveBase64 decodes a base64 image, stores it through PhotoUtils and
 * returns its file path. execute stores the callback context in a field that both actions answer
 * through; getFileInfo runs on the calling thread, while saveBase64 hands its decode and insert to
 * Cordova's thread pool.
 */
package com.rentedex.cmp.plugins.file;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;

import com.rentedex.cmp.cmpex.CMPToJsErrorEntityUtile;
import com.rentedex.cmp.utiles.PhotoUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CMPFilePlugin extends CordovaPlugin {
    private static final String ACTION_GETFILEINFO = "getFileInfo";
    private static final String ACTION_SAVEBASE64 = "saveBase64";
    private static final String FILEPATH_KEY = "filepath";
    /**
     * Set by each execute call and read when a result is ready, including from the thread-pool
     * task started by saveBase64.
     */
    private CallbackContext callbackContext;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        this.callbackContext = callbackContext;
        if (action.equals(ACTION_GETFILEINFO)) {
            getFileInfo(args.optJSONObject(0));
        } else if (action.equals(ACTION_SAVEBASE64)) {
            saveBase64(args.optJSONObject(0));
        } else {
            return false;
        }
        return true;
    }

    private void getFileInfo(JSONObject params) {
        String filePaths = params.optString(FILEPATH_KEY);
        List<File> untreatedFiles = new ArrayList<>();
        JSONArray resutl = new JSONArray();
        try {
            JSONArray array = new JSONArray(filePaths);
            for (int i = 0; i < array.length(); i++) {
                String filepath = array.getString(i);
                Uri uri = Uri.parse(filepath);
                filepath = uri.toString();
                if (filepath.startsWith("file://")) {
                    filepath = filepath.substring("file://".length(), filepath.length());
                }
                File file = new File(filepath);
                // Paths that do not exist are skipped without error, so the result can be shorter
                // than the input, or empty.
                if (file.exists()) {
                    long fileSize = file.length();
                    Date lastModified = new Date(file.lastModified());
                    // The type is the text after the last dot: /sdcard/a.tar.gz gives gz. A path
                    // with no dot gives the whole path.
                    String[] spilits = filepath.split("[.]");
                    String type = spilits[spilits.length - 1];
                    JSONObject json = new JSONObject();
                    json.put("fileSize", fileSize);
                    // The Date object is stored as is, so it is serialised through its toString
                    // text rather than as a millisecond number.
                    json.put("lastModified", lastModified);
                    json.put("type", type);
                    json.put("filepath", filepath);
                    resutl.put(json);
                }
            }
            callbackContext.success(resutl);
        } catch (JSONException e) {
            e.printStackTrace();
            JSONObject errorInfo = CMPToJsErrorEntityUtile.creatError(1009, e.getMessage(), null);
            callbackContext.error(errorInfo);
        }
    }

    private void saveBase64(JSONObject params) {
        final String base64 = params.optString("base64");
        final String fileName = params.optString("filename");
        params.optString("type");
        // Decoding and storing run on Cordova's thread pool, which keeps this work off the thread
        // that called execute.
        cordova.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                byte[] decodedString = Base64.decode(base64, Base64.DEFAULT);
                // decodeByteArray returns null when the bytes are not a supported image format.
                Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                String url = PhotoUtils.insertImage(cordova.getActivity().getContentResolver(), decodedByte,
                        fileName, "");
                // A null or empty URL from insertImage means the image was not stored, and
                // sendErrorMsg answers instead.
                if (url == null || url.equals("")) {
                    sendErrorMsg();
                } else {
                    Uri uri = Uri.parse(url);
                    // The returned content URI is turned into a file path by PhotoUtils.getPath
                    // and sent back as target.
                    String filePath = PhotoUtils.getPath(cordova.getActivity(), uri);
                    JSONObject result = new JSONObject();
                    try {
                        result.put("target", filePath);
                        callbackContext.success(result);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Reports the failure as a msg field through the success callback, so callers tell it apart
     * from a saved image by the missing target key.
     */
    private void sendErrorMsg() {
        JSONObject result = new JSONObject();
        try {
            result.put("msg", "保存图片失败");
            callbackContext.success(result);
        } catch (JSONException ee) {
            ee.printStackTrace();
        }
    }

}
