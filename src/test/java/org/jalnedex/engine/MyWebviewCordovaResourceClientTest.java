/*
 * Checks under Robolectric that the Cordova resource client answers app URLs on the cmp hosts with
 * local content and leaves other URLs alone. It builds an activity, installs the preset apps, then
 * takes the engine and view from a PluginCaller's Cordova view. Each intercepted response is read
 * as UTF-8 text and searched for a known fragment.
 */
package org.jalnedex.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.rentedex.cmp.plugins.PluginCaller;
import com.rentedex.cmp.plugins.apps.utiles.PresetApps;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyWebviewCordovaResourceClientTest {

    @Test
    public void appUrlsAreServedFromTheModuleFolders() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PresetApps.install(activity);
        CordovaWebViewImpl appView = new PluginCaller(activity).appView;
        // as LoadActivity.init installs it
        MyWebviewCordovaResourceClient client = new MyWebviewCordovaResourceClient((SystemWebViewEngine) appView.getEngine());
        WebView view = (WebView) appView.getView();

        String login = read(client.shouldInterceptRequest(view, "http://login.m3.cmp/v1.0.0/layout/login.html"));
        // The served text is also the failure message, so a failing run prints what the client
        // returned for the login page.
        assertTrue(login, login.contains("\"CMPTabBarPlugin\", \"show\""));
        // http://cmp/... is the cmp app; the platform placeholder becomes android
        String cordova = read(client.shouldInterceptRequest(view, "http://cmp/v/js/cordova/__CMPSHELL_PLATFORM__/cordova.js"));
        assertTrue(cordova.contains("PLATFORM_VERSION_BUILD_LABEL = '7.1.4'"));
        // https, latest version ("v")
        String commons = read(client.shouldInterceptRequest(view, "https://commons.m3.cmp/v/manifest.json"));
        assertTrue(commons, commons.contains("\"bundleName\": \"commons\""));
        // ".cmp" in the path of another host names no app: that page is left as it is
        assertFalse(UrlInterceptParserUtil.shouldRepalceLoadUrl("https://example.com/files/report.cmp"));
        assertEquals("http://example.com/a.cmp", UrlInterceptParserUtil.ReplaceLoadUrl("http://example.com/a.cmp"));
    }

    /**
     * Drains the response stream in 8 KB chunks and decodes the whole body as UTF-8; if the client
     * answers null, getData throws NullPointerException here and the test fails.
     */
    private static String read(WebResourceResponse response) throws Exception {
        InputStream is = response.getData();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = is.read(buffer)) != -1) {
            bos.write(buffer, 0, n);
        }
        is.close();
        return bos.toString("UTF-8");
    }
}
