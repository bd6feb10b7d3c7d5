/*
 * Keeps the per-user conversation list in a Realm database and supplies icon data for it. Each
 * database method opens its own Realm from getConversationRealmConfiguration and does its work in
 * at most one transaction. In finally, it cancels any open transaction and closes the Realm, so an
 * exception leaves nothing half-written. Server batches and IM chat messages are merged into
 * ConversationInfo records keyed by cId. setTop, delete and setRead change single records, and
 * setConversationBadge turns the total unread count into a broadcast.
 */
package com.rentedex.cmp.utiles;

import android.content.Intent;
import android.graphics.Typeface;
import android.support.v4.util.ArrayMap;

import com.rentedex.cmp.database.ConversationInfo;
import com.rentedex.cmp.database.Msg;
import com.rentedex.cmp.entity.AppBean;
import com.rentedex.cmp.entity.ConversationApp;
import com.rentedex.cmp.manager.service.ServerInfoManager;
import com.rentedex.cmp.manager.user.CMPUserInfoManager;
import com.rentedex.cmp.ui.broadcast.ShowNavBroadReciever;
import com.rentedex.uc.AppContext;
import com.rentedex.uc.bean.ChatMessage;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;

import org.jalnedex.engine.MAppManager;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConversationAppUtils {
    /**
     * Loads the icon font from the installed app with id "53". Returns null when that app is not
     * found or when any step throws, for example on a path shorter than seven characters, since
     * all exceptions are caught here.
     */
    public static Typeface getTypeface() {
        try {
            AppBean app = MAppManager.getAppInfo("53");
            if (app != null) {
                String appPath = app.getAppPath();
                // 去掉路径前的 "file://"
                appPath = appPath.substring(7, appPath.length());
                String filePath = appPath + "/" + "fonts" + "/iconfont.ttf";
                return Typeface.createFromFile(filePath);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The file name joins server id and user id, so server "s1" with user "u2" gives "s1u2.realm"
     * and each account reads its own conversations. deleteRealmIfMigrationNeeded means a schema
     * change drops the stored conversations instead of migrating them.
     */
    public static RealmConfiguration getConversationRealmConfiguration() {
        String serverid = ServerInfoManager.getServerInfo().getServerID();
        String userid = CMPUserInfoManager.getUserInfo().getUserID();
        String realmName = serverid + userid;
        RealmConfiguration conversationRealmConfig = new RealmConfiguration.Builder()
                .name(realmName + ".realm")
                .deleteRealmIfMigrationNeeded()
                .build();
        return conversationRealmConfig;
    }

    /**
     * Fills the given map with a display name, colour and icon character for each app id. Existing
     * keys are overwritten, and ids "9999" and "36" get the same entry.
     */
    public static void initAppConfig(ArrayMap<String, ConversationApp> mapAppidToFace) {
        mapAppidToFace.put("1", new ConversationApp("协同", "#3CBAFF", parse2UnicodeStr("e689")));
        mapAppidToFace.put("4", new ConversationApp("公文", "#FFD318", parse2UnicodeStr("e67a")));
        mapAppidToFace.put("7", new ConversationApp("公告", "#F7C028", parse2UnicodeStr("e61e")));
        mapAppidToFace.put("8", new ConversationApp("调查", "#4788D8", parse2UnicodeStr("e678")));
        mapAppidToFace.put("10", new ConversationApp("新闻", "#FF4848", parse2UnicodeStr("e68c")));
        mapAppidToFace.put("6", new ConversationApp("会议", "#A1C700", parse2UnicodeStr("e67f")));
        mapAppidToFace.put("3", new ConversationApp("文档", "#4DD3FB", parse2UnicodeStr("e684")));
        mapAppidToFace.put("17", new ConversationApp("工资条", "#FFB400", parse2UnicodeStr("e677")));
        mapAppidToFace.put("46", new ConversationApp("足迹", "#9896fe", parse2UnicodeStr("e68f")));
        mapAppidToFace.put("9", new ConversationApp("讨论", "#8DB1FF", parse2UnicodeStr("e61d")));
        mapAppidToFace.put("48", new ConversationApp("查询统计", "#27E0B8", parse2UnicodeStr("e676")));
        mapAppidToFace.put("61", new ConversationApp("致信", "#27E0B8", parse2UnicodeStr("e674")));
        mapAppidToFace.put("9999", new ConversationApp("离线文档", "#f04a49", parse2UnicodeStr("e655")));
        mapAppidToFace.put("36", new ConversationApp("离线文档", "#f04a49", parse2UnicodeStr("e655")));
        mapAppidToFace.put("11", new ConversationApp("日程", "#DD97F1", parse2UnicodeStr("e681")));
        mapAppidToFace.put("40", new ConversationApp("大秀", "#FF7FAA", parse2UnicodeStr("e679")));
        mapAppidToFace.put("42", new ConversationApp("行为绩效", "#31D2EA", parse2UnicodeStr("e68d")));
        mapAppidToFace.put("12", new ConversationApp("系统消息", "#1ECAA5", parse2UnicodeStr("e618")));
        mapAppidToFace.put("5", new ConversationApp("计划", "#ff5e94", parse2UnicodeStr("e67c")));
        mapAppidToFace.put("26", new ConversationApp("综合办公", "#A98FED", parse2UnicodeStr("e68e")));
        mapAppidToFace.put("2", new ConversationApp("表单", "#b6da1d", parse2UnicodeStr("e66a")));
        mapAppidToFace.put("30", new ConversationApp("任务", "#5FA2E5 ", parse2UnicodeStr("e696")));
        mapAppidToFace.put("14", new ConversationApp("项目", "#5FA2E5 ", parse2UnicodeStr("e688")));
    }

    /**
     * Parses the hex string as a Unicode code point and returns it as a string, so "e689" becomes
     * the one character at U+E689. Input that is not hex throws NumberFormatException.
     */
    public static String parse2UnicodeStr(String code) {
        return new String(Character.toChars(Integer.parseInt(code, 16)));
    }

    /**
     * Merges one batch of server conversation summaries in a single transaction, matching each
     * entry's appId against cId. A JSONException on any entry, such as a missing latestMessage
     * object, skips the commit, and the finally block cancels the transaction, so none of the
     * batch is saved. An empty array commits an empty transaction.
     */
    public static void saveConversationFromV5(JSONArray latestMessages) {
        Realm cRealm = Realm.getInstance(getConversationRealmConfiguration());
        try {
            cRealm.beginTransaction();
            int length = latestMessages.length();
            for (int i = 0; i < length; i++) {
                ConversationInfo ci = cRealm.where(ConversationInfo.class).equalTo("cId", latestMessages.getJSONObject(i).optString("appId")).findFirst();
                Msg msg;
                if (ci == null) {
                    ci = new ConversationInfo();
                    msg = new Msg();
                    ci.setcId(latestMessages.getJSONObject(i).optString("appId"));
                    // The message id is written only when the conversation is first created. Later
                    // batches update an existing record's fields but keep its first message id.
                    msg.setMessageId(latestMessages.getJSONObject(i).getJSONObject("latestMessage").optString("messageId"));
                    setValue(latestMessages, ci, msg, i);
                    ci.setLastestMsg(msg);
                } else {
                    msg = ci.getLastestMsg();
                    setValue(latestMessages, ci, msg, i);
                }
                cRealm.copyToRealmOrUpdate(ci);
            }
            cRealm.commitTransaction();
        } catch (JSONException e1) {
            e1.printStackTrace();
        } finally {
            if (cRealm != null) {
                if (cRealm.isInTransaction())
                    cRealm.cancelTransaction();
                cRealm.close();
            }
        }
    }

    /**
     * Copies one array entry onto the conversation and its latest message. Missing string fields
     * become "" and a missing unreadCount becomes 0, because optString and optInt return defaults,
     * while a missing latestMessage object throws.
     */
    private static void setValue(JSONArray latestMessages, ConversationInfo ci, Msg msg, int i) throws JSONException {
        JSONObject msgItem = latestMessages.getJSONObject(i).getJSONObject("latestMessage");
        String appType = msgItem.optString("appType");
        // The three integration app types mark the conversation as type 1 and everything else as
        // 0; IM conversations use 2.
        if (appType.equals("integration_local_h5") || appType.equals("integration_remote_url") || appType.equals("integration_native"))
            ci.setType(1);
        else
            ci.setType(0);
        ci.setTimestamp(com.rentedex.uc.common.TimeUtil.String2TimeStamp(msgItem.optString("createTime")));
        // The server's unread count replaces the stored one rather than adding to it.
        ci.setUnreadCount(latestMessages.getJSONObject(i).optInt("unreadCount"));
        msg.setContent(msgItem.optString("content"));
        msg.setTitle(msgItem.optString("title"));
        msg.setFromId(msgItem.optString("appId"));
        msg.setSubAppId(msgItem.optString("subAppId"));
        msg.setAppName(msgItem.optString("appName"));
        msg.setIconUrl(msgItem.optString("iconUrl"));
        msg.setThirdAppId(msgItem.optString("thirdAppId"));
        msg.setGrade(msgItem.optString("grade"));
        msg.setGotoParams(msgItem.optString("gotoParams"));
        msg.setCreateTime(msgItem.optString("createTime"));
        msg.setStatus(msgItem.optString("status"));
        msg.setSenderName(msgItem.optString("senderName"));
        msg.setServerIdentifier(msgItem.optString("serverIdentifier"));
        msg.setSenderMark(msgItem.optString("senderMark"));
        msg.setSenderFaceUrl(msgItem.optString("senderFaceUrl"));
        msg.setReadonly(msgItem.optString("readonly"));
        msg.setAppType(msgItem.optString("appType"));
        msg.setAttachments(msgItem.optString("attachments"));
        msg.setIncrement(msgItem.optString("increment"));

    }

    /**
     * Records one IM chat message under the sender's id in its own transaction. A new conversation
     * starts at one unread with type 2, while an existing one has its count raised by one. Only
     * content and timestamp change on every message, and any exception is logged while the
     * transaction is cancelled.
     */
    public static void saveConversationFromIM(ChatMessage chatMessage) {
        Realm cRealm = Realm.getInstance(getConversationRealmConfiguration());
        try {
            cRealm.beginTransaction();
            Msg msg;
            ConversationInfo ci = cRealm.where(ConversationInfo.class).equalTo("cId", chatMessage.getFrom()).findFirst();
            if (ci == null) {
                ci = new ConversationInfo();
                ci.setcId(chatMessage.getFrom());
                ci.setUnreadCount(1);
                msg = new Msg();
                // For IM conversations the message id is the sender id, and the sender name is set
                // only when the conversation is created.
                msg.setMessageId(chatMessage.getFrom());
                msg.setSenderName(chatMessage.getName());
                ci.setType(2);
                ci.setLastestMsg(msg);
            } else {
                msg = ci.getLastestMsg();
                ci.setUnreadCount(ci.getUnreadCount() + 1);
            }
            msg.setContent(chatMessage.getBody());
            ci.setTimestamp(com.rentedex.uc.common.TimeUtil.DateString2TimeStamp(chatMessage.getTimestamp()));
            cRealm.copyToRealmOrUpdate(ci);
            cRealm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cRealm != null) {
                if (cRealm.isInTransaction())
                    cRealm.cancelTransaction();
                cRealm.close();
            }
        }
    }

    /**
     * Broadcasts whether the badge for app id "55" should show, with show true only when the sum
     * of unreadCount over all stored conversations is above zero. Hidden conversations count too,
     * but delete zeroes theirs. No transaction is opened, so the finally block only closes the
     * Realm.
     */
    public static void setConversationBadge() {
        Realm cRealm = Realm.getInstance(getConversationRealmConfiguration());
        try {
            Intent intent = new Intent("CMP.ShowNavBroadReciever");
            intent.putExtra("type", ShowNavBroadReciever.C_sShowNavBroadReciever_Type_Badge);
            intent.putExtra("appID", "55");
            int c = cRealm.where(ConversationInfo.class).sum("unreadCount").intValue();
            if (c > 0)
                intent.putExtra("show", true);
            else
                intent.putExtra("show", false);
            AppContext.getInstance().sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cRealm != null) {
                if (cRealm.isInTransaction())
                    cRealm.cancelTransaction();
                cRealm.close();
            }
        }
    }

    /**
     * Toggles pinning. A pinned conversation goes back to topSort 0, and an unpinned one gets one
     * more than the highest topSort in use: with pinned values 1 and 3 it gets 4, and with none
     * pinned it gets 1. An unknown cid returns before any transaction is opened.
     */
    public static void setTop(String cid) {
        Realm cRealm = Realm.getInstance(getConversationRealmConfiguration());
        try {
            RealmResults<ConversationInfo> results = cRealm.where(ConversationInfo.class).greaterThan("topSort", 0).findAll();
            ConversationInfo info = cRealm.where(ConversationInfo.class).equalTo("cId", cid).findFirst();
            if (info == null)
                return;
            cRealm.beginTransaction();
            if (info.getTopSort() > 0) {// 取消置顶
                info.setTopSort(0);
            } else {
                if (results.size() > 0) {
                    info.setTopSort(results.max("topSort").intValue() + 1);
                } else {
                    info.setTopSort(1);
                }
            }
            cRealm.copyToRealmOrUpdate(info);
            cRealm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cRealm != null) {
                if (cRealm.isInTransaction())
                    cRealm.cancelTransaction();
                cRealm.close();
            }
        }
    }

    /**
     * Hides a conversation instead of removing it. The record stays, so a later save with the same
     * cId updates it, and neither save method here sets it visible again.
     */
    public static void delete(String cid) {
        Realm cRealm = Realm.getInstance(getConversationRealmConfiguration());
        try {
            ConversationInfo info = cRealm.where(ConversationInfo.class).equalTo("cId", cid).findFirst();
            if (info == null)
                return;
            cRealm.beginTransaction();
            info.setUnreadCount(0);//去红点
            info.setIsvisible(false);//不展示在列表
            cRealm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cRealm != null) {
                if (cRealm.isInTransaction())
                    cRealm.cancelTransaction();
                cRealm.close();
            }
        }
    }

    /**
     * Clears only the unread count. The badge broadcast is not sent here, so setConversationBadge
     * must be called for the badge to reflect the change.
     */
    public static void setRead(String cid) {
        Realm cRealm = Realm.getInstance(getConversationRealmConfiguration());
        try {
            ConversationInfo info = cRealm.where(ConversationInfo.class).equalTo("cId", cid).findFirst();
            if (info == null)
                return;
            cRealm.beginTransaction();
            info.setUnreadCount(0);
            cRealm.copyToRealmOrUpdate(info);
            cRealm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cRealm != null) {
                if (cRealm.isInTransaction())
                    cRealm.cancelTransaction();
                cRealm.close();
            }
        }
    }

}
