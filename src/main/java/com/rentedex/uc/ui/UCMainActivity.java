/*
 * Shows the user's recent conversations, fetched from the XMPP server with custom
 * "recently:msg:query" IQ requests and patched locally from chat results. init asks for the first
 * 20 rows and loadMoreRecentlyMsg asks for the next page before the oldest loaded timestamp.
 * Replies come back through update, as an observer of the application's packet listener, and are
 * matched by packet ID and posted to the static handler. listViewHandler then rebuilds, extends or
 * shortens the shared contacts list and its adapter. Tapping a row opens UCChatActivity for a
 * result, and on return the application's lastMessageMap entries are merged into the list and
 * moved to the top.
 */
package com.rentedex.uc.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;

import com.rentedex.cmp.R;
import com.rentedex.uc.AppContext;
import com.rentedex.uc.BaseActivity;
import com.rentedex.uc.adapter.RecentContactsAdapter;
import com.rentedex.uc.bean.ChatMessage;
import com.rentedex.uc.bean.FeedIQ;
import com.rentedex.uc.bean.FeedIQProvider;
import com.rentedex.uc.bean.RecentContacts;
import com.rentedex.uc.common.AnimCommon;
import com.rentedex.uc.common.DomXMLReader;
import com.rentedex.uc.common.SendPacket;
import com.rentedex.uc.common.StringUtils;
import com.rentedex.uc.common.TimeUtil;
import com.rentedex.uc.utils.CMPLog;
import com.rentedex.uc.utils.UCJumpUtils;
import com.rentedex.uc.widget.XListView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.ProviderManager;

/**
 * 在线消息
 */
