/*
 * Drives chats with pictures, voice, files, videos and cards between the app's logged-in user and
 * a second account connected as a plain XMPP client. Setup reuses ChatPluginTest's setup and
 * login, then opens the second account's connection and collects every Message packet it receives.
 * Most tests send through the chat screen, wait until the second account gets the message, check
 * its extension element and echo the same extensions back; they then find the resulting incoming
 * row in the list and tap it. Replies and UI updates arrive asynchronously, so each wait polls
 * with the main looper idled between checks. The last test drops the connection and runs the video
 * upload task by hand.
 */
package com.rentedex.cmp.plugins.uc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.MatrixCursor;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.google.gson.Gson;
import com.rentedex.uc.bean.VCardInfo;
import com.rentedex.uc.bean.VCardMessage;
import com.rentedex.uc.card.ui.UCCardActivity;
import com.rentedex.uc.ui.VideoSelectActivity;
import org.robolectric.shadows.ShadowDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.rentedex.cmp.R;
import com.rentedex.uc.AppContext;
import com.rentedex.uc.base.FileUtils;
import com.rentedex.uc.bean.ChatMessage;
import com.rentedex.uc.bean.Filetrans;
import com.rentedex.uc.bean.UcChatParam;
import com.rentedex.uc.bean.VideoMessage;
import com.rentedex.uc.common.DomXMLReader;
import com.rentedex.uc.common.SendPacket;
import com.rentedex.uc.task.VideoUploadTask;
import com.rentedex.cmp.plugins.PagePluginsTest;
import com.rentedex.uc.ui.MyIntentService;
import com.rentedex.uc.ui.UCChatActivity;
import com.rentedex.uc.ui.UCTouchActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.PacketExtension;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Chat with pictures, voice, video, files and cards between the app (zhangsan, logged in as
 * ChatPluginTest does) and lisi, whose phone is a plain XMPP client on the chat stand-in. What lisi
 * gets, lisi sends back (same file ids), as a phone without the app's local copies receives it.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ChatMediaTest {

    /**
     * setUp and tearDown of this ChatPluginTest instance are called explicitly, because JUnit runs
     * only this class's own hooks.
     */
    private final ChatPluginTest chat = new ChatPluginTest();
    private XMPPConnection lisi;
    private PacketCollector lisiInbox;
    private AppContext app;

    @Before
    public void setUp() throws Exception {
        // the phone's storage is there
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        chat.setUp();
        app = chat.login();
        lisi = chat.otherUser("lisi");
        // The collector exists before any test sends, so messages that arrive early stay queued
        // until polled.
        lisiInbox = lisi.createPacketCollector(new PacketTypeFilter(Message.class));
    }

    @After
    public void tearDown() throws Exception {
        chat.tearDown();
    }

    /** The chat with lisi, opened as the conversation list opens it. */
    private UCChatActivity openChat() {
        Intent intent = new Intent(app, UCChatActivity.class);
        Bundle bundle = new Bundle();
        // The peer and own JIDs, both display names and the "chat" type go under the "UC_CHAT"
        // key; setup() takes the activity through create, start and resume so its views exist.
        bundle.putParcelable("UC_CHAT", new UcChatParam("zhangsan_js1_sec1@localhost", "lisi@localhost",
                "张三", "李四", null, "chat", null));
        intent.putExtras(bundle);
        return Robolectric.buildActivity(UCChatActivity.class, intent).setup().get();
    }

    /**
     * Makes at most 300 rounds, each idling the main looper for 20 ms of its clock and then
     * sleeping 30 ms, which is roughly 9 s of real time; when done never returns true it throws an
     * AssertionError with the given text.
     */
    private static void waitFor(String what, Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 300; i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            if (done.call()) {
                return;
            }
            Thread.sleep(30);
        }
        throw new AssertionError(what);
    }

    /** What lisi got from the app; lisi sends the same content back. */
    private Message lisiGetsAndSendsBack(String element) throws Exception {
        // A one-element array lets the anonymous Callable pass the polled message out, since
        // captured locals must be final.
        final Message[] box = new Message[1];
        waitFor("lisi gets the message", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // pollResult returns null while nothing is queued, so each round checks without
                // blocking.
                box[0] = (Message) lisiInbox.pollResult();
                return box[0] != null;
            }
        });
        Message got = box[0];
        // For "image" the XML must contain an opening tag with the same name and namespace, <image
        // xmlns="image"; the full XML is the failure message.
        assertTrue(got.toXML(), got.toXML().contains("<" + element + " xmlns=\"" + element + "\""));
        // The reply goes to the app's JID with the received extensions unchanged, so its file ids
        // point at what the app itself uploaded.
        Message back = new Message("zhangsan_js1_sec1@localhost");
        for (PacketExtension extension : got.getExtensions()) {
            back.addExtension(extension);
        }
        lisi.sendPacket(back);
        return got;
    }

    /**
     * When several rows match the direction, the last child checked wins because the loop keeps
     * overwriting found[0].
     */
    private static View row(final UCChatActivity screen, final int direction) throws Exception {
        final ListView list = (ListView) screen.findViewById(R.id.uc_chat_list);
        final View[] found = new View[1];
        waitFor("a row of direction " + direction, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The list has no size in the test until it is measured; measuring 480×2000 and
                // laying it out creates the child views, and this is redone on every poll because
                // new messages add rows.
                list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
                list.layout(0, 0, 480, 2000);
                // Pairing getItemAtPosition(i) with getChildAt(i) holds only while the first child
                // is position 0, as it is when all rows fit in 2000 px.
                for (int i = 0; i < list.getChildCount(); i++) {
                    if (((ChatMessage) list.getItemAtPosition(i)).getDirection() == direction) {
                        found[0] = list.getChildAt(i);
                    }
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    /** A tap a while after the last one (the app ignores double taps within 800 ms). */
    private static void tap(View view) {
        // One second of looper time passes before each click, which is more than the 800 ms gap.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        view.performClick();
    }

    @Test
    public void pictureIsSentAndItsThumbnailShowsOnTheOtherSide() throws Exception {
        final UCChatActivity screen = openChat();
        File picture = new File(app.getCacheDir(), "photo.png");
        FileOutputStream out = new FileOutputStream(picture);
        // A 400×300 PNG is written to the cache directory as the picked picture.
        Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        screen.findViewById(R.id.uc_chat_picture).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // The captured picker request is answered with RESULT_OK and the file's URI; clearing
        // afterwards keeps later getNextStartedActivity calls from returning the picker.
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        shadowOf(screen).clearNextStartedActivities();

        Message sent = lisiGetsAndSendsBack("image");
        // The image extension's id attribute names the uploaded file, and the thumbnail is stored
        // as that id plus "_1.jpg".
        String id = ((DefaultPacketExtension) sent.getExtension("image", "image")).getValue("id");
        // the receiving phone has no copy of its own
        File thumb = FileUtils.getUCThumbImage(app, id + "_1.jpg");
        // The local thumbnail is removed so the incoming row has to fetch it; assertTrue also
        // proves it existed.
        assertTrue(thumb.delete());

        waitFor("the thumbnail is fetched", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // row() is looked up again on every poll because the list may have rebuilt its
                // children; the progress bar turning GONE marks the end of the fetch.
                return row(screen, ChatMessage.MESSAGE_FROM_PIC).findViewById(R.id.uploading_pb).getVisibility() == View.GONE;
            }
        });
        assertTrue(thumb.length() > 0);
        tap(row(screen, ChatMessage.MESSAGE_FROM_PIC).findViewById(R.id.chatting_content_iv));
        Intent viewer = shadowOf(screen).getNextStartedActivity();
        assertEquals(UCTouchActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer must be opened with the same id that went out in the message.
        assertEquals(id, viewer.getStringExtra("picID"));
    }

    @Test
    public void voiceIsRecordedSentAndPlaysOnTheOtherSide() throws Exception {
        final UCChatActivity screen = openChat();
        final MediaPlayer[] played = new MediaPlayer[1];
        // Every MediaPlayer created is recorded, and the last one is checked for playing.
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                played[0] = player;
            }
        });

        // The voice button is tapped twice to start and then end a recording, and the test writes
        // the output file between the taps.
        tap(screen.findViewById(R.id.uc_chat_voice));
        // what the microphone recorded into the recorder's output file
        FileOutputStream out = new FileOutputStream(FileUtils.getUCVoice(app, "record.amr"));
        out.write("#!AMR\n录音".getBytes("UTF-8"));
        out.close();
        tap(screen.findViewById(R.id.uc_chat_voice));
        // the system runs the upload service that the screen starts
        final Intent[] upload = new Intent[1];
        waitFor("the voice upload starts", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // getNextStartedService returns null until the screen has started the upload.
                upload[0] = shadowOf(app).getNextStartedService();
                return upload[0] != null;
            }
        });
        // Running the service on the captured intent performs the upload that the outgoing message
        // depends on.
        Robolectric.buildService(MyIntentService.class, upload[0]).create().startCommand(0, 1);

        Message sent = lisiGetsAndSendsBack("microtalk");
        String id = ((DefaultPacketExtension) sent.getExtension("microtalk", "microtalk")).getValue("id");
        // The local copy is deleted so playback has to download it again.
        File voice = FileUtils.getUCVoice(app, id + ".amr");
        assertTrue(voice.delete());
        // Registers the path with a 1000 ms duration and no preparation delay, so
        // ShadowMediaPlayer can play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(1000, 0));

        tap(row(screen, ChatMessage.MESSAGE_FROM_VOICE).findViewById(R.id.chatting_voice));
        waitFor("the voice plays", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return played[0] != null && played[0].isPlaying();
            }
        });
        // The downloaded file must hold the exact bytes written as the recording.
        assertEquals("#!AMR\n录音", new String(java.nio.file.Files.readAllBytes(voice.toPath()), "UTF-8"));
    }

    @Test
    public void fileIsSentAndOpensOnTheOtherSide() throws Exception {
        final UCChatActivity screen = openChat();
        File plan = new File(app.getCacheDir(), "plan.txt");
        // over 1 KB: its size goes out as KB with decimals
        String text = new String(new char[100]).replace("\0", "下周计划：周一评审\n");
        FileOutputStream out = new FileOutputStream(plan);
        out.write(text.getBytes("UTF-8"));
        out.close();

        screen.findViewById(R.id.uc_chat_file).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(plan)));
        shadowOf(screen).clearNextStartedActivities();

        lisiGetsAndSendsBack("filetrans");
        // Tapping the incoming file row has to download the file and open it with ACTION_VIEW,
        // checked by the poll below.
        tap(row(screen, ChatMessage.MESSAGE_FROM_FILE).findViewById(R.id.uc_chatfile_bg));
        final Intent[] opened = new Intent[1];
        waitFor("the file is downloaded and opened", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                opened[0] = shadowOf(screen).getNextStartedActivity();
                return opened[0] != null;
            }
        });
        assertEquals(Intent.ACTION_VIEW, opened[0].getAction());
        // The opened file's content must equal the text that was sent.
        assertEquals(text, new String(java.nio.file.Files.readAllBytes(new File(opened[0].getData().getPath()).toPath()), "UTF-8"));
    }

    @Test
    public void videoIsChosenConfirmedAndSent() throws Exception {
        File clip = new File(app.getCacheDir(), "meeting.mp4");
        FileOutputStream out = new FileOutputStream(clip);
        // The clip is 512 zero bytes; only its path, name and size matter here.
        out.write(new byte[512]);
        out.close();
        // the phone's media store holds this video
        MatrixCursor videos = new MatrixCursor(new String[]{MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DURATION});
        videos.addRow(new Object[]{clip.getAbsolutePath(), "meeting.mp4", clip.length(), 5000L});
        // PhoneMedia is registered under MediaStore's authority and given this cursor as its rows:
        // path, name, size and a 5000 ms duration.
        Robolectric.setupContentProvider(PagePluginsTest.PhoneMedia.class, MediaStore.AUTHORITY).found = videos;
        // The chat is opened only after the media provider is in place.
        UCChatActivity screen = openChat();

        screen.findViewById(R.id.uc_chat_video).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        VideoSelectActivity select = Robolectric.buildActivity(VideoSelectActivity.class, pick.intent).setup().get();
        GridView grid = (GridView) select.findViewById(R.id.images_gv);
        // Position 0 is the single video in the cursor.
        grid.performItemClick(null, 0, 0);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        Button ok = confirm.getButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals("确定", ok.getText().toString());
        ok.performClick();
        // Idling runs the confirmation's work so the select screen has set its result.
        ShadowLooper.idleMainLooper();
        assertEquals(200, shadowOf(select).getResultCode());
        // The select screen's result code 200 and intent are handed to the chat screen as the
        // answer to its picker request.
        shadowOf(screen).receiveResult(pick.intent, 200, shadowOf(select).getResultIntent());

        Message sent = lisiGetsAndSendsBack("filetrans");
        // The filetrans extension's name attribute must be the chosen file's name.
        assertEquals("meeting.mp4", ((DefaultPacketExtension) sent.getExtension("filetrans", "filetrans")).getValue("name"));
    }

    private static VCardInfo card() {
        VCardInfo info = new VCardInfo();
        info.setCardName("王五");
        info.setMobilePhone("13800000000");
        info.setWorkEmail("wangwu@example.com");
        return info;
    }

    @Test
    public void receivedCardShowsAsACardAndOpens() throws Exception {
        UCChatActivity screen = openChat();
        VCardMessage message = new VCardMessage();
        message.setTo("zhangsan_js1_sec1@localhost");
        message.setInfo(card());
        // The card is sent to the app directly by the second account, so the app only receives it.
        lisi.sendPacket(message);

        View row = row(screen, ChatMessage.MESSAGE_FROM_VCARD);
        assertEquals("王五", ((TextView) row.findViewById(R.id.chatting_card_name)).getText().toString());
        tap(row.findViewById(R.id.iv_card_more));
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(UCCardActivity.class.getName(), open.getComponent().getClassName());

        UCCardActivity detail = Robolectric.buildActivity(UCCardActivity.class, open).setup().get();
        LinearLayout rows = (LinearLayout) detail.findViewById(R.id.ll_vcard_group);
        // The card with a mobile number and a work email must show two rows, only the first with
        // its process button visible.
        assertEquals(2, rows.getChildCount());
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.btn_process).getVisibility());
        assertEquals(View.GONE, rows.getChildAt(1).findViewById(R.id.btn_process).getVisibility());
    }

    @Test
    public void cardIsForwardedToThePersonChosen() throws Exception {
        // Maps the member id the selector returns to the second account's JID, so the forwarded
        // card can be addressed.
        chat.chat.addMember("m-lisi", "lisi@localhost");
        // the card screen as a card row in the chat opens it
        Intent open = new Intent(app, UCCardActivity.class);
        open.putExtra("cardInfo", new Gson().toJson(card()));
        open.putExtra("UC_JID", "zhangsan_js1_sec1@localhost");
        UCCardActivity detail = Robolectric.buildActivity(UCCardActivity.class, open).setup().get();

        detail.getToolbar().getMenu().performIdentifierAction(R.id.uc_carddetail_more, 0);
        // Item 1 of the list dialog opened from the more menu starts the selector for a result;
        // clearing afterwards keeps it out of the next lookup.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult selector = shadowOf(detail).getNextStartedActivityForResult();
        shadowOf(detail).clearNextStartedActivities();
        // the selector page answers as CMPChatPlugin's setSelectedOrgResult does
        String chosen = "{\"orgResult\":[{\"id\":\"m-lisi\",\"name\":\"李四\",\"type\":\"Member\"}]}";
        // The chosen-person JSON goes back under the "result" extra with result code 1000.
        shadowOf(detail).receiveResult(selector.intent, 1000, new Intent().putExtra("result", chosen));

        Intent chatIntent = shadowOf(detail).getNextStartedActivity();
        assertNotNull("the chat with the chosen person opens", chatIntent);
        // Building the chat screen lets it send the forwarded card, which the second account then
        // receives.
        Robolectric.buildActivity(UCChatActivity.class, chatIntent).setup();
        Message sent = lisiGetsAndSendsBack("vcardlist");
        // The N attribute of the vcardlist extension carries the card's name.
        assertEquals("王五", ((DefaultPacketExtension) sent.getExtension("vcardlist", "vcardlist")).getValue("N"));
    }

    @Test
    public void videoWhoseMessageCannotGoOutAfterTheUploadIsReportedFailed() throws Exception {
        final XMPPConnection conn = app.connection();
        final File clip = new File(app.getCacheDir(), "meeting.mp4");
        FileOutputStream out = new FileOutputStream(clip);
        out.write(new byte[512]);
        out.close();
        // The runnable asks for an upload URL, and the FILETRANS_6 reply obtained through
        // ChatPluginTest.request is parsed into the upload's URL and id.
        Filetrans upload = DomXMLReader.getNewFiletrans(ChatPluginTest.request(app, SendPacket.FILETRANS_6, new Runnable() {
            @Override
            public void run() {
                SendPacket.getVideoUplaodUrl(conn, "lisi@localhost", clip.getAbsolutePath());
            }
        }));
        // The chat object is made while the connection is still up; dropping the connection
        // afterwards leaves only the message send to fail.
        Chat chatto = conn.getChatManager().createChat("lisi@localhost", null);
        // the chat connection drops while the video uploads
        conn.disconnect();
        final int[] what = {-1};
        // Records the what code of the last message the task posts to the main looper.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(android.os.Message msg) {
                what[0] = msg.what;
            }
        };
        // run() is called directly, so the whole upload runs on the test thread before the
        // assertion.
        new VideoUploadTask(app, clip.getAbsolutePath(), upload.getUploadUrl(), upload.getId(), chatto,
                new VideoMessage(AppContext.JID, "lisi@localhost", upload.getId(), null, "张三", "李四",
                        String.valueOf(clip.length()), "meeting.mp4", "2026-12-12T08:30:00Z"), handler).run();
        // Idling delivers the message the task posted to the handler.
        ShadowLooper.idleMainLooper();
        // what stays -1 if nothing was posted; the task must report code 11.
        assertEquals("the video is not reported sent", 11, what[0]);
    }
}
