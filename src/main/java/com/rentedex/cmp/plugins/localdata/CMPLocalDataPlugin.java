/*
 * Stores and reads string data by identifier for JS through LocalDataUtile. The "write" action
 * saves the data field under its identifier. The "read" action answers with the identifier and its
 * data. Both reply through the Cordova callback, and failures are reported as error objects with
 * code 11.
 */
package com.rentedex.cmp.plugins.localdata;

import com.rentedex.cmp.cmpex.CMPToJsErrorEntityUtile;
import com.rentedex.cmp.utiles.localdata.LocalDataUtile;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本地存储插件
 */
public class CMPLocalDataPlugin extends CordovaPlugin {

    private static final String C_sCMPLocalDataPlugin_Write = "write";//保存数据标识符
    private static final String C_sCMPLocalDataPlugin_Read = "read";//读取数据标识符

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {

        // Every path in each case ends with break, so the cases never fall through; an unknown
        // action calls no callback.
        switch(action) {

            case C_sCMPLocalDataPlugin_Write: {

                if(args.length() < 1) {

                    callbackContext.error(CMPToJsErrorEntityUtile.creatError(11,"传递参数为空","传递参数为空"));
                    break;
                }

                try {

                    // A first argument that is not an object makes jsonObject null. The resulting
                    // NullPointerException, like a JSONException for a missing key, reaches the
                    // catch below and is reported as a parameter error.
                    JSONObject jsonObject = args.optJSONObject(0);
                    String sIdentifier = jsonObject.getString("identifier");
                    String sData = jsonObject.getString("data");

                    boolean bIsSuccess = LocalDataUtile.saveDataForKey(sIdentifier,sData,true);
                    if(bIsSuccess) {

                        callbackContext.success();
                        break;
                    }else {

                        JSONObject jsonError = CMPToJsErrorEntityUtile.creatError(11,"保存错误","保存错误");
                        callbackContext.error(jsonError);
                        break;
                    }

                }catch(Exception ex) {

                    JSONObject jsonError = CMPToJsErrorEntityUtile.creatError(11,"传递参数错误",ex.toString());
                    callbackContext.error(jsonError);
                    break;
                }
            }

            case C_sCMPLocalDataPlugin_Read: {

                if(args.length() < 1) {

                    callbackContext.error(CMPToJsErrorEntityUtile.creatError(11,"传递参数为空","传递参数为空"));
                    break;
                }

                try {

                    JSONObject jsonObject = args.optJSONObject(0);
                    String sIdentifier = jsonObject.getString("identifier");

                    String sData = LocalDataUtile.getDataForKey(sIdentifier);

                    // null means nothing is stored under the identifier, which is reported as an
                    // error rather than as an empty success.
                    if(sData == null) {

                        callbackContext.error(CMPToJsErrorEntityUtile.creatError(11,"未找到该数据","缓存文件中为找到该数据"));
                        break;
                    }else {

                        // The reply reuses the caller's own argument object, so any extra fields
                        // JS sent are echoed back with identifier and data set.
                        JSONObject jsonObjectBack = args.optJSONObject(0);
                        jsonObjectBack.put("identifier",sIdentifier);
                        jsonObjectBack.put("data",sData);
                        callbackContext.success(jsonObjectBack);
                        break;
                    }

                }catch(Exception ex) {

                    JSONObject jsonError = CMPToJsErrorEntityUtile.creatError(11,"传递参数错误",ex.toString());
                    callbackContext.error(jsonError);
                    break;
                }
            }
        }

        // Every action, known or not, returns true.
        return true;
    }
}