public class UCMainActivity extends BaseActivity implements XListView.IXListViewListener,
        AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, Observer {

    private static final String TAG = "UCMainActivity";

    /**
     * Handler message codes. Codes 4, 5 and 7 are also handled, but only as bare numbers inside
     * listViewHandler.
     */
    private static final int INIT_RECENT_MSG = 1;
    private static final int NEXT_RECENT_MSG = 2;
    private static final int DELETE_RECENTLY_MSG = 3;
    private static final int MEMBER_DETAIL_INFO = 6;

    private XListView listView;
    /**
     * Backing list for the adapter. Adapter positions are offset by one from this list because
     * list position 0 is skipped in onItemClick.
     */
    public LinkedList<RecentContacts> contacts = new LinkedList<RecentContacts>();
    public RecentContactsAdapter adapter;

    private Toolbar actionBar;

    private String myname;
    private String password;
    private String myJid;
    private String loginName;
    private boolean resumeFlag;
    public BaseActivity context;
    private View iv_nothing;
    private MyPacketListener packetListener;
    /**
     * Index into contacts of the row last tapped or long-pressed. DELETE_RECENTLY_MSG removes this
     * index, so it must still point at the row chosen for deletion when the server's reply
     * arrives.
     */
    private int selection = -1;
    private AppContext application;
    /**
     * Guard that stops a second load-more request while one is pending. It is cleared when the
     * page arrives, when the no-data message (code 5) arrives, or when no request could be sent.
     */
    private boolean isLoadMore = false;

    public static final int C_iUCRequestForSelector = 105;

    /**
     * These strings are used as IQ packet IDs, so update can tell which request a server reply
     * answers.
     */
    public static final String FIRST_RECENTLY_MSG_FLAG = "first_recently_msg";
    public static final String NEXT_RECENTLY_MSG_FLAG = "next_recently_msg";
    public static final String DELETE_RECENTLY_MSG_FLAG = "delete:recently:msg";
    public static final String MEMBER_DETAIL_INFO_FLAG = "member_detail_info_@@@";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android requires window features to be requested before any content view is set, so this
        // comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.uc_recent_contacts);
        application = (AppContext) this.getApplication();
        // The handler is assigned to the static field before init sends any query, because update
        // posts replies to it. Created here, it runs its messages on the main thread, so list and
        // view changes happen there.
        handler = new listViewHandler();
        Intent intent = this.getIntent();
        this.myname = intent.getStringExtra("myname");
        this.loginName = intent.getStringExtra("loginName");
        this.password = intent.getStringExtra("token");
        this.myJid = intent.getStringExtra("jid");
        // The full JID with its resource is stored in a shared static field. Both queries in this
        // class use it as their sender address.
        AppContext.JID = myJid + "/mobile";
        CMPLog.i("im", "UCMainActivity~~~~loginName=" + loginName
                + ",jid=" + AppContext.JID);
        resumeFlag = false;
        packetListener = application.packetListener;
        setupView();
        showActionBar();
        if (packetListener != null) {
            // From here on, every packet the listener passes to its observers reaches update. The
            // matching deleteObserver in onDestroy stops those calls once the activity is gone.
            packetListener.addObserver(this);
        }
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (packetListener != null)
            packetListener.deleteObserver(this);
    }

    @Override
    public void update(Observable observable, Object data) {
        if (data instanceof IQ) {
            IQ iq = (IQ) data;
            String packetId = iq.getPacketID();
            if (iq.getType() == IQ.Type.RESULT) {
                if (FIRST_RECENTLY_MSG_FLAG.equals(packetId)
                        || NEXT_RECENTLY_MSG_FLAG.equals(packetId)) {
                    // Both the first page and later pages are parsed the same way. The message
                    // code set below decides whether the handler replaces the list or appends to
                    // it.
                    ArrayList<RecentContacts> contacts = DomXMLReader.readNewXML(iq);
                    Message msg = handler.obtainMessage(INIT_RECENT_MSG);
                    Bundle bundle = msg.getData();
                    bundle.putParcelableArrayList("contacts", contacts);
                    msg.setData(bundle);
                    if (FIRST_RECENTLY_MSG_FLAG.equals(packetId)) {
                        msg.what = INIT_RECENT_MSG;
                    } else if (NEXT_RECENTLY_MSG_FLAG.equals(packetId)) {
                        // A next page with no contacts becomes code 5. The handler then marks the
                        // list as having no more data and releases the isLoadMore guard.
                        if (contacts.size() == 0) {// 没有消息时，
                            msg.what = 5;
                        } else {
                            msg.what = NEXT_RECENT_MSG;
                        }
                    }
                    handler.sendMessage(msg);
                } else if (MEMBER_DETAIL_INFO_FLAG.equals(packetId)) {
                    // The parser returns a pair: index 0 is the JID and index 1 is the member id,
                    // and both are forwarded to showUserInfo.
                    String[] jid_id = DomXMLReader.getNewMemberid(iq);
                    Message msg = handler.obtainMessage();
                    Bundle bundle = msg.getData();
                    bundle.putString("jid", jid_id[0]);
                    bundle.putString("memberid", jid_id[1]);
                    msg.what = MEMBER_DETAIL_INFO;
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                } else if (DELETE_RECENTLY_MSG_FLAG.equals(packetId)) {
                    // Success is judged by whether the text "error" appears anywhere in the reply
                    // XML. Only then is the row at selection removed.
                    if (!iq.toXML().contains("error")) {
                        handler.sendEmptyMessage(DELETE_RECENTLY_MSG);
                    }
                }

            }
        }
    }

    private void showActionBar() {
        actionBar = getToolbar();
        setHanderTitle(getResources().getString(R.string.Menu_UC));
    }

    @Override
    protected void onResume() {
        super.onResume();
        application.setModuleUITag(UCMainActivity.class.getSimpleName());
        if (resumeFlag) {
        }
        resumeFlag = true;
    }

    public void setupView() {
        iv_nothing = findViewById(R.id.iv_nothing);
        listView = (XListView) findViewById(R.id.lv_all_user);
        // Turns on the pull-up footer that triggers onLoadMore. The handler removes the footer
        // when fewer than 20 rows are loaded.
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        // 注册上下文事件
        registerForContextMenu(listView);

    }

    /**
     * Does nothing when the application has no connection. The caller then has to stop the refresh
     * indicator itself, as onRefresh does.
     */
    public void init() {
        XMPPConnection connection = application.connection();
        CMPLog.i("UCMainActivity", "UCMainActivity.init.connection = " + connection);
        if (connection != null) {
            FeedIQProvider feedProvider = new FeedIQProvider();
            // Registers the parser for the query element in the recently:msg:query namespace, so
            // replies to this query can be parsed. It runs on every init, so repeated refreshes
            // register it again.
            ProviderManager.getInstance().addIQProvider("query", "recently:msg:query", feedProvider);
            FeedIQ myIQ = new FeedIQ(
                    "<query xmlns=\"recently:msg:query\"><type></type><begin_time></begin_time><end_time></end_time><count>20</count></query>");
            myIQ.setPacketID(FIRST_RECENTLY_MSG_FLAG);
            myIQ.setType(IQ.Type.GET);
            myIQ.setFrom(AppContext.JID);
            myIQ.setTo(myJid);
            connection.sendPacket(myIQ);
            CMPLog.i("im", "sendPacket_MyIQ=" + myIQ.toXML());
        }
    }

    /**
     * 跳转到人员信息
     */
    private void showUserInfo(String jid, String memberid) {
        // Nothing happens when the server returned no member id.
        UCJumpUtils utils = UCJumpUtils.getInstance();
        if (!StringUtils.isEmpty(memberid))
            utils.getMemberInfo(memberid, jid, context, "");

    }

    /**
     * 加载更多消息
     */
    @SuppressWarnings("deprecation")
    private void loadMoreRecentlyMsg() {
        // With no rows loaded there is no timestamp to page from, so nothing is sent.
        if (contacts != null && contacts.size() > 0) {
            // The oldest loaded row is the page boundary. For example, if the last row's timestamp
            // is T, the request asks for up to 20 conversations with end_time T.
            String endTime = contacts.getLast().getTimestamp();
            FeedIQ myIQ = new FeedIQ("<query xmlns=\"recently:msg:query\">" + "<type></type>"
                    + "<begin_time></begin_time>" + "<end_time>" + endTime + "</end_time>"
                    + "<count>20</count>" + "</query>");
            myIQ.setPacketID(NEXT_RECENTLY_MSG_FLAG);
            myIQ.setType(IQ.Type.GET);
            myIQ.setFrom(AppContext.JID);
            myIQ.setTo(myJid);
            // Resets the shared CHAT_ACTION field to an empty string before the next page is
            // requested.
            AppContext.CHAT_ACTION = "";

            XMPPConnection connection = application.connection();
            if (connection != null) {
                connection.sendPacket(myIQ);
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View v, int paramInt, long paramLong) {
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Does nothing when the chat screen left no pending last messages, even when resultCode is
        // 500.
        if (!application.lastMessageMap.isEmpty()) {
            if (resultCode == 500) {// 发生异常，重新获取数据
                init();
            } else {
                if (contacts == null)
                    contacts = new LinkedList<RecentContacts>();
                // Each entry maps a conversation key to its latest message. A key matching a row's
                // bare JID updates that row. A key matching no row adds a new row at the top.
                Map<String, ChatMessage> localMap = application.lastMessageMap;
                for (Map.Entry<String, ChatMessage> entry : localMap.entrySet()) {
                    String jid = entry.getKey();
                    ChatMessage chatmesage = entry.getValue();
                    CMPLog.i("UCMainActivity", "jid=" + jid + ",chatmesage=" + chatmesage);
                    int size = contacts.size();
                    for (int j = 0; j < size; j++) {
                        RecentContacts item = contacts.get(j);
                        String bare1 = item.getBare();
                        CMPLog.i("UCMainActivity", "messageJid=" + jid + ",contactJid=" + bare1);
                        if (jid.equals(bare1)) {
                            RecentContacts contact = changeMessageToContacts(chatmesage);
                            if (chatmesage.flag) {
                                // When the message's flag is set, the row is replaced where it
                                // stands. Otherwise it is moved to the front, so [A,B,C] with a
                                // message for B becomes [B,A,C].
                                contacts.set(j, contact);;
                            } else {
                                contacts.remove(j);
                                contacts.add(0, contact);
                            }
                            break;
                        } else {
                            // This is reached only after the last row has failed to match. For
                            // example, a message for D with rows [A,B,C] ends as [D,A,B,C].
                            if (!jid.equals(bare1) && j == size - 1) {
                                contacts.addFirst(changeMessageToContacts(chatmesage));
                            }
                        }
                    }
                    // With an empty list the loop body never runs, so the new row is added here
                    // instead.
                    if (size == 0)
                        contacts.addFirst(changeMessageToContacts(chatmesage));
                }
                // The map is cleared so the same messages are not merged again on the next return.
                // INIT_RECENT_MSG with no bundle keeps the patched list and rebinds a fresh
                // adapter.
                application.lastMessageMap.clear();
                handler.sendEmptyMessage(INIT_RECENT_MSG);
            }
        }
    }

    /**
     * The row key comes from getMessageKey, the same key the merge loops compare against getBare.
     * The type is "groupchat" when the message carries a group name and "chat" otherwise.
     */
    public RecentContacts changeMessageToContacts(ChatMessage message) {
        RecentContacts contact = new RecentContacts();
        contact.setBare(application.getMessageKey(message));
        contact.setToname(message.getToname());
        String me = message.getGroupname();
        if (StringUtils.isEmpty(me)) {
            contact.setType("chat");
        } else {
            contact.setType("groupchat");
        }
        contact.setMsgType(message.getType());
        contact.setGroupname(message.getGroupname());
        contact.setTimestamp(message.getTimestamp());
        contact.setName(message.getName());
        contact.setBody(message.getBody());
        contact.setMsgType(message.getType());
        contact.setFrom(message.getFrom());
        contact.setTo(message.getTo());
        contact.flag = message.flag;
        return contact;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is skipped, and position p maps to contacts index p-1. For example, tapping
        // position 3 opens the conversation at index 2.
        if (position != 0) {
            RecentContacts contact = contacts.get(position - 1);
            selection = position - 1;
            Intent intent = new Intent(this, UCChatActivity.class);
            String jid = contact.getBare();
            intent.putExtra("chatto", jid);
            // The display name depends on the direction of the last message. If the conversation
            // JID is the recipient, the stored toname is used; if it is the sender, the sender's
            // name is used. If neither matches, null is passed.
            String bare2 = application.deleteUCSuffix(contact.getFrom());
            String bare3 = application.deleteUCSuffix(contact.getTo());
            String toname = null;
            if (jid.equals(bare3)) {
                toname = contact.getToname();
            } else if (jid.equals(bare2)) {
                toname = contact.getName();
            }
            intent.putExtra("toname", toname);
            intent.putExtra("myname", myname);
            intent.putExtra("loginName", loginName);
            intent.putExtra("password", password);
            intent.putExtra("type", contact.getType());
            intent.putExtra("groupname", contact.getGroupname());
            String memberid = AppContext.memberidMap.get(jid);
            intent.putExtra("memberid", memberid);
            AnimCommon.set(R.anim.uc_push_left_in, R.anim.uc_push_left_out);
            // Zeroes the stored unread count for this conversation before the chat opens.
            UCJumpUtils.getInstance().clearZeroUnReadCountFromSP(context, jid);
            // The result is handled in onActivityResult, which merges lastMessageMap into the
            // list.
            startActivityForResult(intent, 33);

        }
    }

    /**
     * Ends both pull animations. Every path that finishes a refresh or a load-more must call this,
     * or the indicator keeps spinning.
     */
    private void onLoad() {
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.setRefreshTime(TimeUtil.getNowTime());
    }

    @Override
    public void onRefresh() {
        // The 1000 ms delay lets the pull animation show before the query is sent.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // Pending local messages are discarded because the full server list about to
                // arrive replaces them.
                application.lastMessageMap.clear();
                selection = 0;
                init();
                // When no connection is available, no reply will arrive to end the refresh, so it
                // is stopped here.
                if (application.connection(false) == null) {
                    onLoad();
                }
            }
        }, 1000);
    }

    @Override
    public void onLoadMore() {
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (!isLoadMore) {
                    isLoadMore = true;
                    loadMoreRecentlyMsg();
                    // When nothing was sent, because the list is empty or there is no connection,
                    // no reply will come. The guard is released here so a later pull can try
                    // again.
                    if (contacts.isEmpty() || application.connection(false) == null) {
                        isLoadMore = false;
                        onLoad();
                    }
                }
            }
        }, 1000);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A single Back press closes the activity. Repeat events from a held key are ignored.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
        }
        return false;

    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        AdapterView.AdapterContextMenuInfo info = null;

        try {// 强制转换数据
            info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        } catch (ClassCastException e) {
            return;
        }

        menu.setHeaderTitle("选择操作");
        // The list position is stored as the menu item's order, because onContextItemSelected
        // reads the row back from getOrder.
        menu.add(0, Menu.FIRST, info.position, "删除");
        menu.add(0, Menu.FIRST + 1, info.position, "取消");

    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The order holds the AdapterContextMenuInfo position, which includes the same one-row
        // offset as onItemClick. Position 3 therefore maps to contacts index 2.
        RecentContacts contact = contacts.get(item.getOrder() - 1);// 此position是用menu.add拿到的！！
        selection = item.getOrder() - 1;
        switch (item.getItemId()) {
            case Menu.FIRST:// 删除
                XMPPConnection connection = application.connection();
                if (connection != null) {
                    // Group and one-to-one conversations are deleted with different type strings.
                    // The request is keyed by the row's timestamp, and the row leaves the list
                    // only when update sees a successful reply.
                    if ("groupchat".equals(contact.getType())) {
                        SendPacket.deleteRecentMsg(connection, contact.getTimestamp(), "group");
                    } else {
                        SendPacket.deleteRecentMsg(connection, contact.getTimestamp(), "person");
                    }

                    UCJumpUtils jumpUtils = UCJumpUtils.getInstance();
                    jumpUtils.clearZeroUnReadCountFromSP(context, contact.getBare());
                }
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    /**
     * Every message code is applied on the handler's thread. Codes 4 and 7 come with data that no
     * code in this class sends.
     */
    class listViewHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case INIT_RECENT_MSG:
                    Bundle bundle = msg.getData();
                    List<RecentContacts> newContacts = bundle
                            .getParcelableArrayList("contacts");
                    // An empty or missing page keeps the current rows. This is how INIT_RECENT_MSG
                    // without a bundle just rebinds the list that onActivityResult or code 4 has
                    // already patched.
                    if (null != newContacts && !newContacts.isEmpty()) {
                        contacts.clear();
                        contacts.addAll(newContacts);
                    }

                    // A new adapter is bound on each INIT, and the total count comes from the
                    // shared AppContext field.
                    adapter = new RecentContactsAdapter(UCMainActivity.this, contacts, myJid, myname,
                            listView);
                    listView.setAdapter(adapter);
                    listView.setTotalNumber(AppContext.TOTAL_CONTACTS_NUMBER);
                    int size = contacts.size();
                    iv_nothing.setVisibility(size > 0 ? View.GONE : View.VISIBLE);
                    // Fewer than 20 rows means the first page was not full, so the load-more
                    // footer is dropped.
                    if (contacts.size() < 20) {
                        listView.removeFooter();
                    }
                    onLoad();
                    break;
                case NEXT_RECENT_MSG:
                    CMPLog.i("UCMainActivity", "11111~~~~~~~~~~~~NEXT_RECENT_MSG=2");
                    Bundle data = msg.getData();
                    CMPLog.i("UCMainActivity", "222222contacts=" + contacts);
                    List<RecentContacts> moreContacts2 = data
                            .getParcelableArrayList("contacts");
                    CMPLog.i("UCMainActivity", "333333moreContacts2=" + moreContacts2);
                    if (moreContacts2 != null && moreContacts2.size() > 0) {
                        // If the page already contains the last loaded contact, that row is
                        // skipped as an overlap, because the request's end_time is that contact's
                        // timestamp and the same row can come back.
                        String bare1 = contacts.getLast().getBare();
                        for (RecentContacts contact : moreContacts2) {
                            if (bare1 == null || !bare1.equals(contact.getBare())) {
                                contacts.add(contact);
                            }
                        }
                        // The adapter already holds this list, so a change notification is enough
                        // to show the appended rows.
                        adapter.notifyDataSetChanged();

                    }
                    onLoad();
                    isLoadMore = false;
                    break;
                case DELETE_RECENTLY_MSG:
                    // Relies on selection still indexing the row picked in onContextItemSelected.
                    // A refresh in between sets selection to 0.
                    contacts.remove(selection);
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    } else {
                        adapter = new RecentContactsAdapter(context, contacts, myJid, myname,
                                listView);
                        listView.setAdapter(adapter);
                    }
                    iv_nothing.setVisibility(contacts.size() > 0 ? View.GONE : View.VISIBLE);
                    if (contacts.size() < 20) {
                        listView.removeFooter();
                    }
                    break;
                // Code 4 delivers an incoming message and its unread count. It updates the stored
                // count, then moves the conversation to the top using the same match-or-prepend
                // rule as onActivityResult, but without the in-place replacement case.
                case 4:
                    Bundle data4 = msg.getData();
                    String count = data4.getString("count");
                    UCJumpUtils utils = UCJumpUtils.getInstance();
                    utils.updateUCUnReadMessageCount(context, count);

                    // 检测当前UC消息是否为第一次
                    SharedPreferences sp = context
                            .getSharedPreferences("uc_per", Context.MODE_PRIVATE);
                    // Records in the "uc_per" preferences that a message has been seen, writing
                    // the key only when it is absent.
                    boolean contains = sp.contains("is_first");
                    if (!contains) {
                        SharedPreferences.Editor edit = sp.edit();
                        edit.putBoolean("is_first", false);
                        edit.commit();
                    }

                    ChatMessage message = (ChatMessage) data4.getParcelable("message");
                    if (contacts == null)
                        contacts = new LinkedList<RecentContacts>();

                    int size4 = contacts.size();
                    if (contacts.isEmpty()) {
                        contacts.addFirst(changeMessageToContacts(message));
                    } else {
                        String jid = application.getMessageKey(message);
                        for (int j = 0; j < size4; j++) {
                            RecentContacts item = contacts.get(j);
                            String bare1 = item.getBare();
                            CMPLog.i("UCMainActivity", "messageJid=" + jid + ",contactJid=" + bare1);
                            if (jid.equals(bare1)) {
                                RecentContacts contact = changeMessageToContacts(message);
                                contacts.remove(j);
                                contacts.addFirst(contact);
                                break;
                            } else {
                                if (!jid.equals(bare1) && j == size4 - 1) {
                                    contacts.addFirst(changeMessageToContacts(message));
                                }
                            }
                        }
                    }

                    // The list was changed in place, so an INIT message with no bundle is used to
                    // rebind the adapter and refresh the empty view and footer.
                    handler.sendEmptyMessage(INIT_RECENT_MSG);
                    break;
                // Code 5 is sent by update when a next page is empty.
                case 5:
                    listView.loadMoreNodata();
                    onLoad();
                    isLoadMore = false;
                    break;
                case MEMBER_DETAIL_INFO:
                    Bundle data6 = msg.getData();
                    String jid = data6.getString("jid");
                    String memberid = data6.getString("memberid");
                    // Both values must be non-empty before the member screen is opened.
                    if (!StringUtils.isEmpty(jid) && !StringUtils.isEmpty(memberid)) {
                        showUserInfo(jid, memberid);
                    }
                    break;
                // Code 7 may carry a string in obj, which is passed to sendCommonMessage. It then
                // always re-queries the first page.
                case 7:
                    if (msg.obj != null) {
                        String uri = (String) msg.obj;
                        UCJumpUtils.getInstance().sendCommonMessage(context, uri);
                    }
                    init();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * This field is static, so it refers to the handler of the most recently created instance of
     * this activity.
     */
    public static Handler handler;
}
