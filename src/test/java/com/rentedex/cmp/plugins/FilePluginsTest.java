package com.rentedex.cmp.plugins;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.rentedex.cmp.R;
import com.rentedex.cmp.plugins.file.ui.FileSelectActivity;
import com.rentedex.cmp.utiles.FilePathUtils;

import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class FilePluginsTest {

    @Test
    public void offlineFilePickedInTheListComesBackToThePage() throws Exception {
        File doc = new File(FilePathUtils.getDownload(RuntimeEnvironment.getApplication()), "周报.docx");
        FileOutputStream out = new FileOutputStream(doc);
        out.write(new byte[1234]);
        out.close();

        PluginCaller caller = new PluginCaller(Robolectric.buildActivity(Activity.class).setup().get());
        caller.call("CMPOfflineFilesPlugin", "getLocalOfflineFiles", "[{\"maxFileSize\":10000}]");
        ShadowActivity.IntentForResult started = shadowOf(caller.activity).getNextStartedActivityForResult();

        FileSelectActivity picker = Robolectric.buildActivity(FileSelectActivity.class, started.intent).setup().get();
        ListView list = (ListView) picker.findViewById(R.id.lv_selectfile_list);
        assertEquals(1, list.getAdapter().getCount());
        list.getAdapter().getView(0, null, list).performClick();
        picker.findViewById(R.id.ensure).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());

        caller.appView.getPluginManager().getPlugin("CMPOfflineFilesPlugin")
                .onActivityResult(started.requestCode, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        PluginResult result = caller.last();
        assertEquals(PluginResult.Status.OK.ordinal(), result.getStatus());
        JSONObject file = new JSONObject(result.getMessage()).getJSONArray("files").getJSONObject(0);
        assertEquals(doc.getAbsolutePath(), file.getString("filepath"));
        assertEquals(1234, file.getLong("fileSize"));
        assertEquals("docx", file.getString("type"));
    }
}
