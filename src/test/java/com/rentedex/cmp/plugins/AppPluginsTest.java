package com.rentedex.cmp.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.rentedex.cmp.plugins.apps.utiles.PresetApps;
import com.rentedex.cmp.ui.WebViewActivity;

import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
}
