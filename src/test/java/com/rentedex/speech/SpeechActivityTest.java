package com.rentedex.speech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.StandInDevice;
import com.rentedex.cmp.R;
import com.rentedex.cmp.ui.broadcast.ShowDialogBroadReciver;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

import server.ServerStub;

/**
 * The robot dialog: what the microphone hears is matched to a scene whose steps call the server and
 * speak the answer. The tests begin behind the licence gate: the SDK is set up as the licence server's
 * 200 answer would have it.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeechActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private ServerStub server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void scheduleSceneFromSpeechToRestCallAndSpokenReply() throws Exception {
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        File data = data("events/arrangements.json", "[{\"id\":\"7\",\"title\":\"项目周会\",\"type\":\"meeting\",\"typeName\":\"会议\","
                + "\"beginDate\":\"" + today + " 10:00\",\"endDate\":\"" + today + " 11:00\",\"createUserName\":\"张三\"},"
                + "{\"id\":\"8\",\"title\":\"去年的年会\",\"type\":\"meeting\",\"typeName\":\"会议\",\"beginDate\":\"2001-01-01 10:00\","
                + "\"endDate\":\"2001-01-01 11:00\",\"createUserName\":\"李四\"}]");

        openRobot(data, "查看今日安排");
        waitForSpoken(1);

        String reply = StandInDevice.spoken().get(0);
        assertTrue(reply, reply.startsWith("好的，您今天的安排有："));
        assertTrue(reply, reply.contains("会议。项目周会"));
        assertTrue(reply, !reply.contains("去年的年会"));
    }

    /** The search's result must come back to the search step (it was once tagged as a schedule). */
    @Test
    public void documentSearchAnswersWithWhatTheServerFound() throws Exception {
        File data = data("docs/docs.json", "[{\"fr_id\":\"11\",\"source_id\":\"11\",\"fr_name\":\"2026年度报告\",\"fr_type\":\"doc\","
                + "\"fr_create_username\":\"张三\",\"fr_create_time\":\"2026-01-05 09:00\"},"
                + "{\"fr_id\":\"12\",\"source_id\":\"12\",\"fr_name\":\"差旅规定\",\"fr_type\":\"doc\"}]");

        openRobot(data, "查文档", "年度报告");
        waitForSpoken(2);

        assertEquals("请说出要查的文档标题。", StandInDevice.spoken().get(0));
        assertEquals("好的，已为您找到1个相关文档。", StandInDevice.spoken().get(1));
    }

    /** Closed by another part of the app, the screen ends once: wake-up stays off and its receivers go. */
    @Test
    public void closeBroadcastEndsTheScreenOnceAndReleasesItsReceivers() throws Exception {
        ActivityController<SpeechActivity> controller = openRobot(tmp.newFolder());
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("CLOSESPEECH"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();

        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("WEAKUP".equals(sent.getAction())) {
                assertFalse("wake-up is not turned back on", sent.getBooleanExtra("weakup", false));
            }
        }
        for (ShadowApplication.Wrapper receiver : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            assertFalse(receiver.getIntentFilter().hasAction("CLOSESPEECH"));
            assertFalse(receiver.getIntentFilter().hasAction(ShowDialogBroadReciver.C_sShowDialogBroadReciver_Action));
        }
    }

    private File data(String path, String json) throws Exception {
        File data = tmp.newFolder();
        File f = new File(data, path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), json.getBytes(StandardCharsets.UTF_8));
        return data;
    }

    /** Opens the robot screen on a server with this data; the microphone hears the given sentences. */
    private ActivityController<SpeechActivity> openRobot(File data, String... said) throws Exception {
        server = new ServerStub(data, 0).start();
        SpeechTestSupport.login(server.getUrl());
        SpeechTestSupport.resetDevice();
        SpeechUtility.createUtility(RuntimeEnvironment.getApplication(), "appid=" + RuntimeEnvironment.getApplication().getString(R.string.app_id));
        for (String s : said) {
            StandInDevice.hear(s);
        }
        ActivityController<SpeechActivity> controller = Robolectric.buildActivity(SpeechActivity.class).setup();
        // the window manager shows the window; the robot comes in (a layout transition) once it has focus
        appVisible(controller, true);
        controller.windowFocusChanged(true);
        // then the window is hidden again: drawing its endless animations frame by frame is slow here
        appVisible(controller, false);
        return controller;
    }

    private static void appVisible(ActivityController<SpeechActivity> controller, boolean visible) {
        ReflectionHelpers.callInstanceMethod(controller.get().getWindow().getDecorView().getViewRootImpl(), "dispatchAppVisibility",
                ReflectionHelpers.ClassParameter.from(boolean.class, visible));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    private static void waitForSpoken(final int count) throws Exception {
        SpeechTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return StandInDevice.spoken().size() >= count;
            }
        }, 20);
    }
}
