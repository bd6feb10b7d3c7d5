/*
 * Uploads a local video to uploadUrl plus id and, on success, sends the video chat message over
 * the Smack Chat. The result goes to a Handler whose bundle carries the id and the type
 * "VideoUploadTask". A failed upload or send shows the video-send-fail text and sets what = 11,
 * while success sets what = 4. The id is removed from both AppContext video upload collections
 * before the handler is notified.
 */
package com.rentedex.uc.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.rentedex.cmp.R;
import com.rentedex.uc.AppContext;
import com.rentedex.uc.base.FileUtils;
import com.rentedex.uc.bean.VideoMessage;
import com.rentedex.uc.common.StringUtils;
import com.rentedex.uc.common.UploadUtil;
import com.rentedex.uc.utils.UCJumpUtils;

import org.jivesoftware.smack.Chat;

public class VideoUploadTask implements Runnable {
    private Context context;
    private VideoMessage msg;
    private String localVideoPath;
    private String uploadUrl;
    private String id;
    private Chat chatto;
    private Handler handler;

    public VideoUploadTask(Context context, String localVideoPath, String uploadUrl, String id,
                           Chat chatto, VideoMessage msg
            , Handler handler) {
        this.localVideoPath = localVideoPath;
        this.uploadUrl = uploadUrl;
        this.chatto = chatto;
        this.context = context;
        this.msg = msg;
        this.id = id;
        this.handler = handler;
    }

    @Override
    public void run() {
        // The video is copied into the app video store as id.mp4 before uploading, so the copy is
        // made even when the upload then fails.
        FileUtils.copyfile(this.localVideoPath, FileUtils.getUCVideo(context, id + ".mp4").getAbsolutePath(), true);
        String result = UploadUtil.uploadToServer(localVideoPath, uploadUrl + id);
        Message mess = Message.obtain();

        //发送 中部错误通知
        Bundle bundle = mess.getData();
        bundle.putString("id", id);
        bundle.putString("type", "VideoUploadTask");
        mess.setData(bundle);
        // An empty reply or one containing "error" counts as failure, and the chat message is then
        // not sent.
        if (StringUtils.isEmpty(result) || result.contains("error")) {
            mess.what = 11;
            UCJumpUtils.getInstance().sendCommonMessage(context, context.getString(R.string.uc_video_send_fail));
        } else {
            // From here the field refers to the stored id.mp4 copy instead of the source file.
            localVideoPath = FileUtils.getUCVideo(context, id + ".mp4").getAbsolutePath();
            try {
                // A send failure is logged and reported to the handler as what = 11.
                chatto.sendMessage(msg);
                mess.what = 4;
            } catch (Exception e) {
                e.printStackTrace();
                mess.what = 11;
                UCJumpUtils.getInstance().sendCommonMessage(context, context.getString(R.string.uc_video_send_fail));
            }
        }
        //从Map移除
        AppContext.contextVideoUploadArray.remove(id);
        AppContext.videoUploadMap.remove(id);
        handler.sendMessage(mess);
    }
}
