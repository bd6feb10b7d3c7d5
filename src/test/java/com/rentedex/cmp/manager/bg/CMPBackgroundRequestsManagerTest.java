/*
 * Serves a temp folder that holds startpage/bg.png from a local server started by ServerStub, and
 * makes that server current. It then checks that requestCustomStartPage stores a non-default
 * background entry and sends the nav broadcast. The request finishes off the test thread, so the
 * test drains the main looper and polls local data for up to 20 seconds. The finally block stops
 * the server and clears the server setting so later tests start without one.
 */
package com.rentedex.cmp.manager.bg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.gson.Gson;
import com.rentedex.cmp.database.ServerInfoRealmObject;
import com.rentedex.cmp.entity.ServerInfo;
import com.rentedex.cmp.manager.service.ServerInfoManager;
import com.rentedex.cmp.ui.broadcast.ShowNavBroadReciever;
import com.rentedex.cmp.utiles.GsonUtils;
import com.rentedex.cmp.utiles.localdata.LocalDataUtile;

import java.io.File;
import java.util.List;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ServerStub;

@RunWith(RobolectricTestRunner.class)
public class CMPBackgroundRequestsManagerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void theServersStartPictureIsKeptAndAnnounced() throws Exception {
        File data = tmp.newFolder("server");
        new File(data, "startpage").mkdirs();
        new File(data, "startpage/bg.png").createNewFile();
        ServerStub server = new ServerStub(data, 0).start();
        try {
            ServerInfo info = new ServerInfo();
            info.setServerurl(server.getUrl());
            // The same ID goes into the JSON and into the Realm object, so both describe one
            // server.
            info.setServerID("s1");
            ServerInfoRealmObject o = new ServerInfoRealmObject();
            o.setServerID("s1");
            o.setJsonString(new Gson().toJson(info));
            ServerInfoManager.setServerInfo(o);

            CMPBackgroundRequestsManager.requestCustomStartPage(RuntimeEnvironment.getApplication());
            final String[] saved = new String[1];
            long end = System.currentTimeMillis() + 20000;
            // Polls every 10 ms until the entry appears or 20000 ms pass. On timeout saved[0]
            // stays null, and the JSON parse below fails the test.
            while (saved[0] == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                saved[0] = LocalDataUtile.getDataForKey(BGEntity.C_sBGEntity_Key, false);
                Thread.sleep(10);
            }

            // what LoadActivity.loadNote reads back
            assertFalse(new JSONObject(saved[0]).getBoolean("default"));
            // getBackgroundImage holds JSON text of its own, so it is parsed a second time to
            // reach the path, which is the file's location under the served folder.
            BGEntity bg = GsonUtils.jsonStringToPojo(saved[0], BGEntity.class);
            assertEquals("/startpage/bg.png", GsonUtils.jsonStringToPojo(bg.getBackgroundImage(), BackgroundImageEntity.class).getPath());
            List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
            // Only the last broadcast is checked, so broadcasts sent earlier do not affect the
            // result.
            Intent last = sent.get(sent.size() - 1);
            assertEquals("CMP.ShowNavBroadReciever", last.getAction());
            assertEquals(ShowNavBroadReciever.C_sShowNavBroadReciever_Type_LoadPic, last.getStringExtra("type"));
        } finally {
            server.stop();
            ServerInfoManager.setServerInfo(null);
        }
    }
}
