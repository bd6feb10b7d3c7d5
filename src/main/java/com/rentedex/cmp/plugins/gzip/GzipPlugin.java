/*
 * Cordova plugin that gzip-compresses a string and inflates Base64-encoded gzip data back into
 * text. Compressed bytes are carried inside Java strings as ISO-8859-1, one char per byte, which
 * converts back to the same bytes. The gzip action returns the compressed bytes as binary success.
 * The ungzip action Base64-decodes its input, inflates it, decodes it as UTF-8 and returns
 * {"value": text}. Only type "gzip" or an empty type is handled; any other type sends no callback
 * although execute returns true.
 */
package com.rentedex.cmp.plugins.gzip;

import android.util.Base64;

import com.rentedex.cmp.R;
import com.rentedex.cmp.cmpex.CMPToJsErrorEntityUtile;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述：压缩解压接口
 */
public class GzipPlugin extends CordovaPlugin {

    private static final String ACTION_GZIP = "gzip";

    private static final String ACTION_UNGZIP = "ungzip";

    private static final String PARMA_TYPE = "type";
    private static final String PARAM_DATA = "data";
    private static final String GZIP_TYPE = "gzip";

    /**
     * Android's Base64.decode throws IllegalArgumentException on malformed input, and here that
     * happens in execute outside any try.
     */
    public static byte[] decode(String s) {
        return Base64.decode(s, Base64.DEFAULT);
    }

    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {
        if (action.equals(ACTION_GZIP)) {
            // 压缩数据
            JSONObject jsonObject = args.getJSONObject(0);
            String str = jsonObject.optString(PARAM_DATA);
            String type = jsonObject.optString(PARMA_TYPE);
            // Missing type reads as "" and is treated as gzip.
            if (type.equals(GZIP_TYPE) || type.equals("")) {
                gzip(str, callbackContext);
            }
        } else if (action.equals(ACTION_UNGZIP)) {
            JSONObject argsObj = args.getJSONObject(0);
            String base64Data = argsObj.optString(PARAM_DATA);
            // 按 ISO-8859-1 保留压缩数据的原始字节
            String zipped = new String(decode(base64Data), Charset.forName("ISO-8859-1"));
            String type = argsObj.optString(PARMA_TYPE);
            if (type.equals(GZIP_TYPE) || type.equals("")) {
                ungzip(zipped, callbackContext);
            }
        } else {
            return false;
        }
        return true;
    }

    private void gzip(String str, CallbackContext callbackContext) {
        try {
            String gzip = this.gzip(str);
            // Missing data reads as "", which gzip returns unchanged, so JS receives an empty byte
            // array; null occurs only for null input.
            if (null != gzip) {
                callbackContext.success(gzip.getBytes(Charset.forName("ISO-8859-1")));
            } else {
                JSONObject errorInfo = CMPToJsErrorEntityUtile.creatError(26001,
                        cordova.getActivity().getString(R.string.gzip_fail), null);
                callbackContext.error(errorInfo);
            }
        } catch (Exception e) {
            JSONObject errorInfo = CMPToJsErrorEntityUtile.creatError(26001,
                    cordova.getActivity().getString(R.string.gzip_fail), null);
            callbackContext.error(errorInfo);
        }
    }

    private void ungzip(String str, CallbackContext callbackContext) {

        try {
            String ungzip = this.ungzip(str);
            // Empty data decodes to "" and comes back as {"value": ""}.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("value", ungzip);
            if (null != ungzip) {
                callbackContext.success(jsonObject);
            } else {
                JSONObject errorInfo = CMPToJsErrorEntityUtile.creatError(26002,
                        cordova.getActivity().getString(R.string.data_null), null);
                callbackContext.error(errorInfo);
            }

        } catch (Exception e) {

            // Any failure, including input without a gzip header, is reported as 26003.
            JSONObject errorInfo = CMPToJsErrorEntityUtile.creatError(26003,
                    cordova.getActivity().getString(R.string.ungzip_fail) , null);
            callbackContext.error(errorInfo);

        }
    }


    /**
     * 压缩gzip
     */
    public static String gzip(String str) throws IOException {
        // 判断字符串是否为空
        if (str == null || str.length() == 0) {
            // Empty or null input is returned as is, with no gzip header added.
            return str;
        }
        // 创建一个新的 byte 数组输出流
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // 使用默认缓冲区大小创建新的输出流
        GZIPOutputStream gzipOutputStream = new GZIPOutputStream(out);
        // Uses the platform default charset, which on Android is UTF-8 and so matches the UTF-8
        // decode in ungzip.
        gzipOutputStream.write(str.getBytes());
        // 关闭此输出流并释放与此流相关联的所有系统资源
        gzipOutputStream.close();
        String outStr = out.toString("ISO-8859-1");
        return outStr;
    }

    /**
     * 解压gzip
     */
    public static String ungzip(String str) throws IOException {
        // 判断字符串是否为空
        if (str == null || str.length() <= 0) {

            return str;
        }
        // 创建一个新的 byte 数组输出流
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        ByteArrayInputStream bis = new ByteArrayInputStream(str.getBytes("ISO-8859-1"));
        // 使用默认缓冲区大小创建新的输入流
        GZIPInputStream gzipInputStream = new GZIPInputStream(bis);
        // Reads 256 bytes at a time until read returns -1 at the end of the stream.
        byte[] bytes = new byte[256];
        int len;
        while ((len = gzipInputStream.read(bytes)) >= 0) {

            out.write(bytes, 0, len);
        }
        return out.toString("UTF-8");
    }

}
