/*
 * Exercises the barcode plugin through PluginCaller under Robolectric. The tests encode JSON into
 * a QR picture and read it back with ZXing, start the scanner and check the JSON reply built from
 * its result, and check that a picture decoded after the scanner closed opens no dialog. Each test
 * builds its own host activity and calls plugin actions with a JSON argument string.
 */
package com.rentedex.cmp.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.rentedex.cmp.plugins.barcode.BarcodeScanActivity;
import com.rentedex.cmp.plugins.barcode.CDVBarcodeScanner;

import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BarcodePluginTest {

    @Test
    public void encodeGivesAQrPictureThatReadsBackAsTheData() throws Exception {
        PluginCaller caller = new PluginCaller(Robolectric.buildActivity(Activity.class).setup().get());
        PluginResult result = caller.call("CDVBarcodeScanner", "encode",
                "[{\"type\":\"TEXT_TYPE\",\"data\":{\"name\":\"张三\",\"id\":7,\"dept\":null}}]");
        // Status is compared through the enum's ordinal, matching the int that getStatus returns.
        assertEquals(PluginResult.Status.OK.ordinal(), result.getStatus());
        byte[] png = Base64.decode(new JSONObject(result.getMessage()).getString("image"), Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(png, 0, png.length);
        // ZXing reads ARGB pixels, so the decoded PNG is copied into an int array first.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        String text = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        JSONObject data = new JSONObject(text);
        assertEquals("张三", data.getString("name"));
        assertEquals(7, data.getInt("id"));
        // A null field in the input is left out of the encoded JSON rather than written as null.
        assertFalse(data.has("dept"));
    }

    @Test
    public void scanOpensTheScannerAndReturnsWhatItRead() throws Exception {
        PluginCaller caller = new PluginCaller(Robolectric.buildActivity(Activity.class).setup().get());
        caller.call("CDVBarcodeScanner", "scan", "[]");
        ShadowActivity.IntentForResult started = shadowOf(caller.activity).getNextStartedActivityForResult();
        assertEquals(BarcodeScanActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(CDVBarcodeScanner.REQUEST_CODE, started.requestCode);

        // Feeds the scanner's result straight to the plugin, as the framework would after
        // BarcodeScanActivity finishes.
        caller.appView.getPluginManager().getPlugin("CDVBarcodeScanner").onActivityResult(started.requestCode,
                Activity.RESULT_OK, new Intent().putExtra(BarcodeScanActivity.SCAN_RESULT_KEY, "https://example.com/x")
                        .putExtra(BarcodeScanActivity.SCAN_FORMAT_KEY, "QR_CODE"));
        JSONObject scanned = new JSONObject(caller.last().getMessage());
        assertEquals("https://example.com/x", scanned.getString("text"));
        assertEquals("QR_CODE", scanned.getString("format"));
        assertFalse(scanned.getBoolean("cancelled"));
    }

    // Native BitmapFactory.decodeFile needs java.io opened to Robolectric on Java 17; legacy reads the PNG itself.
    @Test
    @GraphicsMode(GraphicsMode.Mode.LEGACY)
    public void aPictureDecodedAfterTheScannerClosedShowsNoDialog() throws Exception {
        PluginCaller caller = new PluginCaller(Robolectric.buildActivity(Activity.class).setup().get());
        caller.call("CDVBarcodeScanner", "scan", "[]");
        Intent started = shadowOf(caller.activity).getNextStartedActivityForResult().intent;
        ActivityController<BarcodeScanActivity> scanner =
                Robolectric.buildActivity(BarcodeScanActivity.class, started).setup();
        File picture = File.createTempFile("nocode", ".png");
        picture.deleteOnExit();
        // A plain white picture holds no barcode, so decoding it cannot succeed.
        Bitmap plain = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        plain.eraseColor(0xFFFFFFFF);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            plain.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // Clicking the preview starts an activity whose result, the picture file's Uri, is
        // delivered straight back to the scanner.
        scanner.get().findViewById(com.rentedex.cmp.R.id.camera_preview).performClick();
        shadowOf(scanner.get()).receiveResult(shadowOf(scanner.get()).getNextStartedActivity(),
                Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The scanner is destroyed before the background decode is awaited, which is the order
        // under test.
        scanner.pause().stop().destroy();
        // The private executor is shut down and awaited so the decode finishes, and idling the
        // main looper then runs anything it posted.
        ExecutorService decoder = ReflectionHelpers.getField(scanner.get(), "executorService");
        decoder.shutdown();
        decoder.awaitTermination(30, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();

        // No dialog may appear for a screen that is already gone.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
