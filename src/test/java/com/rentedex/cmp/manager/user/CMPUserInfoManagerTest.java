/*
 * Tests that CMPUserInfoManager keeps only the latest logged-in user in Realm, and that chat login
 * info is kept per server. Each test starts with s1 as the current server and writes through the
 * manager. It then clears the manager's two static caches by reflection so the next reads come
 * from the database. The second test switches to s2 and expects no chat info, which shows the
 * stored value is tied to the server it was saved under.
 */
package com.rentedex.cmp.manager.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.rentedex.cmp.database.LoginResultInfo;
import com.rentedex.cmp.database.ServerInfoRealmObject;
import com.rentedex.cmp.entity.UserInfo;
import com.rentedex.cmp.manager.service.ServerInfoManager;

import io.realm.Realm;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CMPUserInfoManagerTest {

    @Before
    public void useServer() {
        ServerInfoRealmObject server = new ServerInfoRealmObject();
        server.setServerID("s1");
        server.setJsonString("{\"serverID\":\"s1\",\"serverurl\":\"http://localhost:8001\"}");
        ServerInfoManager.setServerInfo(server);
    }

    /** Drops the in-memory copies, so the next reads come from the database. */
    private static void forgetCachedUser() throws Exception {
        // Both names must match private statics in CMPUserInfoManager. Clearing only one could
        // leave a cached value hiding the database read.
        for (String name : new String[]{"userInfo", "ucInfoJsonObj"}) {
            Field cache = CMPUserInfoManager.class.getDeclaredField(name);
            cache.setAccessible(true);
            cache.set(null, null);
        }
    }

    private static UserInfo user(String id, String name) {
        UserInfo user = new UserInfo();
        user.setUserID(id);
        user.setUserName(name);
        user.setLoginName(name);
        user.setJessionId("session-" + id);
        user.setLoginUrl("http://localhost:8001/rentedex/main.do");
        user.setAccountID("acc1");
        return user;
    }

    @Test
    public void keepsTheLastLoggedInUser() throws Exception {
        assertTrue(CMPUserInfoManager.setUserInfo(user("u1", "张三")));
        assertTrue(CMPUserInfoManager.setUserInfo(user("u2", "李四")));
        forgetCachedUser();

        UserInfo stored = CMPUserInfoManager.getUserInfo();
        assertEquals("u2", stored.getUserID());
        assertEquals("李四", stored.getUserName());
        assertEquals("session-u2", stored.getJessionId());
        // The accountID check shows that fields beyond the ID and name survive the round trip.
        assertEquals("acc1", stored.getAccountID());
        Realm realm = Realm.getDefaultInstance();
        try {
            // One LoginResultInfo row after two different logins shows that the second save
            // replaced the first rather than adding to it.
            assertEquals(1, realm.where(LoginResultInfo.class).findAll().size());
        } finally {
            realm.close();
        }
    }

    @Test
    public void chatLoginInfoIsKeptForTheServer() throws Exception {
        CMPUserInfoManager.setUserInfo(user("u1", "张三"));
        CMPUserInfoManager.setUcInfoJsonObj(new JSONObject("{\"jid\":\"u1@localhost\"}"));
        forgetCachedUser();
        assertEquals("u1@localhost", CMPUserInfoManager.getUcInfoJsonObj().getString("jid"));

        ServerInfoRealmObject other = new ServerInfoRealmObject();
        other.setServerID("s2");
        other.setJsonString("{\"serverID\":\"s2\",\"serverurl\":\"http://localhost:8002\"}");
        ServerInfoManager.setServerInfo(other);
        forgetCachedUser();
        // After the switch to s2 and the cleared caches, the lookup finds nothing saved for s2 and
        // returns null.
        assertEquals(null, CMPUserInfoManager.getUcInfoJsonObj());
    }
}
