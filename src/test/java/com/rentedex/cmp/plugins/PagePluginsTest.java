package com.rentedex.cmp.plugins;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.rentedex.cmp.R;
import com.rentedex.cmp.ui.TouchGalleryActivity;
import com.rentedex.cmp.ui.WebViewActivity;

import org.apache.cordova.PluginResult;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.ArrayList;
import java.util.List;

/**
 * Plugins that open native screens for a page: a new web view, the picture gallery.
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
    public void gallerySavesThePictureOnScreen() throws Exception {
        caller.call("CMPShowImagesPlugin", "showImages",
                "[{\"showIndex\":2,\"imageURLs\":\"[\\\"file:///sdcard/a.jpg\\\",\\\"file:///sdcard/b.jpg\\\"]\"}]");
        // the phone's media store, which takes the file path from an app built for SDK 26 (Robolectric's own refuses it)
        final List<ContentValues> saved = new ArrayList<ContentValues>();
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            @Override
            public Uri insert(Uri uri, ContentValues values) {
                saved.add(values);
                return ContentUris.withAppendedId(uri, saved.size());
            }

            @Override public boolean onCreate() { return true; }
            @Override public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) { return null; }
            @Override public String getType(Uri uri) { return null; }
            @Override public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }
            @Override public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
        });
        TouchGalleryActivity gallery = Robolectric.buildActivity(TouchGalleryActivity.class,
                shadowOf(caller.activity).getNextStartedActivity()).setup().get();
        gallery.findViewById(R.id.attachment_save).performClick();
        assertEquals("/sdcard/b.jpg", saved.get(0).getAsString(MediaStore.MediaColumns.DATA));
    }
}
