/*
 * Robolectric tests for plugins that open native screens for a page: web views, the auth screen,
 * the image gallery, the location-marking map and the camera-with-preview flow. Each test calls
 * the plugin, takes the intent recorded on the activity, builds the target activity from it and
 * clicks its buttons. Where the plugin waits for a result, the test passes the screen's result to
 * the plugin's onActivityResult by hand. PhoneMedia is registered as the provider for
 * MediaStore.AUTHORITY, so the camera's output address and the gallery's saves can be followed.
 * Location comes from a geocoder primed by geocoderKnowsTiananmen and, in one test, a simulated
 * GPS fix; uploads go to a MockWebServer, and uploadAnswer polls for the final answer.
 */
package com.rentedex.cmp.plugins;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.rentedex.cmp.ui.AuthActivity;
import com.amap.api.StandInGeocoder;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Poi;
import com.rentedex.cmp.R;
import com.rentedex.cmp.ui.MarkLocationActivity;
import com.rentedex.cmp.ui.ShowPictureActivity;
import com.rentedex.cmp.ui.TouchGalleryActivity;
import com.rentedex.cmp.ui.WebViewActivity;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Plugins that open native screens for a page: a new web view, the picture gallery, the map, the camera.
 */
@RunWith(RobolectricTestRunner.class)
public class PagePluginsTest {

    /**
     * Rebuilt before every test.
     */
    private PluginCaller caller;

    @Before
    public void setUp() {
        caller = new PluginCaller(Robolectric.buildActivity(Activity.class).setup().get());
    }

