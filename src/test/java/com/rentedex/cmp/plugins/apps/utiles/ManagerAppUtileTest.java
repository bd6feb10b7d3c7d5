/*
 * Tests preset-app unpacking through PresetApps.install and version choice in MAppManager. The
 * first test checks four things: the login page comes back as a file URL of a real file, the
 * recorded login app points at it, the other presets hold expected files, and a second install
 * returns the same URL. The second test saves two versions of one app and expects the numerically
 * higher one.
 */
package com.rentedex.cmp.plugins.apps.utiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;

import com.rentedex.cmp.entity.AppBean;
import com.rentedex.cmp.manager.service.ServerInfoManager;
import com.rentedex.cmp.plugins.apps.entity.AppInfo;

import java.io.File;

import org.jalnedex.engine.MAppManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ManagerAppUtileTest {

    @Test
    public void loginAppInitUnpacksThePresetsAndHandsBackTheLoginPage() throws Exception {
        Context context = RuntimeEnvironment.getApplication();

        String loginUrl = PresetApps.install(context);

        // The URL is also the failure message, so a text starting with "onError: " shows what went
        // wrong.
        assertTrue(loginUrl, loginUrl.startsWith("file://") && loginUrl.endsWith("/layout/login.html"));
        // Uri.parse turns the file URL into a filesystem path for the existence check.
        assertTrue(new File(Uri.parse(loginUrl).getPath()).isFile());
        AppBean login = MAppManager.getLoginAppInfo();
        assertEquals("1.0.0", login.getVersion());
        assertEquals("def", login.getServerID());
        // The recorded app path plus the page's relative path must rebuild the exact URL returned.
        assertEquals(loginUrl, login.getAppPath() + "/layout/login.html");
        // cmp (team cmp) and commons (team m3) are recorded too; cmp carries Cordova's cordova.js
        String cmp = MAppManager.getLatestVersion("cmp", "");
        assertTrue(new File(Uri.parse(cmp).getPath(), "js/cordova/android/cordova.js").isFile());
        assertTrue(new File(Uri.parse(MAppManager.getLatestVersion("commons", "m3")).getPath(), "manifest.json").isFile());

        // a second start finds the presets recorded for this shell version and unpacks nothing
        assertEquals(loginUrl, PresetApps.install(context));
    }

    @Test
    public void theLatestVersionIsTheHighestNumberNotTheLastInTextOrder() {
        // Clears any server, so the apps below are saved with no server configured.
        ServerInfoManager.setServerInfo(null);
        for (String version : new String[]{"9.0.0", "10.0.0"}) {
            AppInfo app = new AppInfo();
            app.setAppId("demo");
            app.setName("demo");
            app.setDomain("m3");
            app.setVersion(version);
            app.setPath("file:///apps/demo/" + version);
            MAppManager.saveAppInfo(app);
        }
        // Called after saving and before the lookup, as install also does after loginAppInit.
        MAppManager.resetStaticApps();

        // As text, "9.0.0" sorts after "10.0.0" because '9' > '1'. A numeric compare of 10 against
        // 9 picks the later version's path.
        assertEquals("file:///apps/demo/10.0.0", MAppManager.getLatestVersion("demo", "m3"));
    }
}
