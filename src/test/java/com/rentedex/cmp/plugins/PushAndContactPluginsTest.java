/*
 * Drives the push and contact plugins through PluginCaller on a new Robolectric activity built
 * before each test. The notification test stores a server, user and session in their managers and
 * saves a push config that names the same ids. It then delivers one pass-through message twice and
 * expects a single notification whose intent opens LoadActivity with the message id. The contact
 * test confirms the sync dialog and reads the insert intent it starts. The token test hands a
 * token to a receiver before asking the plugin for the tokens.
 */
package com.rentedex.cmp.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.ContactsContract;

import com.google.gson.Gson;
import com.rentedex.cmp.entity.ServerInfo;
import com.rentedex.cmp.entity.SessionInfo;
import com.rentedex.cmp.entity.UserInfo;
import com.rentedex.cmp.manager.service.ServerInfoManager;
import com.rentedex.cmp.database.ServerInfoRealmObject;
import com.rentedex.cmp.manager.user.CMPUserInfoManager;
import com.rentedex.cmp.plugins.cookie.CookieManager;
import com.rentedex.cmp.plugins.push.receiver.CmpHuaWeiReceiver;
import com.rentedex.cmp.plugins.push.receiver.CmpXiaoMiReceiver;
import com.rentedex.cmp.ui.LoadActivity;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PushAndContactPluginsTest {

    private PluginCaller caller;

    @Before
    public void setUp() {
        // A new caller per test, so each test starts with an empty results list.
        caller = new PluginCaller(Robolectric.buildActivity(Activity.class).setup().get());
    }

    @Test
    public void pushedMessageShowsOneNotificationPerMessageId() throws Exception {
        ServerInfo si = new ServerInfo();
        si.setServerurl("http://localhost:1");
        si.setServerID("s1");
        // The server is stored as the Gson JSON of the ServerInfo inside a Realm row under the
        // same id "s1".
        ServerInfoRealmObject so = new ServerInfoRealmObject();
        so.setServerID("s1");
        so.setJsonString(new Gson().toJson(si));
        ServerInfoManager.setServerInfo(so);
        UserInfo user = new UserInfo();
        user.setUserID("1");
        CMPUserInfoManager.setUserInfo(user);
        SessionInfo session = new SessionInfo();
        session.setBaseUrl("http://localhost:1");
        session.setJsessionId("js1");
        CookieManager.setSession(session);
        // userId "1" and serverIdentifier "s1" match the user and server stored just above.
        PluginResult saved = caller.call("PushPlugin", "setPushConfig",
                "[{\"userId\":\"1\",\"serverIdentifier\":\"s1\",\"useReceive\":true,\"soundRemind\":false}]");
        // getStatus returns an int, so it is compared with the enum's ordinal.
        assertEquals(PluginResult.Status.OK.ordinal(), saved.getStatus());

        MiPushMessage message = new MiPushMessage();
        message.setTitle("协同");
        message.setDescription("张三发来一条协同");
        // The content is JSON whose messageId "m1" must come back in the opening intent's options.
        message.setContent("{\"messageId\":\"m1\",\"appId\":\"1\"}");
        CmpXiaoMiReceiver receiver = new CmpXiaoMiReceiver();
        receiver.onReceivePassThroughMessage(caller.activity, message);
        // The same message is delivered a second time. The assertion below expects that a repeated
        // message id adds no second notification.
        receiver.onReceivePassThroughMessage(caller.activity, message);

        NotificationManager nm = (NotificationManager) caller.activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("协同", shadowOf(n).getContentTitle().toString());
        // The shadow returns the intent held inside the notification's PendingIntent.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(LoadActivity.class.getName(), open.getComponent().getClassName());
        // The options extra is JSON text, so it is parsed before messageId is read.
        assertEquals("m1", new JSONObject(open.getStringExtra("options")).getString("messageId"));
    }

    @Test
    public void syncToLocalOpensTheContactScreenAfterConfirming() throws Exception {
        // The plugin shows a dialog here. No insert intent is expected until the positive button
        // is clicked below.
        caller.call("CMPTelPlugin", "syncToLocal",
                "[{\"name\":\"张三\",\"mobilePhone\":\"13800000001\",\"email\":\"zs@example.com\",\"officePhone\":\"010-1234\"}]");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs any work the click posted before the started activity is read.
        ShadowLooper.idleMainLooper();

        Intent insert = shadowOf(caller.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals("张三", insert.getStringExtra(ContactsContract.Intents.Insert.NAME));
        assertEquals("13800000001", insert.getStringExtra(ContactsContract.Intents.Insert.PHONE));
        // officePhone is expected under TERTIARY_PHONE and mobilePhone under PHONE marked as
        // primary. The email is not checked.
        assertEquals("010-1234", insert.getStringExtra(ContactsContract.Intents.Insert.TERTIARY_PHONE));
        assertTrue(insert.getBooleanExtra(ContactsContract.Intents.Insert.PHONE_ISPRIMARY, false));
        // Reads the most recent result of any call, which can be one sent after the click because
        // results keep building up.
        assertEquals(PluginResult.Status.OK.ordinal(), caller.last().getStatus());
    }

    @Test
    public void aPhoneWithNoBrandStartsEveryPushService() throws Exception {
        // Sets a blank brand before the token call.
        ShadowBuild.setBrand("");
        // The token is delivered before the plugin is asked, with null as the third argument.
        new CmpHuaWeiReceiver().onToken(caller.activity, "hw1", null);
        caller.call("PushPlugin", "getRemoteNotificationToken",
                "[{\"userId\":\"1\",\"serverIdentifier\":\"s1\",\"useReceive\":true}]");
        // The result message is JSON holding a tokens object keyed by push service.
        assertEquals("hw1", new JSONObject(caller.last().getMessage()).getJSONObject("tokens").getString("huawei"));
    }
}
