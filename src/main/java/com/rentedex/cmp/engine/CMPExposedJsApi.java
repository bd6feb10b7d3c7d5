/*
 * Bridges JavaScript calls from a web view to native plugins. smRequest looks up or creates a
 * plugin for the named service, parses the argument string into a JSON array, and passes the
 * action and array to the plugin's execute, returning its string result to the script. Each bridge
 * instance caches its plugins in a map, so every service gets one plugin object per bridge. The
 * web view tag given at construction is passed only to the web view plugin.
 */
package com.rentedex.cmp.engine;

import com.rentedex.cmp.cmpex.CMPToJsErrorEntityUtile;
import com.rentedex.cmp.plugins.localdata.CMPStoragePlugin;
import com.rentedex.cmp.plugins.webview.CMPNNavigationPlugin;
import com.rentedex.cmp.plugins.webview.CMPWebviewPlugin;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.xwalk.core.JavascriptInterface;

public class CMPExposedJsApi {
    private String webviewTag;
    public CMPExposedJsApi(String fWebviewTag) {
        webviewTag=fWebviewTag;
    }

    /**
     * Keyed by service name. An entry is added on the first request for each known service and is
     * never removed, so a plugin keeps its state across calls.
     */
    private Map<String,CMPPlugin> cmpPluginMap=new HashMap<>();
    /**
     * Both the Crosswalk and the stock Android annotations are present so that either web view
     * engine exposes this method to scripts.
     */
    @JavascriptInterface
    @android.webkit.JavascriptInterface
    public String smRequest(String service, String action, String argsJson) {
        CMPPlugin cmpPlugin=null;
        if(cmpPluginMap.get(service)!=null) {
            cmpPlugin=cmpPluginMap.get(service);
        }
        // A service name not listed below leaves cmpPlugin null, and error code 11 is returned
        // instead of calling execute.
        if(cmpPlugin==null){
            if("CMPStoragePlugin".equals(service)){
                cmpPlugin=new CMPStoragePlugin();
                cmpPluginMap.put(service,cmpPlugin);
            }else if("CMPWebViewPlugin".equals(service)){
                cmpPlugin=new CMPWebviewPlugin(this.webviewTag);
                cmpPluginMap.put(service,cmpPlugin);
            }else if("CMPNavigationPlugin".equals(service)) {
                cmpPlugin = new CMPNNavigationPlugin();
                cmpPluginMap.put(service,cmpPlugin);
            }
        }
        // Null or empty argsJson leaves an empty, non-null array. Malformed JSON returns error 11
        // with the parse message, and this happens before the service is checked, even for an
        // unknown service.
        JSONArray jsonArray=new JSONArray();
        if(argsJson!=null&&!"".equals(argsJson)){
            try {
                jsonArray=new JSONArray(argsJson);
            } catch (JSONException e) {
                e.printStackTrace();
                String errInfo=CMPToJsErrorEntityUtile.creatError(11,
                        "传递参数错误",e.toString()).toString();
                return errInfo;
            }
        }
        if(cmpPlugin==null){
            return CMPToJsErrorEntityUtile.creatError(11,
                    "传递参数错误","service: "+service).toString();
        }
        return cmpPlugin.execute(action,jsonArray);
    }
}
