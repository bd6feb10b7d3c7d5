/*
 * Tests that ServerInfoManager saves the chosen server to Realm and reads it back after its static
 * in-memory copy is cleared by reflection, so every read after forgetCachedServer goes through the
 * database. One test saves two different servers and expects the second back, with exactly one row
 * flagged currUse. The other saves one ID twice and expects a single row that holds the later URL.
 */
package com.rentedex.cmp.manager.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.rentedex.cmp.database.ServerInfoRealmObject;

import io.realm.Realm;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServerInfoManagerTest {

    @Before
    public void clearServers() {
        // Runs before each test so that neither test starts with a server left by the other or by
        // an earlier test class.
        ServerInfoManager.setServerInfo(null);
    }

    /** Drops the in-memory copy, so the next read comes from the database. */
    private static void forgetCachedServer() throws Exception {
        // Reaches the private static field named serverInfo; if that field is renamed, these tests
        // fail with NoSuchFieldException.
        Field cache = ServerInfoManager.class.getDeclaredField("serverInfo");
        cache.setAccessible(true);
        // A null receiver is how reflection sets a static field.
        cache.set(null, null);
    }

    private static ServerInfoRealmObject server(String id, String url) {
        ServerInfoRealmObject object = new ServerInfoRealmObject();
        object.setServerID(id);
        // The JSON is built by concatenation, so IDs and URLs must contain no quotes or
        // backslashes.
        object.setJsonString("{\"serverID\":\"" + id + "\",\"serverurl\":\"" + url + "\",\"serverVersion\":\"7.0\"}");
        return object;
    }

    private static long flaggedServers() {
        Realm realm = Realm.getDefaultInstance();
        // Closing in finally keeps a failed query from leaving a Realm instance open on this
        // thread.
        try {
            return realm.where(ServerInfoRealmObject.class).equalTo("currUse", true).findAll().size();
        } finally {
            realm.close();
        }
    }

    @Test
    public void savedServerComesBackAndASecondSaveReplacesIt() throws Exception {
        assertNull(ServerInfoManager.getServerInfo());

        ServerInfoManager.setServerInfo(server("s1", "http://localhost:8001"));
        forgetCachedServer();
        assertEquals("s1", ServerInfoManager.getServerInfo().getServerID());
        assertEquals("http://localhost:8001", ServerInfoManager.getServerInfo().getServerurl());
        assertEquals("7.0", ServerInfoManager.getServerInfo().getServerVersion());

        ServerInfoManager.setServerInfo(server("s2", "http://localhost:8002"));
        forgetCachedServer();
        assertEquals("s2", ServerInfoManager.getServerInfo().getServerID());
        assertEquals("http://localhost:8002", ServerInfoManager.getServerInfo().getServerurl());
        // Expects exactly one flagged row, so saving s2 must have cleared the flag on s1.
        assertEquals(1, flaggedServers());
    }

    @Test
    public void savingTheSameServerAgainUpdatesItsEntry() throws Exception {
        ServerInfoManager.setServerInfo(server("s1", "http://localhost:8001"));
        ServerInfoManager.setServerInfo(server("s1", "http://localhost:9001"));
        forgetCachedServer();

        assertEquals("http://localhost:9001", ServerInfoManager.getServerInfo().getServerurl());
        Realm realm = Realm.getDefaultInstance();
        try {
            // One row for s1 after two saves shows that the second save updated the entry in
            // place.
            assertEquals(1, realm.where(ServerInfoRealmObject.class).equalTo("serverID", "s1").findAll().size());
        } finally {
            realm.close();
        }
    }
}
