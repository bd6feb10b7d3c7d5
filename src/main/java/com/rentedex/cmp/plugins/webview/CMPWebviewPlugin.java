/*
 * Answers the "id" action with the webview tag given at construction and returns null for every
 * other action; the tag itself may also be null.
 */
package com.rentedex.cmp.plugins.webview;

import com.rentedex.cmp.engine.CMPPlugin;

import org.json.JSONArray;

public class CMPWebviewPlugin implements CMPPlugin{
    
    private String webviewTag;
    
    public CMPWebviewPlugin(String fWebviewTag){
        this.webviewTag = fWebviewTag;
    }

    @Override
    public String execute(String action, JSONArray jsonArray) {
        if ("id".equals(action)) {
            return this.webviewTag;
        }
        return null;
    }

}
