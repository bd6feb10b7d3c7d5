/*
 * Shows the member list of one group and lets the user open a one-to-one chat with a member.
 * Loading is a chain of requests: initGroupContactList sends a group-contact query, update
 * receives IQ replies from the shared packet listener, and each reply is passed to
 * listViewHandler, which sends the next request or fills the list. The group-JIDs reply triggers a
 * member-id request, and the member-ids reply replaces contacts and rebuilds the adapter. The
 * activity registers as an observer in onCreate and unregisters in onDestroy, or the listener
 * would keep notifying a finished screen.
 */
package com.rentedex.uc.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentedex.cmp.R;
import com.rentedex.uc.AppContext;
import com.rentedex.uc.BaseActivity;
import com.rentedex.uc.adapter.GroupContactsAdapter;
import com.rentedex.uc.bean.RecentContacts;
import com.rentedex.uc.bean.UcChatParam;
import com.rentedex.uc.common.AnimCommon;
import com.rentedex.uc.common.DomXMLReader;
import com.rentedex.uc.common.SendPacket;
import com.rentedex.uc.common.StringUtils;
import com.rentedex.uc.common.TimeUtil;
import com.rentedex.uc.utils.UCCurrueUserUtile;
import com.rentedex.uc.utils.UCJumpUtils;
import com.rentedex.uc.widget.XListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;

/**
 * Suppresses, for the whole activity, the lint warning about the inner non-static handler class.
 */
@SuppressLint("HandlerLeak")
public class UCGroupActivity extends BaseActivity implements XListView.IXListViewListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, Observer {

    public static final String TAG = UCGroupActivity.class.getSimpleName();
    /**
     * Backing list shared with GroupContactsAdapter; list position 0 is not a contact row, so row
     * positions are one higher than indexes here.
     */
    public List<RecentContacts> contacts = new ArrayList<>();
    // 返回键
    private ImageView group_back;
    // 群组页面的显示文本
    private TextView tv_title;
    private XListView listView;
    private GroupContactsAdapter adapter;
    /**
     * Reset to 1 on refresh and incremented on each load-more.
     */
    private int pageNumber = 1;
    private AppContext application;
    // 和listview更新相关的参数
    private Handler handler;
    // 对应不同的消息标志，标志服务器返回的数据
    public static final String GROUP_MEMBER_DETAIL_MSG_FLAG = "group_member_detail";

    /**
     * The what code for member-detail replies; handleMessage also handles codes 1 and 2.
     */
    public static final int GROUP_MEMBER_DETAIL = 3;

    /**
     * Packet ids that update matches against incoming IQ packets to tell which reply arrived.
     */
    public static final String GROUP_JIDS_MSG_FLAG = "group_jids";
    public static final String GROUP_MEMBERIDS_MSG_FLAG = "group_memberIds";
    /**
     * chatTo is the group address queried for members; myJid and myName are passed into each chat
     * started from the list.
     */
    private String chatTo, myJid, myName;
    private MyPacketListener packetListener;
    // toolbars
    private Toolbar m1Bar;
    private MenuItem miRefresh;

