/*
 * Exercises the signature plugin from a handwritten stroke to displaying the stored value.
 * handWriteSignature opens a popup registered under the field name followed by the affair id. The
 * test draws on its board, presses confirm and expects the last plugin result to echo the field's
 * identifiers with a bare width and non-empty picture data. The returned fieldValue is then passed
 * to initSignatureData, which must turn it back into picture data, so both calls must agree on the
 * fieldValue format.
 */
package com.rentedex.cmp.plugins.signature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.rentedex.cmp.R;
import com.rentedex.cmp.plugins.PluginCaller;

import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SignaturePluginTest {

    @Test
    public void handWrittenSignatureComesBackAsFieldValueThatInitSignatureDataShows() throws Exception {
        // Code that checks external storage state finds it mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        PluginCaller caller = new PluginCaller(Robolectric.buildActivity(Activity.class).setup().get());
        JSONObject field = new JSONObject().put("fieldName", "sign1").put("affairId", "88")
                .put("recordID", "r1").put("summaryID", "s1").put("width", "200px").put("height", "80")
                .put("currentOrgName", "张三").put("fieldValue", "");
        caller.call("SignaturePlugin", "handWriteSignature", new JSONArray().put(field).toString());

        // The key is fieldName plus affairId: "sign1" + "88" gives "sign188".
        SignPopWindow popup = SingnatureControl.signPopWindowMap.get("sign188");
        View board = popup.dr.getView();
        // The board has no size until laid out; at 300×120 all three touch points fall inside it.
        board.layout(0, 0, 300, 120);
        long t = SystemClock.uptimeMillis();
        // Down at (20,20), move to (150,90) and up at (280,30) form one stroke, with event times
        // 10 ms apart.
        board.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        board.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 150, 90, 0));
        board.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 280, 30, 0));
        // Clicking the popup's bar button confirms the signature and produces the plugin result
        // read next.
        popup.pop.getContentView().findViewById(R.id.tv_bar_btnitem).performClick();

        PluginResult result = caller.last();
        assertEquals(PluginResult.Status.OK.ordinal(), result.getStatus());
        JSONObject signature = new JSONArray(result.getMessage()).getJSONObject(0);
        assertEquals("sign1", signature.getString("fieldName"));
        assertEquals("r1", signature.getString("recordID"));
        // The "200px" passed in comes back as "200", without its unit.
        assertEquals("200", signature.getString("width"));
        String fieldValue = signature.getString("fieldValue");
        assertTrue(signature.getString("picData").length() > 0);

        // Only the fieldValue from the first call is sent, wrapped in a "value" array.
        PluginResult shown = caller.call("SignaturePlugin", "initSignatureData",
                new JSONArray().put(new JSONObject().put("value",
                        new JSONArray().put(new JSONObject().put("fieldValue", fieldValue)))).toString());
        JSONObject item = new JSONArray(shown.getMessage()).getJSONObject(0);
        assertTrue(item.getString("picData").length() > 0);
    }
}
