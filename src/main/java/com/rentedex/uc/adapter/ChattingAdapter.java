/*
 * Renders a chat conversation as list rows. It picks a row layout from each ChatMessage's
 * direction code (0 to 11) and wires per-kind behaviour for text, pictures, files, videos, voice
 * clips and contact cards. getView reads member data from a shared map keyed by jid. When member
 * data or media is not available locally, it sends requests through SendPacket over the app's XMPP
 * connection. Replies are matched back through packet-id flags, which the static helpers parse,
 * and through views and progress bars registered in AppContext's static maps. Playing and opening
 * files is handed to the owning screen as messages on the supplied Handler, and saving a received
 * file goes through a confirm dialog followed by a background copy or a download request.
 */
package com.rentedex.uc.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.rentedex.cmp.R;
import com.rentedex.cmp.utiles.picasso.PicassoUtils;
import com.rentedex.uc.AppContext;
import com.rentedex.uc.BaseActivity;
import com.rentedex.uc.base.FileUtils;
import com.rentedex.uc.bean.ChatMessage;
import com.rentedex.uc.bean.VCardInfo;
import com.rentedex.uc.card.ui.UCCardActivity;
import com.rentedex.uc.common.Common;
import com.rentedex.uc.common.DateUtil;
import com.rentedex.uc.common.ExpressionUtil;
import com.rentedex.uc.common.ScreenUtil;
import com.rentedex.uc.common.SendPacket;
import com.rentedex.uc.common.StringUtils;
import com.rentedex.uc.ui.ShowDifferentTypeDialog;
import com.rentedex.uc.ui.UCChatActivity;
import com.rentedex.uc.ui.UCTouchActivity;
import com.rentedex.uc.utils.CMPLog;
import com.rentedex.uc.utils.UCJumpUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Pattern;

import org.jivesoftware.smack.XMPPConnection;

public class ChattingAdapter extends BaseAdapter {
    protected static final String TAG = "ChattingAdapter";
    /**
     * Prefix of the packet id sent when a member's avatar URL is requested. The id continues with
     * the jid, "@@@@" and the row position, and getJidFromPacketId and getKeyFromPacketId take it
     * apart again when the reply arrives.
     */
    public static final String CHAT_MEMBER_IMAGEURL_FLAG = "chat_member_imageurl_flag@@@";

    private LayoutInflater inflater;
    /**
     * Cast from the constructor argument because getView needs activity-only calls such as
     * getWindowManager and sendNotifacationBroad.
     */
    private BaseActivity context;
    private AppContext app;
    /**
     * The caller's list, kept by reference, so rows reflect its current contents whenever the list
     * view asks for them.
     */
    private List<ChatMessage> chatMessages;
    /**
     * Only the value "groupchat" changes rendering: it makes the sender name visible on each row.
     */
    private String chatType;
    /**
     * Member details keyed by jid. getView reads index 0 as the avatar image path and index 2 as
     * the member id, so any non-empty array must hold at least three entries.
     */
    private HashMap<String, String[]> memberMap;
    /**
     * Collects every avatar view handed out by getView; the set is only ever added to here.
     */
    private HashSet<ImageView> imageMap;
    /**
     * Receives what 9 (play the voice file named in "voiceUrl") and what 13 (open the file named
     * in "filePath").
     */
    private Handler handler;
    /**
     * The user's own jid, passed on to the card screens.
     */
    private String myJid;

    public ChattingAdapter(Context context, List<ChatMessage> chatMessages, String chatType, String myJid,
            HashMap<String, String[]> memberMap, Handler handler) {
        // The context must be a BaseActivity whose Application is an AppContext, otherwise these
        // casts throw ClassCastException.
        this.context = (BaseActivity) context;
        this.app = (AppContext) ((Activity) context).getApplication();
        this.chatMessages = chatMessages;
        this.chatType = chatType;
        this.inflater = LayoutInflater.from(context);
        this.myJid = myJid;
        this.memberMap = memberMap;
        this.imageMap = new HashSet<ImageView>();
        this.handler = handler;
    }

    @Override
    public int getCount() {
        return chatMessages.size();
    }

    @Override
    public Object getItem(int position) {
        return chatMessages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are simply positions, so they shift when messages are inserted above.
        return position;
    }

    private static final String SEPARATE_FLAG = "@@@";
    /**
     * Separates the jid from the row position; parsing looks for its last occurrence, so a jid
     * containing a single "@" stays intact.
     */
    private static final String POSISION_SEPARATE_FLAG = "@@@@";

    public static String getJidFromPacketId(String packetId) {
        StringBuilder jid = new StringBuilder();
        if (!StringUtils.isEmpty(packetId)) {
            if (packetId.contains(SEPARATE_FLAG)) {
                jid.append(packetId.substring(packetId.indexOf(SEPARATE_FLAG) + SEPARATE_FLAG.length(), packetId.lastIndexOf(POSISION_SEPARATE_FLAG)));
            }
        }
        return jid.toString();
    }

