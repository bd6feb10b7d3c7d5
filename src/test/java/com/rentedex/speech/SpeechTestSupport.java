package com.rentedex.speech;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.gson.Gson;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.StandInDevice;
import com.rentedex.cmp.database.ServerInfoRealmObject;
import com.rentedex.cmp.entity.ServerInfo;
import com.rentedex.cmp.entity.UserInfo;
import com.rentedex.cmp.manager.service.ServerInfoManager;
import com.rentedex.cmp.manager.user.CMPUserInfoManager;
import com.rentedex.cmp.plugins.PluginCaller;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Shared set-up of the speech tests: a logged-in user, the speech device, plugins called as a page does. */
public class SpeechTestSupport {

    /** Logs user 1 in on the given server. */
    public static void login(String serverUrl) {
        UserInfo user = new UserInfo();
        user.setUserID("1");
        login(serverUrl, user);
    }

    /** Logs the user in on the given server; a new server id gives a new database. */
    public static void login(String serverUrl, UserInfo user) {
        // nanoTime gives each call a new id, so Realm data from earlier logins is never seen.
        String serverID = "s" + System.nanoTime();
        ServerInfo si = new ServerInfo();
        si.setServerurl(serverUrl);
        si.setServerID(serverID);
        ServerInfoRealmObject so = new ServerInfoRealmObject();
        so.setServerID(serverID);
        so.setJsonString(new Gson().toJson(si));
        ServerInfoManager.setServerInfo(so);
        CMPUserInfoManager.setUserInfo(user);
    }

    /** A quiet device with the speech SDK not set up. */
    public static void resetDevice() {
        StandInDevice.reset();
        // Destroying any earlier utility means each test starts with the SDK not set up.
        if (SpeechUtility.getUtility() != null) {
            SpeechUtility.getUtility().destroy();
        }
    }

    /** Runs the main looper (its clock too) until the condition holds. */
    public static void waitFor(Callable<Boolean> condition, long seconds) throws Exception {
        // The timeout is wall-clock time. Expiry throws an AssertionError, so JUnit reports it as
        // a failure.
        long end = System.currentTimeMillis() + seconds * 1000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // idleFor advances the looper clock by 50 ms so delayed tasks run. The sleep gives
            // background threads time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    /** The plugin registered in config.xml under this name, in a web view of the activity. */
    public static CordovaPlugin plugin(Activity activity, String name) {
        return new PluginCaller(activity).appView.getPluginManager().getPlugin(name);
    }

    /** The result's message as the page gets it: a string as is, anything else as its JSON text. */
    public static String text(PluginResult result) {
        // Non-string results come back as their JSON text from getMessage.
        return result.getMessageType() == PluginResult.MESSAGE_TYPE_STRING ? result.getStrMessage() : result.getMessage();
    }

    /** Calls an action; every result the plugin sends lands in the returned list. */
    public static List<PluginResult> exec(CordovaPlugin plugin, String action, String args) throws Exception {
        final List<PluginResult> results = new ArrayList<PluginResult>();
        plugin.execute(action, new JSONArray(args), new CallbackContext("cb", null) {
            @Override
            public void sendPluginResult(PluginResult pluginResult) {
                // Plugins may answer from another thread, so adding is synchronized. Readers
                // should lock the list too.
                synchronized (results) {
                    results.add(pluginResult);
                }
            }
        });
        // The list can still grow after return when the plugin answers later.
        return results;
    }
}
