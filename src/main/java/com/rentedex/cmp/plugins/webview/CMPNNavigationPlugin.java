/*
 * Plugin that returns page parameters as a string for the "getParams" action and null for anything
 * else. With "fromStack" true it reads the parameter of the page at the CMPCacheManager queue's
 * head. Otherwise it returns the static data that CMPNavigationPlugin sets when pushing a
 * non-stack page or popping. Both branches return null when nothing is stored.
 */
package com.rentedex.cmp.plugins.webview;

import com.rentedex.cmp.engine.CMPPlugin;
import com.rentedex.cmp.manager.webview.cache.CMPCacheManager;
import com.rentedex.cmp.manager.webview.cache.PageEntity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 获取页面参数 <br>
 */
public class CMPNNavigationPlugin implements CMPPlugin {
    
    private static final String ACTION_GETPARAMS = "getParams";
    
    @Override
    public String execute(String action, JSONArray jsonArray) {
        
        String result = null;
        
        if(ACTION_GETPARAMS.equals(action)){
            result = this.getParams(jsonArray.optJSONObject(0));
        }

        return result;
    }
    
    
    /**
     * 获取缓存中的页面参数
     * @param params
     */
    private String getParams(JSONObject params) {
        String result = null;

        
        boolean isInStack = false;
        // A missing "fromStack" leaves the flag false. A value getBoolean cannot read as a
        // boolean, such as "yes", throws, and the method then returns null.
        try {
            if(params.has("fromStack")){
                isInStack =  params.getBoolean("fromStack");
            }
        } catch (JSONException e) {
            
            e.printStackTrace();
            return result;
        }
        
        if(isInStack){
            // An empty queue gives a null entity, and the result stays null.
            PageEntity entity = CMPCacheManager.peekToQueue();
            if(entity != null){
               result = entity.getParam(); 
            }
        }else{
            result = CMPCacheManager.getStaticData();
        }
        
        return result;
    }
}
