/*
 * Checks that unit settings fetched from the server change which member phone numbers stay in the
 * local Realm copy, and that the DAO's member-visibility update reaches each listed member. Before
 * each test the server is started on contacts data written with one unit setting and the session
 * is logged in to it. Every .txt file under the data's contacts folder is then fed into the DAO,
 * so both tests start from a filled database; the server is stopped after each test.
 */
package com.rentedex.cmp.plugins.offlinecontacts.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.rentedex.cmp.SpeechApp;
import com.rentedex.cmp.plugins.offlinecontacts.ContactsTestData;
import com.rentedex.cmp.plugins.offlinecontacts.db.entity.OffUserRealmObj;

import io.realm.Realm;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import server.ServerStub;

@RunWith(RobolectricTestRunner.class)
@Config(application = SpeechApp.class)
public class AccountSettingUtilTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private ServerStub server;
    private OffContactDaoImp dao;

    @Before
    public void setUp() throws Exception {
        // unit 100 shows key information to everyone except member 3 (王五)
        File data = ContactsTestData.write(tmp.newFolder(), "[{\"accountId\":\"100\",\"accessable\":1,\"setting\":"
                + "{\"viewSetType\":1,\"keyInfoSet\":2,\"keyInfoType\":1,\"keyInfoList\":[\"Member|3\"]}}]");
        server = new ServerStub(data, 0).start();
        ContactsTestData.login(server.getUrl());
        dao = new OffContactDaoImp(RuntimeEnvironment.getApplication());
        // Only files ending in .txt are loaded, and each of their lines must parse as one JSON
        // object or setup throws.
        for (File f : new File(data, "contacts").listFiles()) {
            if (f.getName().endsWith(".txt")) {
                List<JSONObject> lines = new ArrayList<>();
                for (String line : Files.readAllLines(f.toPath())) {
                    lines.add(new JSONObject(line));
                }
                dao.updata(lines);
            }
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void keyInfoSettingHidesListedMembersPhone() throws Exception {
        // The Realm rows are read right after this call returns, so the assertions depend on the
        // settings having been applied by then.
        AccountSettingUtil.accountSetting(server.getUrl(), false);

        Realm realm = Realm.getDefaultInstance();
        // Member 2 is not in keyInfoList and keeps its phone; member 3, listed as "Member|3", has
        // it cleared to null.
        assertEquals("13800000002", realm.where(OffUserRealmObj.class).equalTo("id", "2").findFirst().getMobilePhone());
        assertNull(realm.where(OffUserRealmObj.class).equalTo("id", "3").findFirst().getMobilePhone());
        realm.close();
    }

    @Test
    public void memberFlagsReachEveryListedMember() {
        // The count returned must be 2, one for each id in the list; a lower count means a listed
        // member was not updated.
        assertEquals(2, dao.updateMemberInfoShowByMembers("100", Arrays.asList("2", "3"), 0, 0));
    }
}
