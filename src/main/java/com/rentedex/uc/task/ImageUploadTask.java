/*
 * Sends an image chat message in stages. It uploads the thumbnail to imageThumbUrl plus
 * imageThumbId, then the full image to uploadUrl plus id, copies the local image into the app
 * image store as id.jpg, and finally sends the message over the Smack Chat. Each stage runs only
 * if the one before it succeeded. Any failure shows the picture-send-fail text and sets what = 11.
 * The Handler message's bundle carries the id and the type "ImageUploadTask". Before it is sent,
 * the id is removed from both AppContext image upload collections, whatever the outcome.
 */
package com.rentedex.uc.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.rentedex.cmp.R;
import com.rentedex.uc.AppContext;
import com.rentedex.uc.base.FileUtils;
import com.rentedex.uc.bean.ImageMessage;
import com.rentedex.uc.common.StringUtils;
import com.rentedex.uc.common.UploadUtil;
import com.rentedex.uc.utils.UCJumpUtils;

import org.jivesoftware.smack.Chat;

public class ImageUploadTask implements Runnable {
    private ImageMessage msg;
    private String imageThumbId;
    private String imageThumbUrl;
    private String localImagePath;
    private String localSelectImageThumb;
    private String uploadUrl;
    private String id;
    private Context context;
    private Chat chatto;
    private Handler handler;


    public ImageUploadTask(Context context, String localImagePath, String uploadUrl, String id, Chat chatto,
                           ImageMessage msg, String localSelectImageThumb, String imageThumbUrl, String imageThumbId, Handler handler) {
        this.context = context;
        this.localImagePath = localImagePath;
        this.uploadUrl = uploadUrl;
        this.chatto = chatto;
        this.msg = msg;
        this.id = id;
        this.imageThumbId = imageThumbId;
        this.localSelectImageThumb = localSelectImageThumb;
        this.imageThumbUrl = imageThumbUrl;
        this.handler = handler;
    }

    @Override
    public void run() {
        String thumbResult = UploadUtil.uploadToServer(localSelectImageThumb, imageThumbUrl + imageThumbId);
        System.out.println("thumbResult===============================" + thumbResult + "=imageThumbId=" + imageThumbId);
        Message message = Message.obtain();
        //发送 中部错误通知
        Bundle bundle = message.getData();
        bundle.putString("id", id);
        bundle.putString("type", "ImageUploadTask");
        message.setData(bundle);
        // A thumbnail reply that is empty or contains "error" stops the task here, so the full
        // image is never uploaded.
        if (StringUtils.isEmpty(thumbResult) || thumbResult.contains("error")) {
            message.what = 11;
            UCJumpUtils.getInstance().sendCommonMessage(context, context.getString(R.string.uc_picture_send_fail));
        } else {
            String result = UploadUtil.uploadToServer(localImagePath, uploadUrl + id);
            System.out.println("result===============================" + result + "=id=" + id);
            // The full-image reply is judged by the same empty-or-"error" test.
            if (StringUtils.isEmpty(result) || result.contains("error")) {
                message.what = 11;
                UCJumpUtils.getInstance().sendCommonMessage(context, context.getString(R.string.uc_picture_send_fail));
            } else {
                // The copy happens only after both uploads succeed and before the send, so it
                // exists even if sending then fails.
                FileUtils.copyfile(localImagePath, FileUtils.getUCImage(context, id + ".jpg").getAbsolutePath(), true);
                try {
                    chatto.sendMessage(msg);
                    // what = 3 marks success for this task.
                    message.what = 3;
                } catch (Exception e) {
                    e.printStackTrace();
                    message.what = 11;
                    UCJumpUtils.getInstance().sendCommonMessage(context, context.getString(R.string.uc_picture_send_fail));
                }
            }
        }
        //从Map移除
        AppContext.contextImageUploadArray.remove(id);
        AppContext.imageUploadMap.remove(id);
        handler.sendMessage(message);
    }

    public ImageMessage getMsg() {
        return msg;
    }

    /**
     * Replacing msg takes effect only if it happens before run sends it.
     */
    public void setMsg(ImageMessage msg) {
        this.msg = msg;
    }
}