    public static String getKeyFromPacketId(String packetId) {
        StringBuilder key = new StringBuilder();
        if (!StringUtils.isEmpty(packetId)) {
            if (packetId.contains(SEPARATE_FLAG)) {
                key.append(packetId.substring(packetId.indexOf(SEPARATE_FLAG) + SEPARATE_FLAG.length()));
            }
        }
        return key.toString();
    }

    /**
     * Reuses a recycled row only when its holder was built for the same direction, because each
     * direction has its own layout; otherwise a fresh layout is inflated. The avatar, sender name
     * and time header are refreshed for every row. Then one branch per direction pair fills the
     * body and attaches listeners that capture this message.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        final ChatMessage message = chatMessages.get(position);
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        }
        // Rows built for another direction carry different child views, so a direction mismatch
        // forces a new inflate instead of reuse.
        if (holder == null || holder.flag != message.getDirection()) {
            holder = new ViewHolder();
            holder.flag = message.getDirection();
            // Codes pair up as incoming (even) and outgoing (odd): text 0/1, picture 2/3, file
            // 4/5, video 6/7 (drawn with the picture layouts), voice 8/9 and card 10/11.
            if (message.getDirection() == 0) {
                convertView = inflater.inflate(R.layout.uc_chatting_item_from, null);
            }
            else if (message.getDirection() == 1) {
                convertView = inflater.inflate(R.layout.uc_chatting_item_to, null);
            }
            else if (message.getDirection() == 3) {
                convertView = inflater.inflate(R.layout.uc_chatting_item_to_picture, null);
            }
            else if (message.getDirection() == 2) {
                // From
                convertView = inflater.inflate(R.layout.uc_chatting_item_from_picture, null);
            }
            else if (message.getDirection() == 4) {
                // From
                convertView = inflater.inflate(R.layout.uc_chatting_item_from_file, null);
            }
            else if (message.getDirection() == 5) {
                // To
                convertView = inflater.inflate(R.layout.uc_chatting_item_to_file, null);
            }
            else if (message.getDirection() == 6) {
                // From
                convertView = inflater.inflate(R.layout.uc_chatting_item_from_picture, null);
            }
            else if (message.getDirection() == 7) {
                // To
                convertView = inflater.inflate(R.layout.uc_chatting_item_to_picture, null);
            }
            else if (message.getDirection() == 8) {
                // From
                convertView = inflater.inflate(R.layout.uc_chatting_item_from_voice, null);
            }
            else if (message.getDirection() == 9) {
                // To
                convertView = inflater.inflate(R.layout.uc_chatting_item_to_voice, null);
            }
            else if (message.getDirection() == 10) {
                // From
                convertView = inflater.inflate(R.layout.uc_chatting_item_from_card, null);
            }
            else if (message.getDirection() == 11) {
                // To
                convertView = inflater.inflate(R.layout.uc_chatting_item_to_card, null);
            }
            holder.text = (TextView) convertView.findViewById(R.id.chatting_content_itv);
            holder.image = (ImageView) convertView.findViewById(R.id.chatting_content_iv);
            convertView.setTag(holder);
        }
        // The avatar is reset to the default image every time, so a recycled row does not keep the
        // previous sender's picture while the new one loads.
        holder.head = (ImageView) convertView.findViewById(R.id.head_chatting_state_iv);
        holder.head.setImageResource(R.drawable.uc_ic_head_img);
        // 判断聊天类型 显示群聊人信息
        if ("groupchat".equals(chatType)) {
            TextView tv_username = (TextView) convertView.findViewById(R.id.tv_username);
            tv_username.setVisibility(View.VISIBLE);
            tv_username.setText(message.getName());
        }
        CMPLog.i("message", "jid=" + message.getJid());
        final String jid = message.getJid();
        // Row key of the form "jid@@@@position", e.g. "bob@host@@@@7"; it is appended to the
        // avatar request flag so the reply can be tied to this row.
        String key = jid + POSISION_SEPARATE_FLAG + position;
        holder.head.setTag(key);
        String[] memberValue = memberMap.get(jid);
        // Known member: an empty member id at index 2 picks the uc_ic_staff_leave drawable,
        // otherwise the image path at index 0 is loaded through PicassoUtils with the session.
        if (memberValue != null && memberValue.length > 0) {
            String memberId = memberValue[2];
            if (StringUtils.isEmpty(memberId)) {
                holder.head.setImageResource(R.drawable.uc_ic_staff_leave);
            }
            else {
                String imageUrl = memberValue[0];
                PicassoUtils.loadWithSession_Rel_path_UC(context, imageUrl, holder.head);
            }
        }
        else {
            // Unknown jid: the default avatar stays and the image URL is requested. Without a
            // connection nothing is requested, so the row keeps the default until it is drawn
            // again.
            holder.head.setImageResource(R.drawable.uc_ic_head_img);
            XMPPConnection conn = app.connection();
            if (conn != null) {
                SendPacket.getMemberImageUrl(conn, context, jid,
                        CHAT_MEMBER_IMAGEURL_FLAG + key);
            }
        }
        // The tag ends up as the bare jid, replacing the row key set above; the key survives only
        // in the request flag.
        holder.head.setTag(jid);
        imageMap.add(holder.head);
        final TextView chatting_time_tv = (TextView) convertView.findViewById(R.id.chatting_time_tv);
        // Only messages that carry a date string show the time header, which DateUtil rewrites
        // with the uc_date_day strings before display.
        if (message.getDateString() != null) {
            chatting_time_tv.setVisibility(View.VISIBLE);
            String[] arrayDay = context.getResources().getStringArray(R.array.uc_date_day);
            String newDate = DateUtil.replacDateForSample(message.getDateString(), arrayDay);
            chatting_time_tv.setText(newDate);
            chatting_time_tv.setTextColor(context.getResources().getColor(R.color.gray));
        }
        else {
            chatting_time_tv.setVisibility(View.GONE);
        }

        // The member map is read again at tap time, so details that arrived after the row was
        // drawn are used. A fast second tap is ignored.
        holder.head.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UCJumpUtils utils = UCJumpUtils.getInstance();
                if (!utils.isFastDoubleClick()) {
                    String[] memberValue = memberMap.get(jid);
                    if (memberValue != null && memberValue.length > 0) {
                        String memberId = memberValue[2];
                        utils.getMemberInfo(memberId, jid,
                                context, chatType);
                    }
                    else {
                        // Without member data the tap only asks the server for details by jid,
                        // under the "chatmember_detail_info" tag.
                        AppContext app = (AppContext) context.getApplicationContext();
                        XMPPConnection conn = app.connection();
                        if (conn != null) {
                            SendPacket.getMemberDetailInfoByJid(conn, jid,
                                    "chatmember_detail_info");
                        }
                    }
                }
            }

        });

        // Text rows: trailing whitespace is stripped first, then ExpressionUtil turns the body
        // into a Spannable. Any exception from that conversion is printed and swallowed.
        if (message.getDirection() == 0
                || message.getDirection() == 1) {
            String body = convertBody(message.getBody());
            try {
                if (!TextUtils.isEmpty(body)) {
                    holder.text.setText(ExpressionUtil.getSpannable(context,
                            body.toString()));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Share type 2 gives the long-press copy menu for the trimmed body.
            holder.text.setOnLongClickListener(new UCLongClick(body, 2));
        }
        else if (message.getDirection() == 3
                || message.getDirection() == 2) {
            // Picture rows show the loading placeholder until a thumbnail is decoded. The full
            // image and the thumbnail live in separate local files, named by pic id and thumb id
            // plus ".jpg".
            holder.image.setImageResource(R.drawable.uc_loading_image);
            ProgressBar uploading_pb = (ProgressBar) convertView.findViewById(R.id.uploading_pb);

            String path = FileUtils.getUCImage(context, message.getPicId() + ".jpg").getAbsolutePath();
            File file = FileUtils.getUCThumbImage(context, message.getPicThumbid() + ".jpg");
            String thumbPath = file.getAbsolutePath();

            // Registers this row's image view and progress bar in AppContext's static maps under
            // both the thumb id and the pic id, so whichever transfer finishes can update the row.
            // Drawing another row for the same id overwrites these entries.
            AppContext.imageThumb.put(message.getPicThumbid(), holder.image);
            AppContext.imageProgress.put(message.getPicThumbid(), uploading_pb);
            AppContext.imageThumb.put(message.getPicId(), holder.image);
            AppContext.imageProgress.put(message.getPicId(), uploading_pb);
            // With the thumbnail on disk, the bar shows only while the message is still uploading.
            // Without it, the bar shows and a thumbnail download URL is requested.
            if (file.exists()) {
                if (message.isUpload()) {
                    uploading_pb.setVisibility(View.VISIBLE);
                }
                else {
                    uploading_pb.setVisibility(View.GONE);
                }
                Bitmap bp = BitmapFactory.decodeFile(thumbPath);
                holder.image.setImageBitmap(bp);
                if (bp != null) {
                    // The height keeps the thumbnail's aspect at a nominal 100 dp width. A 200x100
                    // bitmap gives ratio 0.5, so at density 2 the height is 2 * 100 * 0.5 = 100
                    // px. A failed decode leaves the height unchanged.
                    float ratio = ((float) bp.getHeight()) / bp.getWidth();
                    holder.image.getLayoutParams().height = (int) (ScreenUtil
                            .getScreenDensity(context) * 100.0f * ratio);
                }
            }
            else {
                uploading_pb.setVisibility(View.VISIBLE);
                XMPPConnection conn = app.connection();
                if (conn != null) {
                    SendPacket.getThumbImageDownloadUrl(conn, AppContext.JID,
                            message.getPicThumbid());
                }
            }

            // The viewer listener is given local paths, not URLs, for both the full image and the
            // thumbnail.
            holder.image.setOnClickListener(new BigOnClickListner(message, message.getPicId(), path,
                    thumbPath, uploading_pb));

            // With share type 3 the long press only vibrates; no menu is shown for pictures.
            holder.image.setOnLongClickListener(new UCLongClick(thumbPath, 3));
        }
        else if (message.getDirection() == 4
                || message.getDirection() == 5) {// 文件
            // File rows: the bar follows isUpload. The message, bar and file name are registered
            // under the file id so transfer callbacks can find this row and the name to use.
            final ProgressBar uploading_pb = (ProgressBar) convertView.findViewById(R.id.uploading_pb);
            if (message.isUpload()) {
                uploading_pb.setVisibility(View.VISIBLE);
            }
            else {
                uploading_pb.setVisibility(View.GONE);
            }
            AppContext.chatMessageMap.put(message.getFileId(), message);
            AppContext.imageProgress.put(message.getFileId(), uploading_pb);
            AppContext.fileNameMap.put(message.getFileId(), message.getFileName());
            String fileName = message.getFileName();
            LinearLayout uc_chatfile_bg = (LinearLayout) convertView.findViewById(R.id.uc_chatfile_bg);
            TextView chatting_file_desc = (TextView) convertView.findViewById(R.id.chatting_file_desc);
            TextView chatting_file_name = (TextView) convertView.findViewById(R.id.chatting_file_name);
            TextView chatting_file_size = (TextView) convertView.findViewById(R.id.chatting_file_size);
            ImageView chatting_file_iv = (ImageView) convertView.findViewById(R.id.chatting_file_iv);
            if (!StringUtils.isEmpty(message.getBody())) {
                chatting_file_desc.setVisibility(View.VISIBLE);
                chatting_file_desc.setText(message.getBody());
            }
            else {
                chatting_file_desc.setVisibility(View.GONE);
            }
            chatting_file_name.setText(fileName);
            chatting_file_size.setText(message.getFileSize());
            String path = null;
            // Local copy is named file id plus the name's last extension, e.g. id "f1" with
            // "a.b.pdf" gives "f1.pdf". A name without a dot after the first character uses the
            // bare id, as does a null file name.
            if (fileName != null && fileName.indexOf(".") > 0) {
                path = FileUtils.getUCFile(context,
                        message.getFileId() + fileName.substring(fileName.lastIndexOf("."))).getAbsolutePath();
            }
            else {
                path = FileUtils.getUCFile(context, message.getFileId()).getAbsolutePath();
            }
            // The icon is chosen by how the lower-cased name ends, not by the text after a dot, so
            // "report.doc" and "mydoc" both get the doc icon. A null name leaves the layout's own
            // background.
            if (fileName != null) {
                if (fileName.toLowerCase().endsWith("doc")
                        || fileName.toLowerCase().endsWith("docx")) {
                    chatting_file_iv.setBackgroundResource(R.drawable.uc_ic_doc_48);
                }
                else if (fileName.toLowerCase().endsWith("xls")
                        || fileName.toLowerCase().endsWith("xlsx")) {
                    chatting_file_iv.setBackgroundResource(R.drawable.common_suffix_xls_48);
                }
                else if (fileName.toLowerCase().endsWith("ppt")
                        || fileName.toLowerCase().endsWith("pptx")) {
                    chatting_file_iv.setBackgroundResource(R.drawable.common_suffix_ppt_48);
                }
                else if (fileName.toLowerCase().endsWith("txt")) {
                    chatting_file_iv.setBackgroundResource(R.drawable.common_suffix_txt_48);
                }
                else if (fileName.toLowerCase().endsWith("html") || fileName.toLowerCase().endsWith("htm")) {
                    chatting_file_iv.setBackgroundResource(R.drawable.common_sufixx_html_48);
                }
                else if (fileName.toLowerCase().endsWith("pdf")) {
                    chatting_file_iv.setBackgroundResource(R.drawable.common_suffix_pdf_48);
                }
                else if (fileName.toLowerCase().endsWith("mp3")) {
                    chatting_file_iv.setBackgroundResource(R.drawable.common_suffix_mp3_48);
                }
                else if (fileName.toLowerCase().endsWith("jpg") || fileName.toLowerCase().endsWith("png") ||
                        fileName.toLowerCase().endsWith("bmp") || fileName.toLowerCase().endsWith("gif") ||
                        fileName.toLowerCase().endsWith("jpeg")) {
                    chatting_file_iv.setBackgroundResource(R.drawable.common_suffix_picture_48);
                }
                else {
                    chatting_file_iv.setBackgroundResource(R.drawable.common_suffix_unkown_48);
                }
            }

            // Final copy so the listeners below can capture the path chosen above.
            final String path2 = path;
            uc_chatfile_bg.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Taps are ignored while the file is uploading. A local copy is passed to the
                    // handler as message 13; otherwise UCChatActivity's shared dialog is shown and
                    // a download URL is requested.
                    if (message.isUpload()) {
                        return;
                    }
                    File file = new File(path2);
                    if (file.exists()) {
                        Message msg = handler.obtainMessage();
                        Bundle bundle = msg.getData();
                        bundle.putSerializable("filePath", path2);
                        msg.setData(bundle);
                        msg.what = 13;
                        handler.sendMessage(msg);
                    }
                    else {
                        UCChatActivity.dialog.show();
                        XMPPConnection conn = app.connection();
                        if (conn != null) {
                            SendPacket.getFileDownloadUrl(conn, AppContext.JID, message.getFileId());
                        }
                    }
                }
            });

            uc_chatfile_bg.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    // Checks whether a file of the same name already sits in the save directory.
                    // The result only chooses the dialog wording; the save itself is decided in
                    // startSaveUCFile.
                    String toParentPath = FileUtils.getSaveDir().getAbsolutePath();
                    boolean isExist = false;
                    String fileName = message.getFileName();
                    if (!TextUtils.isEmpty(fileName)) {
                        File toFile = new File(toParentPath, fileName);
                        isExist = toFile.exists();
                    }
                    startSaveUCFile(context, message, path2, isExist, "file");
                    return true;
                }
            });
        }
        else if (message.getDirection() == 6
                || message.getDirection() == 7) {// 视频
            // Video rows use the picture layouts. The bar is hidden up front and shown again only
            // when the local ".mp4" exists and the message is still uploading, and the play icon
            // is made visible.
            ProgressBar uploading_pb = (ProgressBar) convertView.findViewById(R.id.uploading_pb);
            uploading_pb.setVisibility(View.GONE);
            final ImageView chatting_content_play = (ImageView) convertView.findViewById(R.id.chatting_content_play);
            chatting_content_play.setVisibility(View.VISIBLE);
            ImageView view = (ImageView) convertView.findViewById(R.id.chatting_content_iv);

            final String path = FileUtils.getUCVideo(context,
                    message.getFileId() + ".mp4").getAbsolutePath();
            final File file = new File(path);
            AppContext.chatMessageMap.put(message.getFileId(), message);
            AppContext.imageProgress.put(message.getFileId(), uploading_pb);
            AppContext.fileNameMap.put(message.getFileId(), message.getFileName());
            if (file.exists()) {
                uploading_pb.setVisibility(message.isUpload() ? View.VISIBLE : View.GONE);
            }
            // The File is checked at tap time, so a video downloaded after the row was drawn plays
            // without a redraw. A local file is opened with ACTION_VIEW and the MIME type from
            // Common.getMIMEType, and a failed start sends the uc_video_not_found notice. With no
            // local file, a video download URL is requested.
            chatting_content_play.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (message.isUpload()) {
                        return;
                    }
                    if (file.exists()) {
                        Intent it = new Intent();
                        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        it.setAction(Intent.ACTION_VIEW);
                        String type = Common.getMIMEType(path);
                        it.setDataAndType(Uri.fromFile(new File(path)), type);
                        try {
                            context.startActivity(it);
                        } catch (Exception e1) {
                            UCJumpUtils.getInstance().sendCommonMessage(context,
                                    context.getString(R.string.uc_video_not_found));
                        }
                    }
                    else {
                        XMPPConnection conn = app.connection();
                        if (conn != null) {
                            SendPacket.getVideoDownloadUrl(conn, AppContext.JID,
                                    message.getFileId());
                        }
                    }
                }
            });

            // Same save flow as file rows, but with type "video", so a missing local copy requests
            // the video attachment URL.
            chatting_content_play.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    String toParentPath = FileUtils.getSaveDir().getAbsolutePath();
                    boolean isExist = false;
                    String fileName = message.getFileName();
                    if (!TextUtils.isEmpty(fileName)) {
                        File toFile = new File(toParentPath, fileName);
                        isExist = toFile.exists();
                    }
                    startSaveUCFile(context, message, path, isExist, "video");
                    return true;
                }
            });
        }
        else if (message.getDirection() == 8
                || message.getDirection() == 9) {// 声音
            // Voice layouts keep the size text in chatting_voice_tv, so the holder's text field is
            // repointed here. The holder is reused only for the same direction, so the field stays
            // valid.
            holder.text = (TextView)convertView.findViewById(R.id.chatting_voice_tv);
            final ImageView voice_unread = (ImageView) convertView.findViewById(R.id.voice_unread);
            final ImageView chatting_state_ivv = (ImageView) convertView.findViewById(R.id.chatting_state_ivv);
            final RelativeLayout chatting_voice = (RelativeLayout) convertView.findViewById(R.id.chatting_voice);

            // Clips are cached as the talk id plus ".amr". An incoming clip (direction 8) with no
            // local file shows the unread marker.
            final String path = FileUtils.getUCVoice(context, File.separator + message.getTalkid()
                    + ".amr").getAbsolutePath();
            final File file = new File(path);
            if (!file.exists() && message.getDirection() == 8) {
                voice_unread.setVisibility(View.VISIBLE);
            }
            else {
                voice_unread.setVisibility(View.GONE);
            }
            DisplayMetrics dm = new DisplayMetrics();
            context.getWindowManager().getDefaultDisplay().getMetrics(dm);
            ViewGroup.LayoutParams para = chatting_voice.getLayoutParams();
            // The bubble widens with the size value: 125 px plus 10 dp per unit, capped at 60% of
            // the screen width. For size "5" at density 2 the width is 125 + 5 * 10 * 2 = 225 px,
            // and on a 1080 px screen the cap is 648 px. getSize must hold an integer string, or
            // parseInt throws NumberFormatException.
            int width = (int) (125 + Integer.parseInt(message.getSize()) * 10 * dm.density);
            if (width > dm.widthPixels * 6 / 10) {
                width = dm.widthPixels * 6 / 10;
            }
            para.width = width;
            chatting_voice.setLayoutParams(para);
            holder.text.setText(message.getSize() + "″");
            chatting_voice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stores the direction and this row's state image in AppContext's static
                    // fields on every tap. A local clip then goes to the handler as message 9 with
                    // its path. Otherwise the unread marker is hidden and UCChatActivity requests
                    // the download URL by talk id.
                    AppContext.VOICE_WHERE = message.getDirection();
                    AppContext.VOICE_IMAGE = chatting_state_ivv;
                    if (file.exists()) {
                        Message msg = handler.obtainMessage();
                        Bundle bundle = msg.getData();
                        bundle.putSerializable("voiceUrl", path);
                        msg.setData(bundle);
                        msg.what = 9;
                        handler.sendMessage(msg);
                    }
                    else {
                        voice_unread.setVisibility(View.GONE);
                        UCChatActivity.getVoiceDownloadUrl(AppContext.JID, message.getTalkid());
                    }
                }
            });
        }
        else if (message.getDirection() == 10
                || message.getDirection() == 11) {
            final TextView tvCardName = (TextView) convertView.findViewById(R.id.chatting_card_name);
            TextView tvNumber = (TextView) convertView.findViewById(R.id.chatting_phone_number);
            ImageView ivCardMore = (ImageView) convertView.findViewById(R.id.iv_card_more);
            final FrameLayout flbubble = (FrameLayout) convertView.findViewById(R.id.uc_chatto_bg);

            Gson gson = new Gson();
            // Gson returns null for a null or empty card string, and then the row gets no card
            // text or listeners. Malformed JSON throws JsonSyntaxException out of getView.
            VCardInfo vCardInfo = gson.fromJson(message.getVcardInfo(), VCardInfo.class);
            if (vCardInfo != null) {
                tvCardName.setText(vCardInfo.getCardName());
                String phoneNumber = vCardInfo.convertSinglePhoneNumber();
                tvNumber.setText(phoneNumber);

                // The more icon opens UCCardActivity with the raw card JSON and the user's jid.
                ivCardMore.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(context, UCCardActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("cardInfo", message.getVcardInfo());
                        bundle.putString("UC_JID", myJid);
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }
                });
                // 长按显示弹窗
                flbubble.setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {
                        showNotifyAsDrop(inflater, flbubble, message);
                        return true;
                    }
                });
            }
        }

        return convertView;
    }

    /**
     * Opens the full-size viewer for a picture row. The tap is dropped on a fast double click,
     * when there is no SD card (with a uc_no_sdcard notice), while the message is uploading, or
     * while the row's progress bar is visible.
     */
    class BigOnClickListner implements View.OnClickListener {
        private String picID;
        private String imageUrl;
        private String thumbImage;
        private ProgressBar uploading_pb;
        private ChatMessage message;

