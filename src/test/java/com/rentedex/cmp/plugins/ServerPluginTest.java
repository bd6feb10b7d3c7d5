/*
 * Checks that the server plugin writes to the static managers. saveServerInfo fills
 * ServerInfoManager, saveLoginResult fills the user manager and the cookie session, and
 * clearLoginResult leaves no user. Each test builds its own activity and caller.
 */
package com.rentedex.cmp.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.rentedex.cmp.manager.service.ServerInfoManager;
import com.rentedex.cmp.manager.user.CMPUserInfoManager;
import com.rentedex.cmp.plugins.cookie.CookieManager;

import org.apache.cordova.PluginResult;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServerPluginTest {

    @Test
    public void loginResultKeepsTheServerUserAndSession() throws Exception {
        PluginCaller caller = new PluginCaller(Robolectric.buildActivity(Activity.class).setup().get());
        caller.call("CMPServerPlugin", "saveServerInfo",
                "[{\"serverID\":\"srv9\",\"serverurl\":\"http://localhost:1\",\"needCheckUpdate\":false}]");
        // The saved server is read straight back from the manager, not from the plugin result.
        assertEquals("http://localhost:1", ServerInfoManager.getServerInfo().getServerurl());

        PluginResult result = caller.call("CMPServerPlugin", "saveLoginResult",
                "[{\"userID\":\"u7\",\"userName\":\"张三\",\"loginName\":\"zhangsan\",\"jsessionId\":\"ABC123\","
                        + "\"loginUrl\":\"http://localhost:1/rentedex/rest/authentication\",\"accountID\":\"100\"}]");
        assertEquals(PluginResult.Status.OK.ordinal(), result.getStatus());
        assertEquals("张三", CMPUserInfoManager.getUserInfo().getUserName());
        assertEquals("100", CMPUserInfoManager.getUserInfo().getAccountID());
        // The session's base URL is expected to be the saved server address, not the longer
        // loginUrl passed in the call.
        assertEquals("http://localhost:1", CookieManager.getSession().getBaseUrl());
        // jsessionId from the login JSON becomes the session id.
        assertEquals("ABC123", CookieManager.getSession().getJsessionId());
    }

    @Test
    public void clearLoginResultForgetsTheUser() throws Exception {
        PluginCaller caller = new PluginCaller(Robolectric.buildActivity(Activity.class).setup().get());
        // Only user fields are given, with no session or account, which is enough to have a user
        // to clear.
        caller.call("CMPServerPlugin", "saveLoginResult", "[{\"userID\":\"u7\",\"userName\":\"张三\",\"loginName\":\"zhangsan\"}]");

        PluginResult result = caller.call("CMPServerPlugin", "clearLoginResult", "[]");
        assertEquals(PluginResult.Status.OK.ordinal(), result.getStatus());
        // After clearing, the manager returns null rather than an empty user.
        assertNull(CMPUserInfoManager.getUserInfo());
    }
}
