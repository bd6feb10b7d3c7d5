package com.rentedex.cmp.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.io.File;
import java.nio.file.Files;

import com.rentedex.cmp.plugins.apps.utiles.PresetApps;
import com.rentedex.cmp.ui.WebViewActivity;

import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppPluginsTest {

    @Test
    public void loadAppOpensTheInstalledAppsEntryPage() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PresetApps.install(activity);
        PluginCaller caller = new PluginCaller(activity);
        caller.call("CMPAppManagerPlugin", "loadApp",
                "[{\"appType\":\"default\",\"bundle_name\":\"login\",\"team\":\"m3\",\"version\":\"1.0.0\"}]");
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getStringExtra("url"), opened.getStringExtra("url").startsWith("file://"));
        assertTrue(opened.getStringExtra("url"), opened.getStringExtra("url").endsWith("/layout/login.html"));
    }

    @Test
    public void loadAppOfAnUnknownTypeIsRefused() throws Exception {
        PluginCaller caller = new PluginCaller(Robolectric.buildActivity(Activity.class).setup().get());
        PluginResult result = caller.call("CMPAppManagerPlugin", "loadApp", "[{\"appType\":\"widget\"}]");
        assertEquals(PluginResult.Status.ERROR.ordinal(), result.getStatus());
        assertEquals(12006, new JSONObject(result.getMessage()).getInt("code"));
    }

    @Test
    public void cacheLengthCountsTheExternalCacheAndClearCacheEmptiesIt() throws Exception {
        PluginCaller caller = new PluginCaller(Robolectric.buildActivity(Activity.class).setup().get());
        File dir = new File(caller.activity.getExternalCacheDir(), "pages");
        dir.mkdirs();
        Files.write(new File(dir, "a.html").toPath(), new byte[1536]);
        Files.write(new File(caller.activity.getExternalCacheDir(), "b.bin").toPath(), new byte[512]);
        assertEquals("2KB", caller.call("CacheInfoPlugin", "getCacheLength", "[{}]").getStrMessage());

        assertEquals(PluginResult.Status.OK.ordinal(), caller.call("CacheInfoPlugin", "clearCache", "[{}]").getStatus());
        assertEquals("0B", caller.call("CacheInfoPlugin", "getCacheLength", "[{}]").getStrMessage());
    }

    @Test
    public void desktopLinkAsksTheLauncherAndKeepsItsOptionsForOneRead() throws Exception {
        PluginCaller caller = new PluginCaller(Robolectric.buildActivity(Activity.class).setup().get());
        caller.call("CMPDesktopAppLinkPlugin", "createDesktopLinkApp",
                "[{\"displayName\":\"审批\",\"appId\":\"52\",\"options\":{\"url\":\"http://approve.m3.cmp/index.html\"}}]");
        Intent broadcast = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", broadcast.getAction());
        assertEquals("审批", broadcast.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent target = broadcast.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(WebViewActivity.class.getName(), target.getComponent().getClassName());

        PluginResult options = caller.call("CMPDesktopAppLinkPlugin", "getOpenDesktopLinkAppOptions", "[]");
        assertEquals("http://approve.m3.cmp/index.html", new JSONObject(options.getMessage()).getString("url"));
        PluginResult again = caller.call("CMPDesktopAppLinkPlugin", "getOpenDesktopLinkAppOptions", "[]");
        assertEquals(PluginResult.Status.ERROR.ordinal(), again.getStatus());
    }
}
