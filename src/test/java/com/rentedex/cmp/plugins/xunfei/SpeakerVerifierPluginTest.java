package com.rentedex.cmp.plugins.xunfei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.StandInDevice;
import com.rentedex.cmp.utiles.localdata.LocalDataUtile;
import com.rentedex.speech.SpeechTestSupport;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Pattern;

import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SpeakerVerifierPluginTest {

    /**
     * Training reads the two number passwords, verifying reads the verify password in the same voice.
     * The test begins behind the licence gate: the code 200 is stored and the SDK set up.
     */
    @Test
    public void trainThenVerifyInTheSameVoice() throws Exception {
        SpeechTestSupport.login("http://127.0.0.1:1");
        SpeechTestSupport.resetDevice();
        LocalDataUtile.saveDataForKey("speesh_n", "200", true);
        SpeechUtility.createUtility(RuntimeEnvironment.getApplication(), "appid=");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CordovaPlugin plugin = SpeechTestSupport.plugin(activity, "SpeakerVerifierPlugin");

        List<PluginResult> pwd = SpeechTestSupport.exec(plugin, "getPassword", "[{\"type\":1,\"mAuthId\":\"u1\"}]");
        final PluginResult pwdList = waitForMessage(pwd, "[");
        // The OK text is a JSON array. Its first two entries are the training segments used below.
        JSONArray segments = new JSONArray(SpeechTestSupport.text(pwdList));

        // Both segments and the later verify phrase are queued under the speaker "zhang", so
        // training and verifying hear one voice.
        StandInDevice.hear("zhang", segments.getString(0));
        StandInDevice.hear("zhang", segments.getString(1));
        List<PluginResult> train = SpeechTestSupport.exec(plugin, "train", "[{\"mAuthId\":\"u1\"}]");
        // Training has finished once an OK result carries a 32-character lowercase hex string.
        // That string is kept and checked again at the end.
        PluginResult trained = waitForOk(train, "[0-9a-f]{32}");

        // Type 0 asks for a verify phrase instead of training segments, and no mAuthId is given.
        List<PluginResult> verifyPwd = SpeechTestSupport.exec(plugin, "getPassword", "[{\"type\":0}]");
        String password = new JSONArray(SpeechTestSupport.text(waitForMessage(verifyPwd, "["))).getString(0);
        StandInDevice.hear("zhang", password);
        List<PluginResult> verify = SpeechTestSupport.exec(plugin, "verify", "[{\"mAuthId\":\"u1\"}]");
        // The verify call must end with an OK result whose text is exactly "1".
        waitForOk(verify, "1");

        assertTrue(SpeechTestSupport.text(trained).matches("[0-9a-f]{32}"));
        // Every result the verify call produced must be OK, not only the matching one, so a
        // reported error in between fails the test.
        for (PluginResult r : verify) {
            assertEquals("no error while verifying", PluginResult.Status.OK.ordinal(), r.getStatus());
        }
    }

    /**
     * The prefix is quoted so "[" is taken literally, and "(?s)" lets ".*" run across line breaks.
     * For "[", the pattern becomes "(?s)\Q[\E.*", which matches any text starting with a bracket.
     */
    private static PluginResult waitForMessage(List<PluginResult> results, String prefix) throws Exception {
        return waitForOk(results, "(?s)" + Pattern.quote(prefix) + ".*");
    }

    private static PluginResult waitForOk(final List<PluginResult> results, final String regex) throws Exception {
        // A one-element array lets the anonymous Callable hand back the match, since it cannot
        // assign a local variable.
        final PluginResult[] found = new PluginResult[1];
        SpeechTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The scan holds the list's monitor, so it does not overlap with code that also
                // locks the list while adding results.
                synchronized (results) {
                    for (PluginResult r : results) {
                        if (r.getStatus() == PluginResult.Status.OK.ordinal() && SpeechTestSupport.text(r).matches(regex)) {
                            found[0] = r;
                            return true;
                        }
                    }
                }
                return false;
            }
        }, 10);
        // `found[0]` is set only when a match was seen; otherwise it is still null here.
        return found[0];
    }
}
