package com.rentedex.cmp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The launcher as the system starts it. The installed package carries no genuine signing
 * certificate, so the signature check refuses: LoadActivity shows "签名校验失败" and finishes.
 * Run alone (see the README) it prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class LoadActivityTest {

    @Test
    public void signatureCheckRefusesAndTheLauncherFinishes() {
        // setup() runs create, start and resume, so the launcher's signature check has already run
        // and its toast is the latest one.
        LoadActivity activity = Robolectric.buildActivity(LoadActivity.class).setup().get();

        // Printed before the asserts, so a run alone shows the screen even when an assertion
        // fails.
        System.out.println("LoadActivity shows: \"" + ShadowToast.getTextOfLatestToast()
                + "\", finishing: " + activity.isFinishing());
        assertEquals("签名校验失败", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
