/*
 * Drives WebViewActivity's `onActivityResult` and its navigation plugin directly. `open` builds
 * the screen on a fixed page URL. The tests then find its SystemWebView in the decor view to read
 * the last URL loaded or to get its tag as the page ID. The listener and cache managers are
 * static, so registrations made here are seen by the activity.
 */
package com.rentedex.cmp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.rentedex.cmp.manager.webview.cache.CMPCacheManager;
import com.rentedex.cmp.manager.webview.listener.CMPWebviewListenerManager;

import org.apache.cordova.engine.SystemWebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A secondary page hands results of the pages it opened back up the stack: 20000 + n goes up one
 * more level as 20000 + n - 1; 20000 fires the event in the listening pages; 9876 calls back the
 * page's function.
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    private static WebViewActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class);
        intent.putExtra("url", "http://127.0.0.1:1/page.html");
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    @Test
    public void resultAbove20000IsPassedUpOneLevel() {
        WebViewActivity activity = open();
        Intent data = new Intent().putExtra("fireType", "refresh").putExtra("fireData", "1");

        // Request 9876 with result 20002 should be lowered by one and handed to this screen's
        // caller.
        activity.onActivityResult(9876, 20002, data);

        assertEquals(20001, shadowOf(activity).getResultCode());
        // The same Intent object is passed on unchanged.
        assertSame(data, shadowOf(activity).getResultIntent());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void result20000FiresTheEventAndFunctionResultCallsThePage() {
        WebViewActivity activity = open();
        SystemWebView webView = MainTestApps.find(activity.getWindow().getDecorView());
        // Registers this web view's tag as a listener for the "refreshList" event.
        CMPWebviewListenerManager.addWebview("refreshList", webView.getTag().toString());

        activity.onActivityResult(9876, 20000, new Intent().putExtra("fireType", "refreshList").putExtra("fireData", "done"));
        // Loading the trigger script is posted, so the looper runs before the URL is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Unlike a result above 20000, result 20000 keeps the screen open.
        assertFalse(activity.isFinishing());
        assertEquals("javascript:cmp.event.trigger(\"refreshList\",document,\"done\")", shadowOf(webView).getLastLoadedUrl());

        // With RESULT_OK and a function name, the function is called on the page.
        activity.onActivityResult(9876, Activity.RESULT_OK, new Intent()
                .putExtra("jsFunctionName", "cmp.page.back").putExtra("jsFunctionData", "[\"a\",\"b\"]"));
        // The JSON array ["a","b"] arrives as a single string argument "a,b". The expected URL is
        // compared character for character with what the activity loads.
        assertEquals("javascript:+cmp.page.back(\"a,b\")", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void pushPageInTheStackRecordsThePagesWebViewAsItsOwner() {
        WebViewActivity activity = open();
        SystemWebView webView = MainTestApps.find(activity.getWindow().getDecorView());
        // `inStack` true asks that the pushed page be recorded in the page stack.
        webView.getCordovaWebView().getPluginManager().exec("CMPNavigationPlugin", "pushPage", "cb1",
                "[{\"url\":\"http://127.0.0.1:1/detail.html\",\"options\":{\"inStack\":true}}]");
        shadowOf(Looper.getMainLooper()).idle();
        // The head of the cache queue names the pushing web view as its owner.
        assertEquals(webView.getTag(), CMPCacheManager.peekToQueue().getWebviewId());
    }
}
