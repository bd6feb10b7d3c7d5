/*
 * Lays out test web apps on disk and records them so MainActivity and the web screens can load
 * them. `install` writes a manifest and entry page under filesDir/apps/<name`>`, then saves a
 * matching AppInfo. That record is tied to the current server when one is set. `installTabApps`
 * installs three apps and adds the tab bar JSON only to app "52". `find` is a depth-first search
 * used by the tests to reach a screen's SystemWebView.
 */
package com.rentedex.cmp.ui;

import android.view.View;
import android.view.ViewGroup;

import com.rentedex.cmp.manager.service.ServerInfoManager;
import com.rentedex.cmp.plugins.apps.entity.AppInfo;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.cordova.engine.SystemWebView;
import org.jalnedex.engine.MAppManager;
import org.robolectric.RuntimeEnvironment;

/**
 * Installs small web apps as the update check leaves them: a module folder with its manifest.json
 * and entry page, recorded as Realm AppInfo of the current server. App "52" also carries the tab bar
 * config. Also finds the web view a screen shows.
 */
class MainTestApps {

    /**
     * Items are in tab order: "58", "52", "56". Image values are hex glyph codes such as e600.
     * Under the zh-rCN qualifier the tests read `chHansTitle`, so "58" shows "待办".
     */
    static final String TAB_CONFIG = "{\"tabBarAttribute\":{\"iconNormalColor\":\"999999\",\"iconSelectedColor\":\"3CBAFF\","
            + "\"titleColor\":\"999999\",\"titleSelectedColor\":\"3CBAFF\",\"titleFontName\":\"\",\"titleFontSize\":\"11\",\"classType\":\"\"},"
            + "\"itemAttributes\":["
            + "{\"appID\":\"58\",\"chHansTitle\":\"待办\",\"chTitle\":\"待辦\",\"enTitle\":\"Todo\",\"version\":\"v1.0.0\",\"normalImage\":\"e600\",\"selectedImage\":\"e601\"},"
            + "{\"appID\":\"52\",\"chHansTitle\":\"工作台\",\"chTitle\":\"工作台\",\"enTitle\":\"Work\",\"version\":\"v1.0.0\",\"normalImage\":\"e602\",\"selectedImage\":\"e603\"},"
            + "{\"appID\":\"56\",\"chHansTitle\":\"我的\",\"chTitle\":\"我的\",\"enTitle\":\"Me\",\"version\":\"v1.0.0\",\"normalImage\":\"e604\",\"selectedImage\":\"e605\"}]}";

    /**
     * Returns the app's folder so callers can add files beside the manifest.
     */
    static File install(String appId, String name) throws IOException {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "apps/" + name);
        // `mkdirs` creates both the app folder and its layout subfolder in one call.
        new File(dir, "layout").mkdirs();
        write(new File(dir, "manifest.json"), "{\"team\":\"m3\",\"version\":\"1.0.0\",\"appId\":\"" + appId
                + "\",\"bundleName\":\"" + name + "\",\"entry\":{\"phone\":\"layout/index.html\"}}");
        write(new File(dir, "layout/index.html"), "<html><body>" + name + "</body></html>");
        AppInfo appInfo = new AppInfo();
        appInfo.setAppId(appId);
        appInfo.setName(name);
        appInfo.setDomain("m3");
        appInfo.setVersion("1.0.0");
        appInfo.setPath("file://" + dir.getAbsolutePath());
        // Without a current server the record keeps no server ID.
        if (ServerInfoManager.getServerInfo() != null) {
            appInfo.setServerID(ServerInfoManager.getServerInfo().getServerID());
        }
        MAppManager.saveAppInfo(appInfo);
        return dir;
    }

    /**
     * Only app "52" gets the tabConfig folder, so the tab bar is read from the workbench app.
     */
    static void installTabApps() throws IOException {
        File workbench = install("52", "workbench");
        new File(workbench, "tabConfig").mkdirs();
        write(new File(workbench, "tabConfig/m3TabConfig.json"), TAB_CONFIG);
        install("58", "todo");
        install("56", "my");
    }

    static void write(File file, String text) throws IOException {
        // Text is written as UTF-8 so the Chinese titles keep their characters. `Files.write`
        // creates the file or replaces its contents.
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** The first web view in the view's tree (the view itself included), or null. */
    static SystemWebView find(View view) {
        // Checks the view itself before its children. The first match in pre-order wins, and
        // children are searched left to right.
        if (view instanceof SystemWebView) {
            return (SystemWebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                SystemWebView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
