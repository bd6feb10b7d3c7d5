/*
 * Uploads a local file to the upload URL with the id appended, then sends the chat message over
 * the Smack Chat and reports the outcome to a Handler. The Message bundle carries the id and the
 * type "FileUploadTask" so the receiver can tell which upload finished, and on failure the
 * file-send-fail text is also shown through sendCommonMessage. Whatever the outcome, the id is
 * removed from both AppContext file upload collections before the handler is notified.
 */
package com.rentedex.uc.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.rentedex.cmp.R;
import com.rentedex.uc.AppContext;
import com.rentedex.uc.bean.VideoMessage;
import com.rentedex.uc.common.StringUtils;
import com.rentedex.uc.common.UploadUtil;
import com.rentedex.uc.utils.UCJumpUtils;

import org.jivesoftware.smack.Chat;

public class FileUploadTask implements Runnable {

    private Context context;
    private String localFilePath;
    private String uploadUrl;
    private String id;
    private VideoMessage msg;
    private Chat chatto;
    private Handler handler;

    public FileUploadTask(Context context, String localFilePath, String uploadUrl, String id, Chat chatto,
                          VideoMessage msg, Handler handler) {
        this.localFilePath = localFilePath;
        this.uploadUrl = uploadUrl;
        this.chatto = chatto;
        this.msg = msg;
        this.context = context;
        this.id = id;
        this.handler = handler;
    }

    public void run() {
        // Starts as "error" so that an exception thrown by the upload leaves a value the failure
        // check below treats as failure.
        String result = "error";
        try {
            result = UploadUtil.uploadToServer(localFilePath, uploadUrl + id);
        } catch (Exception e) {
        }
        Message mess = Message.obtain();
        //发送 中部错误通知
        Bundle bundle = mess.getData();
        bundle.putString("id", id);
        bundle.putString("type", "FileUploadTask");
        mess.setData(bundle);
        // A reply counts as failure when it is empty or contains "error". The chat message is sent
        // only after a successful upload.
        if (StringUtils.isEmpty(result) || result.contains("error")) {
            mess.what = 11;
            UCJumpUtils.getInstance().sendCommonMessage(context, context.getString(R.string.uc_file_send_fail));
        } else {
            try {
                // A send failure is logged and reported to the handler as what = 11.
                chatto.sendMessage(msg);
                // what = 5 marks success for this task.
                mess.what = 5;
            } catch (Exception e) {
                e.printStackTrace();
                mess.what = 11;
                UCJumpUtils.getInstance().sendCommonMessage(context, context.getString(R.string.uc_file_send_fail));
            }
        }
        //从Map移除
        AppContext.contextFileUploadArray.remove(id);
        AppContext.fileUploadMap.remove(id);
        handler.sendMessage(mess);
    }
}
