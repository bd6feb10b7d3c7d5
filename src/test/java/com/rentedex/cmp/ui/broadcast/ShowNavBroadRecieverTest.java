/*
 * Sends "showStartPage" and "hideStartPage" through a Cordova plugin manager and checks that the
 * broadcast receiver turns them into the listener's `showStart` and `closeStart` calls. The
 * listener logs the name of each callback into a list. That list must end up holding only those
 * two names, in call order.
 */
package com.rentedex.cmp.ui.broadcast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.IntentFilter;
import android.os.Looper;

import com.rentedex.cmp.plugins.PluginCaller;

import org.apache.cordova.CordovaWebViewImpl;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The page's showStartPage / hideStartPage reach the screen that holds the start picture.
 */
@RunWith(RobolectricTestRunner.class)
public class ShowNavBroadRecieverTest {

    @Test
    public void startPageShowAndHideReachTheListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> calls = new ArrayList<>();
        ShowNavBroadReciever receiver = new ShowNavBroadReciever();
        // Every listener method logs a name, so any extra callback would show up in the final
        // list.
        receiver.setNavBarLinserer(new ShowNavBroadReciever.NavBarLinserer() {
            public void setBadge(String appID, boolean show) { calls.add("badge"); }
            public void closeButtonNavBar() { calls.add("closeButtonNavBar"); }
            public void showButtonNavBar(String hideIds) { calls.add("show"); }
            public void setDefaultIndex(String appID) { calls.add("defaultIndex"); }
            public void addMask(String color) { calls.add("addMask"); }
            public void removeMask() { calls.add("removeMask"); }
            public void showStart() { calls.add("showStart"); }
            public void closeStart() { calls.add("closeStart"); }
            public void loadStartPic() { calls.add("loadStartPic"); }
        });
        // The receiver only gets broadcasts with its own action.
        activity.registerReceiver(receiver, new IntentFilter(ShowNavBroadReciever.C_sShowNavBroadReciever_Action));

        // `PluginCaller` supplies a Cordova web view whose plugin manager can run the start-page
        // plugin outside a real page.
        CordovaWebViewImpl appView = new PluginCaller(activity).appView;
        appView.getPluginManager().exec("CMPStartPagePlugin", "showStartPage", "cb1", "[]");
        appView.getPluginManager().exec("CMPStartPagePlugin", "hideStartPage", "cb2", "[]");
        // The broadcasts are delivered on the main looper, so nothing reaches the listener before
        // this idle.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("[showStart, closeStart]", calls.toString());
    }
}
