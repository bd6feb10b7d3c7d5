/*
 * Robolectric tests for the file plugins: picking an offline file, downloading, uploading, file
 * info, binary read and write, and opening office documents. Network tests run a MockWebServer and
 * poll caller.results with short sleeps, because these actions answer later, and idle the main
 * looper where answers are posted to it. Where a plugin starts a screen for its result, the test
 * builds that screen from the recorded intent and clicks through it. It then hands the screen's
 * result to the plugin's onActivityResult by hand. The office tests first register an office
 * package with the package manager through wpsInstalled.
 */
package com.rentedex.cmp.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.ListView;

import com.rentedex.cmp.R;
import com.rentedex.cmp.plugins.file.ui.FileSelectActivity;
import com.rentedex.cmp.utiles.FilePathUtils;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class FilePluginsTest {

    @Test
    public void offlineFilePickedInTheListComesBackToThePage() throws Exception {
        // 1234 bytes are written into the app's download folder, the folder the offline-file
        // picker lists.
        File doc = new File(FilePathUtils.getDownload(RuntimeEnvironment.getApplication()), "周报.docx");
        FileOutputStream out = new FileOutputStream(doc);
        out.write(new byte[1234]);
        out.close();

        PluginCaller caller = new PluginCaller(Robolectric.buildActivity(Activity.class).setup().get());
        // maxFileSize 10000 is above the 1234 bytes, so the file is offered.
        caller.call("CMPOfflineFilesPlugin", "getLocalOfflineFiles", "[{\"maxFileSize\":10000}]");
        // The plugin answers by starting the picker for a result; the recorded intent and request
        // code are reused below.
        ShadowActivity.IntentForResult started = shadowOf(caller.activity).getNextStartedActivityForResult();

        FileSelectActivity picker = Robolectric.buildActivity(FileSelectActivity.class, started.intent).setup().get();
        ListView list = (ListView) picker.findViewById(R.id.lv_selectfile_list);
        // The download folder holds exactly this one file in this test.
        assertEquals(1, list.getAdapter().getCount());
        // Clicking the row's view selects the file; ensure then confirms, and the picker finishes
        // with RESULT_OK.
        list.getAdapter().getView(0, null, list).performClick();
        picker.findViewById(R.id.ensure).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());

        // The picker's result goes to the same plugin with the request code it was started with,
        // which makes it answer the page.
        caller.appView.getPluginManager().getPlugin("CMPOfflineFilesPlugin")
                .onActivityResult(started.requestCode, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        PluginResult result = caller.last();
        assertEquals(PluginResult.Status.OK.ordinal(), result.getStatus());
        JSONObject file = new JSONObject(result.getMessage()).getJSONArray("files").getJSONObject(0);
        assertEquals(doc.getAbsolutePath(), file.getString("filepath"));
        assertEquals(1234, file.getLong("fileSize"));
        // type is the file name's extension without the dot.
        assertEquals("docx", file.getString("type"));
    }

    @Test
    public void downloadSavesTheFileOnceAndThenAnswersFromTheRecord() throws Exception {
        MockWebServer server = new MockWebServer();
        // One response is queued; the test later checks that only one request was made.
        server.enqueue(new MockResponse().setBody("会议纪要"));
        server.start();
        try {
            PluginCaller caller = new PluginCaller(Robolectric.buildActivity(Activity.class).setup().get());
            // The second call below reuses these exact arguments, extData included, and must be
            // answered from the saved record instead of downloading.
            String args = "[{\"url\":\"" + server.url("/rentedex/file/1.txt") + "\",\"title\":\"纪要.txt\","
                    + "\"extData\":{\"fileId\":\"f1\",\"origin\":\"o1\",\"lastModified\":\"100\"}}]";
            caller.call("DownLoadPlugin", "download", args);
            JSONObject done = null;
            // Up to 100 rounds of 50 ms, about 5 s, until an OK answer naming a target arrives;
            // progress answers without target are skipped.
            for (int i = 0; i < 100 && done == null; i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
                for (PluginResult r : caller.results) {
                    if (r.getStatus() == PluginResult.Status.OK.ordinal() && r.getMessage().contains("target")) {
                        // nextValue unwraps the message whether it is a JSON string holding object
                        // text or the object itself, and toString gives object text either way.
                        done = new JSONObject(new org.json.JSONTokener(r.getMessage()).nextValue().toString());
                    }
                }
            }
            // If no answer arrived in time, done is null and this line fails the test.
            File saved = new File(done.getString("target"));
            assertEquals("纪要.txt", saved.getName());
            assertEquals("会议纪要", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));

            // Clearing the results makes last below the answer to the second call only.
            caller.results.clear();
            caller.call("DownLoadPlugin", "download", args);
            // The second download answers at once, without polling, with the same target path.
            assertEquals(saved.getAbsolutePath(),
                    new JSONObject(new org.json.JSONTokener(caller.last().getMessage()).nextValue().toString()).getString("target"));
            // One request in all shows the second call never reached the server.
            assertEquals(1, server.getRequestCount());
        } finally {
            server.shutdown();
        }
    }

    @Test
    public void uploadSendsTheFileAndHandsBackTheServerAnswer() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "签到.jpg");
        Files.write(photo.toPath(), "jpeg-bytes".getBytes(StandardCharsets.UTF_8));
        MockWebServer server = new MockWebServer();
        // The queued body is the server answer the plugin must hand back inside response.
        server.enqueue(new MockResponse().setBody("{\"atts\":[{\"fileUrl\":\"-42\"}]}"));
        server.start();
        try {
            PluginCaller caller = new PluginCaller(Robolectric.buildActivity(Activity.class).setup().get());
            caller.call("FileUploadPlugin", "upload", "[{\"url\":\"" + server.url("/rentedex/rest/attachment?token=t")
                    + "\",\"fileList\":\"[{\\\"filepath\\\":\\\"file://" + photo.getAbsolutePath() + "\\\",\\\"fileId\\\":\\\"p1\\\"}]\"}]");
            JSONObject done = null;
            for (int i = 0; i < 100 && done == null; i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
                for (PluginResult r : caller.results) {
                    // Each message is unwrapped as in the download test; answers with pos other
                    // than 1 are passed over.
                    JSONObject item = new JSONObject(new org.json.JSONTokener(r.getMessage()).nextValue().toString());
                    if (item.optInt("pos") == 1) {
                        done = item;
                    }
                }
            }
            assertEquals("p1", done.getString("fileId"));
            // response holds the server body as text, parsed again here to reach the first
            // attachment.
            assertEquals("-42", new JSONObject(done.getString("response")).getJSONArray("atts").getJSONObject(0).getString("fileUrl"));
            RecordedRequest request = server.takeRequest();
            assertEquals("POST", request.getMethod());
            // The request body must contain the file's bytes.
            assertTrue(request.getBody().readUtf8().contains("jpeg-bytes"));
        } finally {
            server.shutdown();
        }
    }

    @Test
    public void getFileInfoDescribesAFileGivenAsAFileUrl() throws Exception {
        File doc = new File(RuntimeEnvironment.getApplication().getCacheDir(), "合同.pdf");
        Files.write(doc.toPath(), new byte[10]);
        PluginCaller caller = new PluginCaller(Robolectric.buildActivity(Activity.class).setup().get());
        // filepath is a string holding a JSON array of file URLs, one here; the answer is an array
        // with one entry per URL.
        PluginResult result = caller.call("CMPFilePlugin", "getFileInfo",
                "[{\"filepath\":\"[\\\"file://" + doc.getAbsolutePath() + "\\\"]\"}]");
        JSONObject info = new JSONArray(result.getMessage()).getJSONObject(0);
        assertEquals(doc.getAbsolutePath(), info.getString("filepath"));
        assertEquals(10, info.getLong("fileSize"));
    }

    @Test
    public void binFileWrittenAtAFileUrlIsReadBack() throws Exception {
        String url = "file://" + new File(RuntimeEnvironment.getApplication().getCacheDir(), "签名.bin").getAbsolutePath();
        PluginCaller caller = new PluginCaller(Robolectric.buildActivity(Activity.class).setup().get());
        // The data text is written, and readBinFile below must answer with the same text.
        caller.call("LocalFileWRPlugin", "writeBinFile", "[{\"fileUrl\":\"" + url + "\",\"data\":\"AQID\"}]");
        // Waits up to 100 rounds of 20 ms, about 2 s, for the write to answer.
        for (int i = 0; i < 100 && caller.results.isEmpty(); i++) {
            Thread.sleep(20);
        }
        assertEquals("写入文件成功", caller.last().getStrMessage());
        caller.call("LocalFileWRPlugin", "readBinFile", "[{\"fileUrl\":\"" + url + "\"}]");
        // Two answers are needed now, the write's and the read's.
        for (int i = 0; i < 100 && caller.results.size() < 2; i++) {
            Thread.sleep(20);
        }
        // trim lets surrounding whitespace in the answer pass.
        assertEquals("AQID", caller.last().getStrMessage().trim());
    }

    @Test
    public void twoDownloadsStartedTogetherEachKeepTheirOwnFile() throws Exception {
        MockWebServer server = new MockWebServer();
        // The dispatcher answers by path, 甲 for a path ending in a and 乙 otherwise, after a 300 ms
        // header delay so the two downloads are in flight together.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setHeadersDelay(300, TimeUnit.MILLISECONDS)
                        .setBody(request.getPath().endsWith("a") ? "甲" : "乙");
            }
        });
        server.start();
        try {
            PluginCaller caller = new PluginCaller(Robolectric.buildActivity(Activity.class).setup().get());
            caller.call("DownLoadPlugin", "download", "[{\"url\":\"" + server.url("/rentedex/file/a") + "\",\"title\":\"甲.txt\"}]");
            caller.call("DownLoadPlugin", "download", "[{\"url\":\"" + server.url("/rentedex/file/b") + "\",\"title\":\"乙.txt\"}]");
            // Both downloads must answer, in either order, which is why the check below joins the
            // two messages.
            for (int i = 0; i < 100 && caller.results.size() < 2; i++) {
                Thread.sleep(50);
            }
            String answers = caller.results.get(0).getMessage() + caller.results.get(1).getMessage();
            assertTrue(answers.contains("甲.txt") && answers.contains("乙.txt"));
            File first = new File(FilePathUtils.getDownload(RuntimeEnvironment.getApplication()), "甲.txt");
            // The first file must hold its own body, not the other download's.
            assertEquals("甲", new String(Files.readAllBytes(first.toPath()), StandardCharsets.UTF_8));
        } finally {
            server.shutdown();
        }
    }

    @Test
    public void firstOpenOfADocumentDownloadsItAndAnswersThePage() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("正文"));
        server.start();
        try {
            // Registers the office package before the caller exists, then opens a document at the
            // server URL.
            PluginCaller caller = wpsInstalled();
            caller.call("OfficePlugin", "openDocument", officeArgs(server.url("/rentedex/file/2").toString()));
            // Waits up to about 5 s for the first answer, the local path of the downloaded file.
            for (int i = 0; i < 100 && caller.results.isEmpty(); i++) {
                Thread.sleep(50);
            }
            assertEquals("正文", new String(Files.readAllBytes(new File(caller.last().getStrMessage()).toPath()), StandardCharsets.UTF_8));
            // The toast is posted to the main looper, so that work is run before the toast is
            // read.
            ShadowLooper.idleMainLooper();
            assertEquals("授权验证失败，无法打开文档", ShadowToast.getTextOfLatestToast());
        } finally {
            server.shutdown();
        }
    }

    @Test
    public void documentAlreadyInTheDownloadsIsHandedToTheOfficeSdk() throws Exception {
        File doc = new File(FilePathUtils.getDownload(RuntimeEnvironment.getApplication()), "公文.doc");
        // The file name is officeArgs' filename plus fileType, so openDocument finds it in the
        // downloads.
        Files.write(doc.toPath(), "正文".getBytes(StandardCharsets.UTF_8));
        PluginCaller caller = wpsInstalled();
        // Port 1 on localhost is given as the path, yet the answer comes back from the call itself
        // with the existing file's path.
        PluginResult result = caller.call("OfficePlugin", "openDocument", officeArgs("http://localhost:1/rentedex/file/2"));
        assertEquals(doc.getAbsolutePath(), result.getStrMessage());
        // Here the toast is already recorded without idling the looper.
        assertEquals("授权验证失败，无法打开文档", ShadowToast.getTextOfLatestToast());
    }

    private static PluginCaller wpsInstalled() {
        // A package of this name with an application entry is installed in Robolectric's package
        // manager, so lookups for it succeed.
        PackageInfo wps = new PackageInfo();
        wps.packageName = "cn.wps.moffice_eng";
        wps.applicationInfo = new ApplicationInfo();
        wps.applicationInfo.packageName = wps.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wps);
        return new PluginCaller(Robolectric.buildActivity(Activity.class).setup().get());
    }

    private static String officeArgs(String url) {
        return "[{\"copyRight\":\"key\",\"filename\":\"公文\",\"fileType\":\".doc\",\"path\":\"" + url
                + "\",\"extData\":{\"fileId\":\"d1\",\"lastModified\":\"200\"}}]";
    }

    @Test
    public void readingAMissingBinFileIsAnError() throws Exception {
        // Nothing is ever written at this path.
        String url = "file://" + new File(RuntimeEnvironment.getApplication().getCacheDir(), "没有.bin").getAbsolutePath();
        PluginCaller caller = new PluginCaller(Robolectric.buildActivity(Activity.class).setup().get());
        caller.call("LocalFileWRPlugin", "readBinFile", "[{\"fileUrl\":\"" + url + "\"}]");
        // Waits up to about 2 s for the read to answer.
        for (int i = 0; i < 100 && caller.results.isEmpty(); i++) {
            Thread.sleep(20);
        }
        assertEquals(PluginResult.Status.ERROR.ordinal(), caller.last().getStatus());
    }
}
