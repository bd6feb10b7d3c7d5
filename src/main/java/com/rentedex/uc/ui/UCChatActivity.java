/*
 * Runs one XMPP conversation screen, with a person or a group, over the app's shared connection.
 * It sends text, cards, pictures, videos, files and recorded voice, and shows history and incoming
 * messages in a ListView through ChattingAdapter. Requests go out through SendPacket or as raw IQ
 * packets, and replies come back asynchronously through update, which routes each by packet id to
 * history, member-avatar, JID-lookup or file-transfer handling. Sending an attachment takes two
 * steps: the chosen path waits in sendPath until the server returns an upload address, then a
 * background task uploads it and reports to the main-thread handler by message code. The static
 * handler, dialog and current fields let other classes reach whichever instance was created or
 * resumed last.
 */
package com.rentedex.uc.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.Gson;
import com.rentedex.cmp.R;
import com.rentedex.uc.AppContext;
import com.rentedex.uc.BaseActivity;
import com.rentedex.uc.adapter.ChattingAdapter;
import com.rentedex.uc.base.FileUtils;
import com.rentedex.uc.bean.ChatMessage;
import com.rentedex.uc.bean.FeedIQ;
import com.rentedex.uc.bean.FeedIQProvider;
import com.rentedex.uc.bean.Filetrans;
import com.rentedex.uc.bean.ImageMessage;
import com.rentedex.uc.bean.Microtalk;
import com.rentedex.uc.bean.MicrotalkMessage;
import com.rentedex.uc.bean.UcChatParam;
import com.rentedex.uc.bean.UserMember;
import com.rentedex.uc.bean.VCardInfo;
import com.rentedex.uc.bean.VCardMessage;
import com.rentedex.uc.bean.VideoMessage;
import com.rentedex.uc.common.Common;
import com.rentedex.uc.common.DateUtil;
import com.rentedex.uc.common.DomXMLReader;
import com.rentedex.uc.common.SendPacket;
import com.rentedex.uc.common.StringUtils;
import com.rentedex.uc.group.ui.UCAddGroupActivity;
import com.rentedex.uc.group.ui.UCGroupEditFragment;
import com.rentedex.uc.task.ContactHeadImageTask;
import com.rentedex.uc.task.GroupHeadImageTask;
import com.rentedex.uc.utils.UCJumpUtils;
import com.rentedex.uc.common.UCImageUtil;
import com.rentedex.uc.common.UploadUtil;
import com.rentedex.uc.task.FileUploadTask;
import com.rentedex.uc.task.ImageUploadTask;
import com.rentedex.uc.task.VideoUploadTask;
import com.rentedex.uc.utils.CMPLog;
import com.rentedex.uc.utils.ImageUtile;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.provider.ProviderManager;

/**
 * 聊天界面：和一个人(chat)或一个群(groupchat)的文字消息。
 * 参数为 Bundle 的 "UC_CHAT"(UcChatParam)，或只有对方的人员ID("memberid")，这时先向服务器查对方的JID。
 */
public class UCChatActivity extends BaseActivity implements Observer {

    private static final String TAG = "UCChatActivity";
    // 历史消息查询(history:msg:query)的报文id前缀，后接聊天对象的JID
    private static final String HISTORY_MSG_FLAG = "history_msg";
    // 一次取的历史消息条数
    private static final String HISTORY_COUNT = "20";

    // 界面共用的处理：3/4/5 图片/视频/文件(语音)上传完成(id)，11 上传失败(id)，12 下载失败，
    // 9 播放本地语音(voiceUrl)，13 打开本地文件(filePath)
    public static Handler handler;
    // 下载附件时显示的等待框
    public static Dialog dialog;
    // 上一条显示了时间的消息的时间，下一条消息据此决定是否显示时间
    public static long lastChattime;

    /**
     * The instance most recently created or resumed; AddAndRefreshChat delivers messages to it,
     * and onDestroy clears it only if it still points here.
     */
    private static UCChatActivity current;
    /**
     * Per-instance copies of the static handler and dialog, put back into the statics in onResume
     * so that returning to an older chat screen takes them back.
     */
    private Handler myHandler;
    private Dialog myDialog;

