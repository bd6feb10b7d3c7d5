package com.rentedex.cmp.plugins.offlinecontacts;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.rentedex.cmp.manager.service.ServerInfoManager;
import com.rentedex.cmp.plugins.offlinecontacts.db.entity.OffUserRealmObj;

import io.realm.Realm;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OfflineContactsPluginTest {

    @Test
    public void getMembersByIdsReturnsTheDownloadedMembers() throws Exception {
        ContactsTestData.login("http://127.0.0.1:1");
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.delete(OffUserRealmObj.class);
        String[][] rows = {{"1", "张三", "13800000001"}, {"2", "李四", "13800000002"}, {"3", "王五", null}};
        for (String[] row : rows) {
            OffUserRealmObj u = new OffUserRealmObj();
            u.setServerID(ServerInfoManager.getServerInfo().getServerID());
            u.setUserID("1");
            u.setId(row[0]);
            u.setName(row[1]);
            u.setMobilePhone(row[2]);
            realm.copyToRealm(u);
        }
        realm.commitTransaction();
        realm.close();

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ConfigXmlParser parser = new ConfigXmlParser();
        parser.parse(activity);
        CordovaWebViewImpl appView = new CordovaWebViewImpl(CordovaWebViewImpl.createEngine(activity, parser.getPreferences()));
        appView.init(new CordovaInterfaceImpl(activity), parser.getPluginEntries(), parser.getPreferences());
        CordovaPlugin plugin = appView.getPluginManager().getPlugin("OfflineContactsPlugin");
        final PluginResult[] result = new PluginResult[1];
        plugin.execute("getMembersByIds", new JSONArray("[{\"ids\":[2,3]}]"), new CallbackContext("cb", appView) {
            @Override
            public void sendPluginResult(PluginResult pluginResult) {
                result[0] = pluginResult;
            }
        });

        assertEquals(PluginResult.Status.OK.ordinal(), result[0].getStatus());
        JSONArray members = new JSONArray(result[0].getStrMessage());
        assertEquals(2, members.length());
        JSONObject li = members.getJSONObject(0);
        assertEquals("2", li.getString("orgID"));
        assertEquals("李四", li.getString("name"));
        assertEquals("13800000002", li.getString("mobilePhone"));
        assertEquals("3", members.getJSONObject(1).getString("orgID"));
    }
}
