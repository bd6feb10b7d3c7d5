/*
 * Builds a Cordova web view from the activity's config.xml preferences and plugin entries, then
 * calls a named plugin's execute directly with JSON-array arguments. Every result the plugin sends
 * goes into one shared list instead of to a page. After each call it idles the Robolectric main
 * looper, so work the plugin posted to the main thread runs before the latest result is read.
 * Results build up across calls on one instance, so a call whose plugin sends nothing returns the
 * previous call's result.
 */
package com.rentedex.cmp.plugins;

import android.app.Activity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * Calls a plugin registered in config.xml the way a page does, and keeps what it answers.
 */
public class PluginCaller {

    public final Activity activity;
    public final CordovaWebViewImpl appView;
    /**
     * Shared by all calls on this instance. Its size at call time also names each callback id.
     */
    public final List<PluginResult> results = new ArrayList<PluginResult>();

    public PluginCaller(Activity activity) {
        this.activity = activity;
        ConfigXmlParser parser = new ConfigXmlParser();
        parser.parse(activity);
        // The parser must have parsed before its preferences are read here and its plugin entries
        // are passed to init below; without those entries getPlugin cannot find a service by name.
        appView = new CordovaWebViewImpl(CordovaWebViewImpl.createEngine(activity, parser.getPreferences()));
        appView.init(new CordovaInterfaceImpl(activity), parser.getPluginEntries(), parser.getPreferences());
    }

    /** Runs service.action(args) and returns the last result it sent (null if none yet). */
    public PluginResult call(String service, String action, String args) throws Exception {
        // args must be JSON array text, for example "[]" when there are no arguments. The boolean
        // that execute returns is ignored.
        appView.getPluginManager().getPlugin(service).execute(action, new JSONArray(args),
                new CallbackContext("cb" + results.size(), appView) {
                    @Override
                    public void sendPluginResult(PluginResult pluginResult) {
                        // Keeps every result, including repeated ones on the same callback, and
                        // sends nothing to the web view.
                        results.add(pluginResult);
                    }
                });
        // Runs only tasks queued on the main looper. A result sent later from another thread still
        // lands in results, but this call does not return it.
        ShadowLooper.idleMainLooper();
        return last();
    }

    public PluginResult last() {
        return results.isEmpty() ? null : results.get(results.size() - 1);
    }
}