        public BigOnClickListner(ChatMessage message, String picID, String imageUrl,
                String thumbImage, ProgressBar uploading_pb) {
            this.message = message;
            this.picID = picID;
            this.imageUrl = imageUrl;
            this.thumbImage = thumbImage;
            this.uploading_pb = uploading_pb;
        }

        @Override
        public void onClick(View v) {
            UCJumpUtils utils = UCJumpUtils.getInstance();
            if (utils.isFastDoubleClick()) {
                return;
            }
            if (!FileUtils.checkSDCard()) {
                utils.sendCommonMessage(context, context.getString(R.string.uc_no_sdcard));
                return;
            }
            if (!message.isUpload()) {
                // getView shows this bar while the thumbnail is missing or the message uploads,
                // and the viewer is not opened while it is visible.
                if (uploading_pb.getVisibility() == View.VISIBLE) {
                    return;
                }

                // imageUrl is the local full-image path built in getView, and thumbImage is the
                // local thumbnail path.
                Intent intent = new Intent(context, UCTouchActivity.class);
                intent.putExtra("picID", picID);
                intent.putExtra("imageUrl", imageUrl);
                intent.putExtra("thumbImage", thumbImage);
                context.startActivity(intent);
            }
        }

    }

    /**
     * Long-press handler that vibrates for 100 ms. For share type 2 only, it offers a one-item
     * menu that puts textOrUrl on the clipboard as plain text and shows a toast. It always
     * consumes the event.
     */
    private class UCLongClick implements View.OnLongClickListener {
        private String textOrUrl;
        private int shareType;

