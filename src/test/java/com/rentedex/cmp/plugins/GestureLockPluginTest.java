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

import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * Each test gets its own activity and caller, so results sent in one test are never read in
 * another.
 */
@RunWith(RobolectricTestRunner.class)
public class GestureLockPluginTest {

    private PluginCaller caller;

    @Before
    public void setUp() {
        caller = new PluginCaller(Robolectric.buildActivity(Activity.class).setup().get());
    }

    /** Draws through the grid points with the given numbers (1-9), as a finger would. */
    private void draw(String points) {
        // The plugin keeps its dialog in a static field. The first child of the gesture container
        // is the view that takes the touches.
        ViewGroup container = (ViewGroup) GestureLockPlugin.currenDialog.findViewById(R.id.gesture_container);
        View drawline = container.getChildAt(0);
        // The grid is taken to fill the screen width in three equal cells, and each point is
        // touched at its cell's centre. On a 480 px wide screen the cells are 160 px, so point 5
        // (n = 4) is at (240, 240).
        int block = caller.activity.getResources().getDisplayMetrics().widthPixels / 3;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < points.length(); i++) {
            // Digits 1-9 become n 0-8 in row order: n % 3 is the column and n / 3 is the row.
            int n = points.charAt(i) - '1';
            float x = (n % 3) * block + block / 2f;
            float y = (n / 3) * block + block / 2f;
            // Only the first point starts the stroke and the rest extend it. One ACTION_UP at the
            // last point ends it.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            drawline.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action, x, y, 0));
            if (i == points.length() - 1) {
                drawline.dispatchTouchEvent(MotionEvent.obtain(t, t + i + 1, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
        // Runs up to two seconds of main-looper time, so answers the plugin posts with a delay
        // arrive before the assertions.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    }

    /**
     * The pattern is sent as Base64 of its UTF-8 text with no line breaks, so "12369" goes as
     * "MTIzNjk=".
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
        // The first drawing only records the pattern. Nothing is answered until the second drawing
        // repeats it.
        assertEquals(0, caller.results.size());
        draw("1478");
        PluginResult result = caller.last();
        assertEquals(PluginResult.Status.OK.ordinal(), result.getStatus());
        assertEquals("1478", result.getStrMessage());
        // A confirmed pattern also closes the dialog.
        assertFalse(GestureLockPlugin.currenDialog.isShowing());
    }

    @Test
    public void verifyGestureLockAcceptsTheStoredPattern() throws Exception {
        caller.call("GestureLockPlugin", "verifyGestureLock", verifyArgs("12369"));
        draw("12369");
        PluginResult result = caller.last();
        assertEquals(PluginResult.Status.OK.ordinal(), result.getStatus());
        assertEquals("verify success", result.getStrMessage());
    }

    @Test
    public void verifyGestureLockFailsAfterFiveWrongPatterns() throws Exception {
        caller.call("GestureLockPlugin", "verifyGestureLock", verifyArgs("12369"));
        // Four wrong drawings still answer nothing. The fifth brings the error with code 25004.
        for (int i = 0; i < 5; i++) {
            assertEquals(0, caller.results.size());
            draw("7415");
        }
        PluginResult result = caller.last();
        assertEquals(PluginResult.Status.ERROR.ordinal(), result.getStatus());
        assertEquals(25004, new JSONObject(result.getMessage()).getInt("code"));
    }

    @Test
    public void unRegisterTimeIntervalClearsTheStoredInterval() throws Exception {
        caller.call("GestureLockPlugin", "registerTimeInterval", "[{\"timeInterval\":60000}]");
        PluginResult result = caller.call("GestureLockPlugin", "unRegisterTimeInterval", "[]");
        assertEquals(PluginResult.Status.OK.ordinal(), result.getStatus());
        // The last stored GestureInfo must read 0 afterwards, so unregistering leaves a record
        // whose interval is zero.
        assertEquals(0, Realm.getDefaultInstance().where(GestureInfo.class).findAll().last().getTimeInterval());
    }
}
