/*
 * Logs in as member 1, puts three members straight into Realm, then calls getMembersByIds through
 * PluginCaller for ids 2 and 3. It checks that the JSON array answer holds those two members with
 * their ids as orgID, names and phones.
 */
package com.rentedex.cmp.plugins.offlinecontacts;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.rentedex.cmp.plugins.PluginCaller;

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
        // Spelling fields are null, and member 3 has no mobile phone yet is still expected back.
        ContactsTestData.downloadedMembers(new String[][]{{"1", "张三", null, null, "13800000001"},
                {"2", "李四", null, null, "13800000002"}, {"3", "王五", null, null, null}});

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The ids go in as JSON numbers, but orgID is expected back as the strings "2" and "3".
        PluginResult result = new PluginCaller(activity).call("OfflineContactsPlugin", "getMembersByIds", "[{\"ids\":[2,3]}]");

        assertEquals(PluginResult.Status.OK.ordinal(), result.getStatus());
        // The message is JSON array text, so it is parsed before it is read.
        JSONArray members = new JSONArray(result.getStrMessage());
        assertEquals(2, members.length());
        JSONObject li = members.getJSONObject(0);
        assertEquals("2", li.getString("orgID"));
        assertEquals("李四", li.getString("name"));
        assertEquals("13800000002", li.getString("mobilePhone"));
        assertEquals("3", members.getJSONObject(1).getString("orgID"));
    }
}
