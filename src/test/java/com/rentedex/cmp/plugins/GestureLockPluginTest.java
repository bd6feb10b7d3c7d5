/*
 * Exercises the gesture lock plugin by opening its dialog through a plugin call, then feeding
 * touch events to the dialog's drawing view the way a finger tracing grid points would. The draw
 * helper turns a string of digits 1 to 9 into a down, moves and an up over a 3-by-3 grid sized
 * from the screen width. It then runs the main looper so that delayed work completes. Setting a
 * lock takes the same pattern twice. Verifying compares the drawing with the Base64 pattern passed
 * in and answers with an error after five misses. The interval calls are checked against the
 * newest GestureInfo stored in Realm.
 */
package com.rentedex.cmp.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.rentedex.cmp.R;
import com.rentedex.cmp.plugins.gesture.GestureLockPlugin;
import com.rentedex.cmp.plugins.gesture.entity.GestureInfo;
import com.rentedex.cmp.plugins.safe.utile.AndroidDesUtil;

import io.realm.Realm;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class GestureLockPluginTest {

    private PluginCaller caller;

    @Before
    public void setUp() {
        caller = new PluginCaller(Robolectric.buildActivity(Activity.class).setup().get());
    }

    /** Draws through the grid points with the given numbers (1-9), as a finger would. */
    private void draw(String points) {
        // The dialog is reached through the plugin's static currenDialog, so draw only works after
        // a call has opened it. The first child of its container is the view that takes the
        // touches.
        ViewGroup container = (ViewGroup) GestureLockPlugin.currenDialog.findViewById(R.id.gesture_container);
        View drawline = container.getChildAt(0);
        // Each grid cell is a third of the screen width, so the grid is taken as square and
        // starting at the left and top edges of the drawing view.
        int block = caller.activity.getResources().getDisplayMetrics().widthPixels / 3;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < points.length(); i++) {
            int n = points.charAt(i) - '1';
            float x = (n % 3) * block + block / 2f;
            // For digit 5, n = 4, which gives column 1 and row 1; with a 480-pixel-wide screen
            // (block 160) the touch lands at 240,240, the centre of the middle cell.
            float y = (n / 3) * block + block / 2f;
            // Every event of one drawing shares downTime t, and event times step by one
            // millisecond so the moves stay in order.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            drawline.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action, x, y, 0));
            if (i == points.length() - 1) {
                // The up is sent at the last point, which ends the gesture.
                drawline.dispatchTouchEvent(MotionEvent.obtain(t, t + i + 1, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
        // Runs two seconds of looper time so messages posted with a delay are handled before the
        // next drawing or assertion.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    }

    /**
     * The expected pattern is Base64 with NO_WRAP so no line break ends the string; the user
     * password goes through AndroidDesUtil.encode.
     */
    private String verifyArgs(String gesture) throws Exception {
        return new JSONArray().put(new JSONObject()
                .put("gespassword", Base64.encodeToString(gesture.getBytes("UTF-8"), Base64.NO_WRAP))
                .put("userpassword", AndroidDesUtil.encode("secret"))
                .put("username", "张三")
                .put("imgUrl", "http://localhost:1/head.png")).toString();
    }

    @Test
    public void setGestureLockReturnsThePatternDrawnTwice() throws Exception {
        caller.call("GestureLockPlugin", "setGestureLock", "[{\"username\":\"张三\"}]");
        draw("1478");
        // After the first drawing nothing has been answered; the plugin waits for the confirming
        // second drawing.
        assertEquals(0, caller.results.size());
        draw("1478");
        PluginResult result = caller.last();
        assertEquals(PluginResult.Status.OK.ordinal(), result.getStatus());
        // The answer is the pattern's digits as a plain string, and the dialog closes once both
        // drawings match.
        assertEquals("1478", result.getStrMessage());
        assertFalse(GestureLockPlugin.currenDialog.isShowing());
    }

    @Test
    public void verifyGestureLockAcceptsTheStoredPattern() throws Exception {
        final List<PluginResult> verified = new ArrayList<PluginResult>();
        // verifyGestureLock is executed on the plugin directly with its own CallbackContext. Its
        // answers therefore go to verified, kept apart from the answer to the registerTimeInterval
        // call made while the dialog is open.
        caller.appView.getPluginManager().getPlugin("GestureLockPlugin").execute("verifyGestureLock",
                new JSONArray(verifyArgs("12369")), new CallbackContext("verify", caller.appView) {
                    @Override
                    public void sendPluginResult(PluginResult pluginResult) {
                        verified.add(pluginResult);
                    }
                });
        // Runs posted work so the dialog is up before the other call and the drawing.
        ShadowLooper.idleMainLooper();
        // the page makes another call while the dialog is open; the dialog still answers the verify call
        caller.call("GestureLockPlugin", "registerTimeInterval", "[{\"timeInterval\":60000}]");
        draw("12369");
        // Exactly one answer shows the later call did not take over the dialog's callback.
        assertEquals(1, verified.size());
        assertEquals(PluginResult.Status.OK.ordinal(), verified.get(0).getStatus());
        assertEquals("verify success", verified.get(0).getStrMessage());
    }

    @Test
    public void verifyGestureLockFailsAfterFiveWrongPatterns() throws Exception {
        caller.call("GestureLockPlugin", "verifyGestureLock", verifyArgs("12369"));
        for (int i = 0; i < 5; i++) {
            // No answer arrives before the fifth wrong drawing; the first four misses leave the
            // dialog waiting.
            assertEquals(0, caller.results.size());
            draw("7415");
        }
        PluginResult result = caller.last();
        assertEquals(PluginResult.Status.ERROR.ordinal(), result.getStatus());
        // The failure's message is a JSON object with code 25004.
        assertEquals(25004, new JSONObject(result.getMessage()).getInt("code"));
    }

    @Test
    public void unRegisterTimeIntervalClearsTheStoredInterval() throws Exception {
        caller.call("GestureLockPlugin", "registerTimeInterval", "[{\"timeInterval\":60000}]");
        PluginResult result = caller.call("GestureLockPlugin", "unRegisterTimeInterval", "[]");
        assertEquals(PluginResult.Status.OK.ordinal(), result.getStatus());
        // Reads back the last GestureInfo in the default Realm; after unRegisterTimeInterval its
        // interval is 0.
        assertEquals(0, Realm.getDefaultInstance().where(GestureInfo.class).findAll().last().getTimeInterval());
    }
}
