/*
 * Starts MainActivity with the extras LoadActivity passes and checks the tab bar built from the
 * tab config. `@Before` installs the three apps, including the config under app "52". Each test
 * then starts the screen through `startAsLoadActivityDoes` with a different hidden-ID list, and
 * `@After` tears down the controller it stored. `webView` reaches a tab's Cordova web view through
 * the ViewPager fragment for that position. The page's bridge and plugin calls are driven through
 * that web view.
 */
package com.rentedex.cmp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.rentedex.cmp.R;
import com.rentedex.cmp.engine.CMPExposedJsApi;

import org.apache.cordova.CordovaWebView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * MainActivity started as LoadActivity starts it after the login page's "show": the tab bar comes
 * from app "52"'s tabConfig/m3TabConfig.json, less the hidden apps.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class MainActivityTest {

    /**
     * Set by `startAsLoadActivityDoes`. `closeMainScreen` needs it, so every test must start the
     * screen exactly once.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void installApps() throws Exception {
        MainTestApps.installTabApps();
    }

    @After
    public void closeMainScreen() {
        // Moves the activity through its remaining lifecycle so its receivers and web views are
        // released before the next test.
        controller.pause().stop().destroy();
    }

    private MainActivity startAsLoadActivityDoes(String hideIds) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        intent.putExtra("isPush", false);
        // The cast picks the `putExtra(String, String)` overload; a bare null would be ambiguous
        // between overloads.
        intent.putExtra("readOnly", (String) null);
        intent.putExtra("hideIds", hideIds);
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        MainActivity activity = controller.get();
        // Runs work the activity posted to the main looper during setup, such as building tabs and
        // loading pages, before the test inspects them.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Each tab uses a custom view, and the name, icon glyph and badge dot are separate TextViews
     * found by id.
     */
    private static String text(TabLayout tabLayout, int position, int id) {
        return ((TextView) tabLayout.getTabAt(position).getCustomView().findViewById(id)).getText().toString();
    }

    @Test
    public void buildsItsTabsFromTheTabConfig() {
        // Hiding "56" leaves "58" and "52" of the three configured items, in config order, so two
        // tabs.
        MainActivity activity = startAsLoadActivityDoes("56");

        TabLayout tabLayout = (TabLayout) activity.findViewById(R.id.tabLayout);
        assertEquals(2, tabLayout.getTabCount());
        assertEquals("待办", text(tabLayout, 0, R.id.main_tab_tv_name));
        assertEquals("工作台", text(tabLayout, 1, R.id.main_tab_tv_name));
        // No stored default: app "58" opens first, with its selected glyph
        assertEquals(0, tabLayout.getSelectedTabPosition());
        // The selected tab shows its `selectedImage` (e601 for "58"), while tab 1 shows the
        // `normalImage` of "52" (e602).
        assertEquals(new String(Character.toChars(0xe601)), text(tabLayout, 0, R.id.main_tab_tv_icon));
        assertEquals(new String(Character.toChars(0xe602)), text(tabLayout, 1, R.id.main_tab_tv_icon));
        // The first tab's web view loaded app "58"'s entry page
        String url = webView(activity, 0).getUrl();
        assertTrue(url, url.endsWith("/apps/todo/layout/index.html"));
    }

    @Test
    public void badgeFromThePageReachesItsTab() throws Exception {
        // An empty hide list keeps all three tabs, so tab 1 is app "52".
        MainActivity activity = startAsLoadActivityDoes("");
        TabLayout tabLayout = (TabLayout) activity.findViewById(R.id.tabLayout);
        View dot = tabLayout.getTabAt(1).getCustomView().findViewById(R.id.main_tab_tv_dot);
        assertEquals(View.GONE, dot.getVisibility());

        // The page of the first tab sets the badge of app "52" through the tab bar plugin
        webView(activity, 0).getPluginManager().exec("CMPTabBarPlugin", "setBadge", "cb1",
                "[{\"appID\":\"52\",\"show\":true}]");
        // The badge change reaches the tab on the main looper, so it must run before the dot is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, dot.getVisibility());
        // Only the tab whose appID matched is changed.
        assertEquals(View.GONE, tabLayout.getTabAt(0).getCustomView().findViewById(R.id.main_tab_tv_dot).getVisibility());
    }

    @Test
    public void pageOfTheFirstTabReachesStorageThroughTheSynchronousBridge() {
        MainActivity activity = startAsLoadActivityDoes("");
        View view = webView(activity, 0).getView();
        // The bridge object is the one the web view registered under the JavaScript name
        // "CMPExposedJsApi".
        CMPExposedJsApi bridge = (CMPExposedJsApi) shadowOf((WebView) view).getJavascriptInterface("CMPExposedJsApi");
        // `smRequest` returns the plugin's answer as a string, synchronously: "true" for a stored
        // item.
        assertEquals("true", bridge.smRequest("CMPStoragePlugin", "setItem", "[{\"key\":\"theme\",\"data\":\"深色\"}]"));
        assertEquals("深色", bridge.smRequest("CMPStoragePlugin", "getItem", "[{\"key\":\"theme\"}]"));
        // The web-view plugin's "id" is the view's tag, the same value used elsewhere to address
        // pages.
        assertEquals(view.getTag(), bridge.smRequest("CMPWebViewPlugin", "id", null));
    }

    @Test
    public void singleTabBarWithoutTheDefaultAppOpensItsOnlyTab() {
        // Only app "52" is left in the bar, so the default app "58" matches no tab
        MainActivity activity = startAsLoadActivityDoes("58|56");

        // Hiding "58" and "56" leaves only "52".
        TabLayout tabLayout = (TabLayout) activity.findViewById(R.id.tabLayout);
        assertEquals(1, tabLayout.getTabCount());
        // With no tab matching the default app, the bar selects position 0.
        assertEquals(0, tabLayout.getSelectedTabPosition());
        String url = webView(activity, 0).getUrl();
        assertTrue(url, url.endsWith("/apps/workbench/layout/index.html"));
    }

    /**
     * Fragments of a FragmentPagerAdapter are tagged "android:switcher:<pagerId>:<position>", so
     * the tab's fragment is looked up by that tag and its view searched for the web view.
     */
    private static CordovaWebView webView(MainActivity activity, int tab) {
        int pagerId = activity.findViewById(R.id.vp_main_content).getId();
        View page = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pagerId + ":" + tab).getView();
        return MainTestApps.find(page).getCordovaWebView();
    }
}
