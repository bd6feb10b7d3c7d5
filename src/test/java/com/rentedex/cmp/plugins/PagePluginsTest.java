package com.rentedex.cmp.plugins;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.rentedex.cmp.ui.AuthActivity;
import com.rentedex.cmp.ui.TouchGalleryActivity;
import com.rentedex.cmp.ui.WebViewActivity;

import org.apache.cordova.PluginResult;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * Plugins that open native screens for a page: a new web view, the picture gallery.
 */
@RunWith(RobolectricTestRunner.class)
public class PagePluginsTest {

    private PluginCaller caller;

    @Before
    public void setUp() {
        caller = new PluginCaller(Robolectric.buildActivity(Activity.class).setup().get());
    }

    @Test
    public void openWithIsNewStartsAWebViewScreenForTheUrl() throws Exception {
        PluginResult result = caller.call("WebViewPlugin", "open",
                "[{\"url\":\"http://collaboration.m3.cmp/v/list.html\",\"isNew\":true,\"header\":\"h1\",\"useNativebanner\":true}]");
        assertEquals(PluginResult.Status.OK.ordinal(), result.getStatus());
        ShadowActivity.IntentForResult started = shadowOf(caller.activity).getNextStartedActivityForResult();
        assertEquals(WebViewActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals("http://collaboration.m3.cmp/v/list.html", started.intent.getStringExtra("url"));
        assertEquals("h1", started.intent.getStringExtra("header"));
    }

    @Test
    public void openWithTheAuthHeaderStartsTheAuthScreenForItsResult() throws Exception {
        caller.call("WebViewPlugin", "open", "[{\"url\":\"http://login.m3.cmp/v/auth.html\",\"header\":\"auth\"}]");
        ShadowActivity.IntentForResult started = shadowOf(caller.activity).getNextStartedActivityForResult();
        assertEquals(AuthActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(9876, started.requestCode);
    }

    @Test
    public void showImagesOpensTheGalleryAtTheIndex() throws Exception {
        caller.call("CMPShowImagesPlugin", "showImages",
                "[{\"showIndex\":2,\"imageURLs\":\"[\\\"http://localhost:1/a.jpg\\\",\\\"http://localhost:1/b.jpg\\\"]\"}]");
        Intent gallery = shadowOf(caller.activity).getNextStartedActivity();
        assertEquals(TouchGalleryActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals(2, gallery.getIntExtra("showIndex", 0));
        assertArrayEquals(new String[]{"http://localhost:1/a.jpg", "http://localhost:1/b.jpg"},
                gallery.getStringArrayExtra("imageURLs"));
    }
}
