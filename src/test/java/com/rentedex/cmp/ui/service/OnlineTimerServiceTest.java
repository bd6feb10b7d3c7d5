/*
 * Starts the keep-alive service against a MockWebServer whose only reply is a 401 carrying code
 * 1005. It then checks the session alert shown on the open page and where its button leads. The
 * page must exist before the service runs, so the alert has a visible screen. The request is
 * answered away from the main thread, so the test polls the main looper until a dialog appears.
 */
package com.rentedex.cmp.ui.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.rentedex.cmp.ui.LoadActivity;
import com.rentedex.cmp.ui.WebViewActivity;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The keep-alive request answered with code 1005: the session is invalid, the visible page shows
 * the alert, and its button leads back to the login page.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineTimerServiceTest {

    @Test
    public void code1005ShowsTheSessionAlertThatLeadsToLogin() throws Exception {
        MockWebServer server = new MockWebServer();
        // One queued response answers the first request; the body's message is the text the alert
        // must show.
        server.enqueue(new MockResponse().setResponseCode(401)
                .setBody("{\"code\":\"1005\",\"message\":\"登录已失效，请重新登录\"}"));
        server.start();
        try {
            WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class,
                    new Intent().putExtra("url", "http://127.0.0.1:1/page.html")).setup().get();

            // The service reads the request URL and a long timeout from the intent extras.
            Intent keepAlive = new Intent(RuntimeEnvironment.getApplication(), OnlineTimerService.class)
                    .putExtra(OnlineTimerService.URL_KEY, server.url("/online").toString())
                    .putExtra(OnlineTimerService.TIMEOUT_KEY, 60000L);
            // The command is started with flags 0 and start ID 1.
            Robolectric.buildService(OnlineTimerService.class, keepAlive).create().startCommand(0, 1);
            // `takeRequest` blocks until the service's request arrives, and confirms it hit
            // "/online".
            assertEquals("/online", server.takeRequest().getPath());

            Dialog dialog = null;
            // Polls up to 200 times with 20 ms sleeps, about 4 seconds, running main-looper work
            // each time so a posted dialog can appear.
            for (int i = 0; i < 200 && dialog == null; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
                dialog = ShadowDialog.getLatestDialog();
            }
            assertNotNull(dialog);
            MaterialDialog alert = (MaterialDialog) dialog;
            assertEquals("登录失效", alert.getTitleView().getText().toString());
            assertEquals("登录已失效，请重新登录", alert.getContentView().getText().toString());

            // The positive button leads to login.
            alert.getActionButton(DialogAction.POSITIVE).performClick();
            Intent next = shadowOf(page).getNextStartedActivity();
            assertEquals(LoadActivity.class.getName(), next.getComponent().getClassName());
            // LoadActivity is started with "showLogin" set, so it opens the login page.
            assertTrue(next.getBooleanExtra("showLogin", false));
        } finally {
            // The server is shut down even when an assertion fails.
            server.shutdown();
        }
    }
}
