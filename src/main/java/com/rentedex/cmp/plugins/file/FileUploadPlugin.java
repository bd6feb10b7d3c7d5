/*
 * Uploads local files to an http or https endpoint for the "upload" action and streams per-file
 * results back to JavaScript. upload parses fileList into two index-aligned lists of paths and
 * ids. It then normalizes and validates each entry and hands it to postWithAsync. postWithAsync
 * starts an asynchronous upload and reports progress, success or failure, each tagged with that
 * file's fileId. Every result keeps the callback open, so one JavaScript callback receives a
 * stream of results covering all files. When extData holds a base64 image, each entry's path is
 * replaced by that image saved as a JPEG through saveBitmap.
 */
package com.rentedex.cmp.plugins.file;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;

import com.rentedex.cmp.R;
import com.rentedex.cmp.cmpex.CMPToJsErrorEntityUtile;
import com.rentedex.cmp.utiles.http.handler.CMPProgressStringHandler;
import com.rentedex.cmp.utiles.http.utile.OkHttpRequestUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传文件插件
 *
 */
public class FileUploadPlugin extends CordovaPlugin {
    private static final String ACTION_UPLOAD = "upload";
    private static final String FILELIST_KEY = "fileList";
    private static final String EXT_DATA_KEY = "extData";//上传数据
    private static final String URL_KEY = "url";
    private static final String INDEX_KEY = "imgIndex";

    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {

        boolean hasExecuted = false;

        if (action.equals(ACTION_UPLOAD)) {
            JSONObject params = args.optJSONObject(0);
            upload(params, callbackContext);
            hasExecuted = true;
        }
        return hasExecuted;
    }

    /**
     * 上传文件
     *
     * @param callbackContext
     */
    private void upload(JSONObject params, final CallbackContext callbackContext) {

        // fileList arrives as a JSON array string of objects, each carrying "filepath" and
        // "fileId".
        String fileArray = params.optString(FILELIST_KEY);
        List<String> fileList = new ArrayList<>();
        final List<String> filesId = new ArrayList<>();
        // If parsing throws, the exception is only logged, and the loop below uploads whatever
        // entries were added before the failure.
        try {
            JSONArray jsonArray = new JSONArray(fileArray);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                JSONObject jObject = jsonObject;
                // Adding at index i keeps paths and ids aligned, so filesId.get(i) below matches
                // the file being sent.
                fileList.add(i, jObject.optString("filepath"));
                filesId.add(i, jObject.optString("fileId"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final String extData = params.optString(EXT_DATA_KEY);
        for (int i = 0; i < fileList.size(); i++) {
            String pathWithName = fileList.get(i);
            if (pathWithName.startsWith("file://")) {
                pathWithName = pathWithName.substring(7, pathWithName.length());
            }
            // The literal string "null" is treated as absent too, as well as the empty string.
            if (extData != null && !extData.equals("") && !extData.equals("null")) {
                byte[] b = Base64.decode(extData, Base64.DEFAULT);
                Bitmap bitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
                // saveBitmap writes to one fixed path, so every entry in the list uploads the same
                // decoded image. An empty return makes the exists check below fail, and that entry
                // is then skipped.
                pathWithName = saveBitmap(bitmap);
            }

            final File file = new File(pathWithName);
            // Entries whose file does not exist are skipped without any callback.
            if (file.exists()) {
                String url = params.optString(URL_KEY);
                // URL errors are reported per file, so an empty URL with three existing files
                // sends error 23001 three times.
                if (url.equals("")) {
                    JSONObject error = CMPToJsErrorEntityUtile.creatError(23001, cordova.getActivity().getString(R.string.fileupload_url_error), null);
                    callbackContext.error(error);
                    continue;
                }
                // Only http and https schemes are accepted; anything else gets error 23002 for
                // this file.
                if (!Uri.parse(url).getScheme().equals("http") && !Uri.parse(url).getScheme().equals("https")) {
                    JSONObject error = CMPToJsErrorEntityUtile.creatError(23002, cordova.getActivity().getString(R.string.fileupload_url_illegal), null);
                    callbackContext.error(error);
                    continue;
                }
                if (params.has(INDEX_KEY)) {
                    String value = params.optString(INDEX_KEY);
                    if (value.equals("sortNum")) {
                        // Joined with "&", so the URL is expected to already have a query:
                        // "...?a=1" becomes "...?a=1&sortNum=2" for the third file.
                        url = url + "&" + value + "=" + i;
                    }
                }
                postWithAsync(url, filesId.get(i), file, callbackContext);
            }
        }


    }

    private void postWithAsync(String url, final String fileId, final File file, final CallbackContext callbackContext) {
        OkHttpRequestUtil.uploadFile(url, file, new CMPProgressStringHandler() {
            @Override
            public void update(long bytesWritten, long contentLength, boolean done) {
                try {
                    JSONObject pro = new JSONObject();
                    // Progress as a fraction of the total; 512 of 2048 bytes gives 0.25.
                    float c = (float) bytesWritten / contentLength;
                    // The final progress tick is not sent, because onSuccess reports pos 1
                    // together with the server response.
                    if (c == 1 || done) {
                        //上传完成看response返回值
                    } else {
                        pro.put("pos", c);
                        pro.put("response", "");
                        pro.put("fileId", fileId);
                        PluginResult mPlugin = new PluginResult(PluginResult.Status.OK, pro.toString());
                        // Keeping the callback lets later progress ticks and other files' results
                        // reach the same JavaScript callback.
                        mPlugin.setKeepCallback(true);
                        callbackContext.sendPluginResult(mPlugin);
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    callbackContext.error(e1.getLocalizedMessage());
                }
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject successBean = new JSONObject();
                    // pos 1 marks completion, matching the fraction scale used for progress.
                    successBean.put("pos", 1);
                    successBean.put("response", response);
                    successBean.put("fileId", fileId);
                    PluginResult mPlugin = new PluginResult(PluginResult.Status.OK, successBean.toString());
                    mPlugin.setKeepCallback(true);
                    callbackContext.sendPluginResult(mPlugin);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callbackContext.error(e.getLocalizedMessage());
                }
            }

            @Override
            public void onError(JSONObject error) {
                try {
                    // A null error is replaced by an empty object, so the result still carries the
                    // message and fileId.
                    if (error == null) {
                        error = new JSONObject();
                    }
                    JSONObject fail = new JSONObject();
                    if (error.has("code")) {
                        fail.put("code", error.getString("code"));
                    }
                    fail.put("response", error.toString());
                    fail.put("message", cordova.getActivity().getString(R.string.fileupload_fail));
                    fail.put("fileId", fileId);
                    // Sent with ERROR status but with the callback kept, so results for the
                    // remaining files still arrive.
                    PluginResult mPlugin = new PluginResult(PluginResult.Status.ERROR, fail);
                    mPlugin.setKeepCallback(true);
                    callbackContext.sendPluginResult(mPlugin);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    callbackContext.error(e1.getLocalizedMessage());
                }
            }
        });
    }

    /**
     * Writes the bitmap as a quality-100 JPEG to a single fixed file in external storage,
     * overwriting it on every call. Returns "" when the bitmap is null or an IOException occurs.
     */
    private String saveBitmap(Bitmap bitmap) {
        try {
            String filePath = Environment.getExternalStorageDirectory().getPath() + "/decodeImage.jpg";
            OutputStream stream = new FileOutputStream(filePath);
            if (bitmap != null) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                stream.close();
                return filePath;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return "";
    }
}
