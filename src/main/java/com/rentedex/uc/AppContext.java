/*
 * Application subclass that holds the single app instance and the static state shared by the chat
 * screens, such as the logged-in JID, upload tracking maps and the voice message now playing. It
 * creates the packet listener on start and keeps the UCXmppManager that is set after login. It
 * hands out the connection only when that manager reports it is authenticated. getMessageKey
 * compares against JID, so JID must be set before it gives correct keys for one's own messages.
 */
package com.rentedex.uc;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.rentedex.uc.bean.ChatMessage;
import com.rentedex.uc.connection.UCXmppManager;
import com.rentedex.uc.ui.MyPacketListener;

import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.XMPPConnection;

/**
 * 应用的Application基类：保存全局实例和聊天模块共用的状态
 */
public class AppContext extends Application {

    /**
     * Assigned in onCreate; null until the Application has been created.
     */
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

    // 文件过期时服务器回复的错误码
    public static final String FILE_OVERTIME = "410";
    // 正在播放的语音：消息方向和它的图标
    public static int VOICE_WHERE = -1;
    public static ImageView VOICE_IMAGE;
    public static Map<String, ChatMessage> chatMessageMap = new HashMap<String, ChatMessage>();
    // 正在上传的文件/图片/视频：消息id -> 发起上传的界面、本地路径
    public static Map<String, Context> contextFileUploadArray = new HashMap<String, Context>();
    public static Map<String, String> fileUploadMap = new HashMap<String, String>();
    public static Map<String, Context> contextImageUploadArray = new HashMap<String, Context>();
    public static Map<String, String> imageUploadMap = new HashMap<String, String>();
    public static Map<String, Context> contextVideoUploadArray = new HashMap<String, Context>();
    public static Map<String, String> videoUploadMap = new HashMap<String, String>();

    // 收所有报文的监听：随应用创建，UCXmppManager 登录后把它挂到连接上
    public MyPacketListener packetListener;
    // 不在聊天界面时收到的每个会话的最新消息，键为 getMessageKey
    public Map<String, ChatMessage> lastMessageMap = new HashMap<String, ChatMessage>();

    private UCXmppManager ucXmppManager;
    // 聊天界面当前的聊天对象（JID）
    private String nowChatTo = "";

    private Map<String, String> memCache = new HashMap<String, String>();
    private String moduleUITag = "";

    public static AppContext getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first so getInstance already works while MyPacketListener is being constructed.
        instance = this;
        packetListener = new MyPacketListener(this, this);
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
        // A JID without a slash is returned as is; the cut is at the first slash, so everything
        // after it is removed.
        return index < 0 ? jid : jid.substring(0, index);
    }

    public UCXmppManager getUcXmppManager() {
        return ucXmppManager;
    }

    public void setUcXmppManager(UCXmppManager ucXmppManager) {
        this.ucXmppManager = ucXmppManager;
    }

    public String getNowChatTo() {
        return nowChatTo;
    }

    public void setNowChatTo(String nowChatTo) {
        // Null is stored as an empty string, so getNowChatTo never returns null.
        this.nowChatTo = nowChatTo == null ? "" : nowChatTo;
    }

    /**
     * 已登录的UC连接，没有时返回null并提示
     */
    public XMPPConnection connection() {
        return connection(true);
    }

    /**
     * 已登录的UC连接；没有时返回null，showTip 为true时提示用户
     */
    public XMPPConnection connection(boolean showTip) {
        // A manager that exists but is not authenticated counts as having no connection.
        if (ucXmppManager != null && ucXmppManager.isAuthenticated()) {
            return ucXmppManager.getConnection();
        }
        if (showTip) {
            // The toast is posted to the main looper so this method can also be called from a
            // background thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(AppContext.this, "聊天服务未连接", Toast.LENGTH_SHORT).show();
                }
            });
        }
        return null;
    }

    /**
     * 已登录的UC连接；没有时抛出异常
     */
    public XMPPConnection requireConnection() throws Exception {
        // Unlike connection(), the two failure cases give different messages: no manager at all,
        // or a manager that is not authenticated.
        if (ucXmppManager == null) {
            throw new Exception("UC 未登录");
        }
        if (!ucXmppManager.isAuthenticated()) {
            throw new Exception("UC 长连接未建立");
        }
        return ucXmppManager.getConnection();
    }

    /**
     * 消息所属会话的键（对方或群的JID，不含资源名）：群消息为发送方(群)，自己发出的单聊消息为接收方，其余为发送方
     */
    public String getMessageKey(ChatMessage message) {
        // For a groupchat message the resource is removed from the sender, so every message in one
        // group shares the group JID as key.
        String from = deleteUCSuffix(message.getFrom());
        if ("groupchat".equals(message.getType())) {
            return from;
        }
        String me = deleteUCSuffix(JID);
        // E.g. with JID me@host/phone, a single-chat message from me@host/pc to you@host/x is
        // keyed you@host, and the reply from you@host/x is keyed you@host as well.
        if (from != null && from.equals(me)) {
            return deleteUCSuffix(message.getTo());
        }
        return from;
    }
}
