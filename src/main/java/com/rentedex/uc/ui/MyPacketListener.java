/*
 * Receives every incoming XMPP packet, hands it to any registered CMPPacketListener objects and to
 * the web-view listener manager, then routes it by kind. IQ packets go to java.util.Observable
 * observers such as the group screen. Chat messages are parsed into ChatMessage objects and then
 * shown, turned into group-membership tips and broadcasts, or counted as unread. Unread-count work
 * for messages that carry a time runs on a private single-thread executor, so those updates run
 * one at a time in submission order. The message branches use context, app and the executor, which
 * only the two-argument constructor sets.
 */
package com.rentedex.uc.ui;

import android.content.Context;
import android.content.Intent;

import com.rentedex.cmp.R;
import com.rentedex.cmp.manager.user.CMPUserInfoManager;
import com.rentedex.cmp.manager.webview.listener.CMPWebviewListenerManager;
import com.rentedex.cmp.plugins.uc.listener.CMPPacketListener;
import com.rentedex.uc.AppContext;
import com.rentedex.uc.bean.ChatMessage;
import com.rentedex.uc.common.DomXMLReader;
import com.rentedex.uc.connection.UCNotificationService;
import com.rentedex.uc.utils.CMPLog;
import com.rentedex.uc.utils.UCCurrueUserUtile;
import com.rentedex.uc.utils.UCJumpUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

/**
 * Extends Observable so that setChanged followed by notifyObservers can push IQ packets to every
 * observer added with addObserver.
 */
public class MyPacketListener extends Observable implements PacketListener {
    // 和消息相关的标志
    private volatile boolean isFirst;
    private Context context;
    private AppContext app;
    // 群组销毁
    public static final String DESTORY_GROUP = "destroy_group";
    // 群组踢出
    public static final String KITOUT_GROUP = "kitout_group";
    // 群组退出
    public static final String EXIT_GROUP = "exit_group";
    // 群组被添加
    public static final String ADD_GROUP = "add_group";

    /**
     * Single worker thread for unread-count updates of timed messages; tasks run one after another
     * in submission order.
     */
    private ExecutorService myExecutorService;

    // 存储cmpPacketListener
    private List<CMPPacketListener> cmpPacketListeners;

    /**
     * Leaves context, app and the executor null, and the message-handling branches of
     * processPacket depend on all three.
     */
    public MyPacketListener() {
    }

    public MyPacketListener(Context context, AppContext app) {
        isFirst = true;
        this.context = context;
        this.app = app;
        myExecutorService = Executors.newSingleThreadExecutor();
    }

