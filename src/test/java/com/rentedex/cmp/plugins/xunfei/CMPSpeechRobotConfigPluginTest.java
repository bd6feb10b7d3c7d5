/*
 * Tests the speech robot config plugin against its stored settings. Each setter answers with the
 * new value as text, getRobotConfig reads all values back as JSON, SpeechRobotSettingManager holds
 * the same values, and the last broadcast announces the change. A second test creates the
 * SpeechMyServerOpen service first and checks that switching the robot off while it is shown leads
 * to a SPEECH_OFF broadcast with isshow false. A third checks that a work time from 00:01 to 00:00
 * leaves the robot on. Each test logs in to port 1 on the local host with no server started.
 */
package com.rentedex.cmp.plugins.xunfei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.rentedex.cmp.manager.xiaozi.SpeechRobotSettingManager;
import com.rentedex.cmp.plugins.xunfei.entity.SpeechRobotSettingEntity;
import com.rentedex.speech.SpeechTestSupport;
import com.rentedex.speech.model.myserver.SpeechMyServerOpen;
import com.rentedex.speech.model.myserver.SpeechOffTimeBrodcast;

import java.util.List;

import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CMPSpeechRobotConfigPluginTest {

    @Test
    public void settingsAreKeptAndReadBack() throws Exception {
        SpeechTestSupport.login("http://127.0.0.1:1");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CordovaPlugin plugin = SpeechTestSupport.plugin(activity, "CMPSpeechRobotConfigPlugin");

        // Each setter's first result must carry the value just set as a string, so setting
        // auto-awake to false answers "false".
        assertEquals("true", SpeechTestSupport.exec(plugin, "setRobotOnOffState", "[{\"isOnOff\":true}]").get(0).getStrMessage());
        assertEquals("true", SpeechTestSupport.exec(plugin, "setRobotAssistiveTouchOnShowState", "[{\"isOnShow\":true}]").get(0).getStrMessage());
        assertEquals("false", SpeechTestSupport.exec(plugin, "setRobotAutoAwakeState", "[{\"isAutoAwake\":false}]").get(0).getStrMessage());
        // The result of setting the work time is not checked here; its values are read back below.
        SpeechTestSupport.exec(plugin, "setRobotWorkTime", "[{\"startTime\":\"08:30\",\"endTime\":\"18:00\"}]");

        List<PluginResult> got = SpeechTestSupport.exec(plugin, "getRobotConfig", "[]");
        // The text of the first result is parsed as one JSON object holding all five settings.
        JSONObject config = new JSONObject(SpeechTestSupport.text(got.get(0)));
        assertTrue(config.getBoolean("isOnOff"));
        assertTrue(config.getBoolean("isOnShow"));
        assertFalse(config.getBoolean("isAutoAwake"));
        assertEquals("08:30", config.getString("startTime"));
        assertEquals("18:00", config.getString("endTime"));

        // the robot's own copy follows, and the robot is told
        SpeechRobotSettingEntity setting = SpeechRobotSettingManager.getSpeechRobotSetting();
        assertTrue(setting.isOnShow());
        assertFalse(setting.isAutoAwake());
        assertEquals("18:00", setting.getEndTime());
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Only the final broadcast is checked, so the last setter called must be the one that
        // sends it.
        Intent last = sent.get(sent.size() - 1);
        assertEquals("CMP.SpeechRobotBReceiver", last.getAction());
        assertEquals("Setting", last.getStringExtra("type"));
    }

    @Test
    public void switchedOffTheRobotIsHiddenInWorkTime() throws Exception {
        SpeechTestSupport.login("http://127.0.0.1:1");
        // The service is only created, not started, so it exists before the settings below change.
        Robolectric.buildService(SpeechMyServerOpen.class, new Intent(RuntimeEnvironment.getApplication(), SpeechMyServerOpen.class)).create();
        CordovaPlugin plugin = SpeechTestSupport.plugin(Robolectric.buildActivity(Activity.class).setup().get(), "CMPSpeechRobotConfigPlugin");
        SpeechTestSupport.exec(plugin, "setRobotAssistiveTouchOnShowState", "[{\"isOnShow\":true}]");
        SpeechTestSupport.exec(plugin, "setRobotOnOffState", "[{\"isOnOff\":false}]");
        // Idling the main looper runs work posted by the setters, including the broadcast checked
        // next.
        shadowOf(Looper.getMainLooper()).idle();

        Intent shown = null;
        // The loop keeps the last SPEECH_OFF broadcast; if none was sent, shown stays null and the
        // assertion throws.
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (SpeechOffTimeBrodcast.SPEECH_OFF.equals(sent.getAction())) {
                shown = sent;
            }
        }
        // The default of true means only an explicit isshow of false passes.
        assertFalse(shown.getBooleanExtra("isshow", true));
    }

    @Test
    public void overnightWorkTimeKeepsTheRobotOn() throws Exception {
        SpeechTestSupport.login("http://127.0.0.1:1");
        CordovaPlugin plugin = SpeechTestSupport.plugin(Robolectric.buildActivity(Activity.class).setup().get(), "CMPSpeechRobotConfigPlugin");
        SpeechTestSupport.exec(plugin, "setRobotOnOffState", "[{\"isOnOff\":true}]");
        // from 00:01 through midnight until 00:00 the next day: the whole day
        SpeechTestSupport.exec(plugin, "setRobotWorkTime", "[{\"startTime\":\"00:01\",\"endTime\":\"00:00\"}]");

        // isOnOff must still be true after the work time is set, so a range ending at 00:00 just
        // after starting at 00:01 must not switch the robot off.
        assertTrue(SpeechRobotSettingManager.getSpeechRobotSetting().isOnOff());
    }
}
