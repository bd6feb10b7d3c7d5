package com.rentedex.uc.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.google.gson.Gson;
import com.rentedex.cmp.entity.UserInfo;
import com.rentedex.cmp.manager.user.CMPUserInfoManager;
import com.rentedex.cmp.plugins.uc.entity.SelectPersonResultEntity;
import com.rentedex.cmp.ui.SelectPersonActivity;
import com.rentedex.cmp.ui.WebViewActivity;
import com.rentedex.cmp.utiles.GsonUtils;
import com.rentedex.uc.AppContext;
import com.rentedex.uc.bean.ChatMessage;
import com.rentedex.uc.connection.UCNotificationService;
import com.rentedex.uc.entity.common.MUcLoginInfo;
import com.rentedex.uc.group.ui.UCAddGroupActivity;
import com.rentedex.uc.ui.UCChatActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * 聊天(UC)模块的入口工具类
 */
public class UCJumpUtils {
    private static UCJumpUtils instance;

    // 选人界面的请求码（编辑群成员的结果按 105 处理）
    private static final int REQUEST_SELECT_PERSON = 105;
    // 建群/加人时最多可选的人数
    private static final int GROUP_SELECT_LIMIT = 200;
    // 两次点击间隔小于此值(毫秒)视为重复点击
    private static final long DOUBLE_CLICK_TIME = 800;

    // 未读数：prefs "uc_unread"，键为会话JID
    private static final String SP_UNREAD = "uc_unread";

    private long lastClickTime;
    // 当前连上的聊天服务器地址，服务器回复里的文件地址换成它
    private String xmppHost;

    public static synchronized UCJumpUtils getInstance() {
        if (instance == null) {
            instance = new UCJumpUtils();
        }
        return instance;
    }

    /**
     * 保存UC登录信息（聊天连接从 uc_per 的 ucLoginInfo 读取），记下当前用户的JID，并启动聊天连接服务
     */
    public void initUcLoginInfo(MUcLoginInfo info, AppContext app, Activity activity) {
        // 登录名取当前用户的登录名，服务名取JID的域名（服务器只给了JID）
        if (info.getLoginName() == null) {
            UserInfo userInfo = CMPUserInfoManager.getUserInfo();
            if (userInfo != null) {
                info.setLoginName(userInfo.getLoginName());
            }
        }
        if (info.getServiceName() == null && info.getJid() != null && info.getJid().contains("@")) {
            String domain = info.getJid().substring(info.getJid().indexOf("@") + 1);
            info.setServiceName(domain.contains("/") ? domain.substring(0, domain.indexOf("/")) : domain);
        }
        SharedPreferences sp = app.getSharedPreferences("uc_per", Context.MODE_PRIVATE);
        sp.edit().putString("ucLoginInfo", GsonUtils.pojoToJson(info)).commit();
        if (info.getJid() != null) {
            // 自己的完整JID带登录用的资源名 mobile（同 HistoryContactListFragment）
            AppContext.JID = app.deleteUCSuffix(info.getJid()) + "/mobile";
            // 聊天界面从 mobile 的 UC_JID 取自己的JID（不含资源名）
            app.getSharedPreferences("mobile", Context.MODE_PRIVATE).edit()
                    .putString("UC_JID", app.deleteUCSuffix(info.getJid())).commit();
        }
        if (info.getPort() != null) {
            app.setMemCache("port", info.getPort());
        }
        app.startService(new Intent(app, UCNotificationService.class));
    }

    /**
     * 退出聊天：停止连接服务（断开连接、清掉任务和登录信息）
     */
    public void closeUCConnection(Activity activity, AppContext app) {
        if (app.getUcXmppManager() != null) {
            app.getUcXmppManager().disconnectAndClearTask();
            app.setUcXmppManager(null);
        }
        app.stopService(new Intent(app, UCNotificationService.class));
        app.lastMessageMap.clear();
        app.getSharedPreferences("uc_per", Context.MODE_PRIVATE).edit().remove("ucLoginInfo").commit();
        app.getSharedPreferences(SP_UNREAD, Context.MODE_PRIVATE).edit().clear().commit();
        AppContext.JID = "";
        AppContext.TOTAL_CHAT_NUMBER = 0;
    }

