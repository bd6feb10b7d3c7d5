/*
 * Tests the IATPlugin's "input" action: a sentence is queued on StandInDevice, the action is run
 * through SpeechTestSupport, and the first PluginResult must be OK and carry that sentence as
 * result.value in its JSON. One case also reads the plugin's recognizer to check the language
 * parameter was applied.
 */
package com.rentedex.cmp.plugins.xunfei;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.StandInDevice;
import com.rentedex.speech.SpeechTestSupport;

import java.util.List;
import java.util.concurrent.Callable;

import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class IATPluginTest {

    /** Dictation as a page asks for it; the test begins behind the licence gate (SDK set up). */
    @Test
    public void inputReturnsTheRecognisedText() throws Exception {
        CordovaPlugin plugin = assertRecognised("[{\"language\":\"zh-cn\",\"vadbos\":\"4000\",\"vadeos\":\"1000\",\"speechtimeout\":\"5000\"}]");
        // the recognizer listens in the language the page asked for
        SpeechRecognizer recognizer = ReflectionHelpers.getField(plugin, "mIat");
        assertEquals("zh-cn", recognizer.getParameter(SpeechConstant.LANGUAGE));
    }

    /** The pause options are optional like the others: a page may pass only the language. */
    @Test
    public void inputWithoutPauseOptionsReturnsTheRecognisedText() throws Exception {
        assertRecognised("[{\"language\":\"zh-cn\"}]");
    }

    /**
     * Returns the plugin so a caller can inspect its state after recognition.
     */
    private CordovaPlugin assertRecognised(String args) throws Exception {
        SpeechTestSupport.login("http://127.0.0.1:1");
        SpeechTestSupport.resetDevice();
        SpeechUtility.createUtility(RuntimeEnvironment.getApplication(), "appid=");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CordovaPlugin plugin = SpeechTestSupport.plugin(activity, "IATPlugin");

        // The sentence is queued before exec so the recognizer hears it once listening starts.
        StandInDevice.hear("明天上午九点开会");
        final List<PluginResult> results = SpeechTestSupport.exec(plugin, "input", args);
        // Waits until the plugin has posted a result, with 10 as the limit passed to waitFor.
        SpeechTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !results.isEmpty();
            }
        }, 10);

        // getStatus returns an int, so it is compared with the ordinal of Status.OK.
        assertEquals(PluginResult.Status.OK.ordinal(), results.get(0).getStatus());
        assertEquals("明天上午九点开会", new JSONObject(SpeechTestSupport.text(results.get(0))).getJSONObject("result").getString("value"));
        return plugin;
    }
}
