/*
 * Checks how LocalDataUtile scopes stored values by the current server and user. The `login`
 * helper replaces both globals before each step. Values saved through the three-argument call are
 * then found only under the same server and user pair. Passing false as the fourth argument, and
 * the matching flag when reading, shares a value across all users of one server.
 */
package com.rentedex.cmp.utiles.localdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.rentedex.cmp.database.ServerInfoRealmObject;
import com.rentedex.cmp.entity.UserInfo;
import com.rentedex.cmp.manager.service.ServerInfoManager;
import com.rentedex.cmp.manager.user.CMPUserInfoManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocalDataUtileTest {

    /**
     * Sets both the current server and the current user; the lookups that follow depend on both.
     */
    private static void login(String serverID, String userID) {
        ServerInfoRealmObject server = new ServerInfoRealmObject();
        server.setServerID(serverID);
        server.setJsonString("{\"serverID\":\"" + serverID + "\",\"serverurl\":\"http://localhost:8001\"}");
        ServerInfoManager.setServerInfo(server);
        UserInfo user = new UserInfo();
        user.setUserID(userID);
        CMPUserInfoManager.setUserInfo(user);
    }

    @Test
    public void valueIsKeptApartPerServerAndPerUser() {
        login("s1", "u1");
        assertTrue(LocalDataUtile.saveDataForKey("theme", "dark", true));
        // Saving the same key again replaces the earlier value.
        assertTrue(LocalDataUtile.saveDataForKey("theme", "blue", true));
        assertEquals("blue", LocalDataUtile.getDataForKey("theme"));

        login("s1", "u2");
        // Another user on the same server does not see u1's value.
        assertNull(LocalDataUtile.getDataForKey("theme"));
        LocalDataUtile.saveDataForKey("theme", "light", true);

        login("s2", "u1");
        // The same user on another server does not see it either.
        assertNull(LocalDataUtile.getDataForKey("theme"));

        login("s1", "u1");
        // Values survive switching away and back: s1/u1 still holds "blue", s1/u2 holds "light".
        assertEquals("blue", LocalDataUtile.getDataForKey("theme"));
        login("s1", "u2");
        assertEquals("light", LocalDataUtile.getDataForKey("theme"));
    }

    @Test
    public void serverWideValueIsSharedByItsUsers() {
        login("s1", "u1");
        // The fourth argument false stores the value for the server, not for one user.
        LocalDataUtile.saveDataForKey("lang", "zh", true, false);
        login("s1", "u2");
        assertEquals("zh", LocalDataUtile.getDataForKey("lang", false));
        login("s2", "u2");
        // A server-wide value is still scoped to its server.
        assertNull(LocalDataUtile.getDataForKey("lang", false));
    }
}