    public void setXmppHost(String host) {
        this.xmppHost = host;
    }

    /**
     * 把服务器给的地址的主机换成当前连上的聊天服务器地址
     */
    public String replaceIPAddress(String url) {
        if (url == null || xmppHost == null || xmppHost.length() == 0) {
            return url;
        }
        try {
            URL u = new URL(url);
            return new URL(u.getProtocol(), xmppHost, u.getPort(), u.getFile()).toString();
        } catch (Exception e) {
            return url;
        }
    }

    /**
     * 与上一次点击的间隔是否太短
     */
    public boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long interval = time - lastClickTime;
        if (interval >= 0 && interval < DOUBLE_CLICK_TIME) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /**
     * 和某人单聊（按人员ID，聊天界面再向服务器要对方的JID）
     */
    public static void chatToOther(Activity activity, String memberId, String name) {
        Intent intent = new Intent(activity, UCChatActivity.class);
        intent.putExtra("memberid", memberId);
        intent.putExtra("name", name);
        activity.startActivity(intent);
    }

    /**
     * 用选中的人建讨论组
     */
    public static void createChatGroup(FragmentActivity activity, SelectPersonResultEntity result) {
        Intent intent = new Intent(activity, UCAddGroupActivity.class);
        intent.putExtra(UCAddGroupActivity.TYPE_KEY, UCAddGroupActivity.ADD_GROUP);
        intent.putExtra("list", new Gson().toJson(result));
        intent.putExtra("UC_JID", activity.getSharedPreferences("mobile", Context.MODE_PRIVATE).getString("UC_JID", ""));
        activity.startActivity(intent);
    }

    /**
     * 转发名片：先选一个人（结果由发起的界面按 1000 处理）
     */
    public void jumpToSendCardMessage(Activity activity, String cardInfo, String myJid) {
        activity.startActivityForResult(selectIntent(activity, 1,
                SelectPersonActivity.C_iSelector_UC_creatSingle, null), REQUEST_SELECT_PERSON);
    }

    /**
     * 转发名片：从名片界面选一个人（结果回到该界面，按 1000 处理）
     */
    public void jumpToSendCardMessage(Fragment fragment, String cardInfo, String myJid) {
        fragment.startActivityForResult(selectIntent(fragment.getActivity(), 1,
                SelectPersonActivity.C_iSelector_UC_creatSingle, null), REQUEST_SELECT_PERSON);
    }

    /**
     * 打开和某人的单聊，并把名片(cardInfo，VCardInfo 的JSON)发给他
     */
    public static void chatToOtherSendCard(Activity activity, String name, String memberId, String cardInfo) {
        Intent intent = new Intent(activity, UCChatActivity.class);
        intent.putExtra("memberid", memberId);
        intent.putExtra("name", name);
        intent.putExtra("cardInfo", cardInfo);
        activity.startActivity(intent);
    }

    /**
     * 选一个人单聊
     */
    public void jumpToChooseSinglePerson(Fragment fragment, String myJid) {
        fragment.startActivityForResult(selectIntent(fragment.getActivity(), 1,
                SelectPersonActivity.C_iSelector_UC_creatSingle, null), REQUEST_SELECT_PERSON);
    }

    /**
     * 选人建群（nodes 为已选的人）
     */
    public void jumpToCreateGroup(Fragment fragment, String myJid, SelectPersonResultEntity nodes) {
        fragment.startActivityForResult(selectIntent(fragment.getActivity(), GROUP_SELECT_LIMIT,
                SelectPersonActivity.C_iSelector_UC_creatGroup, nodes), REQUEST_SELECT_PERSON);
    }

    /**
     * 选人加入群（nodes 为群里已有的人）
     */
    public void jumpToEditGroup(Fragment fragment, String myJid, SelectPersonResultEntity nodes) {
        fragment.startActivityForResult(selectIntent(fragment.getActivity(), GROUP_SELECT_LIMIT,
                SelectPersonActivity.C_iSelector_UC_editGroup, nodes), REQUEST_SELECT_PERSON);
    }

