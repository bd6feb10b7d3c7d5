/*
 * Each test starts a chat server with one user and one recent message, plus a MockWebServer that
 * serves a uc config pointing the app at that server. setUp also stores server and user info in
 * the app's managers. login() runs the app's UC login, then builds the connection service the
 * login asked for and waits until it has authenticated. From there, tests act as a page through
 * PluginCaller, as a second Smack user sending messages, or on chat screens built from the intents
 * the app started. Replies arrive on connection threads, so most waits alternate Thread.sleep with
 * idling the main looper, each with a bounded number of rounds. tearDown stops the chat server
 * before the service and the second client disconnect.
 */
package com.rentedex.cmp.plugins.uc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.rentedex.cmp.R;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import com.rentedex.cmp.entity.ServerInfo;
import com.rentedex.cmp.entity.UserInfo;
import com.rentedex.cmp.manager.bg.CMPBackgroundRequestsManager;
import com.rentedex.cmp.manager.service.ServerInfoManager;
import com.rentedex.cmp.manager.user.CMPUserInfoManager;
import com.rentedex.cmp.plugins.PluginCaller;
import com.rentedex.uc.AppContext;
import com.rentedex.uc.KUCActivity;
import com.rentedex.uc.bean.ChatMessage;
import com.rentedex.uc.bean.FeedIQ;
import com.rentedex.uc.bean.UcChatParam;
import com.rentedex.uc.ui.UCChatActivity;
import com.rentedex.uc.ui.HistoryContactListFragment;
import com.rentedex.uc.bean.Filetrans;
import com.rentedex.uc.common.DomXMLReader;
import com.rentedex.uc.common.SendPacket;
import com.rentedex.uc.common.UploadUtil;
import com.rentedex.uc.connection.UCNotificationService;

import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.IQ;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import server.ChatServerStub;

/**
 * Chat: the UC login the app starts from the server's uc config connects and logs in to the chat
 * server; a page then sends one of the app's own IQs through CMPChatPlugin.sendPacket and gets the
 * server's reply.
 */
