/*
 * Robolectric tests that send page data through the gzip, encryption, pasteboard, storage and
 * app-local-data plugins and check each answer. Most tests round-trip a value, feeding one
 * action's output into its inverse, and compare the result with the input: gzip into ungzip, or
 * encryptM3Login into decryptM3Login. The storage tests do not use the caller. They go through the
 * web view's CMPExposedJsApi JavaScript interface, whose smRequest returns the answer text
 * directly.
 */
package com.rentedex.cmp.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.webkit.WebView;

import com.rentedex.cmp.engine.CMPExposedJsApi;
import com.rentedex.cmp.plugins.apps.entity.KeyValueInfo;

import io.realm.Realm;

import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Plugins that work on the data a page hands them: gzip, encryption, pasteboard, storage.
 */
@RunWith(RobolectricTestRunner.class)
public class DataPluginsTest {

    /**
     * Rebuilt before each test, so every test starts with its own activity and web view.
     */
    private PluginCaller caller;

    @Before
    public void setUp() {
        caller = new PluginCaller(Robolectric.buildActivity(Activity.class).setup().get());
    }

    @Test
    public void gzipThenUngzipGivesTheTextBack() throws Exception {
        // Non-ASCII text and JSON punctuation check that the round trip keeps both.
        String text = "{\"name\":\"张三\",\"list\":[1,2,3]}";
        PluginResult zipped = caller.call("GzipPlugin", "gzip",
                new JSONArray().put(new JSONObject().put("data", text)).toString());
        assertEquals(PluginResult.Status.OK.ordinal(), zipped.getStatus());
        // The gzip answer is binary; its getMessage text, the bytes in Cordova's base64 form, is
        // passed as data to ungzip below.
        assertEquals(PluginResult.MESSAGE_TYPE_ARRAYBUFFER, zipped.getMessageType());

        PluginResult unzipped = caller.call("GzipPlugin", "ungzip",
                new JSONArray().put(new JSONObject().put("data", zipped.getMessage()).put("type", "gzip")).toString());
        assertEquals(PluginResult.Status.OK.ordinal(), unzipped.getStatus());
        // ungzip answers a JSON object whose value field holds the unpacked text.
        assertEquals(text, new JSONObject(unzipped.getMessage()).getString("value"));
    }

    @Test
    public void ungzipOfDataThatIsNotGzipFails() throws Exception {
        // Data that ungzip does not accept as gzip gives ERROR, with code 26003 in the JSON
        // message.
        PluginResult result = caller.call("GzipPlugin", "ungzip", "[{\"data\":\"aGVsbG8=\"}]");
        assertEquals(PluginResult.Status.ERROR.ordinal(), result.getStatus());
        assertEquals(26003, new JSONObject(result.getMessage()).getInt("code"));
    }

    @Test
    public void encryptedLoginValuesDecryptToTheSameValues() throws Exception {
        // value is an array; the answer is an array of the same length, 2 here, one cipher text
        // per input.
        PluginResult encrypted = caller.call("CMPEncryptPlugin", "encryptM3Login", "[{\"value\":[\"zhangsan\",\"密码123\"]}]");
        assertEquals(PluginResult.Status.OK.ordinal(), encrypted.getStatus());
        JSONArray cipher = new JSONArray(encrypted.getMessage());
        assertEquals(2, cipher.length());
        // The first cipher text must differ from its plain text.
        assertNotEquals("zhangsan", cipher.getString(0));

        // The cipher array goes back unchanged under value, and decryption must give the two
        // inputs back in order.
        PluginResult decrypted = caller.call("CMPEncryptPlugin", "decryptM3Login",
                new JSONArray().put(new JSONObject().put("value", cipher)).toString());
        JSONArray plain = new JSONArray(decrypted.getMessage());
        assertEquals("zhangsan", plain.getString(0));
        assertEquals("密码123", plain.getString(1));
    }

    @Test
    public void setStringPutsTheValueOnTheClipboard() throws Exception {
        PluginResult result = caller.call("CMPPasteboardPlugin", "setString", "[{\"value\":\"会议室 301\"}]");
        assertEquals(PluginResult.Status.OK.ordinal(), result.getStatus());
        // The system clipboard service is read directly to see what setString put there.
        ClipboardManager cm = (ClipboardManager) caller.activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("会议室 301", cm.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void getAllOfTheLocalStorageIsJsonForThePage() throws Exception {
        // The storage calls go through the JavaScript interface registered on the web view under
        // the name CMPExposedJsApi, whose smRequest returns the answer as text.
        CMPExposedJsApi bridge = (CMPExposedJsApi) shadowOf((WebView) caller.appView.getView()).getJavascriptInterface("CMPExposedJsApi");
        bridge.smRequest("CMPStoragePlugin", "setItem", "[{\"key\":\"draft.title\",\"data\":\"Q3 季度总结\"}]");
        // getAll answers a JSON array whose first object maps each stored key to its data.
        JSONArray all = new JSONArray(bridge.smRequest("CMPStoragePlugin", "getAll", "[{}]"));
        assertEquals("Q3 季度总结", all.getJSONObject(0).getString("draft.title"));
    }

    @Test
    public void appLocalDataIsSavedToAndClearedFromTheDatabase() throws Exception {
        // saveToDatabase stores the pair as a KeyValueInfo row in the default Realm, read back
        // directly below.
        caller.call("CMPAppLocalDataPlugin", "saveToDatabase", "[{\"key\":\"lastApp\",\"value\":\"52\"}]");
        Realm realm = Realm.getDefaultInstance();
        assertEquals("52", realm.where(KeyValueInfo.class).equalTo("key", "lastApp").findFirst().getValue());

        // clearDatabase with the same key removes the row, leaving no match.
        caller.call("CMPAppLocalDataPlugin", "clearDatabase", "[{\"key\":\"lastApp\"}]");
        assertEquals(0, realm.where(KeyValueInfo.class).equalTo("key", "lastApp").findAll().size());
        // The Realm instance opened by the test is closed by the test.
        realm.close();
    }

    @Test
    public void getAllGivesBackATextWithQuotesAsItWasStored() throws Exception {
        CMPExposedJsApi bridge = (CMPExposedJsApi) shadowOf((WebView) caller.appView.getView()).getJavascriptInterface("CMPExposedJsApi");
        // The argument holds escaped quotes, so the stored text has two quote marks, and getAll
        // must escape them again for its answer to parse as JSON.
        bridge.smRequest("CMPStoragePlugin", "setItem", "[{\"key\":\"draft.note\",\"data\":\"他说\\\"好\\\"\"}]");
        JSONArray all = new JSONArray(bridge.smRequest("CMPStoragePlugin", "getAll", "[{}]"));
        assertEquals("他说\"好\"", all.getJSONObject(0).getString("draft.note"));
    }
}