    private Intent selectIntent(Context context, int limit, int type, SelectPersonResultEntity nodes) {
        Intent intent = new Intent(context, SelectPersonActivity.class);
        intent.putExtra(SelectPersonActivity.C_sSelectLimit_KEY, limit);
        intent.putExtra(SelectPersonActivity.C_sSelectorType_KEY, type);
        if (nodes != null) {
            intent.putExtra(SelectPersonActivity.C_sSelectNodes_KEY, new Gson().toJson(nodes));
        }
        return intent;
    }

    /**
     * 打开人员信息页
     */
    public void getMemberInfo(String memberId, String jid, Activity activity, String from) {
        Intent intent = new Intent();
        intent.setClass(activity, WebViewActivity.class);
        intent.putExtra("isH5", true);
        intent.putExtra("url", "http://my.m3.cmp/v/layout/my-person.html?page=search-next&id=" + memberId
                + "&from=" + (from == null || from.length() == 0 ? "uc" : from) + "&enableChat=true");
        activity.startActivity(intent);
    }

    /**
     * 下载图片（头像等），失败时返回null；在后台线程调用
     */
    public Bitmap getDownloadImage(String url, Activity activity) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(replaceIPAddress(url)).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            CMPLog.e("im", "getDownloadImage fail " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * 提示一句话（可在任意线程调用）
     */
    public void sendCommonMessage(final Context context, final String message) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 账号在别处登录：提示并断开本机的聊天
     */
    public void popupLeaveDialog(Context context, String message) {
        sendCommonMessage(context, message);
        Intent intent = new Intent("com.rentedex.mobile.android.UC_CONNECTION");
        intent.putExtra("type", 0);
        context.sendBroadcast(intent);
    }

    /**
     * 会话未读数加一（自己发出的消息不算）
     */
    public void saveUnReadCountToSP(Context context, String key) {
        if (key == null) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences(SP_UNREAD, Context.MODE_PRIVATE);
        sp.edit().putInt(key, sp.getInt(key, 0) + 1).commit();
    }

    /**
     * 会话未读数清零
     */
    public void clearZeroUnReadCountFromSP(Context context, String key) {
        if (key == null) {
            return;
        }
        context.getSharedPreferences(SP_UNREAD, Context.MODE_PRIVATE).edit().remove(key).commit();
    }

    /**
     * 全部会话的未读数之和
     */
    public int getUnreadCountFromSP(Context context) {
        int total = 0;
        Map<String, ?> all = context.getSharedPreferences(SP_UNREAD, Context.MODE_PRIVATE).getAll();
        for (Object value : all.values()) {
            if (value instanceof Integer) {
                total += (Integer) value;
            }
        }
        return total;
    }

    /**
     * 最近会话列表刷新后：只保留列表中还有的会话的未读数
     */
    public void changeUnreadCount(Context context, List<String> jids) {
        SharedPreferences sp = context.getSharedPreferences(SP_UNREAD, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        for (String key : sp.getAll().keySet()) {
            if (!jids.contains(key)) {
                editor.remove(key);
            }
        }
        editor.commit();
    }

    /**
     * 收到一条消息后给它的会话记一条未读（自己发出的不记）
     */
    public void calcUnReadMessageCount(ChatMessage message, AppContext app, Context context, boolean isHaveTime) {
        String me = app.deleteUCSuffix(AppContext.JID);
        if (me != null && me.equals(message.getJid())) {
            return;
        }
        saveUnReadCountToSP(context, app.getMessageKey(message));
    }

    /**
     * 更新聊天的总未读数并通知界面
     */
    public void updateUCUnReadMessageCount(Context context, String count) {
        int total = 0;
        try {
            total = Integer.parseInt(count);
        } catch (NumberFormatException e) {
        }
        AppContext.TOTAL_CHAT_NUMBER = total;
        Intent intent = new Intent("com.rentedex.mobile.android.UC_UNREAD_COUNT");
        intent.putExtra("count", total);
        context.sendBroadcast(intent);
    }

    /**
     * 聊天界面开着、但消息来自别的会话：记未读、更新总数并留下该会话的最新消息
     */
    public void sendUnReadMessageCountAndNewMessage(ChatMessage message, AppContext app, Context context) {
        calcUnReadMessageCount(message, app, context, false);
        updateUCUnReadMessageCount(context, String.valueOf(getUnreadCountFromSP(context)));
        app.lastMessageMap.put(app.getMessageKey(message), message);
    }
}
