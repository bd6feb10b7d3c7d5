package com.rentedex.uc;

import android.app.Application;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.util.HashMap;
import java.util.Map;

/**
 * 应用的Application基类：保存全局实例和聊天模块共用的状态
 */
public class AppContext extends Application {

    private static AppContext instance;

    // 当前登录用户的完整JID（含资源名）
    public static String JID = "";
    // 聊天请求当前的动作类型
    public static String CHAT_ACTION = "";
    public static String TOTAL_CONTACTS_NUMBER = "0";
    public static int TOTAL_CHAT_NUMBER = 0;

    public static Map<String, String> memberidMap = new HashMap<String, String>();
    public static Map<String, String> fileNameMap = new HashMap<String, String>();
    public static Map<String, ImageView> imageThumb = new HashMap<String, ImageView>();
    public static Map<String, ProgressBar> imageProgress = new HashMap<String, ProgressBar>();

    private Map<String, String> memCache = new HashMap<String, String>();
    private String moduleUITag = "";

    public static AppContext getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public String getMemCache(String key) {
        return memCache.get(key);
    }

    public void setMemCache(String key, String value) {
        memCache.put(key, value);
    }

    public String getModuleUITag() {
        return moduleUITag;
    }

    public void setModuleUITag(String moduleUITag) {
        this.moduleUITag = moduleUITag;
    }

    /**
     * 去掉JID的资源名，"a@b/c" 得到 "a@b"
     */
    public String deleteUCSuffix(String jid) {
        if (jid == null) {
            return null;
        }
        int index = jid.indexOf("/");
        return index < 0 ? jid : jid.substring(0, index);
    }
}
