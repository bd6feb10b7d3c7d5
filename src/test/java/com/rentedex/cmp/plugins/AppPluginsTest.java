/*
 * Robolectric tests that drive the app-manager, cache, desktop-link and server plugins through
 * PluginCaller, by action name and JSON argument text. Each test then checks the answer's status
 * and message, or what the call left behind: a started intent, a launcher broadcast, Realm records
 * or files on disk. Download tests first write an app zip into the temporary folder with serverZip
 * and start a ServerStub over that folder. They then wait for the plugin's final answer with
 * lastAnswer, which pumps the main looper. stopServer runs after every test, so no server or saved
 * server info carries over to the next one.
 */
package com.rentedex.cmp.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.rentedex.cmp.manager.service.ServerInfoManager;
import com.rentedex.cmp.plugins.apps.entity.AppInfo;
import com.rentedex.cmp.plugins.apps.utiles.PresetApps;
import com.rentedex.cmp.ui.WebViewActivity;

import io.realm.Realm;

import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.AppZips;
import server.ServerStub;

@RunWith(RobolectricTestRunner.class)
public class AppPluginsTest {

    /**
     * A fresh folder for each test; it is the root the ServerStub serves files from.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Only the download tests start a server, so it stays null elsewhere, which is why stopServer
     * checks it.
     */
    private ServerStub server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
        // Clearing the server info after each test keeps a server saved through saveServerInfo
        // from reaching later tests.
        ServerInfoManager.setServerInfo(null);
    }

    /** Puts apps/<name>.zip, holding the m3 app bundle 1.0.1, into the server's data folder. */
    private File serverZip(String name, String bundle) throws Exception {
        // The zip goes under apps/, matching the /apps/<name>.zip path that downloadApp asks the
        // server for.
        File zip = new File(tmp.getRoot(), "apps/" + name + ".zip");
        zip.getParentFile().mkdirs();
        ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zip));
        zos.putNextEntry(new ZipEntry("manifest.json"));
        // The manifest is the zip's only entry, and bundle fills both appId and bundleName; its
        // version 1.0.1 is what downloadAppInstallsTheServersApp later reads back from Realm.
        zos.write(("{\"team\":\"m3\",\"version\":\"1.0.1\",\"appId\":\"" + bundle + "\",\"bundleName\":\"" + bundle
                + "\",\"entry\":{\"phone\":\"index.html\"}}").getBytes(StandardCharsets.UTF_8));
        zos.close();
        return zip;
    }

    /** Runs the main looper until the plugin's last answer (20 s at most). */
    private static PluginResult lastAnswer(PluginCaller caller) throws InterruptedException {
        // The deadline is 20000 ms; on timeout the loop ends and returns whatever answer is last,
        // possibly null or still keep-callback, for the assertions to reject.
        long end = System.currentTimeMillis() + 20000;
        // An answer with keep-callback set is a progress step, so waiting goes on until an answer
        // without it arrives.
        while ((caller.last() == null || caller.last().getKeepCallback()) && System.currentTimeMillis() < end) {
            // Idling the main looper runs the work posted there, so results posted on it reach the
            // caller.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return caller.last();
    }

    private PluginResult downloadApp(PluginCaller caller, String name) throws Exception {
        // The url argument is built from the running ServerStub's base url, so server must be
        // started before this is called.
        caller.call("CMPAppManagerPlugin", "downloadApp", "[{\"url\":\"" + server.getUrl() + "/apps/" + name + ".zip\"}]");
        return lastAnswer(caller);
    }

    @Test
    public void loadAppOpensTheInstalledAppsEntryPage() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Installs the preset apps, among them the login app version 1.0.0 that the loadApp call
        // below names.
        PresetApps.install(activity);
        PluginCaller caller = new PluginCaller(activity);
        caller.call("CMPAppManagerPlugin", "loadApp",
                "[{\"appType\":\"default\",\"bundle_name\":\"login\",\"team\":\"m3\",\"version\":\"1.0.0\"}]");
        // The intent is read right after call returns, so loadApp must start the page before it
        // returns.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getStringExtra("url"), opened.getStringExtra("url").startsWith("file://"));
        assertTrue(opened.getStringExtra("url"), opened.getStringExtra("url").endsWith("/layout/login.html"));
    }

    @Test
    public void loadAppOfAnUnknownTypeIsRefused() throws Exception {
        PluginCaller caller = new PluginCaller(Robolectric.buildActivity(Activity.class).setup().get());
        PluginResult result = caller.call("CMPAppManagerPlugin", "loadApp", "[{\"appType\":\"widget\"}]");
        // An appType the plugin does not know gets an ERROR answer whose JSON message carries code
        // 12006.
        assertEquals(PluginResult.Status.ERROR.ordinal(), result.getStatus());
        assertEquals(12006, new JSONObject(result.getMessage()).getInt("code"));
    }

    @Test
    public void cacheLengthCountsTheExternalCacheAndClearCacheEmptiesIt() throws Exception {
        PluginCaller caller = new PluginCaller(Robolectric.buildActivity(Activity.class).setup().get());
        File dir = new File(caller.activity.getExternalCacheDir(), "pages");
        dir.mkdirs();
        // 1536 bytes in a subfolder plus 512 at the top level make 2048 bytes, which
        // getCacheLength reports as "2KB", so both levels of the external cache are counted.
        Files.write(new File(dir, "a.html").toPath(), new byte[1536]);
        Files.write(new File(caller.activity.getExternalCacheDir(), "b.bin").toPath(), new byte[512]);
        assertEquals("2KB", caller.call("CacheInfoPlugin", "getCacheLength", "[{}]").getStrMessage());

        assertEquals(PluginResult.Status.OK.ordinal(), caller.call("CacheInfoPlugin", "clearCache", "[{}]").getStatus());
        // After clearCache the same call reports "0B".
        assertEquals("0B", caller.call("CacheInfoPlugin", "getCacheLength", "[{}]").getStrMessage());
    }

    @Test
    public void desktopLinkAsksTheLauncherAndKeepsItsOptionsForOneRead() throws Exception {
        PluginCaller caller = new PluginCaller(Robolectric.buildActivity(Activity.class).setup().get());
        caller.call("CMPDesktopAppLinkPlugin", "createDesktopLinkApp",
                "[{\"displayName\":\"审批\",\"appId\":\"52\",\"options\":{\"url\":\"http://approve.m3.cmp/index.html\"}}]");
        // The shortcut request is expected as the first broadcast sent on the application.
        Intent broadcast = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", broadcast.getAction());
        assertEquals("审批", broadcast.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent target = broadcast.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(WebViewActivity.class.getName(), target.getComponent().getClassName());

        // The options given to createDesktopLinkApp come back here once; the second read below
        // gets ERROR because the first one used them up.
        PluginResult options = caller.call("CMPDesktopAppLinkPlugin", "getOpenDesktopLinkAppOptions", "[]");
        assertEquals("http://approve.m3.cmp/index.html", new JSONObject(options.getMessage()).getString("url"));
        PluginResult again = caller.call("CMPDesktopAppLinkPlugin", "getOpenDesktopLinkAppOptions", "[]");
        assertEquals(PluginResult.Status.ERROR.ordinal(), again.getStatus());
    }

    @Test
    public void downloadAppInstallsTheServersApp() throws Exception {
        serverZip("todo", "todo");
        // Port 0 is passed here, unlike the fixed 8088 in presetAppsMd5AreTheServersPackages.
        server = new ServerStub(tmp.getRoot(), 0).start();
        PluginResult result = downloadApp(new PluginCaller(Robolectric.buildActivity(Activity.class).setup().get()), "todo");
        // The final answer of a finished download carries pos 1; the message doubles as the
        // assertion text, so a failure shows what came back.
        assertEquals(result.getMessage(), 1, new JSONObject(result.getMessage()).getInt("pos"));
        assertEquals("1.0.1", Realm.getDefaultInstance().where(AppInfo.class).equalTo("name", "todo").findFirst().getVersion());
    }

    @Test
    public void deleteAppRemovesTheCurrentServersCopyOnly() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PresetApps.install(activity);
        // The server holds a login zip, so the download adds a second login record next to the
        // preset one.
        serverZip("login", "login");
        server = new ServerStub(tmp.getRoot(), 0).start();
        PluginCaller caller = new PluginCaller(activity);
        // Saving server s1, with needCheckUpdate false, before the download is what lets deleteApp
        // later tell the two login copies apart.
        caller.call("CMPServerPlugin", "saveServerInfo",
                "[{\"serverID\":\"s1\",\"serverurl\":\"" + server.getUrl() + "\",\"needCheckUpdate\":false}]");
        downloadApp(caller, "login");

        caller.call("CMPAppManagerPlugin", "deleteApp", "[{\"bundle_name\":\"login\",\"team\":\"m3\"}]");
        // the record goes in a background transaction
        List<AppInfo> left = Realm.getDefaultInstance().where(AppInfo.class).equalTo("name", "login").findAll();
        // After the download there are two login records, the preset copy and the downloaded one;
        // the loop polls the same result list until one is gone, for 20 s at most.
        for (long end = System.currentTimeMillis() + 20000; left.size() == 2 && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
        }
        assertEquals(1, left.size());
        // The survivor has serverID "def", so only the copy for the saved server was deleted.
        assertEquals("def", left.get(0).getServerID());
        assertTrue(new File(left.get(0).getPath().substring(7), "manifest.json").isFile());
    }

    @Test
    public void presetAppsMd5AreTheServersPackages() throws Exception {
        File login = serverZip("m3_apps_login", "login");
        File cmp = serverZip("cmp", "cmp");
        // The call below passes no url at all, and this server is started on the fixed port 8088
        // rather than 0.
        server = new ServerStub(tmp.getRoot(), 8088).start();
        PluginCaller caller = new PluginCaller(Robolectric.buildActivity(Activity.class).setup().get());
        caller.call("CMPAppManagerPlugin", "getPresetAppsMd5", "[]");
        JSONObject md5 = new JSONObject(lastAnswer(caller).getMessage());
        assertEquals(AppZips.md5Hex(login), md5.getString("m3_apps_login"));
        assertEquals(AppZips.md5Hex(cmp), md5.getString("cmp"));
        // No m3_apps_commons zip was written, so its entry is an empty string rather than missing.
        assertEquals("", md5.getString("m3_apps_commons"));
    }
}
