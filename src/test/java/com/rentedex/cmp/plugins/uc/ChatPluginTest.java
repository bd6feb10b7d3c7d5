package com.rentedex.cmp.plugins.uc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Observable;
import java.util.Observer;
import com.rentedex.cmp.entity.ServerInfo;
import com.rentedex.cmp.entity.UserInfo;
import com.rentedex.cmp.manager.bg.CMPBackgroundRequestsManager;
import com.rentedex.cmp.manager.service.ServerInfoManager;
import com.rentedex.cmp.manager.user.CMPUserInfoManager;
import com.rentedex.cmp.plugins.PluginCaller;
import com.rentedex.uc.AppContext;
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
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.IQ;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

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

    ChatServerStub chat;
    private MockWebServer web;
    private ServiceController<UCNotificationService> service;

    @Before
    public void setUp() throws Exception {
        chat = new ChatServerStub(0);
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

        web = new MockWebServer();
        web.enqueue(new MockResponse().setBody(new JSONObject().put("data", new JSONObject()
                .put("extranetIp", "localhost").put("intranetIp", "localhost")
                .put("jid", "zhangsan_js1_sec1@localhost").put("port", String.valueOf(chat.getPort()))
                .put("jsessionValue", "js1").put("secretValue", "sec1")).toString()));
        web.start();

        ServerInfo info = new ServerInfo();
        info.setServerurl(web.url("").toString().replaceAll("/$", ""));
        info.setServerID("s1");
        com.rentedex.cmp.database.ServerInfoRealmObject o = new com.rentedex.cmp.database.ServerInfoRealmObject();
        o.setServerID("s1");
        o.setJsonString(new Gson().toJson(info));
        ServerInfoManager.setServerInfo(o);

        UserInfo user = new UserInfo();
        user.setUserID("u1");
        user.setUserName("张三");
        user.setLoginName("zhangsan");
        CMPUserInfoManager.setUserInfo(user);
    }

    @After
    public void tearDown() throws Exception {
        if (service != null) {
            service.destroy();
        }
        chat.stop();
        web.shutdown();
        ServerInfoManager.setServerInfo(null);
    }

    /** The app's UC login: the server's uc config, then the chat connection service it starts. */
    AppContext login() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CMPBackgroundRequestsManager.ucLogin(activity);
        Intent started = null;
        for (int i = 0; i < 100 && started == null; i++) {
            ShadowLooper.idleMainLooper();
            started = shadowOf(activity.getApplication()).getNextStartedService();
            if (started == null) {
                Thread.sleep(50);
            }
        }
        assertNotNull("uc login starts the chat connection service", started);
        assertEquals(UCNotificationService.class.getName(), started.getComponent().getClassName());

        service = Robolectric.buildService(UCNotificationService.class, started).create().startCommand(0, 1);
        AppContext app = AppContext.getInstance();
        for (int i = 0; i < 800 && app.packetListener == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue("logged in to the chat server", app.getUcXmppManager().isAuthenticated());
        assertNotNull(app.packetListener);
        return app;
    }

    @Test
    public void loginThenSendPacketGetsTheServersReply() throws Exception {
        login();

        // a page opened after the login
        PluginCaller page = new PluginCaller(Robolectric.buildActivity(Activity.class).setup().get());
        String iq = "<iq type=\"get\" id=\"recent1\"><query xmlns=\"recently:msg:query\"><type></type>"
                + "<begin_time></begin_time><end_time></end_time><count>20</count></query></iq>";
        page.call("CMPChatPlugin", "sendPacket",
                new JSONArray().put(new JSONObject().put("data", iq).put("id", "recent1")).toString());
        for (int i = 0; i < 200 && page.last() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        PluginResult reply = page.last();
        assertNotNull("the reply with the sent id answers the call", reply);
        assertEquals(PluginResult.Status.OK.ordinal(), reply.getStatus());
        String xml = new JSONArray("[" + reply.getMessage() + "]").getString(0);
        assertTrue(xml, xml.contains("id=\"recent1\""));
        assertTrue(xml, xml.contains("明天九点开会"));
        assertTrue(xml, xml.contains("lisi@localhost/mobile"));
    }

    /** Sends a request and waits for the IQ with this packet id among the packets the app's listener passes on. */
    private static IQ request(AppContext app, final String packetId, Runnable send) throws Exception {
        final IQ[] got = new IQ[1];
        Observer observer = new Observer() {
            @Override
            public void update(Observable observable, Object data) {
                if (data instanceof IQ && packetId.equals(((IQ) data).getPacketID())) {
                    got[0] = (IQ) data;
                }
            }
        };
        app.packetListener.addObserver(observer);
        try {
            send.run();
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
        assertEquals(upload.getId(), UploadUtil.uploadToServer(file.getAbsolutePath(), upload.getUploadUrl() + upload.getId()));

        // the receiver asks for the download address of that id and downloads the file
        final String id = upload.getId();
        Filetrans download = DomXMLReader.getNewFiletrans(request(app, SendPacket.FILETRANS_77, new Runnable() {
            @Override
            public void run() {
                SendPacket.getFileDownloadUrl(conn, AppContext.JID, id);
            }
        }));
        File copy = new File(app.getCacheDir(), "copy/plan.txt");
        assertEquals(copy.getAbsolutePath(), UploadUtil.downloadUCAttachmentFile(download.getDownloadUrl(), copy.getAbsolutePath()));
        assertEquals("下周计划：周一评审", new String(java.nio.file.Files.readAllBytes(copy.toPath()), "UTF-8"));

        // a file the server no longer has is answered with the expiry code
        IQ gone = request(app, SendPacket.FILETRANS_77, new Runnable() {
            @Override
            public void run() {
                SendPacket.getFileDownloadUrl(conn, AppContext.JID, "999");
            }
        });
        assertTrue(gone.toXML(), gone.toXML().contains("code=\"" + AppContext.FILE_OVERTIME + "\""));
    }
}
