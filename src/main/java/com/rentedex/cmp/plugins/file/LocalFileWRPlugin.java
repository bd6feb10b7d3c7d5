package com.rentedex.cmp.plugins.file;

import android.net.Uri;
import android.util.Base64;

import com.rentedex.cmp.R;
import com.rentedex.cmp.cmpex.CMPToJsErrorEntityUtile;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalFileWRPlugin extends CordovaPlugin{
    private static final String READ_BIN_FILE = "readBinFile";
    private static final String WRITE_BIN_FILE = "writeBinFile";
    private static final String FILEURL_KEY = "fileUrl";
    private static final String DATA_KEY = "data";
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Starts true so either known action counts as handled even when params is null, in which
        // case no callback is sent.
        boolean hasExecuted = true;
        if (action.equals(READ_BIN_FILE)) {
            JSONObject params = args.optJSONObject(0);
            if(params != null){
                String fileUrl = params.optString(FILEURL_KEY);
                readBinFile(fileUrl,callbackContext);
            }
        } else if (action.equals(WRITE_BIN_FILE)) {
            JSONObject params = args.optJSONObject(0);
            if(params != null){
                final String fileUrl = params.optString(FILEURL_KEY);
                final String data = params.optString(DATA_KEY);
                writeBinFile(fileUrl,data,callbackContext);
            }
        }else {
            hasExecuted = false;
        }
        return hasExecuted;
    }

    //读文件
    private void readBinFile(String fileUrl,final CallbackContext callbackContext){
        final String filePath;
        // The empty string is rejected first; after that, only URLs whose scheme is "file" pass.
        if(fileUrl.equals("") || !Uri.parse(fileUrl).getScheme().equals("file")){
            JSONObject error = CMPToJsErrorEntityUtile.creatError(24001,cordova.getActivity().getString(R.string.file_path_error),null);
            callbackContext.error(error);
            return;
        }
        filePath = fileUrl.substring(7,fileUrl.length());
        cordova.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                File file = new File(filePath);
                // The buffer is sized from the current file length, and a missing file reports
                // length 0.
                byte[] bytes = new byte[(int)file.length()];
                DataInputStream in = null;
                try {
                    in = new DataInputStream(new FileInputStream(file));
                    // readFully fills the whole buffer or throws EOFException, which the
                    // IOException branch below turns into error 24002.
                    in.readFully(bytes);
                    in.close();
                } catch (FileNotFoundException e) {
                    callbackContext.error(CMPToJsErrorEntityUtile.creatError(24002,cordova.getActivity().getString(R.string.read_file_error),null));
                    return;
                } catch (IOException e) {
                    callbackContext.error(CMPToJsErrorEntityUtile.creatError(24002,cordova.getActivity().getString(R.string.read_file_error),null));
                    return;
                }
                // Base64.DEFAULT wraps its output with line breaks, so JavaScript receives
                // multi-line base64.
                String data = Base64.encodeToString(bytes, Base64.DEFAULT);

                if(data != null){
                    callbackContext.success(data);
                }else{
                    JSONObject error = CMPToJsErrorEntityUtile.creatError(24002,cordova.getActivity().getString(R.string.read_file_error),null);
                    callbackContext.error(error);
                }
            }
        });
    }

    private void writeBinFile(String fileUrl,final String data,final CallbackContext callbackContext){
        final String filePath;
        if(fileUrl.equals("") || !Uri.parse(fileUrl).getScheme().equals("file")){
            JSONObject error = CMPToJsErrorEntityUtile.creatError(24003,cordova.getActivity().getString(R.string.file_path_error),null);
            callbackContext.error(error);
            return;
        }
        // Empty data is rejected with 24004 before any file is touched.
        if(data.equals("")){
            JSONObject error = CMPToJsErrorEntityUtile.creatError(24004,cordova.getActivity().getString(R.string.data_error),null);
            callbackContext.error(error);
            return;
        }
        filePath = fileUrl.substring(7,fileUrl.length());

        cordova.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                File file = new File(filePath);
                DataOutputStream out = null;
                try {
                    // FileOutputStream creates the file or truncates an existing one; a missing
                    // parent directory raises FileNotFoundException.
                    out = new DataOutputStream(new FileOutputStream(file));
                    // The base64 text is decoded in one step and the resulting bytes are written
                    // in a single call.
                    out.write(Base64.decode(data, Base64.DEFAULT));
                    // On success, JavaScript receives a localized message rather than the path.
                    callbackContext.success(cordova.getActivity().getString(R.string.write_file_success));
                } catch (FileNotFoundException e) {
                    callbackContext.error(cordova.getActivity().getString(R.string.write_file_error));
                } catch (IOException e) {
                    callbackContext.error(cordova.getActivity().getString(R.string.write_file_error));
                }
            }
        });

    }

}
