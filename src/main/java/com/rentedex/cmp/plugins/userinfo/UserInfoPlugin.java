/*
 * Cordova plugin that stores or clears the current user through OperateUserInfo.
 * "clearCurrentUser" wipes the cached key and the preferences file, then reports success.
 * "setCurrentUser" saves the JSON text of the first argument as the user key. Failures while
 * saving are reported to JavaScript with code 45001. Any other action neither touches storage nor
 * settles the callback.
 */
package com.rentedex.cmp.plugins.userinfo;

import com.rentedex.cmp.cmpex.CMPToJsErrorEntityUtile;
import com.rentedex.cmp.plugins.userinfo.utiles.OperateUserInfo;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 用户信息 <br>
 */
public class UserInfoPlugin extends CordovaPlugin {
    
    private static String C_sUserInfoPlugin_SetCurrentUser = "setCurrentUser";
    
    private static String C_sUserInfoPlugin_ClearCurrentUser = "clearCurrentUser";
    
    @Override
    public boolean execute(String action, JSONArray args,
            CallbackContext callbackContext) throws JSONException {
        
        //清除用户
        if(C_sUserInfoPlugin_ClearCurrentUser.equals(action)){
            //清除用户信息
            OperateUserInfo.cleanCurrUser(cordova.getActivity());
            
            //成功回调
            callbackContext.success();
        }
        
        //设置用户
        else if(C_sUserInfoPlugin_SetCurrentUser.equals(action)){
            
            try {
                
                // optJSONObject returns null when the first argument is missing or not an object.
                // params.toString() then throws, and the catch below reports that as a 45001
                // error.
                JSONObject params = args.optJSONObject(0);
                
                OperateUserInfo.saveSaveKey(cordova.getActivity(), params.toString());
                
                // 保存成功
                callbackContext.success();
            } catch (Exception e) {
                // The exception text goes into both message slots of the error entity. For
                // example, a missing argument yields "设置失败：java.lang.NullPointerException".
                JSONObject errorInfo = CMPToJsErrorEntityUtile.creatError(45001,"设置失败："+e.toString(),"设置失败："+e.toString());
                callbackContext.error(errorInfo);
            }
        }
        
        
        return false;
    }
    
    
}
