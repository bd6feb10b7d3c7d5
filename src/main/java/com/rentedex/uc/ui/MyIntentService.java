package com.rentedex.uc.ui;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.rentedex.cmp.R;
import com.rentedex.uc.common.UploadUtil;
import com.rentedex.uc.utils.UCJumpUtils;

/**
 * An {@link IntentService} subclass that uploads a file on a separate handler
 * thread and reports the result to the chat screen.
 */
public class MyIntentService extends IntentService {

	public MyIntentService() {
		super("yyy");
	}
	@Override
	protected void onHandleIntent(Intent intent) {
		String localFilePath = intent.getStringExtra("localFilePath");
		String uploadUrl = intent.getStringExtra("uploadUrl");
		// Blocks this worker thread until the upload returns; a null result or one containing
		// "error" counts as failure.
		String fileId = UploadUtil.uploadToServer(localFilePath, uploadUrl);
		if (fileId!=null&&!fileId.contains("error")) {
			// 发消息通知界面，上传成功
			Message mess = Message.obtain();
			Bundle bundle = mess.getData();
			// The id is the last path segment, so "a/b/c" gives "c".
			String id = uploadUrl.substring(uploadUrl.lastIndexOf("/") + 1);
			bundle.putString("id", id);
			mess.setData(bundle);
			mess.what = 5;
			// The chat screen's handler is static and may be null when that screen is gone, so
			// success is then dropped silently.
			if (UCChatActivity.handler!=null) {
				UCChatActivity.handler.sendMessage(mess);
			}

		}else {
			UCJumpUtils.getInstance().sendCommonMessage(this, getString(R.string.uc_file_send_fail));
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}


}