@RunWith(RobolectricTestRunner.class)
// Smack's STARTTLS to the stand-in stalls with Robolectric's Conscrypt provider; the JDK's TLS is used
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ChatPluginTest {

    /**
     * Package-visible, unlike the other fields; helpers and tests add users, members and messages
     * to it.
     */
    ChatServerStub chat;
    private MockWebServer web;
    /**
     * Set by startChatService, so tearDown can destroy the service; it stays null in tests that
     * never log in.
     */
    private ServiceController<UCNotificationService> service;
    /**
     * The second user's connection, made by otherUser on the first text and reused for later ones
     * in the same test.
     */
    private XMPPConnection other;

    @Before
    public void setUp() throws Exception {
        chat = chatServer();

        web = new MockWebServer();
        // Both enqueued responses share one MockResponse, and MockWebServer serves its queue in
        // order, so two config requests are answered.
        MockResponse ucConfig = new MockResponse().setBody(ucConfig(chat.getPort()));
        // asked at each login (a second one after a logout)
        web.enqueue(ucConfig);
        web.enqueue(ucConfig);
        web.start();

        ServerInfo info = new ServerInfo();
        // web.url("") ends with a slash; the regex drops it so the stored server URL has none.
        info.setServerurl(web.url("").toString().replaceAll("/$", ""));
        info.setServerID("s1");
        com.rentedex.cmp.database.ServerInfoRealmObject o = new com.rentedex.cmp.database.ServerInfoRealmObject();
        o.setServerID("s1");
        o.setJsonString(new Gson().toJson(info));
        // The server info is stored as the Gson JSON of ServerInfo inside the Realm object, both
        // under the same id s1.
        ServerInfoManager.setServerInfo(o);

        UserInfo user = new UserInfo();
        user.setUserID("u1");
        user.setUserName("张三");
        user.setLoginName("zhangsan");
        // The login name is the first part of the chat login name that chatServer registers.
        CMPUserInfoManager.setUserInfo(user);
    }

    @After
    public void tearDown() throws Exception {
        // the server goes first: it closes the streams, so no client's disconnect waits on a read
        chat.stop();
        if (service != null) {
            service.destroy();
        }
        if (other != null) {
            other.disconnect();
        }
        web.shutdown();
        // Clearing the stored server info keeps one test's server URL from reaching the next.
        ServerInfoManager.setServerInfo(null);
    }

    /** The chat server with user 张三 (login zhangsan_js1_sec1) and 李四's message among his recent conversations. */
    public static ChatServerStub chatServer() throws Exception {
        // Port 0 is passed; tests read the actual port back with getPort.
        ChatServerStub chat = new ChatServerStub(0);
        // the chat login name is loginName_jsessionValue_secretValue
        chat.addUser("zhangsan_js1_sec1", "PASSWORD_PLACEHOLDER");
        ChatServerStub.RecentMessage row = new ChatServerStub.RecentMessage();
        row.from = "lisi@localhost/mobile";
        row.to = "zhangsan_js1_sec1@localhost";
        row.timestamp = "2026-12-12T08:30:00.000Z";
        row.type = "chat";
        row.name = "李四";
        row.toname = "张三";
        row.body = "明天九点开会";
        row.count = "1";
        chat.addRecentMessage("zhangsan_js1_sec1@localhost", row);
        chat.start();
        return chat;
    }

    /** The server's uc config that points the app at the chat server on this port. */
    public static String ucConfig(int port) throws Exception {
        // jid, jsessionValue and secretValue match the user added in chatServer; the port goes in
        // as a string.
        return new JSONObject().put("data", new JSONObject()
                .put("extranetIp", "localhost").put("intranetIp", "localhost")
                .put("jid", "zhangsan_js1_sec1@localhost").put("port", String.valueOf(port))
                .put("jsessionValue", "js1").put("secretValue", "sec1")).toString();
    }

    /** The app's UC login: the server's uc config, then the chat connection service it starts. */
    AppContext login() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // ucLogin asks the web server from setUp for the uc config and asks for the connection
        // service, which connect then builds and starts.
        CMPBackgroundRequestsManager.ucLogin(activity);
        return startChatService(activity);
    }

    /** Starts the chat connection service that the app's login asked for and waits for the login. */
    private AppContext startChatService(Activity activity) throws Exception {
        service = connect(activity);
        return AppContext.getInstance();
    }

    /** Starts the chat connection service that the app's login asked for, as its next service, and waits for the login. */
    public static ServiceController<UCNotificationService> connect(Activity activity) throws Exception {
        Intent started = null;
        // Polls up to 100 rounds, 50 ms apart (about 5 s), because the service start can come
        // after a background request returns and is only seen once the looper has run.
        for (int i = 0; i < 100 && started == null; i++) {
            ShadowLooper.idleMainLooper();
            started = shadowOf(activity.getApplication()).getNextStartedService();
            if (started == null) {
                Thread.sleep(50);
            }
        }
        assertNotNull("uc login starts the chat connection service", started);
        assertEquals(UCNotificationService.class.getName(), started.getComponent().getClassName());

        // Robolectric does not run started services by itself, so the service is built from the
        // captured intent and given create and onStartCommand with flags 0 and start id 1.
        ServiceController<UCNotificationService> service = Robolectric.buildService(UCNotificationService.class, started).create().startCommand(0, 1);
        AppContext app = AppContext.getInstance();
        // Waits up to 800 rounds of 50 ms (about 40 s) for the XMPP login, idling the looper each
        // round so posted work can go on.
        for (int i = 0; i < 800 && !app.getUcXmppManager().isAuthenticated(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        ShadowLooper.idleMainLooper();
        assertTrue("logged in to the chat server", app.getUcXmppManager().isAuthenticated());
        // packetListener must be set after login; request registers its observer on it.
        assertNotNull(app.packetListener);
        return service;
    }

    @Test
    public void loginThenSendPacketGetsTheServersReply() throws Exception {
        login();

        // a page opened after the login
        PluginCaller page = new PluginCaller(Robolectric.buildActivity(Activity.class).setup().get());
        // The id recent1 lets the plugin pair the reply with this call; the query asks for up to
        // 20 recent messages.
        String iq = "<iq type=\"get\" id=\"recent1\"><query xmlns=\"recently:msg:query\"><type></type>"
                + "<begin_time></begin_time><end_time></end_time><count>20</count></query></iq>";
        page.call("CMPChatPlugin", "sendPacket",
                new JSONArray().put(new JSONObject().put("data", iq).put("id", "recent1")).toString());
        // Waits up to 200 rounds of 50 ms for the answer from the connection thread.
        for (int i = 0; i < 200 && page.last() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        PluginResult reply = page.last();
        assertNotNull("the reply with the sent id answers the call", reply);
        assertEquals(PluginResult.Status.OK.ordinal(), reply.getStatus());
        // The message is a JSON string; wrapping it in brackets and reading a JSON array unquotes
        // and unescapes it into the reply XML.
        String xml = new JSONArray("[" + reply.getMessage() + "]").getString(0);
        assertTrue(xml, xml.contains("id=\"recent1\""));
        assertTrue(xml, xml.contains("明天九点开会"));
        assertTrue(xml, xml.contains("lisi@localhost/mobile"));
    }

    /** The page opens the chat home as CMPChatPlugin.openChat does. */
    private KUCActivity openChatHome() throws Exception {
        PluginCaller page = new PluginCaller(Robolectric.buildActivity(Activity.class).setup().get());
        page.call("CMPChatPlugin", "openChat", "[]");
        // openChat only starts an intent, so the chat home is built from that intent here.
        return Robolectric.buildActivity(KUCActivity.class, shadowOf(page.activity).getNextStartedActivity()).setup().get();
    }

    /** Waits until the chat home's recent list holds rows. */
    private static HistoryContactListFragment recentList(KUCActivity home) throws Exception {
        // The first fragment of the home is taken as the recent list.
        HistoryContactListFragment list = (HistoryContactListFragment) home.getSupportFragmentManager().getFragments().get(0);
        for (int i = 0; i < 100 && list.contacts.isEmpty(); i++) {
            Thread.sleep(50);
            // Each round runs 600 ms of looper time so delayed posts run, while the sleep gives
            // the connection thread time to answer.
            ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        return list;
    }

    /** Another user (10086 in these tests): a plain Smack client logged in to the stand-in. */
    XMPPConnection otherUser(String name) throws Exception {
        chat.addUser(name, "pw");
        // Smack 3.2 sometimes loses the stream restarted after STARTTLS: the phone tries again
        for (int i = 0; other == null || !other.isAuthenticated(); i++) {
            // Each try makes a new connection. The loop ends once one is authenticated; a failure
            // on the fourth try (i == 3) is rethrown.
            other = new XMPPConnection(new ConnectionConfiguration("localhost", chat.getPort()));
            try {
                other.connect();
                // Smack 3.2 returns from connect before STARTTLS and the stream's login mechanisms are through
                for (int j = 0; j < 100 && !other.isSecureConnection(); j++) {
                    Thread.sleep(50);
                }
                Thread.sleep(300);
                other.login(name, "pw", "pc");
            } catch (Exception e) {
                // The failed connection is dropped before the next try.
                other.disconnect();
                if (i == 3) {
                    throw e;
                }
            }
        }
        return other;
    }

    /** The other user sends a text to the app's user. */
    private void textFromOther(String body) throws Exception {
        // Addressed to the app user's chat login name on the server's domain, with no resource.
        Message message = new Message("zhangsan_js1_sec1@localhost", Message.Type.chat);
        message.setBody(body);
        (other == null ? otherUser("10086") : other).sendPacket(message);
        // A fixed pause lets the server deliver the message before the test looks for it.
        Thread.sleep(300);
    }

    @Test
    public void chatHomeShowsAConversationTheServerRouted() throws Exception {
        login();
        textFromOther("报告已发");
        HistoryContactListFragment list = recentList(openChatHome());
        // Two rows: the routed text and the recent message from chatServer, with the new text
        // first.
        assertEquals(2, list.contacts.size());
        assertEquals("10086@localhost", list.contacts.get(0).getBare());
        assertEquals("报告已发", list.contacts.get(0).getBody());
    }

    @Test
    public void chatHomeShowsTheRecentConversations() throws Exception {
        login();
        HistoryContactListFragment list = recentList(openChatHome());
        // Only the conversation registered in chatServer.
        assertEquals(1, list.contacts.size());
        assertEquals("明天九点开会", list.contacts.get(0).getBody());
    }

    /** Lets the connection threads and the main looper run for about this long. */
    private static void idle(int millis) throws Exception {
        // Runs millis / 50 rounds, so idle(50) is a single round, and a value under 50 runs none.
        for (int i = 0; i < millis / 50; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
    }

    /** The chat screen that tapping the chat home's first row opens. */
    private static UCChatActivity tapFirstRow(KUCActivity home) {
        ListView rows = (ListView) home.findViewById(R.id.lv_all_user);
        // The first data row comes after any header views, so its position is the header count; no
        // row view is passed.
        rows.performItemClick(null, rows.getHeaderViewsCount(), 0);
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertNotNull("the tap opens a chat", opened);
        return Robolectric.buildActivity(UCChatActivity.class, opened).setup().get();
    }

    @Test
    public void tappingARecentConversationOpensItsChat() throws Exception {
        login();
        KUCActivity home = openChatHome();
        recentList(home);
        UCChatActivity screen = tapFirstRow(home);
        // The chat target travels as the UC_CHAT parcelable; chatTo is the sender's address
        // without its resource.
        UcChatParam param = screen.getIntent().getExtras().getParcelable("UC_CHAT");
        assertEquals("lisi@localhost", param.getChatTo());
        assertEquals("李四", param.getToName());
    }

    @Test
    public void loadMoreBringsTheNextPageOfConversations() throws Exception {
        // These 22 rows plus the one from chatServer make 23, more than one page of 20.
        for (int i = 1; i <= 22; i++) {
            ChatServerStub.RecentMessage row = new ChatServerStub.RecentMessage();
            row.from = "u" + (100 + i) + "@localhost/mobile";
            row.to = "zhangsan_js1_sec1@localhost";
            // Minutes 11 to 32 keep the rows' times distinct, with row 1 the oldest.
            row.timestamp = "2026-12-11T08:" + (10 + i) + ":00.000Z";
            row.type = "chat";
            row.body = "第" + i + "条";
            chat.addRecentMessage("zhangsan_js1_sec1@localhost", row);
        }
        login();
        KUCActivity home = openChatHome();
        HistoryContactListFragment list = recentList(home);
        ListView rows = (ListView) home.findViewById(R.id.lv_all_user);
        assertEquals(20, list.contacts.size());
        assertEquals("a full page shows the load-more footer", 1, rows.getFooterViewsCount());
        // The footer is the adapter's last item; clicking its view asks for the next page.
        rows.getAdapter().getView(rows.getAdapter().getCount() - 1, null, rows).performClick();
        for (int i = 0; i < 100 && list.contacts.size() == 20; i++) {
            idle(50);
        }
        assertEquals(23, list.contacts.size());
        // The oldest added row, u101, ends the list after the load, so rows run from newest to
        // oldest.
        assertEquals("u101@localhost", list.contacts.getLast().getBare());
    }

    @Test
    public void chatScreenShowsTheConversationsHistory() throws Exception {
        login();
        textFromOther("报告已发");
        textFromOther("请查收");
        // a page opens the chat by the person's member id, without the chat home
        chat.addMember("m10086", "10086@localhost");
        // Member ids are mapped to chat addresses on the server; chatToOther resolves the member
        // id before opening the chat.
        chat.addMember("m10010", "10010@localhost");
        PluginCaller page = new PluginCaller(Robolectric.buildActivity(Activity.class).setup().get());
        // first a chat with someone who has written nothing; it stays open
        page.call("CMPChatPlugin", "chatToOther", "[{\"memberid\":\"m10010\"}]");
        UCChatActivity empty = Robolectric.buildActivity(UCChatActivity.class,
                shadowOf(page.activity).getNextStartedActivity()).setup().get();
        // past the plugin's double-tap window (800 ms) before the page opens the next chat
        idle(1000);
        page.call("CMPChatPlugin", "chatToOther", "[{\"memberid\":\"m10086\"}]");
        UCChatActivity screen = Robolectric.buildActivity(UCChatActivity.class,
                shadowOf(page.activity).getNextStartedActivity()).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.uc_chat_list);
        // History loads in the background; waits for both texts from the second user.
        for (int i = 0; i < 100 && list.getAdapter().getCount() < 2; i++) {
            idle(50);
        }
        assertEquals(2, list.getAdapter().getCount());
        // The messages appear in the order they were sent.
        assertEquals("报告已发", ((ChatMessage) list.getAdapter().getItem(0)).getBody());
        assertEquals("请查收", ((ChatMessage) list.getAdapter().getItem(1)).getBody());
        assertEquals("the other chat keeps its own history", 0,
                ((ListView) empty.findViewById(R.id.uc_chat_list)).getAdapter().getCount());
    }

    @Test
    public void pageLoginChatLogsIn() throws Exception {
        // the uc config the app stored from the server earlier; the page sends only the address part
        CMPUserInfoManager.setUcInfoJsonObj(new JSONObject().put("jid", "zhangsan_js1_sec1@localhost")
                .put("jsessionValue", "js1").put("secretValue", "sec1"));
        PluginCaller page = new PluginCaller(Robolectric.buildActivity(Activity.class).setup().get());
        // The port in the page's arguments is this test's chat server's port.
        page.call("CMPChatPlugin", "loginChat", new JSONArray().put(new JSONObject().put("jid", "zhangsan_js1_sec1@localhost")
                .put("intranetIp", "localhost").put("extranetIp", "localhost").put("port", String.valueOf(chat.getPort()))).toString());
        // The success message is a JSON string; reading it inside brackets unquotes it.
        assertEquals("登录UC成功", new JSONArray("[" + page.last().getMessage() + "]").getString(0));
        // The plugin's login also asks for the connection service; startChatService builds it and
        // fails the test if authentication never comes.
        startChatService(page.activity);
    }

    @Test
    public void notificationOfAMessageOpensTheSendersChat() throws Exception {
        AppContext app = login();
        textFromOther("在吗");
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // One incoming text leaves exactly one notification.
        assertEquals(1, notifications.getAllNotifications().size());
        // The notification's PendingIntent is unwrapped into the intent a tap would start.
        Intent tapped = shadowOf(notifications.getAllNotifications().get(0).contentIntent).getSavedIntent();
        KUCActivity home = Robolectric.buildActivity(KUCActivity.class, tapped).setup().get();
        recentList(home);
        // The home opened from that intent starts the sender's chat by itself once its list has
        // loaded.
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertNotNull("the chat home opens the sender's chat", opened);
        assertEquals("10086@localhost", ((UcChatParam) opened.getExtras().getParcelable("UC_CHAT")).getChatTo());
    }

    @Test
    public void pageGetsTheUnreadTotal() throws Exception {
        login();
        textFromOther("第一条");
        textFromOther("第二条");
        PluginCaller page = new PluginCaller(Robolectric.buildActivity(Activity.class).setup().get());
        page.call("CMPChatPlugin", "getUnreadChatNumber", "[]");
        // Two unread texts from the second user give the total 2, answered as the plain message
        // text.
        assertEquals("2", page.last().getMessage());
    }

    @Test
    public void pageRegisteredBeforeTheLoginGetsItsReply() throws Exception {
        PluginCaller page = new PluginCaller(Robolectric.buildActivity(Activity.class).setup().get());
        // checkChatState is called before any login, so the page is made known to the plugin
        // before the connection exists, and the reply must still reach it afterwards.
        page.call("CMPChatPlugin", "checkChatState", "[]");
        login();
        String xml = sendPacket(page, "<iq type=\"get\" id=\"recent2\"><query xmlns=\"recently:msg:query\"><count>20</count></query></iq>", "recent2", null);
        assertTrue(xml, xml.contains("明天九点开会"));
    }

    @Test
    public void loginAfterALogoutGetsRepliesAgain() throws Exception {
        login();
        PluginCaller page = new PluginCaller(Robolectric.buildActivity(Activity.class).setup().get());
        // After logoutChat, the second login is answered by the second enqueued uc config.
        page.call("CMPChatPlugin", "logoutChat", "[]");
        login();
        String xml = sendPacket(page, "<iq type=\"get\" id=\"recent3\"><query xmlns=\"recently:msg:query\"><count>20</count></query></iq>", "recent3", null);
        assertTrue(xml, xml.contains("明天九点开会"));
    }

    @Test
    public void sendPacketWithAnXmlnsKeepsTheRepliesPayload() throws Exception {
        login();
        PluginCaller page = new PluginCaller(Robolectric.buildActivity(Activity.class).setup().get());
        // The xmlns field names the namespace of the reply's payload; the disco#info feature
        // element must survive into the answer.
        String xml = sendPacket(page, "<iq type=\"get\" id=\"disco1\" to=\"localhost\"><query xmlns=\"http://jabber.org/protocol/disco#info\"/></iq>",
                "disco1", "http://jabber.org/protocol/disco#info");
        assertTrue(xml, xml.contains("<feature var='http://jabber.org/protocol/disco#info'"));
    }

    @Test
    public void reconnectBannerSaysWhatToDo() throws Exception {
        // There is no login here, so the home shows the disconnected banner and its fixed text.
        TextView banner = (TextView) openChatHome().findViewById(R.id.tv_uc_reconnect);
        assertEquals("聊天连接已断开，点击重新连接", banner.getText().toString());
    }

    /** The page sends an IQ through CMPChatPlugin.sendPacket and waits for the reply with its id. */
    private static String sendPacket(PluginCaller page, String iq, String id, String xmlns) throws Exception {
        // Results are counted before the call, so earlier answers on the same page aren't taken
        // for this reply.
        int before = page.results.size();
        JSONObject packet = new JSONObject().put("data", iq).put("id", id);
        // xmlns goes into the packet only when given.
        if (xmlns != null) {
            packet.put("xmlns", xmlns);
        }
        page.call("CMPChatPlugin", "sendPacket", new JSONArray().put(packet).toString());
        for (int i = 0; i < 200 && page.results.size() == before; i++) {
            idle(50);
        }
        assertTrue("the reply with the sent id answers the call", page.results.size() > before);
        return new JSONArray("[" + page.last().getMessage() + "]").getString(0);
    }

    /** Sends a request and waits for the IQ with this packet id among the packets the app's listener passes on. */
    static IQ request(AppContext app, final String packetId, Runnable send) throws Exception {
        // A one-element array lets the anonymous observer hand the reply back to this method.
        final IQ[] got = new IQ[1];
        Observer observer = new Observer() {
            @Override
            public void update(Observable observable, Object data) {
                // Only an IQ with the matching packet id is kept; other packets passing through
                // are ignored.
                if (data instanceof IQ && packetId.equals(((IQ) data).getPacketID())) {
                    got[0] = (IQ) data;
                }
            }
        };
        // The observer is added before send runs, so a quick reply isn't missed; finally removes
        // it even when the wait fails.
        app.packetListener.addObserver(observer);
        try {
            send.run();
            // Waits up to 200 rounds of 50 ms (about 10 s) without idling the looper.
            for (int i = 0; i < 200 && got[0] == null; i++) {
                Thread.sleep(50);
            }
        } finally {
            app.packetListener.deleteObserver(observer);
        }
        assertNotNull("reply " + packetId, got[0]);
        return got[0];
    }

    @Test
    public void fileIsUploadedAndDownloadedThroughTheFiletransAddresses() throws Exception {
        AppContext app = login();
        final XMPPConnection conn = app.connection();
        // The file sits in the app's cache directory, and its path goes into the upload request.
        final File file = new File(app.getCacheDir(), "plan.txt");
        FileOutputStream out = new FileOutputStream(file);
        out.write("下周计划：周一评审".getBytes("UTF-8"));
        out.close();

        // the sender asks for an upload address as the chat screen does, then uploads
        Filetrans upload = DomXMLReader.getNewFiletrans(request(app, SendPacket.FILETRANS_9, new Runnable() {
            @Override
            public void run() {
                SendPacket.getFileUplaodUrl(conn, "lisi@localhost", file.getAbsolutePath());
            }
        }));
        assertEquals("plan.txt", upload.getName());
        // The upload goes to the upload URL with the id appended, and the returned value must
        // equal that same id.
        assertEquals(upload.getId(), UploadUtil.uploadToServer(file.getAbsolutePath(), upload.getUploadUrl() + upload.getId()));

        // the receiver asks for the download address of that id and downloads the file
        final String id = upload.getId();
        Filetrans download = DomXMLReader.getNewFiletrans(request(app, SendPacket.FILETRANS_77, new Runnable() {
            @Override
            public void run() {
                // The download address is asked for by the uploaded id, under the app's own JID.
                SendPacket.getFileDownloadUrl(conn, AppContext.JID, id);
            }
        }));
        File copy = new File(app.getCacheDir(), "copy/plan.txt");
        // downloadUCAttachmentFile must return the path it was given, here under a copy
        // subdirectory.
        assertEquals(copy.getAbsolutePath(), UploadUtil.downloadUCAttachmentFile(download.getDownloadUrl(), copy.getAbsolutePath()));
        assertEquals("下周计划：周一评审", new String(java.nio.file.Files.readAllBytes(copy.toPath()), "UTF-8"));

        // a file the server no longer has is answered with the expiry code
        IQ gone = request(app, SendPacket.FILETRANS_77, new Runnable() {
            @Override
            public void run() {
                // No file was uploaded under id 999, so the reply carries the FILE_OVERTIME code.
                SendPacket.getFileDownloadUrl(conn, AppContext.JID, "999");
            }
        });
        assertTrue(gone.toXML(), gone.toXML().contains("code=\"" + AppContext.FILE_OVERTIME + "\""));
    }

    @Test
    public void aCutOffHistoryReplyIsReadToItsEnd() throws Exception {
        String jid = AppContext.JID;
        // AppContext.JID is static, so it is saved here and restored before the assertions, which
        // keeps a failure from leaving it changed.
        AppContext.JID = "zhangsan_js1_sec1@localhost/mobile";
        final List<?>[] read = new List<?>[1];
        // the reply ends inside its message, before </message>
        Thread parse = new Thread(new Runnable() {
            @Override
            public void run() {
                read[0] = DomXMLReader.readNewMessage(new FeedIQ("<query xmlns='history:msg:query'><messages>"
                        + "<message from='lisi@localhost/mobile' to='zhangsan_js1_sec1@localhost' timestamp='2026-12-12T08:30:00.000Z' type='chat'>"
                        + "<body>明天九点开会</body>"));
            }
        });
        // A daemon thread with a 5 s join makes a parse that never ends fail the test instead of
        // hanging it or blocking the JVM's exit.
        parse.setDaemon(true);
        parse.start();
        parse.join(5000);
        AppContext.JID = jid;
        assertTrue("the history read ends", !parse.isAlive());
        // The cut-off message still counts, so exactly one message is read.
        assertEquals(1, read[0].size());
    }
}
