/*
 * Runs the speech licence check against a stub server with an empty data folder and checks the
 * refused state. `getSpeechAuth` answers asynchronously, so the test waits until the "speesh_n"
 * key has been written. It then checks the stored code, that the speech SDK stayed unset and that
 * recognition is reported invalid. Finally it taps the floating robot view: no activity starts,
 * and an alert shows the stored refusal message.
 */
package com.rentedex.speech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.iflytek.cloud.SpeechUtility;
import com.rentedex.cmp.plugins.xunfei.utile.IATUtile;
import com.rentedex.cmp.utiles.localdata.LocalDataUtile;
import com.rentedex.speech.view.MoveImageView;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import server.ServerStub;

@RunWith(RobolectricTestRunner.class)
public class SpeechAuthManagerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private ServerStub server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void refusedLicenceKeepsTheRobotOff() throws Exception {
        // A fresh empty temporary folder means the stub has no data to serve.
        server = new ServerStub(tmp.newFolder(), 0).start();
        SpeechTestSupport.login(server.getUrl());
        SpeechTestSupport.resetDevice();

        // Returns before the answer arrives, and the result lands in local data later.
        SpeechAuthManager.getSpeechAuth(RuntimeEnvironment.getApplication());
        SpeechTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The key stays null until the licence answer has been stored.
                return LocalDataUtile.getDataForKey("speesh_n") != null;
            }
        }, 10);

        assertEquals("-3003", LocalDataUtile.getDataForKey("speesh_n"));
        assertNull("the speech SDK is not set up", SpeechUtility.getUtility());
        assertFalse(IATUtile.isSpeechValid());

        // tapping the floating robot shows the refusal instead of opening the robot
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The robot view is placed in a real layout so it has a parent and can handle touches.
        RelativeLayout root = new RelativeLayout(activity);
        MoveImageView robot = new MoveImageView(activity, Robolectric.buildAttributeSet().build());
        root.addView(robot, new RelativeLayout.LayoutParams(100, 100));
        activity.setContentView(root);
        // A down at (10, 10) at time 0 and an up at the same point at time 10 form a tap with no
        // movement.
        robot.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        robot.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 10, 10, 0));

        // No screen is opened for the robot.
        assertNull(shadowOf(activity).getNextStartedActivity());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The alert's text is the message stored under "speesh_meesage_n" during the licence
        // check.
        assertEquals(LocalDataUtile.getDataForKey("speesh_meesage_n"), shadowOf(dialog).getMessage().toString());
    }
}