    @Test
    public void openWithIsNewStartsAWebViewScreenForTheUrl() throws Exception {
        // isNew true with a header opens a WebViewActivity for a result, carrying url and header
        // as extras, and the call itself answers OK.
        PluginResult result = caller.call("WebViewPlugin", "open",
                "[{\"url\":\"http://collaboration.m3.cmp/v/list.html\",\"isNew\":true,\"header\":\"h1\",\"useNativebanner\":true}]");
        assertEquals(PluginResult.Status.OK.ordinal(), result.getStatus());
        ShadowActivity.IntentForResult started = shadowOf(caller.activity).getNextStartedActivityForResult();
        assertEquals(WebViewActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals("http://collaboration.m3.cmp/v/list.html", started.intent.getStringExtra("url"));
        assertEquals("h1", started.intent.getStringExtra("header"));
    }

    @Test
    public void openWithTheAuthHeaderStartsTheAuthScreenForItsResult() throws Exception {
        // With header "auth" and no isNew, the plugin starts AuthActivity instead, with request
        // code 9876.
        caller.call("WebViewPlugin", "open", "[{\"url\":\"http://login.m3.cmp/v/auth.html\",\"header\":\"auth\"}]");
        ShadowActivity.IntentForResult started = shadowOf(caller.activity).getNextStartedActivityForResult();
        assertEquals(AuthActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(9876, started.requestCode);
    }

    @Test
    public void showImagesOpensTheGalleryAtTheIndex() throws Exception {
        // imageURLs is a string holding a JSON array; the gallery gets it as a string array, and
        // showIndex as an int extra.
        caller.call("CMPShowImagesPlugin", "showImages",
                "[{\"showIndex\":2,\"imageURLs\":\"[\\\"http://localhost:1/a.jpg\\\",\\\"http://localhost:1/b.jpg\\\"]\"}]");
        Intent gallery = shadowOf(caller.activity).getNextStartedActivity();
        assertEquals(TouchGalleryActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals(2, gallery.getIntExtra("showIndex", 0));
        assertArrayEquals(new String[]{"http://localhost:1/a.jpg", "http://localhost:1/b.jpg"},
                gallery.getStringArrayExtra("imageURLs"));
    }

    @Test
    public void gallerySavesThePictureOnScreen() throws Exception {
        caller.call("CMPShowImagesPlugin", "showImages",
                "[{\"showIndex\":2,\"imageURLs\":\"[\\\"file:///sdcard/a.jpg\\\",\\\"file:///sdcard/b.jpg\\\"]\"}]");
        // Registered after the call and before the gallery is built, so the gallery's save lands
        // in this provider's saved list.
        PhoneMedia media = Robolectric.setupContentProvider(PhoneMedia.class, MediaStore.AUTHORITY);
        TouchGalleryActivity gallery = Robolectric.buildActivity(TouchGalleryActivity.class,
                shadowOf(caller.activity).getNextStartedActivity()).setup().get();
        gallery.findViewById(R.id.attachment_save).performClick();
        assertEquals("/sdcard/b.jpg", media.saved.get(0).getAsString(MediaStore.MediaColumns.DATA));
    }

    /** The phone's geocoder knows one place. */
    private void geocoderKnowsTiananmen() {
        // One address with full line, admin area, locality and sub-locality.
        Address address = new Address(Locale.CHINA);
        address.setAddressLine(0, "北京市东城区东长安街天安门");
        address.setAdminArea("北京市");
        address.setLocality("北京市");
        address.setSubLocality("东城区");
        // setFromLocation makes lookups by coordinates return this single-item list.
        shadowOf(StandInGeocoder.get(caller.activity)).setFromLocation(Collections.singletonList(address));
    }

    @Test
    public void poiTappedOnTheMapAndSavedComesBackToThePage() throws Exception {
        geocoderKnowsTiananmen();
        caller.call("CMPLocationMarkPlugin", "markLocation", "[{}]");
        ShadowActivity.IntentForResult started = null;
        // The map screen is started after the call returns, so the intent is polled for up to 100
        // rounds of 20 ms.
        for (int i = 0; i < 100 && started == null; i++) {
            Thread.sleep(20);
            started = shadowOf(caller.activity).getNextStartedActivityForResult();
        }
        MarkLocationActivity map = Robolectric.buildActivity(MarkLocationActivity.class, started.intent).setup().get();
        // A tapped point of interest at latitude 39.9087, longitude 116.3975.
        map.onPOIClick(new Poi("天安门", new LatLng(39.9087, 116.3975), "B000A60DA1"));
        // Idling lets the geocoder lookup for the tapped point finish before Save is pressed.
        ShadowLooper.idleMainLooper();
        // Save finishes the map with a result that is passed to the plugin below.
        map.findViewById(R.id.tvSave).performClick();

        caller.appView.getPluginManager().getPlugin("CMPLocationMarkPlugin")
                .onActivityResult(started.requestCode, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        JSONObject result = new JSONObject(caller.last().getMessage());
        // The address comes from the primed geocoder, and longitude and latitude are answered as
        // strings.
        assertEquals("北京市东城区东长安街天安门", result.getString("lbsAddr"));
        assertEquals("116.3975", result.getString("lbsLongitude"));
        assertEquals("39.9087", result.getString("lbsLatitude"));
    }

    @Test
    public void pictureTakenAndUsedIsUploadedAndAnswered() throws Exception {
        geocoderKnowsTiananmen();
        // Fine location is granted so the preview screen can take the simulated fix below.
        shadowOf(caller.activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MockWebServer server = new MockWebServer();
        // The upload answer; its fileUrl -7 must reappear in listAttachment.
        server.enqueue(new MockResponse().setBody("{\"atts\":[{\"filename\":\"签到.jpg\",\"fileUrl\":\"-7\"}]}"));
        server.start();
        try {
            CordovaPlugin plugin = takePhoto(server);

            // After the photo, the plugin starts the preview screen for a result.
            ShadowActivity.IntentForResult preview = shadowOf(caller.activity).getNextStartedActivityForResult();
            ShowPictureActivity show = Robolectric.buildActivity(ShowPictureActivity.class, preview.intent).setup().get();
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(39.9087);
            fix.setLongitude(116.3975);
            // A GPS fix at the same point the map test uses, given to the preview screen's
            // location manager.
            shadowOf((LocationManager) show.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
            // Runs the location callback and any posted geocoder work before Use is tapped.
            ShadowLooper.idleMainLooper();
            show.findViewById(R.id.use).performClick();
            // Handing the preview's result to the plugin sets off the upload.
            plugin.onActivityResult(preview.requestCode, shadowOf(show).getResultCode(), shadowOf(show).getResultIntent());

            JSONObject answer = uploadAnswer();
            // lbsAddr in the answer is the geocoder's address line, so the location reached the
            // answer.
            assertEquals("北京市东城区东长安街天安门", answer.getString("lbsAddr"));
            assertEquals("-7", answer.getJSONArray("listAttachment").getJSONObject(0).getString("fileUrl"));
        } finally {
            server.shutdown();
        }
    }

    /**
     * The phone's media store as the camera intent, the gallery and the video picker meet it: a scanned file
     * gets a content address; an inserted picture keeps its file path (an app built for SDK 26 may give one;
     * Robolectric's own store refuses it); a query finds what a run puts in.
     */
    public static class PhoneMedia extends ContentProvider {
        /**
         * Files by content address, filled by call and read by takePhoto to find where the camera
         * must write.
         */
        final Map<Uri, File> files = new HashMap<Uri, File>();
        /**
         * Every ContentValues passed to insert, in order; the gallery test reads the first.
         */
        final List<ContentValues> saved = new ArrayList<ContentValues>();
        /**
         * The answer to every query; null unless a test sets it.
         */
        public Cursor found;

        @Override
        public Bundle call(String method, String path, Bundle extras) {
            // Addresses are numbered by count: the first call gets .../media/1, the second
            // .../media/2, and the path argument is kept as the file behind the address.
            Uri uri = Uri.parse("content://media/external/images/media/" + (files.size() + 1));
            files.put(uri, new File(path));
            Bundle out = new Bundle();
            // The address goes back under EXTRA_STREAM.
            out.putParcelable(Intent.EXTRA_STREAM, uri);
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return found;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            saved.add(values);
            // The id appended is the number of inserts so far, so the first insert returns the uri
            // with /1 added.
            return ContentUris.withAppendedId(uri, saved.size());
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /**
     * No location permission and no fix here; the answer must still arrive with the server's
     * fileUrl -8.
     */
    @Test
    public void pictureUsedBeforeTheLocationAnswersIsStillUploadedAndAnswered() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("{\"atts\":[{\"filename\":\"签到.jpg\",\"fileUrl\":\"-8\"}]}"));
        server.start();
        try {
            CordovaPlugin plugin = takePhoto(server);

            // "Use" is tapped before any location has come
            ShadowActivity.IntentForResult preview = shadowOf(caller.activity).getNextStartedActivityForResult();
            ShowPictureActivity show = Robolectric.buildActivity(ShowPictureActivity.class, preview.intent).setup().get();
            show.findViewById(R.id.use).performClick();
            plugin.onActivityResult(preview.requestCode, shadowOf(show).getResultCode(), shadowOf(show).getResultIntent());

            JSONObject answer = uploadAnswer();
            assertEquals("-8", answer.getJSONArray("listAttachment").getJSONObject(0).getString("fileUrl"));
        } finally {
            server.shutdown();
        }
    }

    /** Takes a photo through the plugin's camera intent and hands it back, as the camera app does. */
    private CordovaPlugin takePhoto(MockWebServer server) throws Exception {
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        // A camera activity is registered for ACTION_IMAGE_CAPTURE so the plugin's capture intent
        // resolves.
        shadowOf(caller.activity.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // Registered before takePicture, since the output address in the capture intent must be
        // one this provider handed out for the lookup below to find a file.
        PhoneMedia media = Robolectric.setupContentProvider(PhoneMedia.class, MediaStore.AUTHORITY);
        caller.call("CMPTakePicturePlugin", "takePicture",
                "[{\"userName\":\"张三\",\"uploadPicUrl\":\"" + server.url("/rentedex/rest/attachment") + "\"}]");
        CordovaPlugin plugin = caller.appView.getPluginManager().getPlugin("CMPTakePicturePlugin");
        ShadowActivity.IntentForResult capture = shadowOf(caller.activity).getNextStartedActivityForResult();
        // The capture intent's EXTRA_OUTPUT address is looked up in media.files to find the file
        // the camera would write.
        FileOutputStream photo = new FileOutputStream(media.files.get(capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)));
        // A 40 by 30 picture saved as JPEG at quality 90 gives the plugin a real image file.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, photo);
        photo.close();
        // RESULT_OK with no data, as the photo is already at the output address.
        plugin.onActivityResult(capture.requestCode, Activity.RESULT_OK, null);
        // Returned so the test can pass the preview's result to the same plugin.
        return plugin;
    }

    private JSONObject uploadAnswer() throws Exception {
        JSONObject answer = null;
        // Up to 100 rounds of 50 ms, idling the main looper each time, until a last answer exists;
        // null is returned if none came.
        for (int i = 0; i < 100 && answer == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            // The last answer is parsed straight as a JSON object.
            answer = caller.last() == null ? null : new JSONObject(caller.last().getMessage());
        }
        return answer;
    }
}