        public UCLongClick(String textOrUrl, int shareType) {
            this.textOrUrl = textOrUrl;
            this.shareType = shareType;
        }

        @Override
        public boolean onLongClick(View v) {
            Vibrator vibrator = (Vibrator) context
                    .getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(100);
            if (shareType == 2)
            {
                String[] items = new String[] { "复制" };
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ClipboardManager cmb = (ClipboardManager) context
                                .getSystemService(Context.CLIPBOARD_SERVICE);
                        cmb.setPrimaryClip(ClipData.newPlainText(null,
                                textOrUrl));
                        Toast.makeText(context, "复制成功", Toast.LENGTH_SHORT).show();
                    }
                }).show();
            }

            return true;
        }

        private void redirect2Third() {
            Intent intent = getAppOpenIntentByPackageName(context, "com.android.rentedex2wechat");
            if (intent == null) {
                context.sendNotifacationBroad("没有安装微信插件");
            }
            else {
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.putExtra("from", 0);
                intent.putExtra("isForwordToWeixin", true);
                intent.putExtra("isForwordToWork",true);
                intent.putExtra("textOrUrl", textOrUrl);
                intent.putExtra("shareType", shareType);
                context.startActivity(intent);
            }
        }

        private Intent getAppOpenIntentByPackageName(Context context,
                String packageName) {
            String mainAct = null;
            PackageManager pkgMag = context.getPackageManager();
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            List<ResolveInfo> list = pkgMag.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            for (int i = 0; i < list.size(); i++) {
                ResolveInfo info = list.get(i);
                if (info.activityInfo.packageName.equals(packageName)) {
                    mainAct = info.activityInfo.name;
                    break;
                }
            }
            if (TextUtils.isEmpty(mainAct)) {
                return null;
            }
            intent.setComponent(new ComponentName(packageName, mainAct));
            return intent;
        }

    }

    private PopupWindow popupWindow;

    /**
     * Shows the card popup just above the long-pressed bubble, centred horizontally. Tapping its
     * content calls jumpToSendCardMessage with the card JSON and the user's jid. One PopupWindow
     * is kept per adapter and given fresh content on each call.
     */
    private PopupWindow showNotifyAsDrop(LayoutInflater inflater,
            View anchor, final ChatMessage message) {

        View contentView = inflater.inflate(R.layout.uc_card_transmit_popup,
                null);

        int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;

        if (popupWindow == null) {
            popupWindow = new PopupWindow(contentView, width, height);
        }
        else {
            // 复用弹窗时换上本次的内容视图，使点击作用于当前名片
            popupWindow.setContentView(contentView);
        }

        // 设置PopupWindow可以获得焦点
        popupWindow.setFocusable(true);
        // 设置PopupWindow能够被外部触摸 后返回
        popupWindow.setOutsideTouchable(true);
        // 调用update之后才能在非PopupWindow区域内将其dismiss
        popupWindow.update();

        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // Measuring with UNSPECIFIED specs gives the content's natural size before it is shown,
        // which the offsets below need.
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        contentView.measure(w, h);
        // showAsDropDown places the popup under the anchor, so shifting it up by the anchor height
        // plus its own height puts it just above. For a 300x120 bubble and a 200x80 popup, xoff is
        // (300 - 200) / 2 = 50 and yoff is -120 - 80 = -200.
        int yoff = -anchor.getHeight() - contentView.getMeasuredHeight();
        int xoff = (anchor.getWidth() - contentView.getMeasuredWidth()) / 2;
        popupWindow.showAsDropDown(anchor, xoff, yoff);

        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UCJumpUtils.getInstance().jumpToSendCardMessage(context,
                        message.getVcardInfo(), myJid);
            }
        });
        return popupWindow;
    }

    /**
     * flag holds the direction the row was inflated for; getView reuses the holder only when it
     * matches the message.
     */
    static class ViewHolder {
        TextView text;
        ImageView head, image;
        int flag;
    }

    /**
     * Strips trailing whitespace, so "hi \n" becomes "hi". Null and empty bodies are returned
     * unchanged.
     */
    private String convertBody(String body) {
        if (!TextUtils.isEmpty(body)) {
            Pattern pattern = Pattern.compile("(\\s*|\t*|\r*|\n*)$");
            body = pattern.matcher(body).replaceAll("");
        }
        return body;
    }

    /**
     * 将UC组文件复制到本地文件夹
     */
    private void copyfileTolocalDir(String fromPath, String toParentPath, String fileName) {
        // Copies on a background thread and reports the outcome on the UI thread through
        // showDownloadMessage. The paths travel as execute arguments in the order fromPath,
        // toParentPath, fileName.
        AsyncTask<String, Integer, Boolean> task = new AsyncTask<String, Integer, Boolean>() {

            @Override
            protected Boolean doInBackground(String... params) {
                boolean flag = false;// 标识文件内容是否复制成功
                String fromPath = params[0];
                String toParentPath = params[1];
                String fileName = params[2];
                File toFile = new File(toParentPath, fileName);
                // A name that resolves outside the save directory, such as "../x", is refused and
                // reported as a failed save.
                if (!isInsideDir(new File(toParentPath), toFile)) {
                    return false;
                }
                flag = FileUtils.copyfile(fromPath, toFile.getAbsolutePath(), true);
                return flag;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                showDownloadMessage(result);
            }

        };
        task.execute(fromPath, toParentPath, fileName);
    }

    /**
     * Compares canonical paths, so ".." segments and symbolic links are resolved first. A
     * separator is appended before the prefix test, so a sibling such as "/save2/a" is not taken
     * as inside "/save". An IOException counts as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String dirPath = dir.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
            return filePath.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 显示下载文件提示,是否下载成功
     */
    private void showDownloadMessage(boolean isSuccess) {
        // Picks uc_save_success or uc_save_fail and shows it through the activity's
        // sendNotifacationBroad.
        String showMessage = null;
        if (isSuccess) {
            showMessage = context.getResources().getString(R.string.uc_save_success);
        }
        else {
            showMessage = context.getResources().getString(R.string.uc_save_fail);
        }

        context.sendNotifacationBroad(showMessage);
    }

    /**
     * Asks through a type-2 dialog whether to save, with wording chosen by isExist. Only the
     * positive button acts, and it does nothing while uploading or without an SD card. If the
     * local cached copy exists, it is copied into the save directory under the message's file
     * name. Otherwise an attachment download URL is requested: the file one when type is "file",
     * the video one for any other type.
     */
    private void startSaveUCFile(final BaseActivity baseActivity, final ChatMessage message,
             final String path, boolean isExist, final String type) {
        ShowDifferentTypeDialog.DialogCallBack dialogCallBack = new ShowDifferentTypeDialog.DialogCallBack() {

            @Override
            public void dialogToDo(int whichButton) {
                switch (whichButton) {
                case DialogInterface.BUTTON_POSITIVE:
                    if (message.isUpload())
                    {
                        return;
                    }
                    if (FileUtils.checkSDCard())
                    {
                        File file = new File(path);
                        if (file.exists())
                        {
                            File toParent = FileUtils.getSaveDir();
                            copyfileTolocalDir(path,
                                    toParent.getAbsolutePath(), message.getFileName());
                        }
                        else
                        {
                            XMPPConnection conn = app.connection();
                            if (conn != null) {
                                if ("file".equals(type)) {
                                    SendPacket.getAttachmentDownloadUrl(conn, AppContext.JID,
                                            message.getFileId());
                                } else {
                                    SendPacket.getAttachmentVideoDownloadUrl(conn, AppContext.JID,
                                            message.getFileId());
                                }
                            }
                        }
                    }
                    break;
                default:
                    break;
                }
            }
        };
        ShowDifferentTypeDialog.createDialogByType(baseActivity, 2, "",
                baseActivity.getString(isExist ? R.string.uc_file_exist : R.string.uc_is_save_file),
                dialogCallBack);
    }

}
