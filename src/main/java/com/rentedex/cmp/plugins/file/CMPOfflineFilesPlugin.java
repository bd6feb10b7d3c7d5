/*
 * Cordova plugin that opens FileSelectActivity over the offline documents, either to pick a file
 * and return it to JavaScript or only to browse. getLocalOfflineFiles starts the picker for a
 * result under request code 1000 and passes an optional maxFileSize. openOfflineFilesModule starts
 * it in view mode and expects no result. onActivityResult turns the returned paths into M1File
 * records, serialises them with GsonUtils and answers the callback saved in execute, or sends
 * error 21002 when nothing was picked.
 */
package com.rentedex.cmp.plugins.file;

import android.app.Activity;
import android.content.Intent;

import com.rentedex.cmp.cmpex.CMPToJsErrorEntityUtile;
import com.rentedex.cmp.plugins.file.entity.M1File;
import com.rentedex.cmp.plugins.file.ui.FileSelectActivity;
import com.rentedex.cmp.utiles.GsonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CMPOfflineFilesPlugin extends CordovaPlugin {
    private final static String GET_ACTION = "getLocalOfflineFiles";//查询离线文档;
    private final static String OPEN_ACTION = "openOfflineFilesModule";//打开离线文档模块;
    /**
     * Saved by execute and used later in onActivityResult. Only the select flow answers it; the
     * open flow returns true and leaves it unanswered.
     */
    private CallbackContext callbackContext;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        this.callbackContext = callbackContext;

        if (action.equals(GET_ACTION)) {
            JSONObject options = args.optJSONObject(0);
            getLocalOfflineFiles(options);
        } else if (action.equals(OPEN_ACTION)) {
            openOfflineFilesModule();
        } else {
            return false;
        }
        return true;
    }

    //查询本地文档
    private void getLocalOfflineFiles(JSONObject options) {
        // Stays 0 when options is null, has no maxFileSize, or holds a value getLong cannot turn
        // into a number. getLong accepts a number or numeric text.
        long defMaxLlength = 0;
        if (options != null && options.has("maxFileSize")) {
            try {
                defMaxLlength = options.getLong("maxFileSize");
            } catch (JSONException e) {
            }
        }
        Intent intent = new Intent();
        intent.setClass(cordova.getActivity(), FileSelectActivity.class);
        intent.putExtra(FileSelectActivity.C_sFileSelect_Title, "离线文档");
        intent.putExtra(FileSelectActivity.C_sFileSelect_Type, FileSelectActivity.C_iFileSelect_Type_Select);
        intent.putExtra(FileSelectActivity.C_sFileSelect_MaxSize, defMaxLlength);
        intent.putExtra(FileSelectActivity.C_sFileSelect_Max, 1);
        // Passing this plugin routes the result to its own onActivityResult, and request code 1000
        // is the one checked there.
        cordova.startActivityForResult(CMPOfflineFilesPlugin.this, intent, 1000);
    }

    //进入离线文档列表
    private void openOfflineFilesModule() {
        Intent intent = new Intent();
        intent.setClass(cordova.getActivity(), FileSelectActivity.class);
        intent.putExtra(FileSelectActivity.C_sFileSelect_Title, "离线文档");
        intent.putExtra(FileSelectActivity.C_sFileSelect_Type, FileSelectActivity.C_iFileSelect_Type_View);
        intent.putExtra(FileSelectActivity.C_sFileSelect_Max, 1);
        // Started directly on the activity, so no result comes back to this plugin.
        cordova.getActivity().startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Anything other than request 1000 with RESULT_OK and non-null data is treated as a cancel
        // and gets error 21002.
        if (requestCode == 1000 && intent != null && resultCode == Activity.RESULT_OK) {
            ArrayList<String> paths = intent.getStringArrayListExtra(FileSelectActivity.C_sFileSelect_RESULT_Paths);
            // A missing or empty path list returns without calling the callback.
            if (paths == null || paths.size() < 1) {
                return;
            }
            List<M1File> listFile = new ArrayList<>();
            for (String pathItem : paths) {
                File file = new File(pathItem);
                // Files that no longer exist are skipped.
                if (!file.exists())
                    continue;
                M1File m1File = new M1File();
                String path = file.getAbsolutePath();
                m1File.setFilepath(path);
                m1File.setFileSize(file.length());
                // Type is the text after the last dot, so /sdcard/doc/report.pdf gives pdf. With
                // no dot lastIndexOf is -1, and the whole path is used.
                m1File.setType(path.substring(path.lastIndexOf(".") + 1));
                listFile.add(m1File);
                //返回list
                String arrayString = GsonUtils.listPojoToJson(listFile);
                try {
                    JSONArray array = new JSONArray(arrayString);
                    JSONObject result = new JSONObject();
                    result.put("files", array);
                    result.put("success", true);

                    callbackContext.success(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                    JSONObject errorInfo = CMPToJsErrorEntityUtile.creatError(21001, "转化json错误", null);
                    callbackContext.error(errorInfo);
                }
            }
        } else {
            // Built by hand with code and message keys, with the code stored as the text 21002.
            JSONObject errorInfo = new JSONObject();
            try {
                errorInfo.put("code", "21002");
                errorInfo.put("message", "Cancel choose");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            callbackContext.error(errorInfo);
        }
    }

}