    // 和xmpp通信相关的参数
    public XMPPConnection connection;
    /**
     * True for the initial load, so the refresh-success notice appears only for loads started from
     * the refresh menu item.
     */
    private boolean isFirst;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Requested before setContentView, as the window feature API requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.uc_group);
        application = (AppContext) getApplication();
        // Fills the static context field that the handler's member-detail branch uses.
        context = this;
        Intent intent = getIntent();
        chatTo = intent.getStringExtra("chatTo");
        myJid = intent.getStringExtra("UC_JID");
        myName = intent.getStringExtra("myName");
        // Reuses the application's packet listener; if it is null no IQ replies reach this screen
        // and the list is never filled.
        packetListener = application.packetListener;
        if (packetListener != null) {
            packetListener.addObserver(this);
        }
        // The handler must exist before the first request is sent, since update posts replies to
        // it.
        handler = new listViewHandler();
        setupView();
        String mess = getString(R.string.uc_group_list);
        showM1Bar(mess);
        isFirst = true;
        initGroupContactList();
    }

    //更新当前界面的标志
    @Override
    protected void onResume() {
        // Stores the tag MyPacketListener compares against; it matches none of that class's named
        // screens, so chat messages arriving here take its other-screen path with counts and a
        // notification.
        application.setModuleUITag(UCGroupActivity.class.getSimpleName());
        super.onResume();
    }

    public void setupView() {
        listView = (XListView) findViewById(R.id.lv_all_user);
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        group_back = (ImageView) findViewById(R.id.group_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        group_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void showM1Bar(String name) {
        m1Bar = this.getToolbar();
        this.setHanderTitle(name);
        // Adds a refresh action to the toolbar; tapping it clears isFirst and repeats the member
        // query.
        miRefresh = m1Bar.getMenu().add("refresh").setIcon(R.drawable.uc_ic_banner_refresh);
        miRefresh.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        miRefresh
                .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        isFirst = false;
                        initGroupContactList();
                        return true;
                    }
                });
    }

    /**
     * Sends nothing when the application has no connection, so the list keeps its current
     * contents.
     */
    public void initGroupContactList() {
        connection = application.connection();
        if (connection != null) {
            SendPacket.getGroupContactList(connection, chatTo);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
                                   long id) {
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is skipped and other positions map to index position minus one, so row 1
        // opens contacts.get(0).
        if (position != 0) {
            AppContext application = (AppContext) getApplication();
            RecentContacts contact = contacts.get(position - 1);
            String accessMemberId = contact.getMemberid();
            long myOrgId = UCCurrueUserUtile.getCurrentUser().getOrgID();
            UCJumpUtils utils = UCJumpUtils.getInstance();
            // Substring test: a member whose bare address appears inside the own full JID counts
            // as oneself and cannot be chatted with.
            if (!AppContext.JID.contains(contact.getBare())) {// 不能和自己聊天
                if (!StringUtils.isEmpty(accessMemberId)) {
                    // The member id must be numeric, or parseLong throws NumberFormatException.
                    long memberId = Long.parseLong(accessMemberId);
                    Intent intent = new Intent(this, UCChatActivity.class);
                    String chatTo = contact.getBare();
                    String toName = contact.getName();
                    String groupName = "";
                    String chatType = Message.Type.chat.name();
                    Bundle extras = new Bundle();
                    extras.putParcelable("UC_CHAT",
                            new UcChatParam(myJid, chatTo, myName,
                                    toName, groupName, chatType, accessMemberId));
                    intent.putExtras(extras);
                    // CLEAR_TOP reuses a running chat activity by clearing the activities above it
                    // instead of stacking another.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // 动画
                    AnimCommon.set(R.anim.uc_push_left_in, R.anim.uc_push_left_out);
                    // Request code 33 marks results coming back from the chat screen.
                    startActivityForResult(intent, 33);
                } else {
                    sendNotifacationBroad(getString(R.string.uc_get_memberinfo_fail));
                }
            } else {
                sendNotifacationBroad(getString(R.string.uc_canot_talk_to_yourself));
            }
        }
    }

    /**
     * Ends both pull states and stamps the header with the current time.
     */
    private void onLoad() {
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.setRefreshTime(TimeUtil.getNowTime());
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh does not query the server; after one second it rebuilds the adapter from
        // the contacts already loaded.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                pageNumber = 1;
                adapter = new GroupContactsAdapter(UCGroupActivity.this, contacts);
                listView.setAdapter(adapter);
                onLoad();
            }
        }, 1000);
    }

    @Override
    public void onLoadMore() {
        // Load-more also only redraws existing rows after one second; the adapter stays null until
        // the first list or refresh has been shown.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                pageNumber++;
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                onLoad();
            }
        }, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (packetListener != null) {
            // The application's listener outlives this activity and would keep calling update on
            // it without this.
            packetListener.deleteObserver(this);
        }
    }

    /**
     * Created on the main thread in onCreate, so all view and contacts changes run there whichever
     * thread calls update.
     */
    class listViewHandler extends Handler {

        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    ArrayList<RecentContacts> newRecentContacts = msg.getData().getParcelableArrayList("contacts");
                    // An empty or missing reply keeps the previous contacts, but the title,
                    // adapter and count are still refreshed.
                    if (newRecentContacts != null && newRecentContacts.size() > 0) {
                        contacts.clear();
                        contacts.addAll(newRecentContacts);
                    }
                    // The title carries the member count, so five contacts give the list label
                    // followed by (5).
                    tv_title.setText(getString(R.string.uc_group_list) + "(" + contacts.size() + ")");
                    setHanderTitle(getString(R.string.uc_group_list) + "(" + contacts.size() + ")");
                    adapter = new GroupContactsAdapter(UCGroupActivity.this, contacts);
                    listView.setAdapter(adapter);
                    listView.setTotalNumber(String.valueOf(contacts.size()));
                    listView.removeFooter();
                    // Only loads started from the refresh menu, which clears isFirst, show the
                    // success notice.
                    if (!isFirst) {
                        sendNotifacationBroad(getString(R.string.uc_member_list_refresh_success));
                    }
                    break;
                case 2:
                    String jids = msg.getData().getString("jids");
                    // Second step of the load: the JIDs from the first reply are used to request
                    // member ids, whose reply arrives as group_memberIds.
                    SendPacket.getMemberidsByJid(connection, jids);
                    break;
                case GROUP_MEMBER_DETAIL:
                    Bundle bundle = msg.getData();
                    String userJid = bundle.getString("jid");
                    String memberid = bundle.getString("memberid");
                    UCJumpUtils utils = UCJumpUtils.getInstance();
                    // Skips the lookup when the reply carried no member id.
                    if (!StringUtils.isEmpty(memberid)) {
                        utils.getMemberInfo(memberid, userJid, context, "");
                    }
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Static and set in onCreate, so it refers to the most recently created instance.
     */
    private static BaseActivity context;

    @Override
    public void update(Observable observable, Object data) {
        // Only IQ packets are handled, and the packet id selects the branch.
        if (data instanceof IQ) {
            IQ iq = (IQ) data;
            String packetId = iq.getPacketID();
            if (GROUP_JIDS_MSG_FLAG.equals(packetId)) {
                String jids = DomXMLReader.readNewGroupMember(iq);
                // Each branch copies its parsed result into a handler message so the view work
                // runs on the handler's thread rather than the notifying one.
                android.os.Message msg = handler.obtainMessage();
                Bundle bundle = msg.getData();
                bundle.putString("jids", jids);
                msg.setData(bundle);
                msg.what = 2;
                handler.sendMessage(msg);
            } else if (GROUP_MEMBERIDS_MSG_FLAG.equals(packetId)) {
                // Shadows the contacts field; this parsed list is only passed along, and the field
                // is replaced in the handler.
                ArrayList<RecentContacts> contacts = DomXMLReader
                        .readNewGroupMembers(iq);
                android.os.Message msg = handler.obtainMessage();
                Bundle bundle = msg.getData();
                bundle.putParcelableArrayList("contacts", contacts);
                msg.what = 1;
                msg.setData(bundle);
                handler.sendMessage(msg);
            } else if (GROUP_MEMBER_DETAIL_MSG_FLAG.equals(packetId)) {
                // ids holds the JID at index 0 and the member id at index 1.
                String[] ids = DomXMLReader.getNewMemberid(iq);
                android.os.Message msg = handler.obtainMessage();
                Bundle bundle = msg.getData();
                bundle.putString("jid", ids[0]);
                bundle.putString("memberid", ids[1]);
                msg.setData(bundle);
                msg.what = GROUP_MEMBER_DETAIL;
                handler.sendMessage(msg);
            }
        }
    }
}