    /**
     * Extra listeners and the web view see the raw packet before any filtering, so they also get
     * packets that later branches drop or return early on.
     */
    @Override
    public void processPacket(Packet packet) {
        // The list is created lazily by addCmpPacketListener, so it stays null until the first
        // registration.
        if (cmpPacketListeners != null) {
            for (CMPPacketListener item : cmpPacketListeners) {
                item.processPacket(packet);
            }
        }

        if (packet != null) {
            CMPWebviewListenerManager.run("com.rentedex.m3.uc.didReciveLatestMess", packet.toXML());
        }

        String packetId = packet.getPacketID();
        CMPLog.i("im", "testReceivMessage=" + packet.toXML() + ",packetId=" + packetId);
        // The whole XML text is searched with plain substring tests below, so a match anywhere in
        // the packet, message bodies included, selects the branch.
        String condition = packet.toXML();
        // A packet mentioning a replaced connection pops a leave dialog and is routed no further,
        // not even to IQ observers.
        if (condition.contains("Replaced by new connection")) {
            UCJumpUtils.getInstance().popupLeaveDialog(context, context.getString(R.string.uc_error_replace_new_connection));
        } else if (packet instanceof IQ) {
            // Observable skips notifying unless setChanged is called first.
            super.setChanged();
            super.notifyObservers(packet);
        } else if (packet instanceof Message) {
            CMPLog.i("im", "Message=" + packet.toXML() + ",packetId="
                    + packetId);
            // A null result means nothing further happens for this message.
            final ChatMessage message = DomXMLReader
                    .readNewOneMessage((Message) packet);
            // 判断是不是图片消息
            if (message != null && condition.contains("<image")) {
                // The picture id is the text between the first <id> and </id> tags: for
                // ...<id>abc</id>..., i + 4 skips the four-character opening tag, giving abc and a
                // thumbnail id of abc_1.
                int i = condition.indexOf("<id>");
                int j = condition.indexOf("</id>");
                String picId = condition.substring(i + 4, j);
                message.setPicId(picId);
                message.setPicThumbid(picId + "_1");
                message.setDirection(2);
                message.setType("image");
            }
            // 对群组的添加和踢出进行特殊处理
            if (message != null) {
                // The removal types share one path: build a tip, show it, reset the conversation's
                // unread count and broadcast so the open group chat can close.
                String type = message.getType();
                if (KITOUT_GROUP.equals(type) || DESTORY_GROUP.equals(type)
                        || EXIT_GROUP.equals(type) || "no_tip_kitout_group".equals(type) || "no_tip_destroy_group".equals(type)) {

                    String groupName;
                    // A missing group name becomes an empty string so String.format does not
                    // insert the text null.
                    if (message.getGroupname() == null) {
                        groupName = "";
                    } else {
                        groupName = message.getGroupname();
                    }
                    String tipMessage = "";
                    if (KITOUT_GROUP.equals(type) || "no_tip_kitout_group".equals(type)) {
                        String userName = null;
                        try {
                            // Any failure reading the current user leaves userName null, and then
                            // the kick tip is shown without the name check.
                            userName = CMPUserInfoManager.getUserInfo().getUserName();
                        } catch (Exception e) {
                        }
                        // With a known user, a kick notice naming someone else, or no one, returns
                        // here before the tip, the count reset and the broadcast.
                        if (userName != null) {
                            if (message.getName() == null
                                    || !userName.equals(message.getName())) {
                                // 只有当前的用户才会弹框提醒用户
                                return;
                            }
                        }
                        tipMessage = String.format(
                                context.getString(R.string.uc_kitout_group),
                                groupName);
                    } else if (DESTORY_GROUP.equals(type) || "no_tip_destroy_group".equals(type)) {
                        tipMessage = String.format(
                                context.getString(R.string.uc_destroy_group),
                                groupName);
                    } else if (EXIT_GROUP.equals(type)) {
                        String s;
                        if (message.getName() == null) {
                            s = "";
                        } else {
                            s = message.getName();
                        }
                        tipMessage = String.format(
                                context.getString(R.string.uc_exit_group), s,
                                groupName);
                    }
                    UCJumpUtils.getInstance().sendCommonMessage(context, tipMessage);
                    // Clears the stored unread count for this conversation, keyed by
                    // app.getMessageKey.
                    UCJumpUtils.getInstance().clearZeroUnReadCountFromSP(context, app.getMessageKey(message));
                    // 销毁、退出、踢出该群，应该关闭对应的群聊界面，回到群列表界面。
                    Intent in = new Intent("com.rentedex.mobile.android.DESTORY_GROUP");
                    // Receivers get the sender address as groupJid, plus the type and tip text, to
                    // tell which group screen to close.
                    in.putExtra("groupJid", message.getFrom());
                    in.putExtra("type", type);
                    in.putExtra("message", tipMessage);
                    context.sendBroadcast(in);
                } else if (ADD_GROUP.equals(type) || "no_tip_add_group".equals(type)) {
                    // The add tip and broadcast happen only when the message's name equals the
                    // current user's org name; otherwise the add is ignored.
                    final String orgName = UCCurrueUserUtile.getCurrentUser().getOrgName();
                    if (orgName.equals(message.getName())) {
                        String groupName;
                        if (message.getGroupname() == null) {
                            groupName = "";
                        } else {
                            groupName = message.getGroupname();
                        }
                        String tipMessage = String.format(context.getString(R.string.uc_add_group), groupName);
                        UCJumpUtils.getInstance().sendCommonMessage(context, tipMessage);
                        // This broadcast carries no extras, so receivers only learn that some
                        // group was added.
                        Intent in = new Intent("com.rentedex.mobile.android.ADD_GROUP");
                        context.sendBroadcast(in);
                    }
                } else {
                    // 更新消息的未读数
                    // 后台从服务器收取到消息之后，会更新未读消息。
                    if (message.isHaveTime) {
                        // Messages with a time go to the executor so the unread count is
                        // recalculated off the calling thread; nothing is shown on screen for
                        // them.
                        myExecutorService.execute(new Runnable() {

                            @Override
                            public void run() {
                                UCJumpUtils utils = UCJumpUtils.getInstance();
                                utils.calcUnReadMessageCount(message, app, context, true);
                                // The total is read back from stored preferences after
                                // calcUnReadMessageCount runs, then published as a string.
                                int totalUnReadCount = utils.getUnreadCountFromSP(context);
                                utils.updateUCUnReadMessageCount(context, String.valueOf(totalUnReadCount));
                                if (isFirst) {
                                    isFirst = false;
                                }
                            }
                        });
                    } else {
                        // 如果是聊天界面，则直接显示当前的消息
                        if (UCChatActivity.class.getSimpleName().equals(app.getModuleUITag())) {
                            // Substring match: a sender address containing the current chat
                            // partner is added to the open chat, and any other sender only updates
                            // unread counts and the new-message notice.
                            if (message.getFrom().contains(app.getNowChatTo())) {
                                UCChatActivity.AddAndRefreshChat(message);
                            } else {// 正在聊天的人，不是当前发送消息的人
                                UCJumpUtils.getInstance().sendUnReadMessageCountAndNewMessage(message, app, context);
                            }
                        } else if (HistoryContactListFragment.class.getSimpleName().equals(app.getModuleUITag())) {
                            // Drops the resource after the last slash, so user@host/res becomes
                            // user@host, for comparison with the message's JID.
                            String myJid = AppContext.JID.substring(0, AppContext.JID.lastIndexOf("/"));
                            if (!myJid.equals(message.getJid())) {//不是自己发送的消息才刷新界面
                                // The message key sent with the message tells the contact list
                                // which conversation changed.
                                android.os.Message msg = HistoryContactListFragment.handler.obtainMessage();
                                msg.what = HistoryContactListFragment.RECEIVE_NEW_MESSAGE;
                                msg.obj = app.getMessageKey(message);
                                HistoryContactListFragment.handler.sendMessage(msg);
                            }
                        } else {//其他界面
                            // On any other screen the message updates counts, becomes the latest
                            // entry for its conversation in lastMessageMap and raises a system
                            // notification.
                            UCJumpUtils utils = UCJumpUtils.getInstance();
                            utils.calcUnReadMessageCount(message, app, context, false);
                            int totalUnReadCount = utils.getUnreadCountFromSP(context);
                            utils.updateUCUnReadMessageCount(context, String.valueOf(totalUnReadCount));
                            app.lastMessageMap.put(app.getMessageKey(message), message);
                            UCNotificationService.notifyMessage(context, message);
                        }
                    }
                }
            }
        }
    }

    /**
     * Does nothing if no listener was ever added; otherwise removes the first equal entry.
     */
    public void removeCmpPacketListener(CMPPacketListener cmpPacketListener) {
        if (cmpPacketListeners != null) {
            cmpPacketListeners.remove(cmpPacketListener);
        }
    }

    /**
     * Creates the list on first use; duplicates are allowed, so a listener added twice receives
     * each packet twice.
     */
    public void addCmpPacketListener(CMPPacketListener cmpPacketListener) {
        if (cmpPacketListeners == null) {
            cmpPacketListeners = new ArrayList<CMPPacketListener>();
        }
        cmpPacketListeners.add(cmpPacketListener);
    }

}
