/*
 * Keeps the current user key in a static field backed by the private SharedPreferences file
 * "userinfo" under key "curruser". saveSaveKey updates both the field and the file. getSaveKey
 * serves the cached value, then falls back to the file, then to "def". cleanCurrUser drops the
 * cache and empties the file.
 */
package com.rentedex.cmp.plugins.userinfo.utiles;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Description: 本地保存用户信息工具类 <br>
 */
public class OperateUserInfo {
    
    public static final String C_sUserInfo_DBName = "userinfo";
    public static final String C_sUserInfo_CurrUser = "curruser";
    
    /**
     * Shared by all callers in the process; null means the key must be reloaded from preferences
     * on the next getSaveKey.
     */
    private static String saveKey = null;
    
    public static void saveSaveKey(Context context,String userKey){
        
        saveKey = userKey;
        
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                C_sUserInfo_DBName, Context.MODE_PRIVATE);
        
        sharedPreferences.edit().putString(C_sUserInfo_CurrUser, saveKey).commit();
        
    }
    
    public static String getSaveKey(Context context){
        // A null, empty or whitespace-only cached value triggers a reload from preferences.
        if(saveKey == null || "".equals(saveKey.trim())){
            
            SharedPreferences sharedPreferences = context.getSharedPreferences(
                    C_sUserInfo_DBName, Context.MODE_PRIVATE);
            
            saveKey = sharedPreferences.getString(C_sUserInfo_CurrUser, null);
            
            if(saveKey==null || "".equals(saveKey)){
                // The fallback "def" is also cached, so later calls return it without rereading
                // preferences until saveSaveKey or cleanCurrUser runs.
                saveKey = "def";
            }
        }
        
        return saveKey;
    }
    
    public static void cleanCurrUser(Context context){
        saveKey = null;
        
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                C_sUserInfo_DBName, Context.MODE_PRIVATE);
        
        // clear() removes every entry in the "userinfo" file, not only "curruser"; commit writes
        // synchronously before returning.
        sharedPreferences.edit().clear().commit();

    }
}
