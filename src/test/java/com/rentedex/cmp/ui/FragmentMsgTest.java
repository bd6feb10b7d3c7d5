package com.rentedex.cmp.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.rentedex.cmp.R;
import com.rentedex.cmp.database.ServerInfoRealmObject;
import com.rentedex.cmp.entity.ServerInfo;
import com.rentedex.cmp.entity.UserInfo;
import com.rentedex.cmp.manager.service.ServerInfoManager;
import com.rentedex.cmp.manager.user.CMPUserInfoManager;
import com.rentedex.cmp.ui.fragment.FragmentMsg;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import server.ServerStub;

/**
 * App "55" of the tab bar is the native message list: it shows the conversations polled from the
 * server's /api/message/classification, and its badge is the tab's dot.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class FragmentMsgTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Two conversations: app 1 with 2 unread messages and the newer latest message, and app 6 with
     * none. The test serves them as messages/classification.json, and ScreenWalkTest reuses them.
     */
    static final String CONVERSATIONS = "["
            + "{\"appId\":\"1\",\"unreadCount\":2,\"latestMessage\":{\"messageId\":\"m1\",\"appId\":\"1\",\"appName\":\"协同\","
            + "\"appType\":\"default\",\"content\":\"请审批报销单\",\"createTime\":\"2026-12-10 09:00:00\"}},"
            + "{\"appId\":\"6\",\"unreadCount\":0,\"latestMessage\":{\"messageId\":\"m2\",\"appId\":\"6\",\"appName\":\"会议\","
            + "\"appType\":\"default\",\"content\":\"周五例会\",\"createTime\":\"2026-12-09 09:00:00\"}}]";

    @Test
    public void showsThePolledConversationsAndMarksOneRead() throws Exception {
        File data = tmp.newFolder("server");
        // ServerStub serves files from this data folder, so the JSON sits at
        // messages/classification.json beneath it.
        new File(data, "messages").mkdirs();
        MainTestApps.write(new File(data, "messages/classification.json"), CONVERSATIONS);
        ServerStub server = new ServerStub(data, 0).start();
        ActivityController<MainActivity> controller = null;
        try {
            useServerAndUser(server.getUrl());
            File workbench = MainTestApps.install("52", "workbench");
            new File(workbench, "tabConfig").mkdirs();
            // The config entry for app 56 becomes the message app 55, which the test then finds as
            // tab 2.
            MainTestApps.write(new File(workbench, "tabConfig/m3TabConfig.json"), MainTestApps.TAB_CONFIG
                    .replace("\"appID\":\"56\",\"chHansTitle\":\"我的\"", "\"appID\":\"55\",\"chHansTitle\":\"消息\""));
            MainTestApps.install("58", "todo");

            Intent intent = new Intent(Intent.ACTION_MAIN).putExtra("hideIds", "");
            controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
            MainActivity activity = controller.get();
            TabLayout tabLayout = (TabLayout) activity.findViewById(R.id.tabLayout);
            // The dot is looked up before the tab is selected, so its visibility can be followed
            // across the read.
            View dot = tabLayout.getTabAt(2).getCustomView().findViewById(R.id.main_tab_tv_dot);
            tabLayout.getTabAt(2).select();
            FragmentMsg fragment = null;
            // The last FragmentMsg among the activity's fragments is used.
            for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (f instanceof FragmentMsg) {
                    fragment = (FragmentMsg) f;
                }
            }
            RecyclerView list = (RecyclerView) fragment.getView().findViewById(R.id.recycler_view);
            waitFor(list, 2);

            // Newest first; the unread conversation lights the message tab's dot
            assertEquals("协同", text(list, 0, R.id.msg_tv_name));
            assertEquals("请审批报销单", text(list, 0, R.id.msg_tv_content));
            assertEquals("2", text(list, 0, R.id.msg_tv_unreadcount));
            // The count is shown only for the row that has unread messages.
            assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.msg_tv_unreadcount).getVisibility());
            assertEquals("会议", text(list, 1, R.id.msg_tv_name));
            // With one conversation unread, the message tab's dot is visible.
            assertEquals(View.VISIBLE, dot.getVisibility());

            // Long press, "设为已读": the server marks it read, then the row and the dot clear
            list.getChildAt(0).performLongClick();
            AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
            // Item 1 of the long-press menu is the mark-read action the test picks.
            assertEquals("设为已读", menu.getListView().getAdapter().getItem(1).toString());
            shadowOf(menu.getListView()).performItemClick(1);
            // Polls for up to about 5 s, running the main looper, until the server's answer hides
            // the dot.
            for (int i = 0; i < 100 && dot.getVisibility() == View.VISIBLE; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // The list is laid out again so that row 0 is rebound with its new count.
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 800);
            assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.msg_tv_unreadcount).getVisibility());
            assertEquals(View.GONE, dot.getVisibility());
        } finally {
            if (controller != null) {
                controller.pause().stop().destroy();
            }
            server.stop();
            ServerInfoManager.setServerInfo(null);
        }
    }

    private static void useServerAndUser(String url) {
        ServerInfo info = new ServerInfo();
        info.setServerurl(url);
        info.setServerID("s1");
        ServerInfoRealmObject o = new ServerInfoRealmObject();
        o.setServerID("s1");
        o.setJsonString(new Gson().toJson(info));
        ServerInfoManager.setServerInfo(o);
        UserInfo user = new UserInfo();
        user.setUserID("u1");
        // A user with a strong password; the user ID matches the one ChatPluginTest uses.
        user.setPasswordStrong(true);
        CMPUserInfoManager.setUserInfo(user);
    }

    /** Lets the poll's answer arrive and the list lay out its rows. */
    private static void waitFor(RecyclerView list, int rows) throws InterruptedException {
        // Each pass runs the main looper, then measures and lays out the list at 480 x 800 px so
        // answered rows become child views; 100 passes allow about 5 s.
        for (int i = 0; i < 100 && list.getChildCount() < rows; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 800);
        }
    }

    private static String text(RecyclerView list, int row, int id) {
        // row is a child index, so it reaches only rows that have been laid out.
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }
}
