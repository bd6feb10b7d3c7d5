/*
 * Walks the main screen by synthetic touches at a fixed phone size. A ServerStub serves the
 * message classification and the uc config, and a local chat server handles the chat. Each step
 * taps a control through its window's dispatchTouchEvent after onScreen has checked that the
 * control is shown, non-zero and inside the window. The step then checks the intent the tap
 * started, usually a WebViewActivity page read through opened. The chat part logs in with
 * ChatPluginTest's chatServer, ucConfig and connect, then opens the chat home through the page's
 * Cordova plugin manager.
 */
package com.rentedex.cmp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.rentedex.cmp.R;
import com.rentedex.cmp.manager.bg.CMPBackgroundRequestsManager;
import com.rentedex.cmp.manager.service.ServerInfoManager;
import com.rentedex.cmp.manager.user.CMPUserInfoManager;
import com.rentedex.cmp.plugins.offlinecontacts.ContactsTestData;
import com.rentedex.cmp.plugins.uc.ChatPluginTest;
import com.rentedex.speech.SpeechTestSupport;
import com.rentedex.uc.KUCActivity;
import com.rentedex.uc.connection.UCNotificationService;
import com.rentedex.uc.ui.UCChatActivity;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import server.ChatServerStub;
import server.ServerStub;

/**
 * The ways in from the main screen on a 360 x 740 dp phone, by touch, as LoadActivity hands over to
 * it: the password prompt, each tab, the message list and its toolbar, the contacts and their search,
 * and the chat that a page opens: its home, a conversation, its input and buttons.
 * Each control the walk touches is on the screen, not 0 px, and the touch at its middle reaches it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN-w360dp-h740dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// Smack's STARTTLS to the chat server stand-in stalls with Robolectric's Conscrypt provider; the JDK's TLS is used
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ScreenWalkTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void everyControlOnTheWayInIsOnTheScreenAndTakesItsTouch() throws Exception {
        File data = tmp.newFolder("server");
        new File(data, "messages").mkdirs();
        MainTestApps.write(new File(data, "messages/classification.json"), FragmentMsgTest.CONVERSATIONS);
        ChatServerStub chat = ChatPluginTest.chatServer();
        new File(data, "rentedex/rest/m3/config").mkdirs();
        // The uc config written into the server's data folder points at chat's port, and
        // ChatPluginTest's setUp never runs here.
        MainTestApps.write(new File(data, "rentedex/rest/m3/config/uc"), ChatPluginTest.ucConfig(chat.getPort()));
        ServerStub server = new ServerStub(data, 0).start();
        ActivityController<MainActivity> controller = null;
        ServiceController<UCNotificationService> chatService = null;
        try {
            // A user whose password is due for change, with the offline contacts downloaded
            ContactsTestData.login(server.getUrl());
            // An overdue password makes the main screen show its password prompt first.
            CMPUserInfoManager.getUserInfo().setPasswordOvertime(true);
            CMPUserInfoManager.getUserInfo().setLoginName("zhangsan");
            // One downloaded member, id 2, whose entry matches the search text li.
            ContactsTestData.downloadedMembers(new String[][]{{"2", "李四", "lisi", "L", "13800000002"}});
            File workbench = MainTestApps.install("52", "workbench");
            new File(workbench, "tabConfig").mkdirs();
            // Tab 0 keeps its app, tab 1 becomes the message app 55 and tab 2 the contacts app 62.
            MainTestApps.write(new File(workbench, "tabConfig/m3TabConfig.json"), MainTestApps.TAB_CONFIG
                    .replace("\"appID\":\"52\",\"chHansTitle\":\"工作台\"", "\"appID\":\"55\",\"chHansTitle\":\"消息\"")
                    .replace("\"appID\":\"56\",\"chHansTitle\":\"我的\"", "\"appID\":\"62\",\"chHansTitle\":\"通讯录\""));
            MainTestApps.install("58", "todo");

            controller = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("hideIds", "")).setup();
            MainActivity activity = controller.get();
            // Lets the main screen post its prompt before the latest dialog is read.
            idle();

            // The password prompt's button opens the password page
            MaterialDialog prompt = (MaterialDialog) ShadowDialog.getLatestDialog();
            tap(prompt, prompt.getActionButton(DialogAction.POSITIVE));
            assertTrue(opened(activity).endsWith("/layout/my-account-pwd.html"));

            // The message tab: its toolbar and the conversation the server lists
            TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabLayout);
            // The tab's own view, which is the custom view's parent, is tapped.
            tap(activity, (View) tabs.getTabAt(1).getCustomView().getParent());
            assertEquals(1, tabs.getSelectedTabPosition());
            final RecyclerView conversations = (RecyclerView) activity.findViewById(R.id.recycler_view);
            // Waits for the polled conversations to appear as rows before the first row is tapped.
            SpeechTestSupport.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return conversations.getChildCount() > 0;
                }
            }, 10);
            tap(activity, conversations.getChildAt(0));
            // category=1 is the first conversation's appId.
            assertTrue(opened(activity).contains("message-detail.html?category=1&"));
            tap(activity, activity.findViewById(R.id.msg_iv_avatar));
            assertTrue(opened(activity).endsWith("/my-index.html"));
            tap(activity, activity.findViewById(R.id.msg_tv_search));
            assertTrue(opened(activity).endsWith("/all-search.html"));
            tap(activity, activity.findViewById(R.id.msg_tv_add));
            assertTrue(opened(activity).endsWith("/shortcut.html"));

            // The contacts tab: its entries, a member, and the search
            tap(activity, (View) tabs.getTabAt(2).getCustomView().getParent());
            assertEquals(2, tabs.getSelectedTabPosition());
            tap(activity, activity.findViewById(R.id.img_contact_header));
            assertTrue(opened(activity).endsWith("/my-index.html"));
            tap(activity, activity.findViewById(R.id.construct));
            assertTrue(opened(activity).endsWith("/organization.html"));
            tap(activity, activity.findViewById(R.id.favorite_contacts));
            assertTrue(opened(activity).endsWith("/frequent-contacts.html"));
            ListView members = (ListView) activity.findViewById(R.id.list_view);
            // Child 1 of the member list is the row expected to open member id 2.
            tap(activity, members.getChildAt(1));
            assertTrue(opened(activity).contains("id=2&"));
            tap(activity, activity.findViewById(R.id.ll_search_btn));
            EditText input = (EditText) activity.findViewById(R.id.et_search_input);
            tap(activity, input);
            input.setText("li");
            // Runs the main looper for 400 ms so the search on the typed text fills its results
            // list.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
            tap(activity, ((ListView) activity.findViewById(R.id.list_search_view)).getChildAt(0));
            assertTrue(opened(activity).contains("id=2&"));
            tap(activity, activity.findViewById(R.id.img_search_del));
            assertEquals("", input.getText().toString());
            tap(activity, activity.findViewById(R.id.tv_search_cancel));
            assertEquals(View.GONE, activity.findViewById(R.id.linear_layout_search).getVisibility());

            // Back to the first tab, a web page that fills the room above the bar
            tap(activity, (View) tabs.getTabAt(0).getCustomView().getParent());
            assertEquals(0, tabs.getSelectedTabPosition());
            View page = activity.findViewById(R.id.vp_main_content);
            // The page fills the screen from the top down to exactly the top of the bar's
            // container.
            assertEquals(((View) tabs.getParent()).getTop(), page.getHeight());

            // The chat, logged in as the login page's server login does (the main screen's own services set
            // aside, so the chat's comes next); the page's chat button opens its home
            shadowOf(activity.getApplication()).clearStartedServices();
            CMPBackgroundRequestsManager.ucLogin(activity);
            chatService = ChatPluginTest.connect(activity);
            // The page's chat button call, run through the page's Cordova plugin manager with
            // callback id cb1.
            MainTestApps.find(page).getCordovaWebView().getPluginManager().exec("CMPChatPlugin", "openChat", "cb1", "[]");
            KUCActivity home = Robolectric.buildActivity(KUCActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
            final ListView recent = (ListView) home.findViewById(R.id.lv_all_user);
            SpeechTestSupport.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // Loaded conversations show as items beyond the list's headers and footers.
                    return recent.getAdapter().getCount() > recent.getHeaderViewsCount() + recent.getFooterViewsCount();
                }
            }, 10);
            idle();
            // Child index of the first data row: headers minus the first visible position, e.g. 1
            // header with position 0 first visible gives child 1.
            View firstRow = recent.getChildAt(recent.getHeaderViewsCount() - recent.getFirstVisiblePosition());
            assertNotNull("the first conversation is on the screen", firstRow);
            tap(home, firstRow);
            Intent chatWithLisi = shadowOf(home).getNextStartedActivity();
            assertEquals(UCChatActivity.class.getName(), chatWithLisi.getComponent().getClassName());

            // The chat: a text typed and sent shows as the last row; the picture button opens the picker
            UCChatActivity conversation = Robolectric.buildActivity(UCChatActivity.class, chatWithLisi).setup().get();
            EditText message = (EditText) conversation.findViewById(R.id.uc_chat_input);
            tap(conversation, message);
            message.setText("收到");
            tap(conversation, conversation.findViewById(R.id.uc_chat_send));
            ListView rows = (ListView) conversation.findViewById(R.id.uc_chat_list);
            // The last child of the list is the row just sent.
            View sent = rows.getChildAt(rows.getChildCount() - 1).findViewById(R.id.chatting_content_itv);
            assertEquals("收到", ((TextView) sent).getText().toString());
            onScreen(conversation.getWindow().getDecorView(), sent);
            tap(conversation, conversation.findViewById(R.id.uc_chat_picture));
            // The picture button starts a get-content request for a result.
            assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(conversation).getNextStartedActivityForResult().intent.getAction());
        } finally {
            // the chat server goes first: it closes the streams, so no client's disconnect waits on a read
            chat.stop();
            if (chatService != null) {
                chatService.destroy();
            }
            if (controller != null) {
                controller.pause().stop().destroy();
            }
            server.stop();
            ServerInfoManager.setServerInfo(null);
        }
    }

    private static void idle() {
        // Runs 100 ms of main-looper time so posted layout work is done before a touch or a check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static void tap(Activity activity, View control) {
        tap(activity.getWindow().getDecorView(), control);
    }

    private static void tap(Dialog dialog, View control) {
        tap(dialog.getWindow().getDecorView(), control);
    }

    /** Touches the control's middle through its window, as a finger does. */
    private static void tap(View window, View control) {
        idle();
        int[] at = onScreen(window, control);
        // The middle of the control in window coordinates, e.g. left 20 and width 100 give x = 70.
        float x = at[0] + control.getWidth() / 2f;
        float y = at[1] + control.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Down and up at the same point, 50 ms apart, form a tap rather than a long press.
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // a list row takes its click once its pressed state has shown
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** Where the view lies in its window, once it is shown there, not 0 px and whole on the screen. */
    private static int[] onScreen(View window, View view) {
        // Uses the resource name when the view has an id, so a failure message names the control.
        String name = view.getId() == View.NO_ID ? view.toString() : view.getResources().getResourceEntryName(view.getId());
        assertTrue(name + " is hidden", view.isShown());
        assertTrue(name + " is 0 px", view.getWidth() > 0 && view.getHeight() > 0);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The whole view must fit inside the window, from 0,0 up to the window's width and height.
        assertTrue(name + " is off the screen", at[0] >= 0 && at[1] >= 0
                && at[0] + view.getWidth() <= window.getWidth() && at[1] + view.getHeight() <= window.getHeight());
        return at;
    }

    /** The page the last touch opened. */
    private static String opened(Activity activity) {
        // Each call consumes one started intent, so every tap that opens a page must be followed
        // by exactly one call.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        return next.getStringExtra("url");
    }
}
