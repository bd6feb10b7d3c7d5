package com.rentedex.cmp.plugins;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;

import com.amap.api.StandInGeocoder;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Poi;
import com.rentedex.cmp.R;
import com.rentedex.cmp.ui.MarkLocationActivity;
import com.rentedex.cmp.ui.TouchGalleryActivity;
import com.rentedex.cmp.ui.WebViewActivity;

import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.Locale;

/**
 * Plugins that open native screens for a page: a new web view, the picture gallery, the map.
 */
@RunWith(RobolectricTestRunner.class)
public class PagePluginsTest {

    private PluginCaller caller;

    @Before
    public void setUp() {
        caller = new PluginCaller(Robolectric.buildActivity(Activity.class).setup().get());
    }

    @Test
    public void openWithIsNewStartsAWebViewScreenForTheUrl() throws Exception {
        PluginResult result = caller.call("WebViewPlugin", "open",
                "[{\"url\":\"http://collaboration.m3.cmp/v/list.html\",\"isNew\":true,\"header\":\"h1\",\"useNativebanner\":true}]");
        assertEquals(PluginResult.Status.OK.ordinal(), result.getStatus());
        ShadowActivity.IntentForResult started = shadowOf(caller.activity).getNextStartedActivityForResult();
        assertEquals(WebViewActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals("http://collaboration.m3.cmp/v/list.html", started.intent.getStringExtra("url"));
        assertEquals("h1", started.intent.getStringExtra("header"));
    }

    @Test
    public void showImagesOpensTheGalleryAtTheIndex() throws Exception {
        caller.call("CMPShowImagesPlugin", "showImages",
                "[{\"showIndex\":2,\"imageURLs\":\"[\\\"http://localhost:1/a.jpg\\\",\\\"http://localhost:1/b.jpg\\\"]\"}]");
        Intent gallery = shadowOf(caller.activity).getNextStartedActivity();
        assertEquals(TouchGalleryActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals(2, gallery.getIntExtra("showIndex", 0));
        assertArrayEquals(new String[]{"http://localhost:1/a.jpg", "http://localhost:1/b.jpg"},
                gallery.getStringArrayExtra("imageURLs"));
    }

    @Test
    public void poiTappedOnTheMapAndSavedComesBackToThePage() throws Exception {
        Address address = new Address(Locale.CHINA);
        address.setAddressLine(0, "北京市东城区东长安街天安门");
        address.setAdminArea("北京市");
        address.setLocality("北京市");
        address.setSubLocality("东城区");
        shadowOf(StandInGeocoder.get(caller.activity)).setFromLocation(Collections.singletonList(address));

        caller.call("CMPLocationMarkPlugin", "markLocation", "[{}]");
        ShadowActivity.IntentForResult started = null;
        for (int i = 0; i < 100 && started == null; i++) {
            Thread.sleep(20);
            started = shadowOf(caller.activity).getNextStartedActivityForResult();
        }
        MarkLocationActivity map = Robolectric.buildActivity(MarkLocationActivity.class, started.intent).setup().get();
        map.onPOIClick(new Poi("天安门", new LatLng(39.9087, 116.3975), "B000A60DA1"));
        ShadowLooper.idleMainLooper();
        map.findViewById(R.id.tvSave).performClick();

        caller.appView.getPluginManager().getPlugin("CMPLocationMarkPlugin")
                .onActivityResult(started.requestCode, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        JSONObject result = new JSONObject(caller.last().getMessage());
        assertEquals("北京市东城区东长安街天安门", result.getString("lbsAddr"));
        assertEquals("116.3975", result.getString("lbsLongitude"));
        assertEquals("39.9087", result.getString("lbsLatitude"));
    }
}
