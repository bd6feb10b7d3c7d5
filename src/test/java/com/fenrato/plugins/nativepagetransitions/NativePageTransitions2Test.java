/*
 * Checks under Robolectric that a NativePageTransitions2 "slide" call with an app URL makes the
 * webview load the matching page from the installed app version on disk. Preset apps are installed
 * first so that the mapping exists. The main looper is then drained so the posted load runs before
 * the assertion.
 */
package com.fenrato.plugins.nativepagetransitions;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;

import com.rentedex.cmp.plugins.PluginCaller;
import com.rentedex.cmp.plugins.apps.utiles.PresetApps;

import org.apache.cordova.CordovaWebViewImpl;
import org.jalnedex.engine.MAppManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NativePageTransitions2Test {

    @Test
    public void aTransitionLoadsTheMappedPage() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PresetApps.install(activity);
        CordovaWebViewImpl appView = new PluginCaller(activity).appView;

        appView.getPluginManager().exec("NativePageTransitions2", "slide", "cb1",
                "[{\"href\":\"http://login.m3.cmp/v1.0.0/layout/login.html\",\"direction\":\"left\"}]");
        shadowOf(Looper.getMainLooper()).idle();

        String login = MAppManager.getAppVersionPath("login", "m3", "1.0.0");
        // The href's host and version segment (login.m3.cmp, v1.0.0) match these arguments, so the
        // loaded URL is the version path followed by /layout/login.html.
        assertEquals(login + "/layout/login.html", shadowOf((WebView) appView.getView()).getLastLoadedUrl());
    }
}
