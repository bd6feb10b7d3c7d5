package com.rentedex.cmp.plugins;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Plugins that hand a page's request on to the device: e-mail, phone.
 */
@RunWith(RobolectricTestRunner.class)
public class DevicePluginsTest {

    private PluginCaller caller;

    @Before
    public void setUp() {
        caller = new PluginCaller(Robolectric.buildActivity(Activity.class).setup().get());
    }

    @Test
    public void sendEmailOpensAMailChooserForTheReceiver() throws Exception {
        caller.call("EmailPlugin", "sendEmail",
                "[{\"receiver\":\"li@example.com\",\"subject\":\"周报\",\"bodystr\":\"本周工作\"}]");
        Intent chooser = shadowOf(caller.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:li@example.com", mail.getDataString());
        assertEquals("周报", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("本周工作", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void callOpensTheDialerWithTheNumber() throws Exception {
        PluginResult result = caller.call("CallPhone", "call", "[{\"phonenumber\":\"13800000001\"}]");
        assertEquals(PluginResult.Status.OK.ordinal(), result.getStatus());
        Intent dial = shadowOf(caller.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800000001", dial.getDataString());
    }

    @Test
    public void callWithAnEmptyNumberIsRefused() throws Exception {
        PluginResult result = caller.call("CallPhone", "call", "[{\"phonenumber\":\"\"}]");
        assertEquals(PluginResult.Status.ERROR.ordinal(), result.getStatus());
        assertEquals(30002, new JSONObject(result.getMessage()).getInt("code"));
    }
}
