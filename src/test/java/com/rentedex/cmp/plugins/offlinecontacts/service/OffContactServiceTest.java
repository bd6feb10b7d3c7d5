/*
 * Tests the offline-contacts download and the DAO's handling of a single member record. The
 * download test starts the server on fully visible data, logs in and starts OffContactService,
 * then pumps the main looper until a broadcast with type "offcontacts_comp" appears or 30 seconds
 * pass. After stopping the server it reads the results back three ways: through the DAO, by raw
 * SQL on the shared database, and from the default Realm. The second test logs in to port 1 on the
 * local host with no server started, so only the local insert path runs.
 */
package com.rentedex.cmp.plugins.offlinecontacts.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.rentedex.cmp.SpeechApp;
import com.rentedex.cmp.plugins.offlinecontacts.ContactsTestData;
import com.rentedex.cmp.plugins.offlinecontacts.db.DatabaseManager;
import com.rentedex.cmp.plugins.offlinecontacts.db.OffContactDaoImp;
import com.rentedex.cmp.plugins.offlinecontacts.db.entity.OfflineOrgMember;
import com.rentedex.cmp.plugins.offlinecontacts.db.entity.OffUserRealmObj;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import server.ServerStub;

@RunWith(RobolectricTestRunner.class)
@Config(application = SpeechApp.class)
public class OffContactServiceTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void downloadFillsDatabaseAndRealmList() throws Exception {
        ServerStub server = new ServerStub(ContactsTestData.write(tmp.newFolder(), ContactsTestData.ALL_VISIBLE), 0).start();
        try {
            ContactsTestData.login(server.getUrl());
            // startCommand(0, 1) passes no flags and start id 1.
            Robolectric.buildService(OffContactService.class).create().startCommand(0, 1);
            // Each round idles the main looper so posted callbacks run, then sleeps 20 ms so
            // background work can progress.
            long end = System.currentTimeMillis() + 30000;
            while (!finished() && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        } finally {
            // The server is stopped even when the wait throws; the assertions after this read only
            // local storage.
            server.stop();
        }
        // isError is static on the service; if the 30 s deadline passed without completion, the
        // data assertions below fail instead.
        assertFalse(OffContactService.isError.get());

        // The member with id 1 must carry the mobile number in getOff and the office number in
        // getTe.
        OfflineOrgMember zhang = new OffContactDaoImp(RuntimeEnvironment.getApplication()).queryAllMemberID("1");
        assertEquals("13800000001", zhang.getOff());
        assertEquals("010-0001", zhang.getTe());
        // This openDatabase is paired with the closeDatabase below, after the cursor has been
        // closed.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase("test");
        // The two tables are joined without a condition, so one row gives both the name of unit
        // 102 and the scope of level 301.
        Cursor c = db.rawQuery("select u.name, l.scope from offunit u, offlevel l where u._id = 102 and l._id = 301", null);
        // The result of moveToFirst is not checked; an empty result makes getString throw.
        c.moveToFirst();
        assertEquals("财务部", c.getString(0));
        assertEquals(2, c.getInt(1));
        c.close();
        DatabaseManager.getInstance().closeDatabase();

        Realm realm = Realm.getDefaultInstance();
        RealmResults<OffUserRealmObj> users = realm.where(OffUserRealmObj.class).findAll();
        // The index-based checks that follow expect findAll to return the three users in the order
        // they were stored.
        assertEquals(3, users.size());
        assertEquals("李四", users.get(0).getName());
        assertEquals("王五", users.get(1).getName());
        assertEquals("财务部", users.get(1).getDepName());
        assertEquals("会计", users.get(1).getPostName());
        assertEquals("13800000003", users.get(1).getMobilePhone());
        // The third user's spelling initial is "Z".
        assertEquals("Z", users.get(2).getNameFpell());
        realm.close();
    }

    /**
     * Every broadcast sent so far is scanned, so a completion sent before the first check is still
     * found.
     */
    private static boolean finished() {
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("offcontacts_comp".equals(i.getStringExtra("type"))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aMemberWithoutSpellingIsStored() throws Exception {
        ContactsTestData.login("http://127.0.0.1:1");
        OffContactDaoImp dao = new OffContactDaoImp(RuntimeEnvironment.getApplication());
        // The member entity has a name but no spelling field, and the insert must still store it
        // under id 4.
        dao.updata(Collections.singletonList(new JSONObject(
                "{\"type\":\"M\",\"handle\":\"insert\",\"entity\":{\"oId\":\"4\",\"n\":\"赵六\",\"s\":4,\"ins\":1,\"v\":1}}")));
        assertEquals("赵六", dao.queryAllMemberID("4").getN());
    }
}
