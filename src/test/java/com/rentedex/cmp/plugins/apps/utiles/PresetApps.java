package com.rentedex.cmp.plugins.apps.utiles;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.rentedex.cmp.manager.service.ServerInfoManager;

import org.jalnedex.engine.MAppManager;

/** Runs ManagerAppUtile.loginAppInit as LoadActivity does and waits for its answer. */
public class PresetApps {

    /** Unpacks the preset web apps (no server configured) and returns what loginAppInit hands back. */
    public static String install(Context context) throws InterruptedException {
        // Clearing the server info first makes loginAppInit take the no-server path, so it only
        // unpacks the preset web apps.
        ServerInfoManager.setServerInfo(null);
        // This is a one-slot box so the anonymous listener can hand its answer back. waitFor polls
        // the same slot.
        final String[] result = new String[1];
        ManagerAppUtile.loginAppInit(context, new CMPTaskListener<String>() {
            @Override
            public void onStart(String message) {
            }

            @Override
            public void onSucess(String message) {
                result[0] = message;
            }

            @Override
            public void onProgrss(String message) {
            }

            @Override
            public void onError(String message) {
                // The prefix lets callers tell a failure from a success message. It also fills the
                // box, so waitFor stops at once.
                result[0] = "onError: " + message;
            }
        });
        waitFor(result);
        MAppManager.resetStaticApps();
        return result[0];
    }

    /** Runs the main looper until box[0] is set (20 s at most). */
    public static void waitFor(Object[] box) throws InterruptedException {
        // The deadline is 20000 ms. If neither callback fires, the loop ends with box[0] still
        // null, and install returns null instead of hanging.
        long end = System.currentTimeMillis() + 20000;
        while (box[0] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // This last idle runs whatever the callback posted after it filled the box.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
