/*
 * Exercises the update check end to end against a local server that serves a temp folder. The
 * first test offers login 1.0.1, an app "ext" whose manifest merges a snippet into login's page,
 * and a shell.json naming the version the app already has. It waits for the download listener,
 * then checks the stored AppInfo and that the login URL now resolves to a file holding the new
 * page with the snippet merged in. The second test offers shell version 9.0.0. It checks the
 * update dialog and that the dialog's positive button opens the download address.
 */
package com.rentedex.cmp.manager.updateapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.rentedex.cmp.R;
import com.rentedex.cmp.database.ServerInfoRealmObject;
import com.rentedex.cmp.entity.ServerInfo;
import com.rentedex.cmp.manager.service.ServerInfoManager;
import com.rentedex.cmp.plugins.apps.entity.AppInfo;
import com.rentedex.cmp.plugins.apps.utiles.PresetApps;

import io.realm.Realm;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.jalnedex.engine.MAppManager;
import org.jalnedex.engine.UrlInterceptParserUtil;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.AppZips;
import server.ServerStub;

@RunWith(RobolectricTestRunner.class)
public class CMPCheckUpdateManagerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void updateCheckDownloadsTheChangedAppsMergesAndItsPagesAreServed() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Installs the bundled apps first, so login 1.0.0 is already present and the server's
        // 1.0.1 differs from it.
        PresetApps.install(activity);
        // the server offers login 1.0.1, an app "ext" that merges a snippet into login's page, and
        // the shell version the app already has
        File data = tmp.newFolder("server");
        File zip = new File(data, "apps/login.zip");
        // The apps folder must exist before FileOutputStream can create the archive inside it.
        zip.getParentFile().mkdirs();
        ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zip));
        put(zos, "manifest.json", "{\"team\":\"m3\",\"version\":\"1.0.1\",\"appId\":\"login\",\"bundleName\":\"login\",\"entry\":{\"phone\":\"layout/login.html\"}}");
        put(zos, "layout/login.html", "<html><body>新版登录</body></html>");
        zos.close();
        zos = new ZipOutputStream(new FileOutputStream(new File(data, "apps/ext.zip")));
        // The automerge src names login's page at 1.0.1, the version downloaded in this same
        // check. insert lists the file inside ext whose content ends up just before login's
        // closing body tag.
        put(zos, "manifest.json", "{\"team\":\"m3\",\"version\":\"1.0.0\",\"appId\":\"ext\",\"bundleName\":\"ext\",\"entry\":{\"phone\":\"index.html\"},"
                + "\"automerge\":[{\"src\":\"http://login.m3.cmp/v1.0.1/layout/login.html\",\"insert\":[\"merge/login.html\"]}]}");
        put(zos, "merge/login.html", "<p>扩展内容</p>");
        zos.close();
        // Setting lastversion to the app's own C_sCmpVersion means no newer shell is offered, so
        // only app downloads are exercised. The aeskey comes from the app's update_aeskey
        // resource.
        Files.write(new File(data, "shell.json").toPath(), ("{\"lastversion\":\"" + CMPCheckUpdateManager.C_sCmpVersion
                + "\",\"downloadurl\":\"http://127.0.0.1/m3.apk\",\"aeskey\":\"" + activity.getString(R.string.update_aeskey) + "\"}")
                .getBytes(StandardCharsets.UTF_8));
        ServerStub server = new ServerStub(data, 0).start();
        try {
            useServer(server.getUrl(), "s1");
            // The one-element array lets the anonymous listener store a result that the test
            // thread can read. It stays null until a callback fires.
            final Boolean[] finished = new Boolean[1];
            new CMPCheckUpdateManager(activity, new CMPCheckUpdateManager.DownloadListener() {
                @Override
                public void isDownloadStart() {
                }

                @Override
                public void isDownloadError(int which) {
                    // Any download error is recorded as false, which makes the TRUE assertion
                    // below fail.
                    finished[0] = false;
                }

                @Override
                public void isDownloadFinish(boolean isSuccess) {
                    finished[0] = isSuccess;
                }
            }).checkUpdateForAsy();
            PresetApps.waitFor(finished);

            assertEquals(Boolean.TRUE, finished[0]);
            Realm realm = Realm.getDefaultInstance();
            // Filtering on serverID picks the record saved for s1, the server in use.
            AppInfo login = realm.where(AppInfo.class).equalTo("name", "login").equalTo("serverID", "s1").findFirst();
            assertEquals("1.0.1", login.getVersion());
            // The stored MD5 must equal the digest of the zip exactly as it was served.
            assertEquals(AppZips.md5Hex(zip), login.getAppZipMd5());
            // the page loads from the downloaded version now, with ext's snippet merged in
            String url = UrlInterceptParserUtil.ReplaceLoadUrl("http://login.m3.cmp/v/layout/login.html");
            String page = new String(Files.readAllBytes(new File(Uri.parse(url).getPath()).toPath()), StandardCharsets.UTF_8);
            // The new login body is followed directly by ext's paragraph, inside the same body
            // element.
            assertEquals("<html><body>新版登录<p>扩展内容</p></body></html>", page);
        } finally {
            server.stop();
            ServerInfoManager.setServerInfo(null);
            // MAppManager's static apps are reset as well, since this test changed the installed
            // login version.
            MAppManager.resetStaticApps();
        }
    }

    @Test
    public void aNewerShellIsOfferedWithItsDownloadAddress() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File data = tmp.newFolder("server");
        Files.write(new File(data, "shell.json").toPath(), ("{\"lastversion\":\"9.0.0\",\"downloadurl\":\"http://127.0.0.1/m3.apk\",\"aeskey\":\""
                + activity.getString(R.string.update_aeskey) + "\"}").getBytes(StandardCharsets.UTF_8));
        ServerStub server = new ServerStub(data, 0).start();
        try {
            useServer(server.getUrl(), "s2");
            // No listener is passed; the test watches for the dialog instead.
            new CMPCheckUpdateManager(activity, null).checkUpdateForAsy();
            long end = System.currentTimeMillis() + 20000;
            // Polls every 10 ms for up to 20 seconds until a dialog appears. If none does, the
            // cast below yields null and the next line fails.
            while (ShadowDialog.getLatestDialog() == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }

            MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
            assertEquals(activity.getString(R.string.allow_update_content), dialog.getContentView().getText().toString());
            // Robolectric records the activity started by the click, and the intent's data is
            // expected to be shell.json's downloadurl.
            dialog.getActionButton(DialogAction.POSITIVE).performClick();
            Intent view = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals("http://127.0.0.1/m3.apk", view.getDataString());
        } finally {
            server.stop();
            ServerInfoManager.setServerInfo(null);
        }
    }

    /**
     * Makes the server with this URL and ID current, writing the same ID into both the JSON and
     * the Realm object.
     */
    private static void useServer(String url, String serverID) {
        ServerInfo info = new ServerInfo();
        info.setServerurl(url);
        info.setServerID(serverID);
        ServerInfoRealmObject o = new ServerInfoRealmObject();
        o.setServerID(serverID);
        o.setJsonString(new Gson().toJson(info));
        ServerInfoManager.setServerInfo(o);
    }

    /**
     * Writes one UTF-8 text entry. The caller closes the stream, which finishes the archive.
     */
    private static void put(ZipOutputStream zos, String name, String text) throws Exception {
        zos.putNextEntry(new ZipEntry(name));
        zos.write(text.getBytes(StandardCharsets.UTF_8));
        zos.closeEntry();
    }
}
