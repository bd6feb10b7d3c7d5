/*
 * A Fragment that hosts a Cordova webview. onCreate parses config.xml and builds the
 * CordovaInterface, and the first loadUrl creates and initialises the webview. Lifecycle callbacks
 * reach the webview only after that, while activity and permission results pass through the
 * interface to the waiting plugin.
 */
package org.apache.cordova;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.jalnedex.engine.MyWebviewCordovaResourceClient;

import java.util.ArrayList;

/**
 * 承载一个 CordovaWebView 的 Fragment，相当于 Fragment 版的 CordovaActivity：
 * 有自己的 CordovaInterface，loadUrl 时创建 webview（init），子类在 createViews 中把
 * appView 的视图放进自己的布局；生命周期、页面结果和权限结果转给 webview 和插件。
 */
public class BaseFragment extends Fragment {
    public static String TAG = "BaseFragment";

    protected CordovaWebView appView;
    /**
     * Read again from the KeepRunning preference, default true, on every loadUrl.
     */
    protected boolean keepRunning = true;
    protected CordovaPreferences preferences;
    protected String launchUrl;
    protected ArrayList<PluginEntry> pluginEntries;
    protected CordovaInterfaceImpl cordovaInterface;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Preferences and plugin entries must exist before loadUrl builds the webview from them.
        loadConfig();
        cordovaInterface = makeCordovaInterface();
        if (savedInstanceState != null) {
            // Restores what onSaveInstanceState stored, so init can hand it to the plugins.
            cordovaInterface.restoreInstanceState(savedInstanceState);
        }
    }

    protected void loadConfig() {
        ConfigXmlParser parser = new ConfigXmlParser();
        parser.parse(getActivity());
        preferences = parser.getPreferences();
        // Intent extras are layered over the config.xml preferences, so the launching Intent can
        // override them.
        preferences.setPreferencesBundle(getActivity().getIntent().getExtras());
        launchUrl = parser.getLaunchUrl();
        pluginEntries = parser.getPluginEntries();
        // Published on the static Config so other Cordova code uses this parser.
        Config.parser = parser;
    }

    /**
     * 创建 webview 并初始化插件；系统 webview 使用应用地址映射的 WebViewClient
     */
    protected void init() {
        appView = makeWebView();
        // createViews runs before appView.init, so a subclass attaches the view to its layout
        // before the plugins start.
        createViews();
        if (!appView.isInitialized()) {
            appView.init(cordovaInterface, pluginEntries, preferences);
        }
        View webview = appView.getView();
        // Only the system engine's view gets this client; other engines keep their own.
        if (webview instanceof SystemWebView) {
            ((SystemWebView) webview).setWebViewClient(new MyWebviewCordovaResourceClient((SystemWebViewEngine) appView.getEngine()));
        }
        // Must follow appView.init, because it needs the webview's plugin manager to deliver the
        // state restored in onCreate.
        cordovaInterface.onCordovaInit(appView.getPluginManager());
    }

    /**
     * 子类把 appView.getView() 放进自己的布局
     */
    protected void createViews() {
    }

    protected CordovaWebView makeWebView() {
        return new CordovaWebViewImpl(makeWebViewEngine());
    }

    protected CordovaWebViewEngine makeWebViewEngine() {
        return CordovaWebViewImpl.createEngine(getActivity(), preferences);
    }

    /**
     * 插件启动的页面由本 Fragment 发起，结果回到本 Fragment 的 onActivityResult
     */
    protected CordovaInterfaceImpl makeCordovaInterface() {
        return new CordovaInterfaceImpl(getActivity()) {
            @Override
            public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) {
                // The plugin and request code are stored before launching, so onActivityResult can
                // route the result back to this plugin.
                setActivityResultCallback(command);
                setActivityResultRequestCode(requestCode);
                try {
                    BaseFragment.this.startActivityForResult(intent, requestCode);
                } catch (RuntimeException e) {
                    // Cleared on failure so that onPause does not treat a launch that never
                    // started as a pending result.
                    activityResultCallback = null;
                    throw e;
                }
            }

            @Override
            public Object onMessage(String id, Object data) {
                return BaseFragment.this.onMessage(id, data);
            }
        };
    }

    public void loadUrl(String url) {
        if (appView == null) {
            // Created lazily, so the lifecycle methods below do nothing until the first loadUrl.
            init();
        }
        this.keepRunning = preferences.getBoolean("KeepRunning", true);
        appView.loadUrlIntoView(url, true);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (this.appView != null) {
            // A plugin waiting for an activity result keeps the webview running even when
            // KeepRunning is false.
            boolean keepRunning = this.keepRunning || this.cordovaInterface.activityResultCallback != null;
            this.appView.handlePause(keepRunning);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.appView == null) {
            return;
        }
        this.appView.handleResume(this.keepRunning);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (this.appView == null) {
            return;
        }
        this.appView.handleStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (this.appView == null) {
            return;
        }
        this.appView.handleStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.appView != null) {
            appView.handleDestroy();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        cordovaInterface.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            cordovaInterface.onRequestPermissionResult(requestCode, permissions, grantResults);
        } catch (org.json.JSONException e) {
            LOG.d(TAG, "JSONException: Parameters fed into the method are not valid");
            e.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The interface state is written before super saves the fragment.
        cordovaInterface.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    /**
     * 插件和 webview 发来的消息；"exit" 结束所在的 Activity
     */
    public Object onMessage(String id, Object data) {
        // Always returns null, whatever the id.
        if ("exit".equals(id)) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
        }
        return null;
    }
}