    private AppContext app;
    /**
     * Own JID, read from preferences under UC_JID and replaced by the parameter's value when one
     * is passed; sendText refuses to send when chatTo equals it.
     */
    private String myJid;
    private String myName;
    /**
     * JID of the person or group on screen, unset until the member-id lookup answers when no
     * parameter was passed; sendText, loadHistory and loadHeadImage return early while it is
     * empty.
     */
    private String chatTo;
    /**
     * Either chat or the group type; it also picks the Message.Type of outgoing text and is sent
     * in the history query.
     */
    private String chatType;
    private String toName;
    // 选好的要发的图片、视频、文件或录好的语音，等服务器给上传地址
    private String sendPath;
    /**
     * Length of the last recording in whole seconds, at least 1, carried into the voice message
     * once the upload address arrives.
     */
    private String voiceSeconds;
    /**
     * Non-null only while recording, which is how record tells a start tap from a stop tap.
     */
    private MediaRecorder recorder;
    private long recordStart;
    /**
     * Only one player exists at a time: play releases the previous one before creating the next.
     */
    private MediaPlayer player;
    // 上传中的语音消息，按语音id
    private final HashMap<String, MicrotalkMessage> talks = new HashMap<String, MicrotalkMessage>();
    /**
     * Request codes for the pickers, matched in onActivityResult to choose which upload address to
     * ask for.
     */
    private static final int REQUEST_PICTURE = 1;
    private static final int REQUEST_VIDEO = 2;
    private static final int REQUEST_FILE = 3;
    private final List<ChatMessage> messages = new ArrayList<ChatMessage>();
    // 成员JID -> {头像地址, 姓名, 人员ID}，ChattingAdapter 按它显示头像
    private final HashMap<String, String[]> memberMap = new HashMap<String, String[]>();
    /**
     * Packet ids of the head-image requests; a HEAD_GROUP_JIDS reply triggers a second request
     * tagged HEAD_GROUP_IMAGE.
     */
    private static final String HEAD_IMAGE = "chat_head_image";
    private static final String HEAD_GROUP_JIDS = "chat_head_group_jids";
    private static final String HEAD_GROUP_IMAGE = "chat_head_group_image";
    private ChattingAdapter adapter;
    private ListView listView;
    private EditText input;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.uc_chat);
        app = (AppContext) getApplication();
        current = this;
        // Reset so the decision whether to show a message time starts fresh for this screen
        // instead of carrying over another chat's last time.
        lastChattime = 0;
        dialog = myDialog = new ProgressDialog(this);
        ((ProgressDialog) dialog).setMessage(getString(R.string.uc_loading));
        // Bound to the main looper so background upload and download code can post results that
        // touch views; codes not listed fall to default, including 0, which download sends after a
        // thumbnail arrives and which only refreshes the list.
        handler = myHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(android.os.Message msg) {
                switch (msg.what) {
                    case 9:
                        play(msg.getData().getString("voiceUrl"));
                        break;
                    case 12:
                        dialog.dismiss();
                        sendNotifacationBroad(getString(R.string.uc_file_download_fail));
                        break;
                    case 13:
                        dialog.dismiss();
                        String path = msg.getData().getString("filePath");
                        if (path != null) {
                            Intent it = new Intent(Intent.ACTION_VIEW);
                            // The MIME type from the file name lets the system pick a viewer; with
                            // none installed startActivity throws and the catch shows a notice
                            // instead.
                            it.setDataAndType(Uri.fromFile(new File(path)), Common.getMIMEType(path));
                            try {
                                startActivity(it);
                            } catch (Exception e) {
                                sendNotifacationBroad(getString(R.string.uc_video_not_found));
                            }
                        }
                        break;
                    default:
                        String id = msg.getData().getString("id");
                        // The pending voice message for this id is removed whatever the outcome,
                        // so a failed upload (11) leaves no entry behind; only code 5 actually
                        // sends it.
                        MicrotalkMessage talk = id == null ? null : talks.remove(id);
                        if (talk != null && msg.what == 5 && app.connection() != null) {
                            app.connection().sendPacket(talk);
                        }
                        // Clears the uploading flag of the matching bubble for success and failure
                        // alike; with a null id, as for code 0, nothing matches and only the
                        // refresh below happens.
                        uploaded(id);
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        break;
                }
            }
        };

        listView = (ListView) findViewById(R.id.uc_chat_list);
        input = (EditText) findViewById(R.id.uc_chat_input);
        Button send = (Button) findViewById(R.id.uc_chat_send);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendText(input.getText().toString());
            }
        });
        findViewById(R.id.uc_chat_picture).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_PICTURE);
            }
        });
        findViewById(R.id.uc_chat_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(UCChatActivity.this, VideoSelectActivity.class), REQUEST_VIDEO);
            }
        });
        findViewById(R.id.uc_chat_file).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("*/*"), REQUEST_FILE);
            }
        });
        findViewById(R.id.uc_chat_voice).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                record((Button) v);
            }
        });

        // Defaults to an empty string when nothing is stored; overwritten below when a UcChatParam
        // is passed.
        myJid = getSharedPreferences("mobile", Context.MODE_PRIVATE).getString("UC_JID", "");
        // 回复在 update 中处理：对方的JID、历史消息、成员的头像和信息、标题栏头像、文件的上传下载地址
        if (app.packetListener != null) {
            // Registered before any request is sent below, so replies to loadHistory or the JID
            // lookup reach this screen.
            app.packetListener.addObserver(this);
        }
        Bundle extras = getIntent().getExtras();
        UcChatParam param = extras == null ? null : (UcChatParam) extras.getParcelable("UC_CHAT");
        if (param != null) {
            myJid = param.getMyJid();
            myName = param.getMyName();
            chatTo = param.getChatTo();
            // An empty type falls back to one-to-one chat.
            chatType = StringUtils.isEmpty(param.getChatType()) ? Message.Type.chat.name() : param.getChatType();
            toName = param.getToName();
            // The group name, when present, wins over the person's name for the title.
            setHanderTitle(StringUtils.isEmpty(param.getGroupName()) ? param.getToName() : param.getGroupName());
            loadHistory();
            if (DomXMLReader.TYPE_GROUP.equals(chatType)) {
                showGroupMenu(param.getGroupName());
            }
        } else {
            // Without a parameter only one-to-one chat is possible; chatTo stays unset until
            // update receives the JID, which then loads history and the head image.
            chatType = Message.Type.chat.name();
            String name = getIntent().getStringExtra("name");
            toName = name;
            setHanderTitle(name == null ? "" : name);
            String memberId = getIntent().getStringExtra("memberid");
            XMPPConnection conn = app.connection();
            if (conn != null && memberId != null) {
                // 回复的报文id为 "jid" 加成员id，在 update 中取出对方的JID
                SendPacket.getJidByMemberid(conn, memberId);
            }
        }
        // The adapter shares messages, memberMap and the handler with this activity, so changes
        // made here show after notifyDataSetChanged.
        adapter = new ChattingAdapter(this, messages, chatType, myJid, memberMap, handler);
        listView.setAdapter(adapter);
        loadHeadImage();
    }

    /**
     * 群聊：标题栏的群成员列表(UCGroupActivity)和群组详情(编辑)入口
     */
    private void showGroupMenu(final String groupName) {
        getToolbar().getMenu().add(R.string.uc_group_list).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Intent intent = new Intent(UCChatActivity.this, UCGroupActivity.class);
                intent.putExtra("chatTo", chatTo);
                intent.putExtra("UC_JID", myJid);
                intent.putExtra("myName", myName);
                startActivity(intent);
                return true;
            }
        });
        // Opened for a result: onActivityResult closes the chat on 120 and retitles it after a
        // rename.
        getToolbar().getMenu().add(R.string.detail_info).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Intent intent = new Intent(UCChatActivity.this, UCAddGroupActivity.class);
                intent.putExtra(UCAddGroupActivity.TYPE_KEY, UCAddGroupActivity.GROUP_EDIT);
                intent.putExtra("groupJid", chatTo);
                intent.putExtra("UC_JID", myJid);
                intent.putExtra("groupName", groupName);
                intent.putExtra("myName", myName);
                startActivityForResult(intent, UCAddGroupActivity.GROUP_EDIT);
                return true;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // With several chat screens alive, the resumed one takes over the static hooks so posted
        // messages and downloads reach the visible screen.
        current = this;
        handler = myHandler;
        dialog = myDialog;
        app.setModuleUITag(UCChatActivity.class.getSimpleName());
        // Records the open conversation only while in the foreground; onPause resets both values
        // to empty strings.
        app.setNowChatTo(chatTo);
    }

    @Override
    protected void onPause() {
        super.onPause();
        app.setModuleUITag("");
        app.setNowChatTo("");
    }

    @Override
    protected void onDestroy() {
        // Unregistered first so later packets no longer reach this screen's update.
        if (app.packetListener != null) {
            app.packetListener.deleteObserver(this);
        }
        if (player != null) {
            player.release();
        }
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        // Only the owner clears the statics, so an older instance destroyed later cannot wipe
        // hooks a newer screen installed.
        if (current == this) {
            current = null;
            handler = null;
            dialog = null;
        }
        super.onDestroy();
    }

    /**
     * 标题栏头像：单聊为对方的头像，群聊为成员头像拼成的群头像
     */
    private void loadHeadImage() {
        XMPPConnection conn = app.connection();
        if (conn == null || StringUtils.isEmpty(chatTo)) {
            return;
        }
        // A group avatar takes two round trips: first the member JIDs, then, in updateMember,
        // their image URLs, which GroupHeadImageTask combines into one picture.
        if (DomXMLReader.TYPE_GROUP.equals(chatType)) {
            SendPacket.getGroupJidsXml(conn, this, chatTo, HEAD_GROUP_JIDS);
        } else {
            SendPacket.getMemberImageUrl(conn, this, chatTo, HEAD_IMAGE);
        }
    }

    private void showHeadImage(Bitmap b) {
        if (b != null) {
            getToolbar().setLogo(new BitmapDrawable(getResources(), b));
        }
    }

    /**
     * 成员信息的回复：ChattingAdapter 要的头像(地址、人员ID)，点头像要的人员信息页
     */
    private boolean updateMember(final IQ iq) {
        // Returns true when the reply is a head-image or member reply, telling update to stop
        // routing it.
        final String packetId = iq.getPacketID();
        if (HEAD_GROUP_JIDS.equals(packetId) && app.connection() != null) {
            // Second step of the group avatar: the member list read from this reply becomes the
            // next request.
            SendPacket.getGroupImageUrl(app.connection(), this, DomXMLReader.readNewGroupMember(iq), HEAD_GROUP_IMAGE);
            return true;
        }
        if (!HEAD_IMAGE.equals(packetId) && !HEAD_GROUP_IMAGE.equals(packetId) && !"chatmember_detail_info".equals(packetId)
                && !packetId.startsWith(ChattingAdapter.CHAT_MEMBER_IMAGEURL_FLAG)) {
            return false;
        }
        // Both are parsed on the calling thread before posting, so only view work runs on the UI
        // thread; the group image reply is not parsed as a single member.
        final String xml = iq.getChildElementXML();
        final UserMember member = HEAD_GROUP_IMAGE.equals(packetId) ? null : DomXMLReader.getNewOneMemberid(iq);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (HEAD_IMAGE.equals(packetId)) {
                    new ContactHeadImageTask(UCChatActivity.this, new ContactHeadImageTask.LoadImageCallBack() {
                        @Override
                        public void beforeImageLoad() {
                        }

                        @Override
                        public void afterImageLoad(Bitmap b) {
                            showHeadImage(b);
                        }
                    }).execute(DomXMLReader.getImageUrl(xml));
                } else if (HEAD_GROUP_IMAGE.equals(packetId)) {
                    new GroupHeadImageTask(UCChatActivity.this, new GroupHeadImageTask.LoadImageCallBack() {
                        @Override
                        public void beforeImageLoad() {
                        }

                        @Override
                        public void afterImageLoad(Bitmap b) {
                            showHeadImage(b);
                        }
                    }).execute(DomXMLReader.getGroupMembersImageUrlList(xml), Arrays.asList(chatTo));
                } else if (member != null && "chatmember_detail_info".equals(packetId)) {
                    // Opens the member's information page with the ids read from the reply.
                    UCJumpUtils.getInstance().getMemberInfo(member.getJidi(), member.getJidj(), UCChatActivity.this, chatType);
                } else if (member != null) {
                    // Keyed by the JID the adapter embedded in the request's packet id; the array
                    // order head URL, name, member id is what the adapter reads.
                    memberMap.put(ChattingAdapter.getJidFromPacketId(packetId), new String[]{member.getJidh(), member.getJidn(), member.getJidi()});
                    adapter.notifyDataSetChanged();
                }
            }
        });
        return true;
    }

    /**
     * 向服务器请求和当前聊天对象最近的历史消息，回复在 update 中放到列表前面
     */
    private void loadHistory() {
        XMPPConnection conn = app.connection(false);
        if (conn == null || StringUtils.isEmpty(chatTo)) {
            return;
        }
        // Registers the parser for query elements in the history namespace so the reply arrives as
        // an IQ that DomXMLReader can read.
        ProviderManager.getInstance().addIQProvider("query", "history:msg:query", new FeedIQProvider());
        // Only type, JID and count carry values; both time bounds are sent empty.
        FeedIQ iq = new FeedIQ("<query xmlns=\"history:msg:query\"><type>" + chatType + "</type><jid>" + chatTo
                + "</jid><begin_time></begin_time><end_time></end_time><count>" + HISTORY_COUNT + "</count></query>");
        // The id ties the reply to this conversation: for chatTo a@b it is history_msga@b, and
        // update passes history replies for any other chat on to the later checks.
        iq.setPacketID(HISTORY_MSG_FLAG + chatTo);
        iq.setType(IQ.Type.GET);
        iq.setFrom(AppContext.JID);
        iq.setTo(myJid);
        conn.sendPacket(iq);
    }

    /**
     * 对方的JID查询回复、历史消息回复、成员信息的回复、文件传输的回复
     */
    @Override
    public void update(Observable observable, Object data) {
        // Checks run in this order and each match returns or ends the method, so a reply is
        // handled by at most one branch; anything unmatched goes to fileReply.
        if (data instanceof IQ && (HISTORY_MSG_FLAG + chatTo).equals(((IQ) data).getPacketID())) {
            final List<ChatMessage> history = DomXMLReader.readNewMessage((IQ) data);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Inserted at the front, ahead of messages already in the list, then the list
                    // jumps to the last one.
                    messages.addAll(0, history);
                    adapter.notifyDataSetChanged();
                    listView.setSelection(messages.size() - 1);
                }
            });
            return;
        }
        if (data instanceof IQ && updateMember((IQ) data)) {
            return;
        }
        // Matches the id of the lookup reply: "jid" followed by the member id extra.
        if (data instanceof IQ && ("jid" + getIntent().getStringExtra("memberid")).equals(((IQ) data).getPacketID())) {
            final String jid = DomXMLReader.getNewJid((IQ) data);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!StringUtils.isEmpty(jid)) {
                        // The server suffix is removed before the JID is used as chatTo.
                        chatTo = app.deleteUCSuffix(jid);
                        app.setNowChatTo(chatTo);
                        loadHistory();
                        loadHeadImage();
                        String cardInfo = getIntent().getStringExtra("cardInfo");
                        if (cardInfo != null) {
                            // Removed before sending so a repeated lookup reply cannot send the
                            // card twice.
                            getIntent().removeExtra("cardInfo");
                            sendCard(cardInfo);
                        }
                    }
                }
            });
        } else if (data instanceof IQ) {
            fileReply((IQ) data);
        }
    }

    private void sendText(String text) {
        // Whitespace-only text and a conversation whose JID is not yet known send nothing, and the
        // input keeps its text.
        if (StringUtils.isEmpty(text.trim()) || StringUtils.isEmpty(chatTo)) {
            return;
        }
        if (chatTo.equals(myJid)) {
            sendNotifacationBroad(getString(R.string.uc_canot_talk_to_yourself));
            return;
        }
        // Without a connection the text also stays in the input.
        XMPPConnection conn = app.connection();
        if (conn == null) {
            return;
        }
        Message message = new Message(chatTo, Message.Type.fromString(chatType));
        message.setFrom(AppContext.JID);
        message.setBody(text);
        conn.sendPacket(message);
        CMPLog.i(TAG, "send=" + message.toXML());
        // The local copy is built from the same text and type and shown at once, without waiting
        // for any answer from the server.
        ChatMessage chatMessage = new ChatMessage(chatType, ChatMessage.MESSAGE_TO, text, "", DateUtil.getUTCDate(),
                lastChattime, myJid, myName, null, null, AppContext.JID, chatTo);
        input.setText("");
        addMessage(chatMessage);
    }

    /**
     * 发名片消息
     */
    private void sendCard(String cardInfo) {
        XMPPConnection conn = app.connection();
        if (conn == null) {
            return;
        }
        VCardMessage card = new VCardMessage();
        card.setTo(chatTo);
        card.setFrom(AppContext.JID);
        // The card JSON from the intent is parsed into VCardInfo with Gson; unlike sendText,
        // nothing is added to the local list.
        card.setInfo(new Gson().fromJson(cardInfo, VCardInfo.class));
        conn.sendPacket(card);
        CMPLog.i(TAG, "sendCard=" + card.toXML());
    }

    private void addMessage(ChatMessage message) {
        // Touches the adapter and the ListView, so it must run on the main thread;
        // AddAndRefreshChat posts there for callers on other threads.
        messages.add(message);
        adapter.notifyDataSetChanged();
        listView.setSelection(messages.size() - 1);
    }

    /**
     * 收到当前聊天对象的消息：加到界面上（可在任意线程调用）
     */
    public static void AddAndRefreshChat(final ChatMessage message) {
        // current is read when the runnable runs, not when it is posted, so a screen destroyed in
        // between receives nothing and a newer screen receives the message.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (current != null) {
                    current.addMessage(message);
                }
            }
        });
    }

    /**
     * 请求语音的下载地址
     */
    public static void getVoiceDownloadUrl(String jid, String talkid) {
        // Static so code without a screen reference can ask; it does nothing when the app or its
        // connection is missing.
        AppContext app = AppContext.getInstance();
        XMPPConnection conn = app == null ? null : app.connection();
        if (conn != null) {
            SendPacket.getVoiceDownloadUrl(conn, jid, talkid);
        }
    }

    /**
     * 群组详情返回：120 已解散或已退出该群，关闭聊天；150 改了群名称。
     * 选好的图片、文件(Uri)或视频(VideoSelectActivity 的 200)：先向服务器要上传地址
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // These two group-detail results are handled before the null check on data; the rename
        // branch reads its extra directly.
        if (resultCode == 120) {
            finish();
            return;
        }
        if (resultCode == UCGroupEditFragment.RENAME_GROUP_RESULT_CODE) {
            setHanderTitle(data.getStringExtra("renameGroupName"));
            return;
        }
        XMPPConnection conn = app.connection();
        if (data == null || conn == null) {
            return;
        }
        // Videos come back from VideoSelectActivity as a path extra with result 200; pictures and
        // files come back as a Uri.
        if (requestCode == REQUEST_VIDEO && resultCode == 200) {
            // sendPath holds a single pending attachment; picking again before the upload address
            // arrives replaces it.
            sendPath = data.getStringExtra("path");
            SendPacket.getVideoUplaodUrl(conn, chatTo, sendPath);
        } else if (resultCode == RESULT_OK && data.getData() != null) {
            sendPath = pathOf(data.getData());
            if (requestCode == REQUEST_PICTURE) {
                SendPacket.getSmallImageUplaodUrl(conn, chatTo, sendPath);
            } else if (requestCode == REQUEST_FILE) {
                SendPacket.getFileUplaodUrl(conn, chatTo, sendPath);
            }
        }
    }

    private String pathOf(Uri uri) {
        if (!"content".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            // Null when the provider returns no row; upload then returns early because sendPath is
            // null.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * 录音：第一次点开始，再点结束并向服务器要语音的上传地址
     */
    private void record(Button button) {
        try {
            // This tap starts recording; the setters run in the order MediaRecorder requires:
            // source, format, encoder, output file, then prepare and start.
            if (recorder == null) {
                recorder = new MediaRecorder();
                recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                // Every recording reuses record.amr, overwriting the previous one.
                recorder.setOutputFile(FileUtils.getUCVoice(this, "record.amr").getAbsolutePath());
                recorder.prepare();
                recorder.start();
                recordStart = System.currentTimeMillis();
                button.setText(R.string.uc_chat_voice_stop);
                return;
            }
            recorder.stop();
            recorder.release();
            recorder = null;
            button.setText(R.string.uc_chat_voice);
            // Whole seconds, at least 1: 2500 ms gives 2, and 400 ms gives 0, which becomes 1.
            voiceSeconds = String.valueOf(Math.max(1, (System.currentTimeMillis() - recordStart) / 1000));
            sendPath = FileUtils.getUCVoice(this, "record.amr").getAbsolutePath();
            XMPPConnection conn = app.connection();
            if (conn != null) {
                SendPacket.getVoiceUplaodUrl(conn, chatTo);
            }
        } catch (Exception e) {
            // Any failure, including stop() throwing after a recording too short to hold data,
            // releases the recorder and resets the button so the next tap starts over.
            if (recorder != null) {
                recorder.release();
            }
            recorder = null;
            button.setText(R.string.uc_chat_voice);
            CMPLog.e(TAG, "record " + e);
        }
    }

    /**
     * 文件传输的回复：上传地址(图片、视频、文件、语音)开始上传，下载地址(缩略图、文件、语音)开始下载
     */
    private void fileReply(final IQ iq) {
        final String packetId = iq.getPacketID();
        // Upload-address replies go to the UI thread because upload adds a bubble; download
        // replies get their own thread because download does network I/O before posting a result
        // code. Other packet ids are ignored.
        if (SendPacket.FILETRANS_2.equals(packetId) || SendPacket.FILETRANS_6.equals(packetId)
                || SendPacket.FILETRANS_9.equals(packetId) || SendPacket.MICROTALK_2.equals(packetId)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    upload(packetId, iq);
                }
            });
        } else if (SendPacket.FILETRANS_4.equals(packetId) || SendPacket.FILETRANS_77.equals(packetId)
                || SendPacket.MICROTALK_3.equals(packetId)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    download(packetId, iq);
                }
            }).start();
        }
    }

    /**
     * 显示要发的消息(上传中)，在后台上传，上传成功后发出消息并通知 handler
     */
    private void upload(String packetId, IQ iq) {
        final XMPPConnection conn = app.connection();
        if (conn == null || sendPath == null) {
            return;
        }
        // Taken and cleared at once, so a second upload-address reply finds sendPath null and does
        // nothing.
        final String path = sendPath;
        File file = new File(path);
        sendPath = null;
        String name = myName == null ? "" : myName;
        String to = toName == null ? "" : toName;
        String date = DateUtil.getUTCDate();
        // The Chat is handed to the image, video and file tasks; the voice branch does not use it.
        Chat chat = conn.getChatManager().createChat(chatTo, null);
        ChatMessage message;
        Runnable task;
        if (SendPacket.MICROTALK_2.equals(packetId)) {
            Microtalk talk = DomXMLReader.getNewMicrotalk(iq);
            String id = talk.getId();
            File voice = FileUtils.getUCVoice(this, id + ".amr");
            // Copied to a file named after the server's voice id because the next recording
            // overwrites record.amr.
            FileUtils.copyfile(path, voice.getAbsolutePath(), true);
            // Held until the handler receives 5 with this id; only then is the voice message sent.
            talks.put(id, new MicrotalkMessage(AppContext.JID, chatTo, id, name, to, voiceSeconds));
            message = new ChatMessage(chatType, ChatMessage.MESSAGE_TO_VOICE, null, voiceSeconds, date, lastChattime, myJid, myName, null, toName, AppContext.JID, chatTo);
            message.setTalkid(id);
            message.setUpload(true);
            addMessage(message);
            // MyIntentService 上传，成功后 handler 收到 5 和 id，再发出语音消息
            startService(new Intent(this, MyIntentService.class).putExtra("localFilePath", voice.getAbsolutePath())
                    .putExtra("uploadUrl", talk.getUploadUrl() + id));
            // Returns here because the voice bubble was already added with its uploading flag; the
            // shared steps below serve image, video and file only.
            return;
        } else {
            Filetrans trans = DomXMLReader.getNewFiletrans(iq);
            String id = trans.getId();
            // Raw byte length as text for the outgoing message; a missing file gives 0.
            String size = String.valueOf(file.length());
            if (SendPacket.FILETRANS_2.equals(packetId)) {
                String thumbId = trans.getThumbnailID();
                File thumb = FileUtils.getUCThumbImage(this, thumbId + ".jpg");
                try {
                    // A thumbnail scaled from the picture with 200 by 200 arguments is saved as
                    // thumbId.jpg; if that fails the error is logged and the upload still starts.
                    ImageUtile.saveBitmapToFlieBitmapNotClose(UCImageUtil.getBitmap(path, 200, 200), thumb.getName(), thumb.getParent());
                } catch (Exception e) {
                    CMPLog.e(TAG, "thumb " + e);
                }
                message = new ChatMessage(chatType, ChatMessage.MESSAGE_TO_PIC, null, "", date, lastChattime, myJid, myName, null, toName, AppContext.JID, chatTo);
                message.setPicId(id);
                message.setPicThumbid(thumbId);
                task = new ImageUploadTask(this, path, trans.getUploadUrl(), id, chat,
                        new ImageMessage(AppContext.JID, chatTo, id, thumbId, name, to, size, file.getName(), date),
                        thumb.getAbsolutePath(), trans.getThumbnailUploadUrl(), thumbId, handler);
            } else {
                // Any other upload-address reply reaching this branch is sent as a file.
                boolean video = SendPacket.FILETRANS_6.equals(packetId);
                VideoMessage fileMessage = new VideoMessage(AppContext.JID, chatTo, id, null, name, to, size, file.getName(), date);
                message = new ChatMessage(chatType, video ? ChatMessage.MESSAGE_TO_VIDEO : ChatMessage.MESSAGE_TO_FILE, null, "", date, lastChattime, myJid, myName, null, toName, AppContext.JID, chatTo);
                message.setFileId(id);
                message.setFileName(file.getName());
                // Shown size in kilobytes: 2048 bytes gives 2.0 before getFileSizebyk formats it.
                message.setFileSize(FileUtils.getFileSizebyk(file.length() / 1024.0));
                task = video ? new VideoUploadTask(this, path, trans.getUploadUrl(), id, chat, fileMessage, handler)
                        : new FileUploadTask(this, path, trans.getUploadUrl(), id, chat, fileMessage, handler);
            }
        }
        message.setUpload(true);
        addMessage(message);
        // The upload runs off the main thread; the task reports to handler, whose default branch
        // clears the flag set above.
        new Thread(task).start();
    }

    /**
     * 上传结束(成功或失败)的消息不再显示上传中
     */
    private void uploaded(String id) {
        // An id can match a picture, file or voice bubble; a null id matches nothing.
        for (ChatMessage message : messages) {
            if (id != null && (id.equals(message.getPicId()) || id.equals(message.getFileId()) || id.equals(message.getTalkid()))) {
                message.setUpload(false);
            }
        }
    }

    /**
     * 下载(在后台)：缩略图下好后刷新列表，文件下好后打开(13)，语音下好后播放(9)，失败为 12
     */
    private void download(String packetId, IQ iq) {
        android.os.Message msg = android.os.Message.obtain();
        String path = null;
        // An error reply leaves path null and ends as code 12.
        if (iq.getType() != IQ.Type.ERROR) {
            if (SendPacket.MICROTALK_3.equals(packetId)) {
                Microtalk talk = DomXMLReader.getNewMicrotalk(iq);
                path = UploadUtil.downloadVoiceFileToCache(this, talk.getDownloadUrl(), talk.getId());
                msg.what = 9;
                msg.getData().putString("voiceUrl", path);
            } else {
                Filetrans trans = DomXMLReader.getNewFiletrans(iq);
                String id = trans.getId();
                if (SendPacket.FILETRANS_4.equals(packetId)) {
                    // Thumbnails are saved as id.jpg in the thumbnail folder; code 0 only
                    // refreshes the list.
                    path = UploadUtil.downloadUCAttachmentFile(trans.getDownloadUrl(), FileUtils.getUCThumbImage(this, id + ".jpg").getAbsolutePath());
                    msg.what = 0;
                } else {
                    String fileName = AppContext.fileNameMap.get(id);
                    // Keeps the original extension so a viewer can be chosen by type: id f1 with
                    // name report.pdf gives f1.pdf, while no stored name, no dot, or a dot as the
                    // first character gives just f1.
                    path = UploadUtil.downloadFileToCatch(this, trans.getDownloadUrl(),
                            fileName != null && fileName.indexOf(".") > 0 ? id + fileName.substring(fileName.lastIndexOf(".")) : id);
                    msg.what = 13;
                    msg.getData().putString("filePath", path);
                }
            }
        }
        if (path == null) {
            // Any failed download overrides the code with 12, which dismisses the wait dialog and
            // shows a notice.
            msg.what = 12;
        }
        // Read once into a local because onDestroy may null the static field while this worker
        // runs; the message is dropped if no screen is left.
        Handler h = handler;
        if (h != null) {
            h.sendMessage(msg);
        }
    }

    private void play(String path) {
        // Releasing first means a new clip stops the one already playing.
        if (player != null) {
            player.release();
        }
        player = new MediaPlayer();
        try {
            player.setDataSource(path);
            player.prepare();
            player.start();
        } catch (Exception e) {
            CMPLog.e(TAG, "play " + e);
        }
    }
}
