/*
 * Checks chat groups end to end against the server used by ChatPluginTest, whose setUp, tearDown
 * and login wrap every test. A second XMPP client for the other member records each packet it
 * receives in a shared list, which the tests poll. Group requests are sent with SendPacket through
 * ChatPluginTest.request, and the replies are parsed with DomXMLReader. Screens are built with
 * Robolectric and polled up to 200 times at 50 ms, with the main looper idled between checks so UI
 * work posted from connection threads can run. Staff entries are added before any login, and the
 * other client connects before a group is made so its notices are caught.
 */
package com.rentedex.cmp.plugins.uc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.view.menu.MenuBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.util.Pair;

import com.rentedex.cmp.R;
import com.rentedex.uc.AppContext;
import com.rentedex.uc.BaseActivity;
import com.rentedex.uc.bean.UcChatParam;
import com.rentedex.uc.group.ui.UCAddGroupActivity;
import com.rentedex.uc.group.ui.UCGroupListActivity;
import com.rentedex.uc.ui.UCChatActivity;
import com.rentedex.uc.ui.UCGroupActivity;
import com.rentedex.uc.ui.view.RefreshListLayout;
import com.rentedex.uc.bean.GroupInfo;
import com.rentedex.uc.common.DomXMLReader;
import com.rentedex.uc.common.SendPacket;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Chat groups against the chat server stand-in's group service, with ChatPluginTest's login; a second
 * member (李四) is another client of the same server.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class GroupChatTest {

    /**
     * The logged-in user's JID; create() makes this user the group master, which the first test
     * asserts.
     */
    static final String ME = "zhangsan_js1_sec1@localhost";
    static final String LISI = "lisi@localhost";

    /**
     * Used as a helper rather than run as a test: its server, login, second-user connection and
     * staff registry are reused here.
     */
    final ChatPluginTest base = new ChatPluginTest();
    /**
     * Guarded by its own monitor because the connection's listener thread appends while the test
     * thread scans and removes.
     */
    private final List<Packet> lisiGot = new ArrayList<Packet>();
    private XMPPConnection lisi;

    @Before
    public void setUp() throws Exception {
        base.setUp();
        // Staff ids matter later: u1 is passed in groupChat's UcChatParam, and u2 is the id
        // expected in the member info page URL.
        base.chat.groups().addStaff("u1", ME, "张三", "");
        base.chat.groups().addStaff("u2", LISI, "李四", "");
    }

    @After
    public void tearDown() throws Exception {
        base.tearDown();
    }

    /** 李四's own client: what reaches him is kept in lisiGot. */
    XMPPConnection lisi() throws Exception {
        lisi = base.otherUser("lisi");
        // With a null filter every packet is recorded, IQ replies included, which the
        // destroyed-group test depends on when it looks for the create reply.
        lisi.addPacketListener(new PacketListener() {
            @Override
            public void processPacket(Packet packet) {
                synchronized (lisiGot) {
                    lisiGot.add(packet);
                }
            }
        }, null);
        return lisi;
    }

    /** Waits for a message of this type to 李四. */
    Message lisiGets(String type) throws Exception {
        // 200 tries with 50 ms sleeps gives the message about ten seconds to arrive before the
        // AssertionError.
        for (int i = 0; i < 200; i++) {
            synchronized (lisiGot) {
                for (Packet packet : lisiGot) {
                    // Matches on the enum constant's name, so the type must be given exactly as
                    // that name, for example "groupchat".
                    if (packet instanceof Message && type.equals(((Message) packet).getType().name())) {
                        // Returning right after the removal avoids a
                        // ConcurrentModificationException, and removal stops a consumed message
                        // from satisfying a later wait.
                        lisiGot.remove(packet);
                        return (Message) packet;
                    }
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("李四 gets no " + type);
    }

    /** The app creates a group with 李四 as the group list's create does. */
    GroupInfo create(AppContext app, final String name) throws Exception {
        final XMPPConnection conn = app.connection();
        // The packet that ChatPluginTest.request returns for the CREATE_GROUP_FLAG exchange is
        // parsed into a pair: the success flag first, then the new group.
        Pair<Boolean, GroupInfo> created = DomXMLReader.isSuccessCreateGroup(ChatPluginTest.request(app, SendPacket.CREATE_GROUP_FLAG, new Runnable() {
            @Override
            public void run() {
                // The member list holds both users, so the group has two members; the titles
                // checked later end in "(2)".
                SendPacket.createGroupInfo(conn, ME, new ArrayList<String>(Arrays.asList(LISI, ME)), name);
            }
        }));
        assertTrue("group created", created.first);
        return created.second;
    }

    @Test
    public void groupIsListedChattedChangedAndDestroyedByTheGroupService() throws Exception {
        final AppContext app = base.login();
        final XMPPConnection conn = app.connection();
        lisi();
        final String group = create(app, "project").getGroupJid();
        // The other member learns of the group through an add_group message sent from the new
        // group's JID.
        assertEquals(group, lisiGets("add_group").getFrom());

        // the group list and the members
        List<GroupInfo> list = DomXMLReader.getAllGroupList(ChatPluginTest.request(app, SendPacket.ALL_CHAT_GROUP, new Runnable() {
            @Override
            public void run() {
                SendPacket.queryAllGroupList(conn, ME);
            }
        }).toXML()).getResultList();
        // Takes the first entry, so this relies on the freshly created group being the only or
        // first group listed for this user.
        assertEquals(group, list.get(0).getGroupJid());
        assertEquals(ME, list.get(0).getGroupMasterJid());
        // getGroupMembers yields a map from member JID to display name, here looked up by the
        // second member's JID.
        assertEquals("李四", DomXMLReader.getGroupMembers(ChatPluginTest.request(app, "group_jids", new Runnable() {
            @Override
            public void run() {
                SendPacket.getGroupContactList(conn, group);
            }
        })).get(LISI));

        // a group chat message reaches the other member from the group
        Message message = new Message(group, Message.Type.groupchat);
        message.setFrom(AppContext.JID);
        message.setBody("明天评审");
        conn.sendPacket(message);
        // The message arrives with the group JID as its sender, not the sending user's JID, which
        // the next assertions check.
        Message got = lisiGets("groupchat");
        assertEquals("明天评审", got.getBody());
        assertEquals(group, got.getFrom());

        // removed: 李四 is told he is out; the group is then destroyed
        assertTrue(DomXMLReader.isSuccessRemoveGroupMember(ChatPluginTest.request(app, SendPacket.REMOVE_GROUP_MEMBER_FLAG, new Runnable() {
            @Override
            public void run() {
                SendPacket.removeGroupMember(conn, Arrays.asList(LISI), ME, group);
            }
        })));
        // The removal notice carries its details in an extension named "extension" with an empty
        // namespace, holding the removed member's name and the group name.
        DefaultPacketExtension out = (DefaultPacketExtension) lisiGets("kitout_group").getExtension("extension", "");
        assertEquals("李四", out.getValue("name"));
        assertEquals("project", out.getValue("groupname"));
        assertTrue(DomXMLReader.isSuccessDestroyGroup(ChatPluginTest.request(app, SendPacket.DESTROY_GROUP_FLAG, new Runnable() {
            @Override
            public void run() {
                SendPacket.destroyGroupInfo(conn, ME, group);
            }
        })));
    }

    @Test
    public void groupWithAChineseNameIsSavedAndTheSessionStays() throws Exception {
        AppContext app = base.login();
        // Checks that a non-ASCII group name survives the round trip, and then that the session is
        // still authenticated and connected.
        assertEquals("合同评审组", create(app, "合同评审组").getGroupName());
        assertTrue(app.getUcXmppManager().isAuthenticated());
        assertTrue(app.connection().isConnected());
    }

    @Test
    public void destroyedGroupNoticeReachesTheListenerAsItsType() throws Exception {
        AppContext app = base.login();
        final XMPPConnection other = lisi();
        // Here the second member creates the group with the app's user as its only other member,
        // so the app only receives the later destroy notice.
        SendPacket.createGroupInfo(other, LISI, new ArrayList<String>(Arrays.asList(ME)), "weekly");
        IQ created = null;
        // Scans without removing anything; if several replies match, the last one found wins.
        for (int i = 0; i < 200 && created == null; i++) {
            Thread.sleep(50);
            synchronized (lisiGot) {
                for (Packet packet : lisiGot) {
                    if (packet instanceof IQ && SendPacket.CREATE_GROUP_FLAG.equals(packet.getPacketID())) {
                        created = (IQ) packet;
                    }
                }
            }
        }
        SendPacket.destroyGroupInfo(other, LISI, DomXMLReader.isSuccessCreateGroup(created).second.getGroupJid());
        Intent destroyed = null;
        for (int i = 0; i < 200 && destroyed == null; i++) {
            // Idling runs the work the app posted to the main thread, which is where the broadcast
            // is recorded.
            ShadowLooper.idleMainLooper();
            for (Intent intent : shadowOf(app).getBroadcastIntents()) {
                // The action string is compared exactly as the app sends it, spelling included.
                if ("com.rentedex.mobile.android.DESTORY_GROUP".equals(intent.getAction())) {
                    destroyed = intent;
                }
            }
            Thread.sleep(50);
        }
        assertNotNull("the destroyed group's notice is broadcast", destroyed);
        assertEquals("destroy_group", destroyed.getStringExtra("type"));
    }

    /** Waits until the screen's title is this. */
    static void titleBecomes(BaseActivity screen, String title) throws Exception {
        // Polls until the toolbar title matches; the final assertEquals reports the actual title
        // if the wait timed out.
        for (int i = 0; i < 200 && !title.equals(String.valueOf(screen.getToolbar().getTitle())); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(title, String.valueOf(screen.getToolbar().getTitle()));
    }

    /**
     * Depth-first search, children in index order, with the given view itself checked first; it
     * returns the first match or null if there is none.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The group chat screen as the group list opens it. */
    static UCChatActivity groupChat(AppContext app, GroupInfo group) {
        Intent intent = new Intent(app, UCChatActivity.class);
        Bundle extras = new Bundle();
        // The "groupchat" type and the group's JID and name make the chat screen open as a group
        // conversation for the u1 staff entry.
        extras.putParcelable("UC_CHAT", new UcChatParam(ME, group.getGroupJid(), "张三", "", group.getGroupName(), "groupchat", "u1"));
        intent.putExtras(extras);
        // setup() drives the activity through create, start and resume, so its toolbar menu exists
        // when the caller reads it.
        return Robolectric.buildActivity(UCChatActivity.class, intent).setup().get();
    }

    @Test
    public void groupChatScreenAndGroupListOpenTheGroupsMembersEditAndDetail() throws Exception {
        AppContext app = base.login();
        GroupInfo group = create(app, "project");

        // the group chat screen's title bar: the member list, then the group's edit screen
        UCChatActivity chat = groupChat(app, group);
        MenuBuilder menu = (MenuBuilder) chat.getToolbar().getMenu();
        // Menu item 0 opens the member list, and item 1 (below) opens the edit screen through
        // startActivityForResult.
        menu.performItemAction(menu.getItem(0), 0);
        Intent members = shadowOf(chat).getNextStartedActivity();
        assertEquals(UCGroupActivity.class.getName(), members.getComponent().getClassName());
        // The member list's title carries the member count, two after create().
        titleBecomes(Robolectric.buildActivity(UCGroupActivity.class, members).setup().get(), "群组列表(2)");
        menu.performItemAction(menu.getItem(1), 0);
        Intent edit = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(UCAddGroupActivity.GROUP_EDIT, edit.getIntExtra(UCAddGroupActivity.TYPE_KEY, 0));
        titleBecomes(Robolectric.buildActivity(UCAddGroupActivity.class, edit).setup().get(), "project(2)");

        // the group list: a long press on a group opens its detail
        Intent list = new Intent(app, UCGroupListActivity.class).putExtra("UC_JID", ME);
        ActivityController<UCGroupListActivity> groupList = Robolectric.buildActivity(UCGroupListActivity.class, list).setup();
        UCGroupListActivity groups = groupList.get();
        // The list view sits inside a RefreshListLayout somewhere under vp_uc_group_list, so it is
        // found by type.
        ListView listView = find(groups.findViewById(R.id.vp_uc_group_list), RefreshListLayout.class).getListView();
        // Adapter position getHeaderViewsCount() is the first real row; the wait below lasts until
        // the adapter holds more than the header and footer rows, meaning a group has loaded.
        int first = listView.getHeaderViewsCount();
        for (int i = 0; i < 200 && listView.getAdapter().getCount() <= first + listView.getFooterViewsCount(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // The long press goes to the row's rl child view, which is where the list handles it.
        listView.getAdapter().getView(first, null, listView).findViewById(R.id.rl).performLongClick();
        Intent detail = shadowOf(groups).getNextStartedActivity();
        assertEquals(UCAddGroupActivity.GROUP_DETAIL, detail.getIntExtra(UCAddGroupActivity.TYPE_KEY, 0));
        titleBecomes(Robolectric.buildActivity(UCAddGroupActivity.class, detail).setup().get(), "project(2)");

        // the closed list's page controller no longer listens for packets
        int listening = app.packetListener.countObservers();
        groupList.pause().stop().destroy();
        // Destroying the list screen must remove exactly one observer from the app's packet
        // listener.
        assertEquals(listening - 1, app.packetListener.countObservers());
    }

    @Test
    public void groupDetailClosesOnTheNoTipNoticeOfItsGroup() throws Exception {
        final AppContext app = base.login();
        final GroupInfo group = create(app, "project");
        // The detail screen needs the group JID, the name and the user's JID to know which group's
        // notices concern it.
        Intent intent = new Intent(app, UCAddGroupActivity.class).putExtra(UCAddGroupActivity.TYPE_KEY, UCAddGroupActivity.GROUP_DETAIL)
                .putExtra("groupJid", group.getGroupJid()).putExtra("groupName", "project").putExtra("UC_JID", ME);
        Robolectric.buildActivity(UCAddGroupActivity.class, intent).setup();

        // the master ends the group from another device: this one gets the no-tip notice
        SendPacket.destroyGroupInfo(app.connection(), ME, group.getGroupJid());
        // The screen's reaction is a dialog, so the test polls for the latest AlertDialog while
        // idling the main looper.
        for (int i = 0; i < 200 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertNotNull("the detail tells the group is gone", ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void chatScreenShowsThePersonsAndTheGroupsHeadAndOpensAMembersInfo() throws Exception {
        MockWebServer heads = new MockWebServer();
        // Every request gets the same 1x1 PNG, whatever path was asked for.
        heads.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setBody(new Buffer().write(Base64.getDecoder().decode(PNG)));
            }
        });
        heads.start();
        // Re-registers u2, now with a head image URL on the mock server, before login so the app
        // sees it.
        base.chat.groups().addStaff("u2", LISI, "李四", heads.url("/head/u2.png").toString());
        AppContext app = base.login();
        XMPPConnection other = lisi();
        GroupInfo group = create(app, "project");
        try {
            // the person's head in a single chat, the group's (its members' heads) in the group chat
            Intent single = new Intent(app, UCChatActivity.class);
            Bundle extras = new Bundle();
            // A one-to-one chat with the second member, with the "chat" type and an empty group
            // name.
            extras.putParcelable("UC_CHAT", new UcChatParam(ME, LISI, "张三", "李四", "", "chat", "u1"));
            single.putExtras(extras);
            headShows(Robolectric.buildActivity(UCChatActivity.class, single).setup().get());
            UCChatActivity chat = groupChat(app, group);
            headShows(chat);

            // 李四 writes to the group; a tap on his head opens his info page
            Message message = new Message(group.getGroupJid(), Message.Type.groupchat);
            message.setBody("收到");
            // A message from the other member gives the list a row with his head, which the tap
            // below needs.
            other.sendPacket(message);
            ListView list = (ListView) chat.findViewById(R.id.uc_chat_list);
            for (int i = 0; i < 200 && list.getAdapter().getCount() == 0; i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
            }
            // The tap goes to the head image of the first row, the other member's message.
            list.getAdapter().getView(0, null, list).findViewById(R.id.head_chatting_state_iv).performClick();
            Intent info = null;
            // The info page may be started after posted work runs, so the main looper is idled on
            // each try.
            for (int i = 0; i < 200 && info == null; i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
                info = shadowOf(chat).getNextStartedActivity();
            }
            assertNotNull("the member's info page opens", info);
            // The page URL must name staff id u2, the one registered for the second member; the
            // URL itself is the failure message.
            assertTrue(info.getStringExtra("url"), info.getStringExtra("url").contains("id=u2"));
        } finally {
            // Shuts the image server down even when an assertion fails.
            heads.shutdown();
        }
    }

    // a 1x1 PNG
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==";

    private static void headShows(UCChatActivity chat) throws Exception {
        // The head counts as shown once the toolbar has a logo, which may be set after an
        // asynchronous image load.
        for (int i = 0; i < 200 && chat.getToolbar().getLogo() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertNotNull("the title bar shows the head", chat.getToolbar().getLogo());
    }
}
